package unnamed;

import java.util.Vector;

public final class ElementList {
    Vector items = new Vector();

    public final BaseEntity getItem(int i) {
        if (items == null) {
            return null;
        }
        if (i < items.size()) {
            return (BaseEntity) items.elementAt(i);
        }
        return null;
    }

    public final void add(BaseEntity container) {
        items.addElement(container);
    }
}
