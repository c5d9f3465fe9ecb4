package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The UI fonts and text drawing; the platform sets a vertical offset that some phones need.
public final class TextRenderer {
   public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final Font defaultFont = Font.getDefaultFont();
   private static int offset;

   public static void setOffset(int dy) {
      offset = dy;
   }

   public static void drawText(String s, int x, int y, int anchor, Graphics g) {
      g.drawString(s, x, y + offset, anchor);
   }

   public static void drawString(String s, int x, int y, int anchor, Font f, Graphics g) {
      Font old = g.getFont();
      g.setFont(f);
      g.drawString(s, x, y + offset, anchor);
      g.setFont(old);
   }

   public static void drawChars(char[] c, int off, int len, int x, int y, int anchor, Graphics g) {
      g.drawChars(c, off, len, x, y + offset, anchor);
   }
}
