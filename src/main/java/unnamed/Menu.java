package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Popup menu of MenuEntry items. Choosing an entry sends its command to the entry's target;
// a submenu (style 1) is opened by its parent's show() and painted beside the parent's entry.
public final class Menu {
   private static int textColor, selectedText, bgColor, borderColor, selectedBg, selectedBorder, shadowColor;
   // set when a menu opens or closes: the screen below must be painted again
   private static boolean dirty;
   private static final Vector open = new Vector();
   private final AppCanvas canvas;
   private final int style;
   private final Vector items = new Vector();
   private final Rect bounds = new Rect();
   private int selected;
   private boolean visible;
   private Menu parent;
   private Menu child;
   private int childRow;

   public Menu(AppCanvas canvas) {
      this(canvas, 0);
   }

   public Menu(AppCanvas canvas, int style) {
      this.canvas = canvas;
      this.style = style;
   }

   public static void configure(int text, int selText, int bg, int border, int selBg, int selBorder, int shadow) {
      textColor = text;
      selectedText = selText;
      bgColor = bg;
      borderColor = border;
      selectedBg = selBg;
      selectedBorder = selBorder;
      shadowColor = shadow;
      dirty = true;
   }

   public static boolean isDirty() {
      return dirty;
   }

   public static void clearDirty() {
      dirty = false;
   }

   public static void closeAll() {
      while (open.size() > 0) {
         ((Menu)open.elementAt(0)).setVisible(false);
      }
   }

   public final void add(MenuEntry item) {
      items.addElement(item);
   }

   public final void put(MenuEntry item, int index) {
      items.insertElementAt(item, Math.min(index, items.size()));
   }

   public final void removeCommand(int command) {
      for (int i = items.size() - 1; i >= 0; i--) {
         if (((MenuEntry)items.elementAt(i)).command == command) {
            items.removeElementAt(i);
         }
      }
      selected = Math.max(0, Math.min(selected, items.size() - 1));
   }

   public final void clear() {
      items.removeAllElements();
      selected = 0;
   }

   public final int getItemCount() {
      return items.size();
   }

   private static int rowHeight() {
      return TextRenderer.font.getHeight() + 4;
   }

   public final int getWidth() {
      int w = 60;
      for (int i = 0; i < items.size(); i++) {
         w = Math.max(w, TextRenderer.font.stringWidth(((MenuEntry)items.elementAt(i)).label) + 24);
      }
      return w;
   }

   public final int getHeight() {
      return items.size() * rowHeight() + 4;
   }

   public final void setPosition(int x, int y) {
      bounds.x = x;
      bounds.y = y;
   }

   public final Rect getBounds() {
      bounds.width = getWidth();
      bounds.height = getHeight();
      return bounds;
   }

   public final boolean isVisible() {
      return visible;
   }

   public final void setVisible(boolean show) {
      if (show == visible) {
         return;
      }
      visible = show;
      dirty = true;
      if (show) {
         selected = 0;
         open.addElement(this);
      } else {
         open.removeElement(this);
         if (child != null) {
            child.setVisible(false);
         }
      }
   }

   // opens sub beside the entry with the given command
   public final void show(Menu sub, int command) {
      child = sub;
      sub.parent = this;
      childRow = selected;
      for (int i = 0; i < items.size(); i++) {
         if (((MenuEntry)items.elementAt(i)).command == command) {
            childRow = i;
         }
      }
      sub.setVisible(true);
      dirty = true;
   }

   public final void keyPressed(int key) {
      if (key == PlatformConfig.getRightSoftKey() || key == PlatformConfig.getClearKey()) {
         setVisible(false);
         return;
      }
      int n = items.size();
      int action = canvas.getGameAction(key);
      if (action == Canvas.LEFT && style == 1) {
         setVisible(false);
      } else if (n == 0) {
         return;
      } else if (action == Canvas.UP) {
         selected = (selected + n - 1) % n;
      } else if (action == Canvas.DOWN) {
         selected = (selected + 1) % n;
      } else if (key >= Canvas.KEY_NUM1 && key < Canvas.KEY_NUM1 + Math.min(n, 9)) {
         selected = key - Canvas.KEY_NUM1;
         choose();
      } else if (action == Canvas.FIRE || key == PlatformConfig.getLeftSoftKey()
            || action == Canvas.RIGHT && (((MenuEntry)items.elementAt(selected)).state & 1) != 0) {
         choose();
      }
   }

   private void choose() {
      MenuEntry item = (MenuEntry)items.elementAt(selected);
      if (item.state >= 2) {
         return;
      }
      if (item.state == 0) {
         for (Menu m = this; m != null; m = m.parent) {
            m.setVisible(false);
         }
      }
      item.target.handleCommand(item.command);
   }

   public final void paint(Graphics g) {
      paint(bounds.x, bounds.y, g);
   }

   public final void paint(int x, int y, Graphics g) {
      setPosition(x, y);
      int w = getWidth();
      int h = getHeight();
      int rh = rowHeight();
      g.setColor(shadowColor);
      g.fillRect(x + 2, y + 2, w, h);
      g.setColor(bgColor);
      g.fillRect(x, y, w, h);
      g.setColor(borderColor);
      g.drawRect(x, y, w - 1, h - 1);
      g.setFont(TextRenderer.font);
      for (int i = 0; i < items.size(); i++) {
         MenuEntry item = (MenuEntry)items.elementAt(i);
         int iy = y + 2 + i * rh;
         int color = textColor;
         if (i == selected) {
            g.setColor(selectedBg);
            g.fillRect(x + 2, iy, w - 4, rh);
            g.setColor(selectedBorder);
            g.drawRect(x + 2, iy, w - 5, rh - 1);
            color = selectedText;
         }
         g.setColor(item.state >= 2 ? Drawing.mix(color, i == selected ? selectedBg : bgColor, 1, 2) : color);
         TextRenderer.drawText(item.label, x + 6, iy + 2, 20, g);
         if ((item.state & 1) != 0) {
            for (int k = 0; k < 4; k++) {
               g.drawLine(x + w - 10 + k, iy + rh / 2 - 3 + k, x + w - 10 + k, iy + rh / 2 + 3 - k);
            }
         }
      }
      if (child != null && child.visible) {
         int cx = Math.min(x + w - 8, canvas.getWidth() - child.getWidth());
         int cy = Math.max(0, Math.min(y + 2 + childRow * rh, canvas.getHeight() - 24 - child.getHeight()));
         child.paint(cx, cy, g);
      }
   }
}
