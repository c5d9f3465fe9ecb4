package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A page of a TabHost: its icon and name in the tab strip, the soft key labels the host draws
 * for it, and the overlay (an open menu) that dims the page except its focus rectangle.
 */
public abstract class Tab {
   public int icon;
   protected String name;
   protected String leftLabel = "";
   protected String rightLabel = "";
   protected TabHost screen;
   private boolean overlay;
   private boolean dirty;
   private Rect focusRect;

   public Tab(int icon, String name) {
      this.icon = icon;
      this.name = name;
   }

   protected void attach(TabHost host) {
      screen = host;
   }

   protected void onShow() {
      dirty = true;
   }

   protected void onHide() {
      overlay = false;
   }

   public abstract void paint(Graphics g);

   public abstract void keyPressed(int key);

   // a tab that does not tell short from long presses has nothing to do on release
   public void keyReleased(int key) {
   }

   public abstract void refresh();

   /** Keys that would switch tabs go to the page instead, as while its menu is open. */
   public boolean isEditing() {
      return overlay;
   }

   public final String getName() {
      return name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getLeftLabel() {
      return leftLabel;
   }

   public final String getRightLabel() {
      return rightLabel;
   }

   public final void setLeftLabel(String label) {
      leftLabel = label;
   }

   public final void setRightLabel(String label) {
      rightLabel = label;
   }

   public final boolean hasOverlay() {
      return overlay;
   }

   public final void setOverlay(boolean on) {
      overlay = on;
      dirty = true;
   }

   public final boolean isDirty() {
      return dirty;
   }

   public final void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public final Rect getFocusRect() {
      return focusRect;
   }

   public final void setFocusRect(Rect r) {
      focusRect = r;
   }
}
