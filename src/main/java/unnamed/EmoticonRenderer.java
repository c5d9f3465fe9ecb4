package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Emoticons in message texts: the character 0x14 followed by the emoticon's number. They are drawn from
// /emotion.png (20x20 frames, dark on light), recoloured to the skin's icon colours.
public final class EmoticonRenderer {
   public static final char CODE = '\u0014';
   private static final int SIZE = 20;
   private static Image sheet;
   private static int background;

   public static void load(int fg, int bg) {
      Image src = ImageCache.loadImage("/emotion.png");
      int w = src.getWidth();
      int h = src.getHeight();
      int[] px = new int[w * h];
      src.getRGB(px, 0, w, 0, 0, w, h);
      for (int i = 0; i < px.length; i++) {
         int p = px[i];
         if (p >>> 24 != 0) {
            px[i] = p & 0xFF000000 | ((p >> 16 & 0xFF) + (p >> 8 & 0xFF) + (p & 0xFF) < 384 ? fg : bg);
         }
      }
      sheet = Image.createRGBImage(px, w, h, true);
      background = bg;
   }

   // emoticon n centred in a size x size cell; opaque cells are filled with the icon background first
   public static void drawEmoticon(Graphics g, int x, int y, int size, int n, boolean transparent) {
      int off = (size - SIZE) / 2;
      if (!transparent) {
         g.setColor(background);
         g.fillRect(x, y, size, size);
      }
      GeneralUtils.drawAligned(sheet, x + off, y + off, n % (sheet.getWidth() / SIZE) * SIZE, 0, SIZE, SIZE, 20, g);
   }

   // the text without emoticon codes
   public static String toPlainText(String s) {
      StringBuffer b = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         if (s.charAt(i) == CODE) {
            i++;
         } else {
            b.append(s.charAt(i));
         }
      }
      return b.toString();
   }
}
