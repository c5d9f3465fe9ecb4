package unnamed;

import javax.microedition.lcdui.Graphics;

// Icons of the contact list rows: plugin icons (/plugin.png, 16x16), chat state icons (/chatstate.png, 16x16)
// and the QQ level badge (/level.png, 12x12: star below level 4, moon below 16, then sun).
public final class IconPainter {
   public static void drawPluginIcon(int icon, int x, int y, int anchor, Graphics g) {
      GeneralUtils.drawAligned(ImageCache.loadImage("/plugin.png"), x, y, icon << 4, 0, 16, 16, anchor, g);
   }

   // icon of the chat state kind, or of the given frame when it is not negative
   public static void drawStatusIcon(int kind, int frame, int x, int y, Graphics g) {
      GeneralUtils.drawAligned(ImageCache.loadImage("/chatstate.png"), x, y, (frame < 0 ? kind : frame) << 4, 0, 16, 16, 20, g);
   }

   public static void drawBadge(int x, int y, int level, Graphics g) {
      int frame = level < 4 ? 0 : level < 16 ? 1 : 2;
      GeneralUtils.drawAligned(ImageCache.loadImage("/level.png"), x, y, frame * 12, 0, 12, 12, 20, g);
   }
}
