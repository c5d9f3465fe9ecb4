package unnamed;

/** A box by its left, top, right and bottom edges: the layout box of a page element (page coordinates) or an area of the view. */
public final class LayoutBox {
   public short left;
   public short top;
   public short right;
   public short bottom;

   public LayoutBox() {
   }

   public LayoutBox(short left, short top, short right, short bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }
}
