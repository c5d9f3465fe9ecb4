package unnamed;

import java.util.Vector;

// Host of the tabs (login page, contact lists, browser tabs): keeps them in order and the selected one,
// attaches each to the host and tells the selected one when it is shown or hidden.
public abstract class TabHost extends BaseView {
   private final Vector tabs = new Vector();
   private int selected = -1;

   public TabHost(AppCanvas canvas) {
      super(canvas);
   }

   // size of the area a tab paints in
   public abstract int getWidth();

   public abstract int getHeight();

   public abstract boolean selectNext();

   public abstract boolean selectPrevious();

   protected abstract void keyPressed(int key);

   protected abstract void keyReleased(int key);

   protected final void onKeyPressed(int key) {
      keyPressed(key);
   }

   protected final void onKeyReleased(int key) {
      keyReleased(key);
   }

   protected final void onShow(boolean resumed) {
      setActive(true);
   }

   protected final void onHide() {
      setActive(false);
   }

   public void setActive(boolean active) {
      Tab tab = getCurrentTab();
      if (tab == null) {
         return;
      }
      if (active) {
         tab.onShow();
      } else {
         tab.onHide();
      }
   }

   public final int itemCount() {
      return tabs.size();
   }

   public final Tab itemAt(int i) {
      return (Tab)tabs.elementAt(i);
   }

   public final int selectedIndex() {
      return selected;
   }

   public final Tab getCurrentTab() {
      return selected < 0 ? null : itemAt(selected);
   }

   public final void attachTab(Tab tab, int index) {
      if (indexOf(tab) >= 0) {
         return;
      }
      Tab current = getCurrentTab();
      tabs.insertElementAt(tab, Math.max(0, Math.min(index, tabs.size())));
      selected = indexOf(current);
      tab.attach(this);
   }

   public final void removeTab(Tab tab) {
      int i = indexOf(tab);
      if (i < 0) {
         return;
      }
      Tab current = getCurrentTab();
      tabs.removeElementAt(i);
      selected = indexOf(current);
      if (tab == current) {
         tab.onHide();
         selectIndex(Math.min(i, tabs.size() - 1));
      }
   }

   public boolean selectIndex(int i) {
      if (i < 0 || i >= tabs.size() || i == selected) {
         return false;
      }
      Tab old = getCurrentTab();
      selected = i;
      if (old != null) {
         old.onHide();
      }
      itemAt(i).onShow();
      return true;
   }

   public final void selectTab(Tab tab) {
      selectIndex(indexOf(tab));
   }

   private int indexOf(Tab tab) {
      for (int i = tabs.size() - 1; i >= 0; i--) {
         if (tabs.elementAt(i) == tab) {
            return i;
         }
      }
      return -1;
   }
}
