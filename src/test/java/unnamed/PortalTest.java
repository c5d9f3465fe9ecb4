package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import com.tencent.kqq2006.ui.MainMIDlet;

// MainMIDlet in MicroEmulator's headless host: the portal home page it opens (the login question over it, then the
// page in the skin's colours), its menu and grid keys, the skin key kept across a restart, the exit question, and
// the server lists written when the MIDlet is paused.
public class PortalTest {
   private MIDlet midlet;
   private MainScreen main;
   private Image frame;

   @Before
   public void host() throws Exception {
      Field f = Headless.class.getDeclaredField("context");
      f.setAccessible(true);
      DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) f.get(new Headless()),
            PortalTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
   }

   private static Object field(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   private static void call(Object o, Class c, String name) throws Exception {
      Method m = c.getDeclaredMethod(name, new Class[0]);
      m.setAccessible(true);
      m.invoke(o, new Object[0]);
   }

   // starts the MIDlet and paints past the splash
   private void start() throws Exception {
      midlet = new MainMIDlet();
      call(midlet, MainMIDlet.class, "startApp");
      main = (MainScreen) field(midlet, "app");
      frame = Image.createImage(main.canvas.getWidth(), main.canvas.getHeight());
      for (int i = 0; i < 100 && !main.ready; i++) {
         Thread.sleep(100);
      }
      paint(32);
   }

   private void paint(int frames) throws Exception {
      Method m = AppCanvas.class.getDeclaredMethod("paint", new Class[] {Graphics.class});
      m.setAccessible(true);
      for (int i = 0; i < frames; i++) {
         m.invoke(main.canvas, new Object[] {frame.getGraphics()});
      }
   }

   private void key(int code) {
      main.portalScreen.onKeyPressed(code);
   }

   // a pixel of about that colour (text is smoothed) in the area
   private boolean shows(int color, int x, int y, int w, int h) {
      int[] p = new int[w * h];
      frame.getRGB(p, 0, w, x, y, w, h);
      for (int i = 0; i < p.length; i++) {
         int d = 0;
         for (int s = 0; s < 24; s += 8) {
            d = Math.max(d, Math.abs((p[i] >> s & 255) - (color >> s & 255)));
         }
         if (d < 40) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void firstScreenIsThePortalWithTheLoginQuestionMenuAndGrid() throws Exception {
      start();
      assertTrue(main.canvas.getCurrent() instanceof PortalScreen);
      assertTrue(DialogPanel.isActive());
      assertEquals(Strings.getString(562), main.dialogs.getLeftLabel());
      key(PlatformConfig.getRightSoftKey());
      assertFalse(DialogPanel.isActive());
      paint(1);
      // the title bar, its title, the search bar, the soft key bar
      assertTrue(shows(MainScreen.theme.headerFillColor, 0, 14, 176, 9));
      assertTrue(shows(MainScreen.theme.titleColor, 20, 0, 100, 24));
      assertTrue(shows(MainScreen.theme.searchBarLineColor, 0, 100, 176, 84));
      assertTrue(shows(MainScreen.theme.bottomTextColor, 0, 184, 40, 24));
      Menu menu = (Menu) field(main.portalScreen, "menu");
      key(PlatformConfig.getLeftSoftKey());
      assertTrue(menu.isVisible());
      key(PlatformConfig.getRightSoftKey());
      assertFalse(menu.isVisible());
      key(main.canvas.getKeyCode(Canvas.RIGHT));
      key(main.canvas.getKeyCode(Canvas.DOWN));
      assertEquals(new Integer(8), field(main.portalScreen, "selectedIndex"));
      // the fourth row is below the screen: moving into it scrolls the grid by a row
      key(main.canvas.getKeyCode(Canvas.DOWN));
      assertEquals(new Integer(1), field(main.portalScreen, "scrollRow"));
   }

   @Test
   public void scrolledGridDrawsEachBuiltInIconByItsItem() throws Exception {
      // a strip whose 13 frames are told apart: frame 1 (the first item's) red, frame 12 (the last's) blue
      int[] strip = new int[416 * 32];
      for (int i = 0; i < strip.length; i++) {
         int frame = i % 416 / 32;
         strip[i] = frame == 1 ? 0xff0000 : frame == 12 ? 0x0000ff : 0x808080;
      }
      Field instance = ImageCache.class.getDeclaredField("instance");
      instance.setAccessible(true);
      ((java.util.Hashtable) field(instance.get(null), "entries")).put("/mainpage32.png",
            Image.createRGBImage(strip, 416, 32, false));
      try {
         start();
         key(PlatformConfig.getRightSoftKey());
         key(main.canvas.getKeyCode(Canvas.RIGHT));
         key(main.canvas.getKeyCode(Canvas.DOWN));
         key(main.canvas.getKeyCode(Canvas.DOWN));
         paint(1);
         assertFalse(shows(0xff0000, 0, 24, 176, 160));
         assertTrue(shows(0x0000ff, 0, 24, 176, 160));
      } finally {
         ImageCache.evict("/mainpage32.png");
      }
   }

   @Test
   public void skinKeyIsKeptAcrossARestart() throws Exception {
      start();
      key(PlatformConfig.getRightSoftKey());
      int skin = (main.getTheme() + 1) % Palette.themeCount;
      key('0');
      assertEquals(skin, main.getTheme());
      start();
      assertEquals(skin, main.getTheme());
   }

   @Test
   public void pauseWritesTheListsExitAsksAndQuits() throws Exception {
      start();
      int no = PlatformConfig.getRightSoftKey();
      key(no);
      call(midlet, MainMIDlet.class, "pauseApp");
      assertTrue(RecordStore.openRecordStore("config", false).getNumRecords() > 0);
      key(no);
      assertEquals(Strings.getString(610), field(main.dialogs, "pendingText"));
      key(no);
      assertFalse(DialogPanel.isActive());
      final MicroEmulator host = MIDletBridge.getMicroEmulator();
      final boolean[] quit = {false};
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MicroEmulator.class}, (p, m, a) -> {
               quit[0] |= m.getName().equals("notifyDestroyed");
               return m.invoke(host, a);
            }));
      key(no);
      key(PlatformConfig.getLeftSoftKey());
      assertTrue(quit[0]);
   }

   // a notice without text paints; the search sends a Chinese keyword as UTF-8
   @Test
   public void emptyNoticePaintsAndTheSearchSendsItsKeywordInUtf8() throws Exception {
      start();
      key(PlatformConfig.getRightSoftKey());
      main.showNotice("", 1);
      paint(1);
      key(PlatformConfig.getLeftSoftKey());
      assertFalse(DialogPanel.isActive());
      final Object browser = main.getHandler();
      final String[] opened = new String[1];
      Field handler = MainScreen.class.getDeclaredField("handler");
      handler.setAccessible(true);
      handler.set(main, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ScreenController.class}, (p, m, a) -> {
         if (m.getName().equals("openUrl")) {
            opened[0] = (String) a[0];
            return null;
         }
         return m.invoke(browser, a);
      }));
      for (int i = 0; i < 5 && !new Integer(0).equals(field(main.portalScreen, "viewMode")); i++) {
         key(main.canvas.getKeyCode(Canvas.DOWN));
      }
      key('1');
      TextBox box = (TextBox) field(main.portalScreen, "textBox");
      box.setString("\u5929\u6C14");
      main.portalScreen.commandAction((Command) field(main.portalScreen, "okCommand"), box);
      key(main.canvas.getKeyCode(Canvas.FIRE));
      assertTrue(opened[0], opened[0].endsWith("key=%E5%A4%A9%E6%B0%94"));
   }
}
