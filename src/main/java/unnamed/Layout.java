package unnamed;

// The drawable area of the screen; Canvas2 keeps it up to date.
public final class Layout {
   public static int x;
   public static int y;
   public static int width;
   public static int height;
}
