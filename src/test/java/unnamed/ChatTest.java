package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.LoginTest.await;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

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
         main.loginPage.login("10001", "alice1");
         await(() -> main.tabScreen.getCurrentTab() == main.friendsTab && main.friendsTab.rowCount() >= 4);
         // the title bar's clock, whose buffer the rows' times use
         MainScreen.formatTime(System.currentTimeMillis());
         String text = "call 13800138000, see http://portal.example/ or mail bob@example.com before the weekend";
         bob.im(10001L, text);
         await(() -> main.chatWindow.count() == 1 && main.getMessage() != null);
         assertEquals("Bob" + Strings.getFormattedString(176, new String[] {"1"}), main.getMessage());
         assertEquals("\u6B63\u5728\u804A\u5929", main.friendsTab.nodeAtRow(1).label);
         // Bob is among the recent contacts of the 其他 tab
         assertEquals(1, main.othersTab.nodeAtRow(0).children.size());
         long unread = QqSession.getUnreadCount();
         main.friendsTab.keyPressed('5');
         assertSame(main.chatWindow, main.canvas.getCurrent());
         // read: the total beside 我的服务 is lowered
         assertEquals(unread - 1, QqSession.getUnreadCount());

         main.chatWindow.onKeyPressed(main.canvas.getKeyCode(Canvas.FIRE));
         TextBox input = (TextBox) LoginTest.field(main.chatWindow, "input");
         Command send = (Command) LoginTest.field(main.chatWindow, "sendCommand");
         Vector history = QqSession.findContact(10002).getMessages();
         input.setString("  ");
         main.chatWindow.commandAction(send, input);
         assertEquals(1, history.size());
         input.setString("hi Bob");
         main.chatWindow.commandAction(send, input);
         assertEquals("hi Bob", ((IncomingMessage) bob.read(86)).text);

         main.showHistory(10002);
         HistoryScreen list = main.historyScreen;
         assertSame(list, main.canvas.getCurrent());
         Method label = HistoryScreen.class.getDeclaredMethod("pageLabel", new Class[0]);
         label.setAccessible(true);
         assertEquals("\u7B2C2/2\u6761", label.invoke(list, new Object[0]));
         Vector rows = (Vector) LoginTest.field(list, "items");
         assertEquals(text, ((ChatItem) rows.elementAt(0)).text);
         assertEquals("hi Bob", ((ChatItem) rows.elementAt(1)).text);
         // without the web stand-in the portal's lists fail to load: that dialog is closed
         main.dialogs.reset();
         list.onKeyPressed(main.canvas.getKeyCode(Canvas.UP));
         list.onKeyPressed(main.canvas.getKeyCode(Canvas.FIRE));
         ChatItem row = (ChatItem) rows.elementAt(0);
         assertTrue(row.lineCount < row.lines);
         list.handleCommand(403);
         assertTrue(main.canvas.getCurrent() instanceof MessageView);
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
         // the viewer's next message (401) is the reply
         list.handleCommand(401);
         assertEquals("hi Bob", ((ChatItem) LoginTest.field(main.canvas.getCurrent(), "message")).text);
         // closed, the list shows a single received message by its sender's name
         ((Menu) LoginTest.field(list, "actionMenu")).setVisible(false);
         list.onKeyPressed(PlatformConfig.getRightSoftKey());
         list.openMessage(new MessageItem((short) 0, (short) 0, (short) 1, 10002L, "Bob", 0L, "hi Alice"));
         assertEquals("hi Alice", ((ChatItem) LoginTest.field(main.canvas.getCurrent(), "message")).text);
      } finally {
         bob.socket.close();
         LoginTest.stopServer(server);
      }
   }

   // the message viewer: a long notice scrolls; a stored photo too large to open shows the no-file icon and keeps the
   // files held in memory; a photo's bytes read from a stream that gives them one at a time
   @Test
   public void viewerScrollsANoticeAndLeavesTheCacheForAPhotoTooLarge() throws Exception {
      MainScreen main = LoginTest.started();
      MessageView view = new MessageView(main);
      view.setMessage(new ChatItem("", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12", TextRenderer.font, 150), null);
      view.onKeyPressed(main.canvas.getKeyCode(Canvas.DOWN));
      assertEquals(1, LoginTest.field(view, "scrollRow"));

      File root = Files.createTempDirectory("kqq-fs").toFile();
      new File(root, "root1/photos").mkdirs();
      Files.write(new File(root, "root1/photos/big.jpg").toPath(), new byte[300000]);
      HashMap<String, String> config = new HashMap<>();
      config.put("fsRoot", root.getPath());
      new FileSystem().registerImplementation(config);
      main.fileCache.put("kept.jpg", new byte[1]);
      String photo = "6\u001F1\u001Fbig.jpg\u001Ffile:///root1/photos/\u001F300000\u001F";
      view = new MessageView(main);
      view.setMessage(new ChatItem("Bob", "big.jpg", photo, 1, 1, TextRenderer.font, 150, 2), null);
      assertSame(view, main.canvas.getCurrent());
      assertEquals(1, LoginTest.field(view, "state"));
      assertTrue(main.fileCache.get("kept.jpg") != null);

      InputStream trickle = new ByteArrayInputStream(new byte[64]) {
         public synchronized int read(byte[] b, int off, int len) {
            return super.read(b, off, Math.min(len, 1));
         }
      };
      assertEquals(64, GeneralUtils.readAllBytes(trickle).length);
   }

   // the ticker: a timed text over another shows that one again for the rest of its time once it ends
   @Test
   public void tickerShowsTheDisplacedTextForItsRestOnceATimedOneEnds() throws Exception {
      MainScreen main = LoginTest.started();
      Graphics g = Image.createImage(176, 24).getGraphics();
      main.showMessage("old", 400L);
      main.showTimedMessage("new", 100L, true);
      Thread.sleep(200);
      main.paintTitle(0, g);
      assertEquals("old", main.getMessage());
      Thread.sleep(500);
      main.paintTitle(0, g);
      assertEquals(null, main.getMessage());
   }
}
