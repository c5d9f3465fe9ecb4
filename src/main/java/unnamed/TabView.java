package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/** A browser tab in the tab host: it paints and takes keys through BrowserScreen; a key held 1 s is a long press. */
final class TabView extends Tab {
   // one-shot: MicroEmulator's timer runs a repeating task again even when it cancels itself
   private static final Timer timer = new Timer();
   final BrowserScreen screen;
   final int index;
   private long pressed;

   TabView(BrowserScreen screen, int icon, String label, int index) {
      super(icon, label);
      this.screen = screen;
      this.index = index;
   }

   /** Shows "please wait" until the tab's page is picked up by TabShowTask. */
   protected final void onShow() {
      super.onShow();
      BrowserScreen.setLoading(screen, true);
      timer.schedule(new TabShowTask(this), 50L);
   }

   protected final void onHide() {
      super.onHide();
      pressed = 0;
      BrowserScreen.getMainMenu(screen).setVisible(false);
   }

   public final void paint(Graphics g) {
      BrowserScreen.paintScreen(screen, g, true);
   }

   public final void keyPressed(int key) {
      pressed = System.currentTimeMillis();
      BrowserScreen.handleKey(screen, key, false);
   }

   public final void keyReleased(int key) {
      if (pressed > 0 && System.currentTimeMillis() - pressed >= 1000) {
         BrowserScreen.handleKey(screen, key, true);
      }
      pressed = 0;
   }

   public final void refresh() {
      BrowserScreen.switchModeFor(screen, screen.getMode());
   }

   public final boolean isEditing() {
      return super.isEditing() || screen.pages[index].isOpen();
   }
}
