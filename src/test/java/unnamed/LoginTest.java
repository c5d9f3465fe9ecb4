package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import com.tencent.kqq2006.ui.MainMIDlet;

import qqserver.QqServer;

// The login page of the tab host, opened from the portal's login question, against the stand-in QQ server
// (stubs/qqserver/accounts.txt): the client's text for an empty password and the server's for a wrong one, the
// friend tab for the right one, a friend coming online, the own status going out, logout from the menu, the
// verify-code prompt of a marked account, and the login page again when the account is logged in elsewhere.
public class LoginTest {
   private QqServer server;
   private MainScreen main;
   private LoginPage page;

   @Before
   public void start() throws Exception {
      server = startServer();
      main = loginPage();
      page = main.loginPage;
   }

   @After
   public void stop() throws Exception {
      stopServer(server);
   }

   // the stand-in QQ server on a free port, made the program's server
   static QqServer startServer() throws Exception {
      QqServer server = new QqServer("stubs/qqserver/accounts.txt", 0);
      server.start();
      System.setProperty("KQQ-Server", "socket://127.0.0.1:" + server.getPort());
      return server;
   }

   static void stopServer(QqServer server) throws Exception {
      QqSession.session.forceDisconnect();
      server.close();
      System.clearProperty("KQQ-Server");
   }

   // the left soft key answers the portal's login question, which opens the login page of the tab host
   static MainScreen loginPage() throws Exception {
      MainScreen main = started();
      main.portalScreen.onKeyPressed(PlatformConfig.getLeftSoftKey());
      assertSame(main.loginPage, main.tabScreen.getCurrentTab());
      return main;
   }

   // MainMIDlet started in MicroEmulator's headless host (as PortalTest does) and painted past the splash
   static MainScreen started() throws Exception {
      // a new phone: not logged in, and no panel left open by an earlier test's MIDlet
      for (Field s : new Field[] {QqSession.class.getDeclaredField("ready"), DialogPanel.class.getDeclaredField("active")}) {
         s.setAccessible(true);
         s.setBoolean(null, false);
      }
      Field f = Headless.class.getDeclaredField("context");
      f.setAccessible(true);
      DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) f.get(new Headless()),
            LoginTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
      MIDlet midlet = new MainMIDlet();
      Method m = MainMIDlet.class.getDeclaredMethod("startApp", new Class[0]);
      m.setAccessible(true);
      m.invoke(midlet, new Object[0]);
      MainScreen main = (MainScreen) field(midlet, "app");
      for (int i = 0; i < 100 && !main.ready; i++) {
         Thread.sleep(100);
      }
      Image frame = Image.createImage(main.canvas.getWidth(), main.canvas.getHeight());
      m = AppCanvas.class.getDeclaredMethod("paint", new Class[] {Graphics.class});
      m.setAccessible(true);
      for (int i = 0; i < 100 && !DialogPanel.isActive(); i++) {
         m.invoke(main.canvas, new Object[] {frame.getGraphics()});
      }
      return main;
   }

   // a field of an object, or a static one of a class
   static Object field(Object o, String name) {
      try {
         Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   // waits up to 5 s for the condition, which must then hold
   static void await(BooleanSupplier condition) throws Exception {
      for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
         Thread.sleep(100);
      }
      assertTrue(condition.getAsBoolean());
   }

   @Test
   public void wrongPasswordStaysRightOneShowsFriendsOnlineAndSendsStatus() throws Exception {
      page.login("10001", "");
      assertEquals("\u8BF7\u8F93\u5165\u5BC6\u7801", field(page, "text"));
      page.login("10001", "nope");
      await(() -> "密码错误，请重新输入。(3)".equals(field(page, "text")));
      assertEquals("密码错误，请重新输入。(3)", field(page, "text"));
      assertSame(page, main.tabScreen.getCurrentTab());

      page.login("10001", "alice1");
      await(() -> main.tabScreen.getCurrentTab() == main.friendsTab);
      assertSame(main.friendsTab, main.tabScreen.getCurrentTab());
      // services, my friends (Dave), Friends (Bob), Work (Carol): nobody else online; all folded, a row a group
      assertEquals(4, main.friendsTab.rowCount());
      int row = 2;
      while (!"Friends".equals(main.friendsTab.nodeAtRow(row).label)) {
         row++;
      }
      int friends = row;
      assertEquals("(0/1)", ((String[]) field(main.friendsTab, "groupCounts"))[friends]);

      EngineTest.Client bob = new EngineTest.Client(server.getPort(), 10002L, "bob2");
      await(() -> "(1/1)".equals(((String[]) field(main.friendsTab, "groupCounts"))[friends]));
      assertEquals("(1/1)", ((String[]) field(main.friendsTab, "groupCounts"))[friends]);

      // the status menu's invisible: Bob sees Alice go offline
      main.handleCommand(21);
      FriendStatusReply status = (FriendStatusReply) bob.read(84);
      assertEquals(10001, status.friendIds[0]);
      assertEquals(2, status.statuses[0]);
   }

   @Test
   public void markedAccountAnswersTheVerifyCodeFirst() throws Exception {
      page.login("10003", "carol3");
      await(() -> field(VerifyCodeScreen.class, "instance") != null
            && field(field(VerifyCodeScreen.class, "instance"), "mainForm") == main.canvas.getCurrent());
      VerifyCodeScreen prompt = (VerifyCodeScreen) field(VerifyCodeScreen.class, "instance");
      assertSame(field(prompt, "mainForm"), main.canvas.getCurrent());
      ((TextField) field(prompt, "inputField")).setString("K7Q2");
      prompt.commandAction((Command) field(prompt, "sendCommand"), null);
      await(() -> main.tabScreen.getCurrentTab() == main.friendsTab);
      assertSame(main.friendsTab, main.tabScreen.getCurrentTab());
   }

   @Test
   public void logoutFromTheMenuEndsOnTheLoginPage() throws Exception {
      page.login("10001", "alice1");
      await(() -> main.tabScreen.getCurrentTab() == main.friendsTab);
      main.chatWindow.open(QqSession.findContact(10002L));
      main.handleCommand(15);
      main.tabScreen.keyPressed(PlatformConfig.getLeftSoftKey());
      await(() -> main.tabScreen.getCurrentTab() == page);
      assertSame(page, main.tabScreen.getCurrentTab());
      // the chat left open is gone with the account
      assertEquals(0, main.chatWindow.count());
      assertFalse(DialogPanel.isActive());
   }

   @Test
   public void loginElsewhereShowsTheNoticeOnTheLoginPage() throws Exception {
      page.login("10001", "alice1");
      await(() -> main.tabScreen.getCurrentTab() == main.friendsTab);
      new EngineTest.Client(server.getPort(), 10001L, "alice1");
      await(() -> (Strings.getString(484) + "(2)").equals(field(page, "text")));
      assertEquals(Strings.getString(484) + "(2)", field(page, "text"));
      assertSame(page, main.tabScreen.getCurrentTab());
   }
}
