package unnamed;

import javax.microedition.lcdui.Graphics;

// Head icons, 16x16: /head.png holds each face in colour and grey (frames 2f, 2f+1) and then the group icons;
// /tabicon.png holds the tab icons in colour (frame i) and grey (frame TABS+i).
public final class AvatarRenderer {
   public static final int FACES = 10;
   public static final int GROUPS = 4;
   public static final int TABS = 8;

   private static void sprite(String sheet, int frame, int x, int y, int anchor, Graphics g) {
      GeneralUtils.drawAligned(ImageCache.loadImage(sheet), x, y, frame << 4, 0, 16, 16, anchor, g);
   }

   // face of a contact in the given status (10 online, 20 offline, 30 away, 40 invisible)
   public static void draw(int face, int status, int category, int x, int y, int anchor, Graphics g) {
      draw(face, status, status == 20 || status == 40, x, y, anchor, g);
   }

   // face, grey or in colour, with the away or invisible mark of the status
   public static void draw(int face, int status, boolean grey, int x, int y, int anchor, Graphics g) {
      drawAvatar(face, grey ? 1 : 0, x, y, anchor, g);
      if (status == 30 || status == 40) {
         sprite("/sysico.png", status == 30 ? 7 : 6, x, y, anchor, g);
      }
   }

   // column 0: the face in colour, 1: grey
   public static void drawAvatar(int face, int column, int x, int y, Graphics g) {
      drawAvatar(face, column, x, y, 20, g);
   }

   private static void drawAvatar(int face, int column, int x, int y, int anchor, Graphics g) {
      sprite("/head.png", (Math.abs(face) % FACES << 1) + column, x, y, anchor, g);
   }

   public static void drawGroupIcon(int icon, int x, int y, int anchor, Graphics g) {
      sprite("/head.png", 2 * FACES + Math.abs(icon) % GROUPS, x, y, anchor, g);
   }

   public static void drawTabIcon(int tab, boolean grey, int x, int y, int anchor, Graphics g) {
      sprite("/tabicon.png", tab % TABS + (grey ? TABS : 0), x, y, anchor, g);
   }
}
