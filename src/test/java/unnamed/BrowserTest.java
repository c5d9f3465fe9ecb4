package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import qqserver.QqServer;

// The browser tabs of the started MIDlet against the web stand-in (stubs/web/site, reached as the JVM's HTTP proxy
// as start.sh does): a portal grid item, a typed URL and its history, a bookmark, the mtt copy tag, an image, and the
// photo upload whose result the space tab shows.
public class BrowserTest {
   private static File posted;
   private MainScreen main;
   private BrowserScreen browser;

   @BeforeClass
   public static void web() throws Exception {
      ServerSocket s = new ServerSocket(0);
      String port = String.valueOf(s.getLocalPort());
      s.close();
      posted = Files.createTempDirectory("posted").toFile();
      web.WebServer.main(new String[] {port, "stubs/web/site", posted.getPath()});
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", port);
      System.setProperty("microedition.platform", "MicroEmulator");
   }

   @AfterClass
   public static void noProxy() {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      System.clearProperty("microedition.platform");
   }

   // the MIDlet past its splash, the portal's login question answered no
   @Before
   public void start() throws Exception {
      main = LoginTest.started();
      main.portalScreen.onKeyPressed(PlatformConfig.getRightSoftKey());
      browser = (BrowserScreen) main.getHandler();
   }

   // the title of the tab's page once it is that (5 s at most)
   private String await(int tab, String title) throws Exception {
      for (int i = 0; i < 50 && !title.equals(browser.pages[tab].getPageInfo().title); i++) {
         Thread.sleep(100);
      }
      return browser.pages[tab].getPageInfo().title;
   }

   private void open(String url, String title) throws Exception {
      browser.openUrl(url);
      assertEquals(title, await(2, title));
   }

   @Test
   public void gridItemOpensItsPageInTheBrowserTab() throws Exception {
      main.portalScreen.onKeyPressed(main.canvas.getKeyCode(Canvas.LEFT));
      main.portalScreen.onKeyPressed(main.canvas.getKeyCode(Canvas.FIRE));
      assertEquals("Portal 6", await(2, "Portal 6"));
      assertSame(main.tabScreen.getCurrentTab(), ((Object[]) LoginTest.field(browser, "tabs"))[2]);
      assertFalse(BrowserScreen.isLoading(browser));
   }

   @Test
   public void typedUrlOpensTheDeckAndLeadsTheUrlHistory() throws Exception {
      open("http://portal.example/", "Portal");
      browser.handleCommand(10039);
      TextBox box = (TextBox) LoginTest.field(browser, "urlInput");
      box.setString("portal.example/form.wml");
      browser.commandAction((Command) LoginTest.field(browser, "goCommand"), box);
      assertEquals("Form", await(2, "Form"));
      browser.commandAction((Command) LoginTest.field(browser, "historyCommand"), box);
      assertEquals("portal.example/form.wml", ((List) LoginTest.field(browser, "historyList")).getString(0));
   }

   @Test
   public void bookmarkOfThePageIsListedAndOpensIt() throws Exception {
      open("http://portal.example/cookie.wml", "Cookie");
      browser.handleCommand(10033);
      open("http://portal.example/form.wml", "Form");
      browser.handleCommand(10032);
      List list = (List) LoginTest.field(browser.bookmarks, "list");
      assertEquals("Cookie", list.getString(0));
      browser.bookmarks.commandAction((Command) LoginTest.field(browser.bookmarks, "open"), list);
      assertEquals("Cookie", await(2, "Cookie"));
   }

   @Test
   public void mttCopyTagCopiesItsText() throws Exception {
      open("http://portal.example/tags.wml", "Tags");
      browser.pages[2].paint(Image.createImage(176, 208).getGraphics());
      browser.pages[2].processKey(PlatformConfig.getMenuKey());
      assertEquals("Copy this text", Clipboard.getClipboardText());
   }

   // the page's tip of the mtt SMS tag comes with the number that the text really goes to
   @Test
   public void mttSmsTagAsksWithItsRealNumber() throws Exception {
      open("http://portal.example/tags.wml", "Tags");
      browser.pages[2].paint(Image.createImage(176, 208).getGraphics());
      browser.pages[2].processKey(-2);
      browser.pages[2].processKey(-2);
      browser.pages[2].processKey(PlatformConfig.getMenuKey());
      assertEquals("Send hello to 10086?\n" + Strings.getString(511) + "10086" + Strings.getString(512),
            LoginTest.field(main.dialogs, "pendingText"));
   }

   // logged in: the add-friend action loads no page, one without qqId is no error; a kept chat line longer than a
   // batch goes out alone
   @Test
   public void kqqWapActionsAndKeptLinesOfALoggedInUser() throws Exception {
      QqServer server = LoginTest.startServer();
      try {
         main.loginPage.login("10001", "alice1");
         LoginTest.await(() -> QqSession.isReady() && QqSession.findContact(10002) != null);
         open("http://portal.example/form.wml", "Form");
         int hash = browser.pages[2].hashCode();
         browser.handleWapReply(hash, new HttpRequest("http://portal.example/cookie.wml?KqqWap_Act=7&qqId=10004", null, null));
         assertFalse(browser.pages[2].isBusy());
         browser.handleWapReply(hash, new HttpRequest("http://portal.example/cookie.wml?KqqWap_Act=8", null, null));

         StringBuffer text = new StringBuffer();
         for (int i = 0; i < 600; i++) {
            text.append('\u597D');
         }
         QueuedMessage kept = new QueuedMessage((short) 0, text.toString(), 10001L, 10002L);
         kept.status = 1;
         QqSession.findContact(10002).getEntries().addElement(kept);
         browser.loadPendingItems(10002);
         assertEquals(1, browser.getPendingIndex());
      } finally {
         LoginTest.stopServer(server);
      }
   }

   @Test
   public void imageOfThePageIsFetched() throws Exception {
      open("http://portal.example/", "Portal");
      PageState page = (PageState) LoginTest.field(LoginTest.field(browser.pages[2], "engine"), "page");
      ImageElement img = (ImageElement) page.imageList.getItem(0);
      LoginTest.await(() -> img.image != null);
      assertEquals(48, img.image.getWidth());
   }

   @Test
   public void photoUploadShowsTheStoredPostInTheSpaceTab() throws Exception {
      String n = String.valueOf(posted.list().length + 1);
      byte[] photo = Files.readAllBytes(new File("stubs/web/site/portal.example/logo.png").toPath());
      ((SpaceTabMenu) LoginTest.field(browser, "spaceMenu")).upload(photo);
      assertEquals(n, await(0, n));
      assertArrayEquals(photo, Files.readAllBytes(new File(posted, n + "/file").toPath()));
   }

   @Test
   public void pictureOpensInTheMediaViewAndBackReturnsToThePage() throws Exception {
      PlatformConfig.fileApiEnabled = true;
      open("http://portal.example/", "Portal");
      Object page = main.canvas.getCurrent();
      browser.openUrl("http://portal.example/logo.png");
      LoginTest.await(() -> main.canvas.getCurrent() instanceof MediaView);
      MediaView view = (MediaView) main.canvas.getCurrent();
      assertEquals(48, ((Image) LoginTest.field(view, "image")).getWidth());
      view.onKeyPressed(PlatformConfig.getClearKey());
      assertSame(page, main.canvas.getCurrent());
      assertEquals("Portal", browser.pages[2].getPageInfo().title);
   }

   // a picture address typed after the tab was entered by selectTab: the tab's show task, 50 ms after the text box
   // closes, comes after the stand-in's answer and must leave the media view in front
   @Test
   public void typedPictureAddressStaysInTheMediaViewAfterTheTabsDelayedShow() throws Exception {
      PlatformConfig.fileApiEnabled = true;
      main.openPrimarySection();
      browser.selectTab(2, 2);
      LoginTest.await(() -> !BrowserScreen.isLoading(browser));
      browser.handleCommand(10039);
      TextBox box = (TextBox) LoginTest.field(browser, "urlInput");
      box.setString("http://portal.example/logo.png");
      browser.commandAction((Command) LoginTest.field(browser, "goCommand"), box);
      LoginTest.await(() -> main.canvas.getCurrent() instanceof MediaView);
      Thread.sleep(300);
      assertTrue(main.canvas.getCurrent() instanceof MediaView);
   }
}
