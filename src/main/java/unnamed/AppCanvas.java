package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The one full-screen canvas. It shows the current view (a BaseView painted here, or an LCDUI screen),
// keeps the back stack of shown views, repaints ten times a second, hands keys to the view and polls
// the idle timer.
public final class AppCanvas extends Canvas implements Runnable {
   private final MIDlet midlet;
   private final Display display;
   private final Vector stack = new Vector();
   private final Timer timer = new Timer();
   private final Rect rect = new Rect();
   private Object current;
   // the frame is kept: views paint menus and dialogs over the last one
   private Image buffer;
   private IdleTimer idleTimer;
   private int frames;
   private boolean fresh;

   public AppCanvas(MIDlet midlet) {
      this.midlet = midlet;
      display = Display.getDisplay(midlet);
      setFullScreenMode(true);
      sizeChanged(getWidth(), getHeight());
      new Thread(this).start();
   }

   public final void run() {
      while (true) {
         try {
            Thread.sleep(100L);
            if (isShown()) {
               repaint();
            }
            if (idleTimer != null) {
               idleTimer.poll();
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   protected final void paint(Graphics g) {
      if (getWidth() != rect.width || getHeight() != rect.height) {
         sizeChanged(getWidth(), getHeight());
      }
      Object view = current;
      if (view instanceof BaseView) {
         if (buffer == null || buffer.getWidth() != rect.width || buffer.getHeight() != rect.height) {
            buffer = Image.createImage(rect.width, rect.height);
         }
         ((BaseView)view).beforePaint(fresh);
         fresh = false;
         ((BaseView)view).paint(buffer.getGraphics());
         g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      frames++;
   }

   protected final void sizeChanged(int w, int h) {
      rect.set(0, 0, w, h);
      Layout.width = w;
      Layout.height = h;
   }

   protected final void keyPressed(int key) {
      if (idleTimer != null) {
         idleTimer.touch();
      }
      if (current instanceof BaseView) {
         ((BaseView)current).onKeyPressed(key);
      }
   }

   protected final void keyRepeated(int key) {
      keyPressed(key);
   }

   protected final void keyReleased(int key) {
      if (current instanceof BaseView) {
         ((BaseView)current).onKeyReleased(key);
      }
   }

   // digits, '*' and '#' have no game action
   public final int getGameAction(int key) {
      try {
         return KeyCanvas.isNumericKey(key) ? -1 : super.getGameAction(key);
      } catch (IllegalArgumentException e) {
         return -1;
      }
   }

   public final Rect getRect() {
      return rect;
   }

   public final int getFrameCount() {
      return frames;
   }

   public final Display getDisplay() {
      return display;
   }

   public final MIDlet getMidlet() {
      return midlet;
   }

   public final Object getCurrent() {
      return current;
   }

   // polled on every frame, touched on every key
   public final void show(IdleTimer timer) {
      idleTimer = timer;
   }

   // view becomes the only view on the stack
   public final void show(BaseView view) {
      stack.removeAllElements();
      show(view, true);
   }

   // push: keep view on the back stack (a view already there is returned to); otherwise it is shown in passing
   public final void show(Object view, boolean push) {
      boolean resumed = stack.contains(view);
      if (push) {
         if (resumed) {
            stack.setSize(stack.indexOf(view) + 1);
         } else {
            stack.addElement(view);
         }
      }
      setCurrent(view, resumed);
   }

   public final void showAlert(Alert alert) {
      display.setCurrent(alert, current instanceof Displayable ? (Displayable)current : this);
   }

   // leaves the shown view for the one below it on the stack
   public final void goBack() {
      int n = stack.size();
      if (n > 1 && current == stack.lastElement()) {
         stack.removeElementAt(n - 1);
      }
      if (stack.size() > 0) {
         setCurrent(stack.lastElement(), true);
      }
   }

   public final void hide(Object view) {
      stack.removeElement(view);
      if (current == view && stack.size() > 0) {
         setCurrent(stack.lastElement(), true);
      }
   }

   public final void clear() {
      stack.removeAllElements();
   }

   // runs task every delay ms (the SMS panel's tick); fixedRate keeps the rate, otherwise the gap between runs
   public final void schedule(TimerTask task, long delay, boolean fixedRate) {
      if (fixedRate) {
         timer.scheduleAtFixedRate(task, delay, delay);
      } else {
         timer.schedule(task, delay, delay);
      }
   }

   private void setCurrent(Object view, boolean resumed) {
      Object old = current;
      current = view;
      if (old != view && old instanceof BaseView) {
         ((BaseView)old).onHide();
      }
      if (view instanceof BaseView) {
         fresh = true;
         if (old != view) {
            ((BaseView)view).onShow(resumed);
         }
         display.setCurrent(this);
      } else if (old != view) {
         // MicroEmulator hides a Form that is set current again: its focus is lost and its keys fail
         display.setCurrent((Displayable)view);
      }
   }
}
