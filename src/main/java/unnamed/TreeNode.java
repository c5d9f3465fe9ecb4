package unnamed;

import java.util.Vector;

// Node of the contact tree: type 0 root (with children), 1 child of a root, 2 top-level leaf.
public final class TreeNode {
   public int type;
   public String label;
   public Object data;
   public TreeNode parent;
   public Vector children;
   public boolean expanded;

   private TreeNode(int type, String label, Object data, TreeNode parent) {
      this.type = type;
      this.label = label;
      this.data = data;
      this.parent = parent;
      this.children = new Vector();
   }

   public static TreeNode createRoot(String label, Object unused, Object data) {
      return new TreeNode(0, label, data, null);
   }

   public static TreeNode createChild(String label, Object unused, Object data, TreeNode parent) {
      return new TreeNode(1, label, data, parent);
   }

   public static TreeNode createLeaf(String label, Object unused, Object data) {
      return new TreeNode(2, label, data, null);
   }
}
