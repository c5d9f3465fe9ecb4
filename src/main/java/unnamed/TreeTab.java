package unnamed;

import java.util.Vector;

public abstract class TreeTab extends Tab {
    protected Vector nodes = new Vector();

    public TreeTab(int icon, String name) {
        super(icon, name);
    }

    public final int rowCount() {
        int count = 0;
        int size = this.nodes.size();
        for (int i = 0; i < size; i++) {
            TreeNode node = (TreeNode) this.nodes.elementAt(i);
            count++;
            if (node.type == 0 && node.expanded) {
                count += node.children.size();
            }
        }
        return count;
    }

    public final TreeNode nodeFor(Object data) {
        TreeNode node;
        if (data == null) {
            return null;
        }
        int size = this.nodes.size();
        for (int i = 0; i < size; i++) {
            node = (TreeNode) this.nodes.elementAt(i);
            if (data.equals(node.data)) {
                return node;
            }
            if (node.type == 0) {
                int subsize = node.children.size();
                int j = 0;
                while (j < subsize) {
                    TreeNode child = (TreeNode) node.children.elementAt(j);
                    if (!data.equals(child.data)) {
                        j++;
                    } else {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public final TreeNode nodeAtRow(int index) {
        int size = this.nodes.size();
        int n = 0;
        for (int i = 0; i < size; i++) {
            TreeNode node = (TreeNode) this.nodes.elementAt(i);
            if (n == index) {
                return node;
            }
            n++;
            if (node.type == 0 && node.expanded) {
                int subsize = node.children.size();
                for (int j = 0; j < subsize; j++) {
                    TreeNode child = (TreeNode) node.children.elementAt(j);
                    if (n == index) {
                        return child;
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
