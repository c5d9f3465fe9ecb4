package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// "More settings" of the settings menu: the login page's switches that the simple mode turns off, one row each
// (FIRE toggles; the flags go to QqSession packed as bits, as the sound and vibration switches do), and the
// traffic SocketClient has counted. Embedded: opened over another view, Back returns to it; else to the login page.
final class SettingsScreen extends BaseView {
   private static final int[] FLAGS = {1, 3, 5, 6, 7, 8, 9};
   private static final String[] LABELS = {"滚动提示", "显示头像", "按键提示", "消息预览", "状态提示", "显示图标", "显示时间"};
   private final MainScreen app;
   private final LoginPage page;
   private boolean embedded;
   private int focus;
   private String traffic = "";

   SettingsScreen(AppCanvas canvas, MainScreen app, LoginPage page, boolean embedded) {
      super(canvas);
      this.app = app;
      this.page = page;
      this.embedded = embedded;
   }

   // bit i set for flags[i]
   static int pack(boolean[] flags) {
      int bits = 0;
      for (int i = 0; i < flags.length; i++) {
         bits |= flags[i] ? 1 << i : 0;
      }
      return bits;
   }

   final void setEmbedded(boolean embedded) {
      this.embedded = embedded;
   }

   final void refresh() {
      traffic = new StringBuffer("流量 收").append(SocketClient.getTotalRx() >> 10).append("K 发")
            .append(SocketClient.getTotalTx() >> 10).append('K').toString();
      requestRedraw();
   }

   protected final void onShow(boolean resumed) {
      refresh();
   }

   protected final void onKeyPressed(int key) {
      if (key == PlatformConfig.getRightSoftKey()) {
         if (embedded) {
            display.goBack();
         } else {
            app.openChat(0);
         }
         return;
      }
      int action = display.getGameAction(key);
      if (action == Canvas.UP || action == Canvas.DOWN) {
         focus = (focus + (action == Canvas.UP ? FLAGS.length - 1 : 1)) % FLAGS.length;
      } else if (action == Canvas.FIRE || key == PlatformConfig.getLeftSoftKey()) {
         page.flags[FLAGS[focus]] = !page.flags[FLAGS[focus]];
         QqSession.setLoginFlags(pack(page.flags));
      }
      requestRedraw();
   }

   protected final void paint(Graphics g) {
      int w = bounds.width;
      int fh = TextRenderer.font.getHeight();
      int row = Math.max(fh, 14) + 6;
      g.setColor(MainScreen.theme.background);
      g.fillRect(0, 0, w, bounds.height);
      app.paintLabel(Strings.getString(638), MainScreen.ALIGN_CENTER, g);
      g.setFont(TextRenderer.font);
      int y = 28;
      for (int i = 0; i < FLAGS.length; i++, y += row) {
         if (i == focus) {
            MainScreen.drawBox(2, y, w - 4, row, g);
         }
         MainScreen.drawCheckbox(page.flags[FLAGS[i]], 6, y + 3, LABELS[i], fh, g);
      }
      g.setColor(MainScreen.theme.text);
      TextRenderer.drawText(traffic, 6, y + 4, 20, g);
      app.paintSoftKeys(false, Strings.getString(0), Strings.getString(1), g);
   }
}
