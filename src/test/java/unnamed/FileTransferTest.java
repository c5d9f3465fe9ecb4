package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.cldc.file.FileSystem;
import org.microemu.util.MemoryRecordStoreManager;
import qqserver.QqServer;

// two clients of the stand-in QQ server send a picture through TransferManager, IncomingTransfer and the file agent
public class FileTransferTest {
   private static File photos;
   private static SessionListener quiet;
   private QqServer server;
   private final Vector phones = new Vector();
   private final byte[] picture = new byte[4500];

   // the phones' file system (JSR-75 in MicroEmulator): file:///root1/photos/ is <fsRoot>/root1/photos
   @BeforeClass
   public static void phone() throws Exception {
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
      File root = Files.createTempDirectory("kqq-fs").toFile();
      photos = new File(root, "root1/photos");
      photos.mkdirs();
      HashMap<String, String> config = new HashMap<>();
      config.put("fsRoot", root.getPath());
      new FileSystem().registerImplementation(config);
      System.setProperty("microedition.io.file.FileConnection.version", "1.0");
      QqSession.ui = quiet = (SessionListener) Proxy.newProxyInstance(FileTransferTest.class.getClassLoader(),
            new Class[] {SessionListener.class}, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
      // the model's own link stays idle: its handshake callback logs it in, with nowhere to send to
      QqSession.hub.builder.sessionKey = new byte[16];
   }

   // the model as the other tests expect it
   @AfterClass
   public static void idle() {
      QqSession.hub.clear();
      QqSession.hub.reset();
      QqSession.hub.builder.sessionKey = null;
      QqSession.roster.contacts.removeAllElements();
   }

   @Before
   public void start() throws Exception {
      QqSession.roster.contacts.removeAllElements();
      QqSession.roster.contacts.addElement(new Contact(10001L, "Alice", "", (short) 1, 100));
      QqSession.roster.contacts.addElement(new Contact(10002L, "Bob", "", (short) 1, 100));
      server = new QqServer("stubs/qqserver/accounts.txt", 0);
      server.start();
      new Random(1).nextBytes(picture);
      Files.write(new File(photos, "cat.png").toPath(), picture);
   }

   @After
   public void stop() throws Exception {
      for (int i = 0; i < phones.size(); i++) ((Phone) phones.elementAt(i)).hub.clear();
      server.close();
   }

   private static Object await(Callable<Object> c) throws Exception {
      for (int i = 0; i < 500; i++, Thread.sleep(20)) {
         Object o = c.call();
         if (o != null && !Boolean.FALSE.equals(o)) return o;
      }
      throw new AssertionError("timed out");
   }

   // a logged-in client whose TransferManager has its agent key
   private final class Phone implements ReplyCallback {
      final SessionHub hub = new SessionHub();
      final TransferManager files = new TransferManager();
      final TransferMonitor host = new TransferMonitor(new PhotoFolder(null), new FileCache());
      final Vector replies = new Vector();

      Phone(long uin, String password) throws Exception {
         phones.addElement(this);
         hub.setAddress("socket://127.0.0.1:" + server.getPort());
         hub.open();
         hub.connect(uin, "", password, this);
         await(() -> replies.contains(new Integer(73)));
         hub.login(this);
         await(() -> replies.contains(new Integer(80)));
         files.start(hub, host);
         hub.handler = files;
         files.startTicking();
         files.tick();
         await(() -> files.isReady());
      }

      public void onMessage(QqFrame m) { replies.addElement(new Integer(m.command)); }
      public void onNoReply(short command) { }
   }

   // offers cat.png and waits until the friend's chat shows the offer
   private static void offer(Phone from, Phone to) throws Exception {
      from.files.openAttachment(to.hub.uin, 3, "cat.png", new FileHandle(FileStore.resolveId("cat.png", PhotoFolder.getBaseDir(), 1)));
      assertEquals("cat.png", ChatWindow.getFileName(message(from.hub.uin, 0)));
   }

   // waits for the newest message (the first) in a contact's chat to be a file message (ChatWindow's format) in this state
   private static String message(long contact, int state) throws Exception {
      Vector m = QqSession.findContact(contact).getMessages();
      return (String) await(() -> m.isEmpty() || ChatWindow.parseState(((MessageItem) m.firstElement()).getText()) != state ? null
            : ((MessageItem) m.firstElement()).getText());
   }

   @Test
   public void acceptedPictureArrivesWholeAndIsSavedUnderAFreeName() throws Exception {
      Phone alice = new Phone(10001L, "alice1"), bob = new Phone(10002L, "bob2");
      offer(alice, bob);
      bob.files.answerOffer(true, ((Attachment) bob.files.attachments.elementAt(0)).id, null);
      String done = message(10001L, 1);
      assertEquals(6, ChatWindow.parseType(done));
      assertEquals(PhotoFolder.getBaseDir(), ChatWindow.getFilePath(done));
      String saved = ChatWindow.getFileName(done);
      assertTrue(saved, saved.matches("cat_\\d{7}\\.png"));
      assertArrayEquals(picture, Files.readAllBytes(new File(photos, saved).toPath()));
      message(10002L, 1);
      assertTrue(alice.files.attachments.isEmpty() && bob.files.attachments.isEmpty());
   }

   // a picture with the marker 2 (a chat picture): its first chunk is data, with no header held back before it
   @Test
   public void chatPictureArrivesWhole() throws Exception {
      Phone alice = new Phone(10001L, "alice1"), bob = new Phone(10002L, "bob2");
      alice.files.openAttachment(10002L, 2, "cat.png", new FileHandle(FileStore.resolveId("cat.png", PhotoFolder.getBaseDir(), 1)));
      Attachment a = (Attachment) await(() -> bob.files.findAttachmentById(10001L));
      bob.files.answerOffer(true, a.id, null);
      String done = message(10001L, 1);
      assertArrayEquals(picture, Files.readAllBytes(new File(photos, ChatWindow.getFileName(done)).toPath()));
   }

   @Test
   public void declinedOfferTellsTheSender() throws Exception {
      Phone alice = new Phone(10001L, "alice1"), bob = new Phone(10002L, "bob2");
      offer(alice, bob);
      bob.files.answerOffer(false, ((Attachment) bob.files.attachments.elementAt(0)).id, null);
      message(10002L, 2);
      assertTrue(alice.files.attachments.isEmpty() && bob.files.attachments.isEmpty());
   }

   // the receiver ends a running transfer (its progress shown): the agent tells the sender, whose next chunk waits
   @Test
   public void transferCancelledByTheReceiverTellsTheSender() throws Exception {
      Phone alice = new Phone(10001L, "alice1"), bob = new Phone(10002L, "bob2");
      CountDownLatch hold = new CountDownLatch(1);
      FileHandle file = new FileHandle(FileStore.resolveId("cat.png", PhotoFolder.getBaseDir(), 1));
      alice.files.openAttachment(10002L, 3, "cat.png", file);
      hold(file, hold);
      Attachment a = (Attachment) await(() -> bob.files.findAttachmentById(10001L));
      bob.files.answerOffer(true, a.id, null);
      await(() -> a.bytesWritten == 1000);
      assertEquals(22, bob.host.find(10001L).code);
      bob.files.closeAttachment(a.id);
      hold.countDown();
      message(10002L, 2);
      assertNull(bob.host.find(10001L));
   }

   // a chat picture (marker 2) comes in when the friend offers another: the running one ends and the new offer shows
   @Test
   public void newChatPictureOfferEndsTheRunningOne() throws Exception {
      Phone alice = new Phone(10001L, "alice1"), bob = new Phone(10002L, "bob2");
      CountDownLatch hold = new CountDownLatch(1);
      try {
         FileHandle file = new FileHandle(FileStore.resolveId("cat.png", PhotoFolder.getBaseDir(), 1));
         alice.files.openAttachment(10002L, 2, "cat.png", file);
         hold(file, hold);
         Attachment a = (Attachment) await(() -> bob.files.findAttachmentById(10001L));
         bob.files.answerOffer(true, a.id, null);
         await(() -> a.bytesWritten == 1000);
         alice.files.openAttachment(10002L, 2, "dog.png", new FileHandle(FileStore.resolveId("cat.png", PhotoFolder.getBaseDir(), 1)));
         await(() -> "dog.png".equals(ChatWindow.getFileName(message(10001L, 0))));
         assertEquals(26, a.stateCode);
      } finally {
         hold.countDown();
      }
   }

   // the offered file's reading is held after its first 1000 bytes until hold counts down
   private static void hold(FileHandle file, CountDownLatch hold) {
      InputStream in = file.input;
      file.input = new InputStream() {
         int n;
         public int read() throws java.io.IOException {
            try { if (++n > 1000) hold.await(); } catch (InterruptedException e) { }
            return in.read();
         }
      };
   }

   // the program logged in as Alice: her chat window asks about Bob's picture, she takes it from its menu (key 2)
   // and the saved picture shows in MessageView (the menu's third entry)
   @Test
   public void chatWindowTakesAnOfferAndShowsThePicture() throws Exception {
      Phone bob = new Phone(10002L, "bob2");
      System.setProperty("KQQ-Server", "socket://127.0.0.1:" + server.getPort());
      try {
         MainScreen main = LoginTest.loginPage();
         main.loginPage.login("10001", "alice1");
         await(() -> main.files != null && main.files.isReady());
         ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "cat.png"));
         bob.files.openAttachment(10001L, 3, "cat.png", new FileHandle(FileStore.resolveId("cat.png", PhotoFolder.getBaseDir(), 1)));
         Contact c = (Contact) await(() -> QqSession.findContact(10002L));
         message(10002L, 0);
         main.chatWindow.open(c);
         main.chatWindow.onKeyPressed(PlatformConfig.getLeftSoftKey());
         main.chatWindow.onKeyPressed('2');
         String done = message(10002L, 1);
         assertTrue(new File(photos, ChatWindow.getFileName(done)).exists());
         Method paint = AppCanvas.class.getDeclaredMethod("paint", new Class[] {Graphics.class});
         paint.setAccessible(true);
         MainScreen.formatTime(System.currentTimeMillis());
         paint.invoke(main.canvas, new Object[] {Image.createImage(main.canvas.getWidth(), main.canvas.getHeight()).getGraphics()});
         main.chatWindow.onKeyPressed(PlatformConfig.getLeftSoftKey());
         main.chatWindow.onKeyPressed('3');
         Object view = await(() -> main.canvas.getCurrent() instanceof MessageView ? main.canvas.getCurrent() : null);
         assertEquals(40, ((Image) LoginTest.field(view, "image")).getWidth());
      } finally {
         QqSession.session.forceDisconnect();
         System.clearProperty("KQQ-Server");
         QqSession.ui = quiet;
         QqSession.hub.builder.sessionKey = new byte[16];
      }
   }
}
