/*
 * Holds page elements in insertion order in a Vector; getItem returns null instead of throwing
 * when the index is at or past the end.
 */
package unnamed;

import java.util.Vector;

public final class ElementList {
    Vector items = new Vector();

    public final PageElement getItem(int i) {
        if (items == null) {
            return null;
        }
        if (i < items.size()) {
            return (PageElement) items.elementAt(i);
        }
        return null;
    }

    public final void add(PageElement element) {
        items.addElement(element);
    }
}
