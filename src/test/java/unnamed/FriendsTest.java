package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.LoginTest.await;
import static unnamed.LoginTest.field;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

import qqserver.QqServer;

// The contact side as the program joins it, at the stand-in server with a second account on its own socket: a
// friend's details from the friend list, a number found and added (the request reaches that account), a QQ group's
// members and a group message reaching a member online, and the SMS panel: an empty number refused, a number handed
// to the WMA connection with the report shown, and the server's answer to an SMS it relays.
public class FriendsTest {
   private QqServer server;
   private EngineTest.Client other;

   @Before
   public void start() throws Exception {
      server = LoginTest.startServer();
   }

   @After
   public void stop() throws Exception {
      if (other != null) {
         other.socket.close();
      }
      LoginTest.stopServer(server);
   }

   // logged in once the friend tab has its groups
   private static MainScreen login(String uin, String password, int groups) throws Exception {
      MainScreen main = LoginTest.loginPage();
      main.loginPage.login(uin, password);
      await(() -> main.tabScreen.getCurrentTab() == main.friendsTab && main.friendsTab.rowCount() == groups);
      return main;
   }

   @Test
   public void aFriendsDetailsShowTheServersData() throws Exception {
      MainScreen main = login("10001", "alice1", 4);
      int down = main.canvas.getKeyCode(Canvas.DOWN);
      // services, my friends, Friends, Work: Bob is the first of Friends
      for (int i = 0; i < 2; i++) {
         main.friendsTab.keyPressed(down);
      }
      main.friendsTab.keyPressed('#');
      main.friendsTab.keyPressed(down);
      main.friendsTab.handleCommand(1013);
      Form details = (Form) main.canvas.getCurrent();
      await(() -> details.size() == 2);
      assertEquals(Strings.getString(29) + ": Bob\n\u5E74\u9F84: 27\n\u6027\u522B: \u7537\n\u7701\u4EFD: 31\n"
            + "\u4E2A\u6027\u7B7E\u540D: Gone fishing", ((StringItem) details.get(1)).getText());
   }

   @Test
   public void aNumberFoundAndAddedAsksThatAccount() throws Exception {
      other = new EngineTest.Client(server.getPort(), 10001L, "alice1");
      MainScreen main = login("10004", "dave4", 2);
      FriendSearch search = main.friendSearch;
      search.showSearchForm();
      ((TextField) field(search, "query")).setString("10001");
      search.commandAction((Command) field(search, "findCommand"), (Form) main.canvas.getCurrent());
      await(() -> main.canvas.getCurrent() instanceof UserListScreen);
      Contact found = ((UserListScreen) main.canvas.getCurrent()).getSelectedItem();
      assertEquals("10001 Alice", found.getId() + " " + found.getName());
      search.handleCommand(301);
      IncomingMessage request = (IncomingMessage) other.read(86);
      assertEquals(0x18, request.type);
      assertEquals(10004L, request.senderId);
      await(() -> QqSession.findContact(10001L) != null && QqSession.findContact(10001L).isOnline());
   }

   @Test
   public void aGroupOpensWithItsMembersAndItsMessageReachesAMemberOnline() throws Exception {
      other = new EngineTest.Client(server.getPort(), 10002L, "bob2");
      MainScreen main = login("10001", "alice1", 4);
      ContactListScreen groups = main.groupsTab;
      await(() -> groups.rowCount() == 1);
      assertEquals("KQQ testers", groups.nodeAtRow(0).label);
      groups.handleCommand(103);
      UserListScreen list = (UserListScreen) main.canvas.getCurrent();
      await(() -> ((Vector) field(list, "items")).size() == 3);
      Contact carol = (Contact) ((Vector) field(list, "items")).elementAt(2);
      assertEquals("10003 \u5C0F\u5361", carol.getId() + " " + carol.getName());
      // Bob online, Carol offline
      assertEquals("10 20", ((Contact) ((Vector) field(list, "items")).elementAt(1)).getStatus() + " " + carol.getStatus());
      // closed, the group keeps its members
      list.onKeyPressed(PlatformConfig.getRightSoftKey());
      assertEquals(3, ((Group) QqSession.getGroups().elementAt(0)).getMemberCount());

      groups.keyPressed(main.canvas.getKeyCode(Canvas.FIRE));
      assertSame(main.chatWindow, main.canvas.getCurrent());
      main.chatWindow.onKeyPressed(main.canvas.getKeyCode(Canvas.FIRE));
      TextBox input = (TextBox) field(main.chatWindow, "input");
      input.setString("hello testers");
      main.chatWindow.commandAction((Command) field(main.chatWindow, "sendCommand"), input);
      IncomingMessage message = (IncomingMessage) other.read(86);
      assertEquals(0x2b, message.type);
      assertEquals(10001L, message.groupMessage.senderId);
      assertEquals("hello testers", message.groupMessage.text);
   }

   @Test
   public void smsPanelRefusesAnEmptyNumberHandsOneToWmaAndShowsTheServersAnswer() throws Exception {
      final BlockingQueue<String> opened = new ArrayBlockingQueue<String>(1);
      final Object text = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {TextMessage.class}, (p, m, a) -> null);
      final Object sms = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MessageConnection.class},
            (p, m, a) -> m.getName().equals("newMessage") ? text : null);
      ImplFactory.registerGCF("sms", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ConnectorDelegate.class},
            (p, m, a) -> opened.add((String) a[0]) ? sms : null));
      MainScreen main = login("10001", "alice1", 4);
      // the invitation: sent by the phone itself
      main.showInvite();
      SmsPanel panel = (SmsPanel) field(main.forms, "panel");
      Form form = (Form) main.canvas.getCurrent();
      Command send = (Command) field(panel, "sendCommand");
      // no number: refused (an alert), so the first connection opened is the one to the number typed next
      panel.commandAction(send, form);
      ((TextField) field(panel, "recipientField")).setString("13800138000");
      panel.commandAction(send, form);
      assertEquals("sms://13800138000", opened.poll(5, TimeUnit.SECONDS));
      await(() -> field(panel, "alertForm") != null);
      assertEquals(Strings.getString(441), ((StringItem) ((Form) field(panel, "alertForm")).get(0)).getText());

      // to a typed number through the server's SMS gateway: recorded, and reported sent
      main.friendsTab.handleCommand(1004);
      form = (Form) main.canvas.getCurrent();
      ((TextField) field(panel, "recipientField")).setString("13800138000");
      ((TextField) field(panel, "inputField")).setString("hi");
      panel.commandAction(send, form);
      await(() -> main.canvas.getCurrent() == field(panel, "noticeForm"));
      assertEquals(Strings.getString(437), ((StringItem) ((Form) field(panel, "noticeForm")).get(0)).getText());
      List<String> log = Files.readAllLines(Paths.get("target/qqserver-sms.log"));
      assertEquals("13800138000|hi", log.get(log.size() - 1));

      // to Bob's bound mobile (the server's flag 0x20 offers it): it reaches his QQ
      other = new EngineTest.Client(server.getPort(), 10002L, "bob2");
      Contact bob = QqSession.findContact(10002L);
      assertEquals(0x20, bob.getFlags());
      main.openContact(bob);
      ((TextField) field(panel, "inputField")).setString("to your mobile");
      panel.commandAction(send, (Form) main.canvas.getCurrent());
      assertEquals("to your mobile", ((IncomingMessage) other.read(86)).text);
   }
}
