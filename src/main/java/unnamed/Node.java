package unnamed;

/** Layout box of a page element: left, top, right, bottom in page coordinates. */
public final class Node {
   public short left;
   public short top;
   public short right;
   public short bottom;

   public Node() {
   }

   public Node(short left, short top, short right, short bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }
}
