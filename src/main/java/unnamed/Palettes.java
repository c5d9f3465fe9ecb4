package unnamed;

// Skin colours handed to the widgets that do not read the Palette: the input field and the bar with its menu.
public final class Palettes {
   // focus border, focus fill, focus text, focus highlight, border, fill, text, highlight
   public static final int[] fieldColors = new int[8];
   // line, gradient, bar top, bar bottom, bar fill, accent, menu bg, menu text, selected bg, selected text, selected border
   public static final int[] barColors = new int[11];

   public static void applyFieldColors(int a, int b, int c, int d, int e, int f, int g, int h) {
      set(fieldColors, new int[] { a, b, c, d, e, f, g, h });
   }

   public static void applyBarColors(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k) {
      set(barColors, new int[] { a, b, c, d, e, f, g, h, i, j, k });
   }

   private static void set(int[] to, int[] from) {
      System.arraycopy(from, 0, to, 0, to.length);
   }
}
