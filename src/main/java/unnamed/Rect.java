package unnamed;

public final class Rect {
   public int x;
   public int y;
   public int width;
   public int height;

   public Rect() {
   }

   public Rect(int x, int y, int width, int height) {
      this.set(x, y, width, height);
   }

   public Rect(Rect r) {
      this.set(r.x, r.y, r.width, r.height);
   }

   public final void set(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public final boolean equals(Object o) {
      Rect r;
      return o instanceof Rect && (r = (Rect)o).x == x && r.y == y && r.width == width && r.height == height;
   }
}
