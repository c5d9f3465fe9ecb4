package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.LoginTest.await;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import qqserver.QqServer;

// Chat as the program joins it, Alice logged in at the stand-in server: Bob's text (from a second client) puts him
// under the open chats with the ticker and key 5 opens his chat; Alice's reply from the chat window reaches Bob, an
// empty one is not sent; the history shows both, oldest on top, and Bob's text in full; the detected-items view of
// it offers its number (copy, call, SMS), its link (copy, browse) and its e-mail address (copy, mail).
public class ChatTest {
   @Test
   public void bobsTextOpensWithKey5TheReplyReachesHimAndBothAreInTheHistory() throws Exception {
      QqServer server = LoginTest.startServer();
      EngineTest.Client bob = new EngineTest.Client(server.getPort(), 10002L, "bob2");
      try {
         final MainScreen main = LoginTest.loginPage();
         main.sessionState.login("10001", "alice1");
         await(() -> main.chatScreen.getCurrentTab() == main.homeTab && main.homeTab.rowCount() >= 4);
         // the title bar's clock, whose buffer the rows' times use
         MainScreen.formatTime(System.currentTimeMillis());
         String text = "call 13800138000, see http://portal.example/ or mail bob@example.com before the weekend";
         bob.im(10001L, text);
         await(() -> main.sessions.count() == 1 && main.getMessage() != null);
         assertEquals("Bob" + Strings.getFormattedString(176, new String[] {"1"}), main.getMessage());
         assertEquals("\u6B63\u5728\u804A\u5929", main.homeTab.nodeAtRow(1).label);
         // Bob is among the recent contacts of the 其他 tab
         assertEquals(1, main.navigator.nodeAtRow(0).children.size());
         long unread = SessionTask.getUnreadCount();
         main.homeTab.keyPressed('5');
         assertSame(main.sessions, main.canvas.getCurrent());
         // read: the total beside 我的服务 is lowered
         assertEquals(unread - 1, SessionTask.getUnreadCount());

         main.sessions.onKeyPressed(main.canvas.getKeyCode(Canvas.FIRE));
         TextBox input = (TextBox) LoginTest.field(main.sessions, "input");
         Command send = (Command) LoginTest.field(main.sessions, "sendCommand");
         Vector history = SessionTask.findContact(10002).getMessages();
         input.setString("  ");
         main.sessions.commandAction(send, input);
         assertEquals(1, history.size());
         input.setString("hi Bob");
         main.sessions.commandAction(send, input);
         assertEquals("hi Bob", ((Packet2) bob.read(86)).text);

         main.showHistory(10002);
         MessageListScreen2 list = main.messageList;
         assertSame(list, main.canvas.getCurrent());
         Method label = MessageListScreen2.class.getDeclaredMethod("pageLabel", new Class[0]);
         label.setAccessible(true);
         assertEquals("\u7B2C2/2\u6761", label.invoke(list, new Object[0]));
         Vector rows = (Vector) LoginTest.field(list, "items");
         assertEquals(text, ((ChatItem) rows.elementAt(0)).text);
         assertEquals("hi Bob", ((ChatItem) rows.elementAt(1)).text);
         // without the web stand-in the portal's lists fail to load: that dialog is closed
         main.timerPool.reset();
         list.onKeyPressed(main.canvas.getKeyCode(Canvas.UP));
         list.onKeyPressed(main.canvas.getKeyCode(Canvas.FIRE));
         ChatItem row = (ChatItem) rows.elementAt(0);
         assertTrue(row.lineCount < row.lines);
         list.handleCommand(403);
         assertTrue(main.canvas.getCurrent() instanceof FileMessageView);
         assertEquals(row.lines, row.lineCount);
         list.handleCommand(225);
         DetectedItemsView found = (DetectedItemsView) main.canvas.getCurrent();
         assertEquals("[13800138000, http://portal.example/, bob@example.com]", LoginTest.field(found, "items").toString());
         Menu actions = (Menu) LoginTest.field(found, "menu");
         found.onKeyPressed(PlatformConfig.getLeftSoftKey());
         assertEquals(3, actions.getItemCount());
         actions.setVisible(false);
         found.onKeyPressed(main.canvas.getKeyCode(Canvas.DOWN));
         found.onKeyPressed(PlatformConfig.getLeftSoftKey());
         assertEquals(2, actions.getItemCount());
         actions.setVisible(false);
         found.onKeyPressed(main.canvas.getKeyCode(Canvas.DOWN));
         found.onKeyPressed(PlatformConfig.getLeftSoftKey());
         assertEquals(2, actions.getItemCount());
      } finally {
         bob.socket.close();
         LoginTest.stopServer(server);
      }
   }
}
