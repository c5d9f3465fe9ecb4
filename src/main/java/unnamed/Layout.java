package unnamed;

// The drawable area of the screen; AppCanvas keeps it up to date.
public final class Layout {
   public static int x;
   public static int y;
   public static int width;
   public static int height;
}
