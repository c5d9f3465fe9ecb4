package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import qqserver.QqServer;

public class EngineTest {
   private static final byte[] KEY = "0123456789abcdef".getBytes();
   private final Vector calls = new Vector();
   // the QQ server of the login tests (the session keeps its address)
   private static ServerSocket server;
   // the screens: records "method arg0 arg1 ..." of every callback
   private final SessionListener ui = (SessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[] {SessionListener.class, ResponseHandler.class, GroupListener.class}, (p, m, a) -> {
            StringBuffer b = new StringBuffer(m.getName());
            for (int i = 0; a != null && i < a.length; i++) b.append(' ').append(a[i]);
            calls.addElement(b.toString());
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
         });

   private static byte[] frame(int cmd, int seq, int status, byte[] body) {
      QqFrame m = new QqFrame();
      byte[] b = cmd == 73 ? body : new Cipher().encrypt(body, KEY);
      m.setBody(b);
      m.setHeader((short) (15 + b.length), (short) 0x606, (short) cmd, (short) seq, 10001L, (byte) status);
      return m.toBytes();
   }

   private static byte[] cat(byte[]... parts) {
      int n = 0;
      for (byte[] p : parts) n += p.length;
      byte[] r = new byte[n];
      n = 0;
      for (byte[] p : parts) { System.arraycopy(p, 0, r, n, p.length); n += p.length; }
      return r;
   }

   private static byte[] u16(int v) { return new byte[] {(byte) (v >> 8), (byte) v}; }
   private static byte[] u32(long v) { return cat(u16((int) (v >> 16)), u16((int) v)); }

   private static byte[] readFrame(DataInputStream in) throws IOException {
      byte[] head = new byte[3];
      in.readFully(head);
      byte[] f = new byte[ByteUtil.readShort(head, 1)];
      System.arraycopy(head, 0, f, 0, 3);
      in.readFully(f, 3, f.length - 3);
      return f;
   }

   private static byte[] body(byte[] request) {
      return request.length == 15 ? new byte[0] : new Cipher().decrypt(request, 14, request.length - 15, KEY);
   }

   private static class Recorder implements ReplyCallback {
      final Vector replies = new Vector(), timeouts = new Vector();
      public void onMessage(QqFrame m) { replies.addElement(m); }
      public void onNoReply(short cmd) { timeouts.addElement(new Integer(cmd)); }
   }

   // RMS for the traffic totals that a session end saves
   @BeforeClass
   public static void records() {
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
      new Config(null, null);
   }

   // brings the session to rest between tests
   @After
   public void logOff() throws IOException {
      QqSession.session.forceDisconnect();
      if (qq != null) qq.close();
   }

   @Test
   public void framesSplitAcrossChunksAreReassembled() {
      SessionHub hub = QqSession.hub;
      hub.builder.sessionKey = KEY;
      Recorder cb = new Recorder();
      short first = hub.next();
      hub.post(first, new byte[15], cb);
      short second = hub.next();
      hub.post(second, new byte[15], cb);
      byte[] stream = cat(frame(88, first, 0, cat(u32(1234), u16(0))), frame(134, second, 0, new byte[1]));
      int[] cuts = {0, 2, 40, 43, stream.length};
      for (int i = 0; i + 1 < cuts.length; i++) {
         byte[] chunk = new byte[cuts[i + 1] - cuts[i]];
         System.arraycopy(stream, cuts[i], chunk, 0, chunk.length);
         hub.onData(chunk, chunk.length, null);
      }
      assertEquals(2, cb.replies.size());
      assertEquals(1234L, ((TimeReply) cb.replies.elementAt(0)).time);
      assertEquals(0, ((TextReply) cb.replies.elementAt(1)).kind);
   }

   @Test
   public void pendingRequestTimesOut() {
      Recorder cb = new Recorder();
      QqSession.hub.schedule((byte) 5, cb);
      for (int i = 0; i < 25; i++) QqSession.hub.expireRequests();
      assertTrue(cb.timeouts.isEmpty());
      for (int i = 0; i < 8; i++) QqSession.hub.expireRequests();
      assertEquals(new Integer(139), cb.timeouts.firstElement());
      assertEquals(1, cb.timeouts.size());
   }

   @Test
   public void aFileImFindsItsRequestPastAnExpiredOneAndFinishedTransfersAllLeave() throws Exception {
      SessionHub hub = new SessionHub();
      hub.setAddress("socket://127.0.0.1:1");
      TransferManager files = new TransferManager();
      TransferMonitor host = new TransferMonitor(new PhotoFolder(null), new FileCache());
      files.start(hub, host);
      Recorder old = new Recorder(), cb = new Recorder();
      hub.pendingEntries.addElement(new PendingRequest((short) -40, old, frame(134, -40, 0, new byte[1])));
      hub.pendingEntries.addElement(new PendingRequest((short) 5, cb, frame(134, 5, 0, new byte[1])));
      ImPacket p = new ImPacket();
      p.setRoute(20002L, 10001L, (short) 3, (short) 1);
      byte[] accept = cat(u32(20002), u16(0), files.buildAcceptIm(p, TransferManager.keyForType(0)));
      files.dispatch(frame(101, 5, 0, accept), accept);
      assertEquals(new Integer(134), old.timeouts.firstElement());
      assertEquals(1, cb.replies.size());

      // finished files and the transfers of a channel leave together, side by side as they are
      Vector transfers = (Vector) LoginTest.field(files, "transfers");
      for (int i = 0; i < 4; i++) {
         Attachment a = new Attachment();
         a.marker = 2;
         a.channelId = 20002L + i / 2;
         files.addAttachment(a);
         Transfer t = i < 2 ? new IncomingTransfer(hub, files, host) : new OutgoingTransfer(hub, files, host);
         t.kind = 2;
         t.channel = 20002L + i / 2 + i / 3;
         files.addTransfer(t);
      }
      files.removeByChannel(20002L);
      assertEquals(2, files.attachments.size());
      assertEquals(2, transfers.size());
      files.purgeCompleted();
      assertTrue(files.attachments.isEmpty());
      assertTrue(transfers.isEmpty());
   }

   @Test
   public void aClientOpensAgainAfterAFailedConnect() throws Exception {
      Vector errors = new Vector();
      SocketClient c = new SocketClient();
      c.configure("socket://127.0.0.1:0", 0, 0, new ConnectionHandler() {
         public void onData(byte[] data, int count, SocketClient source) { }
         public void onError(int code, String message, SocketClient source) { errors.addElement(new Integer(code)); }
      });
      c.open();
      ((Thread) LoginTest.field(c, "thread")).join(5000);
      assertEquals(new Integer(40), errors.firstElement());
      listen();
      c.setAddress(System.getProperty("KQQ-Server"));
      c.open();
      Socket s = accept();
      for (int i = 0; i < 100 && !c.isConnected(); i++) Thread.sleep(20);
      assertTrue(c.isConnected());
      s.close();
      c.close();
   }

   private static void listen() throws IOException {
      if (server == null) {
         server = new ServerSocket(0);
         server.setSoTimeout(5000);
      }
      System.setProperty("KQQ-Server", "socket://127.0.0.1:" + server.getLocalPort());
   }

   private static Socket accept() throws IOException {
      Socket s = server.accept();
      s.setSoTimeout(5000);
      return s;
   }

   // answers the 73 handshake and returns the body of the 80 login that follows; the 80 reply is the caller's
   private static byte[] handshake(Socket s, byte[][] login) throws IOException {
      DataInputStream in = new DataInputStream(s.getInputStream());
      byte[] hello = readFrame(in);
      assertEquals(73, PacketBuilder.readPacketId(hello));
      s.getOutputStream().write(frame(73, ByteUtil.readShort(hello, 7), 0, cat(KEY, new byte[1])));
      login[0] = readFrame(in);
      assertEquals(80, PacketBuilder.readPacketId(login[0]));
      assertEquals(10001L, ByteUtil.readInt(login[0], 9));
      return body(login[0]);
   }

   private static byte[] loginReply(byte[] login, byte[] token) {
      return frame(80, ByteUtil.readShort(login, 7), 0, cat(u32(10001), u16(0), u32(0), u32(0), token, u16(3), u16(0), new byte[1]));
   }

   @Test
   public void loginFillsCredentialsAsksForFriendListAndRelinksWhenDropped() throws Exception {
      listen();
      QqSession.login(10001L, "secret", ui);
      Socket s = accept();
      byte[][] login = new byte[1][];
      assertArrayEquals(cat(new byte[] {10}, u16(12), ByteUtil.encodeString("secret")), handshake(s, login));
      byte[] token = new byte[32];
      token[0] = 7;
      s.getOutputStream().write(loginReply(login[0], token));
      DataInputStream in = new DataInputStream(s.getInputStream());
      byte[] f;
      do {
         f = readFrame(in);
      } while (PacketBuilder.readPacketId(f) != 105);
      assertArrayEquals(new byte[2], body(f));
      assertEquals(10001L, QqSession.state.getUin());
      assertArrayEquals(token, QqSession.state.token);
      assertEquals(3, QqSession.getFace());
      assertTrue(QqSession.isReady());
      assertTrue(calls.contains("setStatus 3"));
      // the link goes silent: after 270 ticks NetworkSession links again and logs in with the same password and status
      QqSession.setOwnStatus((short) 40);
      s.close();
      for (int i = 0; i < 271 && !QqSession.isRelinking(); i++) QqSession.session.tick();
      s = accept();
      assertArrayEquals(cat(new byte[] {40}, u16(12), ByteUtil.encodeString("secret")), handshake(s, login));
      s.getOutputStream().write(loginReply(login[0], token));
      for (int i = 0; i < 50 && !calls.contains("onReconnected"); i++) Thread.sleep(20);
      assertTrue(calls.contains("onReconnected"));
      assertTrue(QqSession.isAwayOrInvisible());
      s.close();
   }

   @Test
   public void incomingTextLandsInTheContactAndTheUnreadCount() {
      QqSession.ui = ui;
      SessionHub hub = QqSession.hub;
      hub.builder.sessionKey = KEY;
      byte[] name = ByteUtil.encodeString("Li");
      byte[] list = frame(105, 0x8003, 0, cat(u16(0xFFFF), u16(1), u32(20002), u32(1), u16(4), new byte[] {30, 1, (byte) name.length}, name));
      hub.onData(list, list.length, null);
      long unread = QqSession.getUnreadCount();
      byte[] text = ByteUtil.encodeString("hello");
      byte[] im = frame(86, 0x8004, 0, cat(u16(9), u32(20002), u32(1000), u16(text.length), text));
      hub.onData(im, im.length, null);
      Contact li = QqSession.findContact(20002L);
      assertEquals("Li", li.getName());
      assertEquals(1, li.getGroupId());
      MessageItem item = (MessageItem) li.getMessages().firstElement();
      assertEquals("hello", item.getText());
      assertEquals(20002L, item.getSender());
      assertEquals(1000000L, item.getTimestamp());
      assertNull(li.getPendingMessage());
      assertSame(li, QqSession.getNewestUnread());
      assertEquals(unread + 1, QqSession.getUnreadCount());
      assertSame(li, QqSession.getLastSender());
      assertTrue(calls.contains("showMessage " + li));
   }

   // a second account on its own socket, logged in with PacketBuilder's frames (the UI tests' too)
   static final class Client {
      final PacketBuilder pb = new PacketBuilder();
      final Socket socket;
      final DataInputStream in;
      final long uin;
      short seq = 1;

      Client(int port, long uin, String password) throws IOException {
         this.uin = uin;
         socket = new Socket("127.0.0.1", port);
         socket.setSoTimeout(5000);
         in = new DataInputStream(socket.getInputStream());
         socket.getOutputStream().write(pb.buildFrame(uin, seq, (short) 73, 0, null));
         pb.parseReply(readFrame(in), null);
         byte[] pw = ByteUtil.encodeString(password);
         send(80, cat(new byte[] {10}, u16(pw.length), pw));
         read(80);
      }

      void send(int cmd, byte[] body) throws IOException {
         socket.getOutputStream().write(pb.buildFrame(uin, ++seq, (short) cmd, body.length, body));
      }

      void im(long to, String text) throws IOException {
         socket.getOutputStream().write(pb.buildImPacket(uin, ++seq, uin, to, new byte[0], (short) 0, ByteUtil.encodeString(text)));
      }

      QqFrame read(int cmd) throws IOException {
         while (true) {
            byte[] f = readFrame(in);
            if (PacketBuilder.readPacketId(f) == cmd) {
               return pb.parseReply(f, pb.decryptBody(f));
            }
         }
      }
   }

   private QqServer qq;

   private void standIn() throws Exception {
      qq = LoginTest.startServer();
      QqSession.connectTo(System.getProperty("KQQ-Server"));
   }

   private void await(String call) throws InterruptedException {
      for (int i = 0; i < 100 && !calls.contains(call); i++) Thread.sleep(20);
      assertTrue(call + " in " + calls, calls.contains(call));
   }

   private void loginTo(long uin, String password) throws Exception {
      QqSession.login(uin, password, ui);
      for (int i = 0; i < 100 && (!QqSession.isReady() || QqSession.getGroups().isEmpty() && uin == 10001L); i++) Thread.sleep(20);
      Thread.sleep(300);
   }

   @Test
   public void withTheStandInServerTheModelFillsAndTextsGoBothWaysAndWaitForOfflineFriends() throws Exception {
      standIn();
      Client bob = new Client(qq.getPort(), 10002L, "bob2");
      bob.im(10001L, "kept for you");
      bob.socket.close();
      loginTo(10001L, "alice1");
      assertEquals("Alice", QqSession.getNickname());
      // the login's steps in turn: connecting, password, logging in, friend list, friend status, done
      assertEquals("[setStatus 0, setStatus 2, setStatus 3, setStatus 4, setStatus 5, setStatus 1, onLoggedIn]",
            calls.stream().filter(c -> c.toString().matches("setStatus.*|onLoggedIn")).distinct().collect(java.util.stream.Collectors.toList()).toString());
      assertEquals("Bob", QqSession.findContact(10002L).getName());
      assertEquals("Work", QqSession.getGroupName(QqSession.findContact(10003L).getGroupId()));
      assertEquals("KQQ testers", ((Group) QqSession.getGroups().elementAt(0)).getName());
      Contact b = QqSession.findContact(10002L);
      assertEquals("kept for you", ((MessageItem) b.getMessages().firstElement()).getText());
      // Bob comes online and answers; Alice's reply reaches his socket
      bob = new Client(qq.getPort(), 10002L, "bob2");
      bob.im(10001L, "hi");
      for (int i = 0; i < 100 && b.getMessages().size() < 2; i++) Thread.sleep(20);
      assertEquals("hi", ((MessageItem) b.getMessages().firstElement()).getText());
      assertTrue(b.isOnline());
      QqSession.send(b, "hello Bob");
      IncomingMessage im = (IncomingMessage) bob.read(86);
      assertEquals(10001L, im.senderId);
      assertEquals("hello Bob", im.text);
      QqSession.disconnect();
      await("showLogin 10001 true");
      assertFalse(QqSession.isReady());
      bob.socket.close();
   }

   @Test
   public void wrongPasswordShowsTheServersText() throws Exception {
      standIn();
      QqSession.login(10001L, "bad", ui);
      await("reportError 密码错误，请重新输入。 false 3");
      assertFalse(QqSession.isReady());
   }

   @Test
   public void theVerifyCodeIsAskedAgainUntilRight() throws Exception {
      standIn();
      QqSession.login(10003L, "carol3", ui);
      for (int i = 0; i < 100 && !QqSession.isWaitingForCode(); i++) Thread.sleep(20);
      assertTrue(calls.lastElement().toString().startsWith("onVerifyCode 1 0 请输入图片中的字符。"));
      QqSession.sendVerifyCode((byte) 2, "AAAA");
      for (int i = 0; i < 100 && !calls.lastElement().toString().startsWith("onVerifyCode 2 1"); i++) Thread.sleep(20);
      assertTrue(QqSession.isWaitingForCode());
      QqSession.sendVerifyCode((byte) 2, "k7q2");
      for (int i = 0; i < 100 && !QqSession.isReady(); i++) Thread.sleep(20);
      assertTrue(QqSession.isReady());
      assertFalse(QqSession.isWaitingForCode());
   }

   @Test
   public void aLoginElsewhereEndsTheSession() throws Exception {
      standIn();
      loginTo(10004L, "dave4");
      new Client(qq.getPort(), 10004L, "dave4");
      await("reportError " + Strings.getString(484) + " false 2");
      assertFalse(QqSession.isReady());
   }

   @Test
   public void anAddingStrangerLandsInTheRequestsWithASubtype4Message() throws Exception {
      standIn();
      loginTo(10004L, "dave4");
      Client alice = new Client(qq.getPort(), 10001L, "alice1");
      alice.send(106, new byte[] {3, 0, 1, 0, 0, 0x27, 0x14, 0, 0, 0, 0});
      for (int i = 0; i < 100 && QqSession.getRequestEntries().isEmpty(); i++) Thread.sleep(20);
      assertEquals(10001L, ((Contact) QqSession.getRequestEntries().elementAt(0)).getId());
      ServiceEntry system = (ServiceEntry) QqSession.getNewestUnread();
      MessageItem notice = (MessageItem) system.getItems().firstElement();
      assertEquals(4, notice.getSubtype());
      assertEquals(10001L, notice.getSender());
      assertEquals(10001L, system.nextMessage(false).getFromId());
   }

   @Test
   public void aFailedSearchGivesItsTextToTheCallbackOnly() throws Exception {
      standIn();
      loginTo(10004L, "dave4");
      Recorder cb = new Recorder();
      QqSession.search((byte) 1, "nobody-like-this", cb);
      for (int i = 0; i < 100 && cb.replies.isEmpty(); i++) Thread.sleep(20);
      assertEquals("没有找到符合条件的用户。", ((QqFrame) cb.replies.elementAt(0)).errorText);
      for (int i = 0; i < calls.size(); i++) assertFalse(calls.elementAt(i).toString().startsWith("reportError"));
   }

   @Test
   public void aDeletedFriendIsGoneFromTheServersListToo() throws Exception {
      standIn();
      loginTo(10001L, "alice1");
      assertEquals(1, QqSession.deleteContact(QqSession.findContact(10002L)));
      Thread.sleep(200);
      QqSession.roster.clear();
      QqSession.roster.requestLists();
      for (int i = 0; i < 100 && QqSession.findContact(10004L) == null; i++) Thread.sleep(20);
      Thread.sleep(200);
      assertNull(QqSession.findContact(10002L));
   }
}
