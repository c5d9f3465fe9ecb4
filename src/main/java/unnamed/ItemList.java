package unnamed;

import java.util.Vector;

public final class ItemList {
    Vector items = new Vector();

    public final WmlContainer getItem(int i) {
        if (items == null) {
            return null;
        }
        if (i < items.size()) {
            return (WmlContainer) items.elementAt(i);
        }
        return null;
    }

    public final void addItem(WmlContainer container) {
        items.addElement(container);
    }
}
