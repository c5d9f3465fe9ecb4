package unnamed;

import java.util.Vector;

/** Base of the WML elements that WmlParser builds and PageView lays out: type code, tree links, layout bounds. */
public abstract class PageElement {
   public Vector children = new Vector();
   public boolean focused;
   private short type;
   private PageElement parent;
   private LayoutBox bounds = new LayoutBox();

   public final void setType(int type) {
      this.type = (short) type;
   }

   public final short getType() {
      return type;
   }

   public final void addChild(PageElement child) {
      child.parent = this;
      children.addElement(child);
   }

   public final PageElement getChild(int i) {
      return (PageElement) children.elementAt(i);
   }

   public final PageElement getParent() {
      return parent;
   }

   public final LayoutBox getBounds() {
      return bounds;
   }

   public final void setBounds(LayoutBox bounds) {
      this.bounds = bounds;
   }
}
