package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Gradients, boxes and the translucent shade laid over a screen behind a popup.
public final class Drawing {
   // a translucent black row, drawn as an image (drawRGB need not blend on every host)
   private static Image shadeRow;

   // colour i of n steps from a to b
   public static int mix(int a, int b, int i, int n) {
      if (n <= 0) {
         return a;
      }
      int c = 0;
      for (int s = 16; s >= 0; s -= 8) {
         int ca = a >> s & 0xFF;
         c |= (ca + ((b >> s & 0xFF) - ca) * i / n) << s;
      }
      return c;
   }

   // fills the area with a gradient from a to b in bands of step pixels, top down or left to right
   public static void fillGradient(int x, int y, int w, int h, int a, int b, int step, boolean horizontal, Graphics g) {
      int n = horizontal ? w : h;
      for (int i = 0; i < n; i += step) {
         g.setColor(mix(a, b, i, n));
         int s = Math.min(step, n - i);
         if (horizontal) {
            g.fillRect(x + i, y, s, h);
         } else {
            g.fillRect(x, y + i, w, s);
         }
      }
   }

   // rounded bar with a vertical gradient
   public static void drawHighlight(int x, int y, int w, int h, int top, int bottom, Graphics g) {
      fillGradient(x + 1, y, w - 2, h, top, bottom, 1, false, g);
      g.setColor(mix(top, bottom, 1, 2));
      g.drawLine(x, y + 1, x, y + h - 2);
      g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
   }

   // rounded gradient bar with a shadow line below and to the right
   public static void drawBox(int x, int y, int w, int h, int top, int bottom, int shadow, Graphics g) {
      drawHighlight(x, y, w, h, top, bottom, g);
      g.setColor(shadow);
      g.drawLine(x + 2, y + h, x + w - 1, y + h);
      g.drawLine(x + w, y + 2, x + w, y + h - 1);
   }

   // outline with cut corners
   public static void drawOutline(int x, int y, int w, int h, int color, Graphics g) {
      g.setColor(color);
      g.drawLine(x + 1, y, x + w - 2, y);
      g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
      g.drawLine(x, y + 1, x, y + h - 2);
      g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
   }

   // darkens the area by half
   public static void shade(Graphics g, int x, int y, int w, int h) {
      if (shadeRow == null || shadeRow.getWidth() < w) {
         int[] row = new int[w];
         for (int i = 0; i < w; i++) {
            row[i] = 0x80000000;
         }
         shadeRow = Image.createRGBImage(row, w, 1, true);
      }
      for (int i = 0; i < h; i++) {
         g.drawImage(shadeRow, x, y + i, Graphics.TOP | Graphics.LEFT);
      }
   }
}
