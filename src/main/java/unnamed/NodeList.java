package unnamed;

import java.util.Vector;

public abstract class NodeList extends Tab {
    protected Vector nodes = new Vector();

    public NodeList(int x, String y) {
        super(x, y);
    }

    public final int rowCount() {
        int count = 0;
        int size = this.nodes.size();
        for (int i = 0; i < size; i++) {
            MenuItem3 col = (MenuItem3) this.nodes.elementAt(i);
            count++;
            if (col.type == 0 && col.expanded) {
                count += col.children.size();
            }
        }
        return count;
    }

    public final MenuItem3 nodeFor(Object data) {
        MenuItem3 col;
        if (data == null) {
            return null;
        }
        int size = this.nodes.size();
        for (int i = 0; i < size; i++) {
            col = (MenuItem3) this.nodes.elementAt(i);
            if (data.equals(col.data)) {
                return col;
            }
            if (col.type == 0) {
                int subsize = col.children.size();
                int j = 0;
                while (j < subsize) {
                    MenuItem3 stamp = (MenuItem3) col.children.elementAt(j);
                    if (!data.equals(stamp.data)) {
                        j++;
                    } else {
                        return stamp;
                    }
                }
            }
        }
        return null;
    }

    public final MenuItem3 nodeAtRow(int index) {
        int size = this.nodes.size();
        int n = 0;
        for (int i = 0; i < size; i++) {
            MenuItem3 col = (MenuItem3) this.nodes.elementAt(i);
            if (n == index) {
                return col;
            }
            n++;
            if (col.type == 0 && col.expanded) {
                int subsize = col.children.size();
                for (int j = 0; j < subsize; j++) {
                    MenuItem3 stamp = (MenuItem3) col.children.elementAt(j);
                    if (n == index) {
                        return stamp;
                    }
                    n++;
                }
            }
        }
        return null;
    }

    public synchronized final void clear() {
        this.nodes.removeAllElements();
    }
}
