package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The dark idle page that IdleTimer shows after three idle minutes: the clock and the time idling began; a key ends it.
final class IdlePage extends BaseView {
   private final IdleTimer timer;
   private long since;

   IdlePage(MainScreen main, IdleTimer timer) {
      super(main.canvas);
      this.timer = timer;
   }

   final void start() {
      since = System.currentTimeMillis();
   }

   final void close() {
      display.hide(this);
   }

   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, bounds.width, bounds.height);
      g.setColor(0x808080);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      g.drawString(MainScreen.formatTime(System.currentTimeMillis()), bounds.width / 2, bounds.height / 2,
            Graphics.BOTTOM | Graphics.HCENTER);
      g.setFont(Font.getDefaultFont());
      g.drawString(MainScreen.formatTime(since) + " ~", bounds.width / 2, bounds.height / 2,
            Graphics.TOP | Graphics.HCENTER);
   }

   protected final void onKeyPressed(int key) {
      timer.stop();
   }
}
