package unnamed;

import java.util.Vector;

// Node of the contact tree: type 0 root (with children), 1 child of a root, 2 top-level leaf.
public final class MenuItem3 {
   public int type;
   public String label;
   public Object data;
   public MenuItem3 parent;
   public Vector children;
   public boolean expanded;

   private MenuItem3(int type, String label, Object data, MenuItem3 parent) {
      this.type = type;
      this.label = label;
      this.data = data;
      this.parent = parent;
      this.children = new Vector();
   }

   public static MenuItem3 createRoot(String label, Object unused, Object data) {
      return new MenuItem3(0, label, data, null);
   }

   public static MenuItem3 createChild(String label, Object unused, Object data, MenuItem3 parent) {
      return new MenuItem3(1, label, data, parent);
   }

   public static MenuItem3 create(String label, Object unused, Object data) {
      return new MenuItem3(2, label, data, null);
   }
}
