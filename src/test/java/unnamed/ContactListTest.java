package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import qqserver.QqServer;

// The friend tab (ContactListScreen mode 0) after Alice's login at the stand-in server while Bob is online, keyed
// as the user does: groups with online/total, `#` folds, `*` hides offline friends.
public class ContactListTest {
   @Test
   public void groupsCountOnlineOfTotalStarHidesOfflineHashFolds() throws Exception {
      QqServer server = LoginTest.startServer();
      EngineTest.Client bob = new EngineTest.Client(server.getPort(), 10002L, "bob2");
      try {
         MainScreen main = LoginTest.loginPage();
         main.loginPage.login("10001", "alice1");
         ContactListScreen list = main.friendsTab;
         LoginTest.await(() -> list.rowCount() >= 4 && "(1/1)".equals(((String[]) LoginTest.field(list, "groupCounts"))[2]));
         String[] counts = (String[]) LoginTest.field(list, "groupCounts");
         // services, my friends (Dave), Friends (Bob), Work (Carol) in the server's order; all folded
         assertEquals(4, list.rowCount());
         assertEquals("Friends", list.nodeAtRow(2).label);
         assertEquals("(1/1)", counts[2]);
         assertEquals("(0/1)", counts[3]);
         int down = main.canvas.getKeyCode(Canvas.DOWN);
         list.keyPressed(down);
         list.keyPressed(down);
         list.keyPressed('#');
         list.keyPressed(down);
         list.keyPressed(down);
         list.keyPressed('#');
         assertEquals(6, list.rowCount());
         assertEquals("Bob", list.nodeAtRow(3).label);
         assertEquals("\u5C0F\u5361", list.nodeAtRow(5).label);
         list.keyPressed('*');
         assertEquals(5, list.rowCount());
         assertEquals("(0/1)", ((String[]) LoginTest.field(list, "groupCounts"))[3]);
         list.keyPressed('*');
         assertEquals(6, list.rowCount());
         // the categories (recent, strangers, blacklist, followed) and the QQ groups
         assertEquals(4, main.othersTab.rowCount());
         assertEquals("KQQ testers", main.groupsTab.nodeAtRow(0).label);
      } finally {
         bob.socket.close();
         LoginTest.stopServer(server);
      }
   }

   // Carol in a group the server gives no name: she is counted in the default group (my friends, under the open
   // chats once Bob's text opened one)
   @Test
   public void friendOfAnUnnamedGroupCountsInTheDefaultGroupBesideAnOpenChat() throws Exception {
      Path accounts = Files.createTempFile("accounts", ".txt");
      Files.write(accounts, new String(Files.readAllBytes(Paths.get("stubs/qqserver/accounts.txt")), StandardCharsets.UTF_8)
            .replace("friend|10001|10003|2", "friend|10001|10003|5").getBytes(StandardCharsets.UTF_8));
      QqServer server = new QqServer(accounts.toString(), 0);
      server.start();
      System.setProperty("KQQ-Server", "socket://127.0.0.1:" + server.getPort());
      EngineTest.Client bob = new EngineTest.Client(server.getPort(), 10002L, "bob2");
      try {
         MainScreen main = LoginTest.loginPage();
         main.loginPage.login("10001", "alice1");
         ContactListScreen list = main.friendsTab;
         LoginTest.await(() -> list.rowCount() >= 4);
         bob.im(10001L, "hi");
         LoginTest.await(() -> main.chatWindow.count() == 1 && list.rowCount() == 5);
         assertEquals("\u6B63\u5728\u804A\u5929", list.nodeAtRow(1).label);
         LoginTest.await(() -> "(0/2)".equals(((String[]) LoginTest.field(list, "groupCounts"))[2]));
      } finally {
         bob.socket.close();
         LoginTest.stopServer(server);
         Files.delete(accounts);
      }
   }
}
