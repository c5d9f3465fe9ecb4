package unnamed;

import javax.microedition.lcdui.Graphics;

/** A browser tab in the tab host: it paints and takes keys through BrowserScreen; a key held 1 s is a long press. */
final class TabView extends Tab {
   private final BrowserScreen owner;
   private final int index;
   private long pressed;

   TabView(BrowserScreen owner, int icon, String label, int index) {
      super(icon, label);
      this.owner = owner;
      this.index = index;
   }

   protected final void onShow() {
      super.onShow();
      if (owner.pages[index].isPaused()) {
         owner.pages[index].resume();
      }
      if (index == 2 && BrowserScreen.isUrlQueued(owner)) {
         BrowserScreen.loadQueuedUrl(owner);
      } else if (index == 0 && BrowserScreen.isAddressQueued(owner)) {
         BrowserScreen.loadAddressTab(owner);
      } else {
         BrowserScreen.showTabWith(owner, index, 2);
      }
   }

   protected final void onHide() {
      super.onHide();
      BrowserScreen.getMainMenu(owner).setVisible(false);
   }

   public final void paint(Graphics g) {
      BrowserScreen.paintScreen(owner, g, true);
   }

   public final void keyPressed(int key) {
      pressed = System.currentTimeMillis();
      BrowserScreen.handleKey(owner, key, false);
   }

   public final void keyReleased(int key) {
      if (System.currentTimeMillis() - pressed >= 1000) {
         BrowserScreen.handleKey(owner, key, true);
      }
   }

   public final void refresh() {
      BrowserScreen.switchModeFor(owner, owner.getMode());
   }

   public final boolean isEditing() {
      return super.isEditing() || owner.pages[index].isOpen();
   }
}
