package unnamed;

import java.util.Vector;

/** Attributes of the tag WmlParser is reading: names in order, values set once the value is read. */
public final class AttributeList {
   private final Vector names = new Vector();
   private final Vector values = new Vector();

   public final void addAttribute(String uri, String localName, String qName, String type, String value) {
      names.addElement(localName);
      values.addElement(value);
   }

   public final void setValue(int i, String value) {
      values.setElementAt(value, i);
   }

   public final int size() {
      return names.size();
   }

   public final String getName(int i) {
      return (String) names.elementAt(i);
   }

   public final String getValue(int i) {
      return (String) values.elementAt(i);
   }
}
