package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

public class ProtocolTest {
   private static final byte[] KEY = "0123456789abcdef".getBytes();
   private final PacketBuilder pb = new PacketBuilder();

   // body from ints (written as a byte, or as a short/int when given as Short/Long), Strings (UTF-16BE) and byte[]
   private static byte[] body(Object... parts) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (Object p : parts) {
         if (p instanceof Short) out.writeShort((Short) p);
         else if (p instanceof Long) out.writeInt((int) (long) (Long) p);
         else if (p instanceof String) out.writeChars((String) p);
         else if (p instanceof byte[]) out.write((byte[]) p);
         else out.writeByte((Integer) p);
      }
      return bytes.toByteArray();
   }

   // a reply frame as the server makes it: body encrypted with the session key, except for 73
   private static byte[] frame(int cmd, int status, byte[] body) {
      QqFrame m = new QqFrame();
      byte[] b = cmd == 73 ? body : new Cipher().encrypt(body, KEY);
      m.setBody(b);
      m.setHeader((short) (15 + b.length), (short) 0x606, (short) cmd, (short) 7, 10001L, (byte) status);
      return m.toBytes();
   }

   private QqFrame parse(int cmd, int status, byte[] body) {
      byte[] f = frame(cmd, status, body);
      pb.sessionKey = KEY;
      return pb.parseReply(f, pb.decryptBody(f));
   }

   @Test
   public void cipherRoundTripsAndRejectsWrongKeyOrLength() {
      for (int n = 0; n < 20; n++) {
         byte[] plain = new byte[n];
         for (int i = 0; i < n; i++) plain[i] = (byte) (i * 37);
         byte[] c = new Cipher().encrypt(plain, KEY);
         assertEquals(0, c.length % 8);
         assertArrayEquals(plain, new Cipher().decrypt(c, 0, c.length, KEY));
         assertNull(new Cipher().decrypt(c, 0, c.length, "fedcba9876543210".getBytes()));
         assertNull(new Cipher().decrypt(c, 0, c.length - 8, KEY));
      }
   }

   @Test
   public void requestFrameDecryptsToItsBody() throws IOException {
      pb.sessionKey = KEY;
      byte[] f = pb.buildFlagPacket(10001L, (short) 5, (byte) 1, 20002L);
      assertEquals(f.length, ByteUtil.readShort(f, 1));
      assertEquals(136, PacketBuilder.readPacketId(f));
      assertEquals(5, ByteUtil.readShort(f, 7));
      assertEquals(10001L, ByteUtil.readInt(f, 9));
      assertArrayEquals(body(1, 20002L), new Cipher().decrypt(f, 14, f.length - 15, KEY));
      // 0x8C goes out under the fixed key "000...0"
      f = pb.buildFrame(10001L, (short) 6, (short) 0x8C, 3, new byte[] {1, 2, 3});
      assertArrayEquals(new byte[] {1, 2, 3}, new Cipher().decrypt(f, 14, f.length - 15, "0000000000000000".getBytes()));
   }

   @Test
   public void handshakeAndLoginReplies() throws IOException {
      byte[] key = "ABCDEFGHIJKLMNOP".getBytes();
      // 73 is plain; a listed server must not make the reply fail
      SessionReply s = (SessionReply) parse(73, 0, body(key, 1, 1, (short) 4, new byte[] {127, 0, 0, 1}));
      assertArrayEquals(key, s.sessionKey);
      assertSame(s.sessionKey, pb.sessionKey);
      byte[] token = new byte[32];
      token[31] = 9;
      LoginReply c = (LoginReply) parse(80, 0, body(0L, (short) 0, 777L, 0L, token, 5L, 1, 1, (short) 4, 0xAABBCCDDL));
      assertEquals(80, c.command);
      assertEquals(10001L, c.userId);
      assertEquals(777L, c.serverId);
      assertArrayEquals(token, c.token);
      assertArrayEquals(body(0xAABBCCDDL), c.sessionKey);
   }

   @Test
   public void chatFriendAndUserReplies() throws IOException {
      IncomingMessage text = (IncomingMessage) parse(86, 0, body((short) 9, 20002L, 1234L, (short) 22, "hello world"));
      assertEquals(9, text.type);
      assertEquals(20002L, text.senderId);
      assertEquals("hello world", text.text);
      // 101 text IM: the inner 40-byte header at 6 fills the ImPacket fields, the outer header stays
      ImPacket im = new ImPacket();
      im.setRoute(20002L, 10001L, (short) 11, (short) 3);
      TextImPacket m = (TextImPacket) parse(101, 0, body(20002L, (short) 0, im.toBytes(), 0L, 0, "hi"));
      assertEquals(101, m.command);
      assertEquals(20002L, m.fromAddr);
      assertEquals("hi", m.content);

      FriendListReply friends = (FriendListReply) parse(105, 0, body((short) 0, (short) 1, 20002L, 0L, (short) 3, 30, 1, 4, "ab"));
      assertEquals(1, friends.count);
      assertEquals(20002L, friends.uins[0]);
      assertEquals("ab", friends.names[0]);

      assertEquals(0, ((TextReply) parse(134, 0, body(0))).kind);
      assertEquals("too long", ((TextReply) parse(134, 0, body(2, "too long"))).errorText);

      UserInfoReply user = (UserInfoReply) parse(90, 0, body((short) 2, 20002L, (short) 25, (short) 1, (short) 11, (short) 4, "Li", (short) 2, "x"));
      assertEquals(20002L, user.uin);
      assertEquals(25, user.age);
      assertEquals("Li", user.nickname);
      assertEquals("x", user.signature);
   }

   @Test
   public void infoRequestListsItsSegmentsAndGroupListKeepsEveryGroupsMembers() throws IOException {
      pb.sessionKey = KEY;
      SessionInfo info = new SessionInfo();
      info.type = 1;
      info.sizes = new long[] {20002L};
      info.parts = new byte[] {3};
      byte[] f = pb.buildInfoPacket(10001L, (short) 5, info);
      assertArrayEquals(body(1, 0, 20002L, 3, new byte[12]), new Cipher().decrypt(f, 14, f.length - 15, KEY));

      GroupListReply groups = (GroupListReply) parse(130, 0, body((short) 6, 1, 0L, 0, 2,
            100L, 10001L, (short) 1, 0, 4, "Al", 10001L, 10,
            200L, 10002L, (short) 2, 1, 4, "Bo", 10002L, 10, 0, 0, 10003L, 0, (short) 0, 0L));
      assertEquals(2, groups.groupCount);
      assertArrayEquals(new long[] {10001L, 10002L, 10003L}, groups.memberIds);
      assertArrayEquals(new String[] {"Al", "Bo", null}, groups.memberNames);
   }

   // a friend's file offer (101, IM type 1) as OutgoingTransfer builds it, taken by a TransferManager of its own
   private static Attachment offered(String name, long size) {
      SessionHub hub = new SessionHub();
      hub.setAddress("socket://127.0.0.1:1");
      TransferManager files = new TransferManager();
      files.start(hub, new TransferMonitor(new PhotoFolder(null), new FileCache()));
      ImPacket p = new ImPacket();
      p.setRoute(20002L, 10001L, (short) 1, (short) 1);
      byte[] im = TransferManager.buildFileMessage(p, TransferManager.keyForType(0), name, size);
      byte[] b = new byte[6 + im.length];
      ByteUtil.writeInt(b, 0, 20002L);
      ByteUtil.copyIn(b, 6, im, im.length);
      files.dispatch(frame(101, 0, b), b);
      return (Attachment) files.attachments.firstElement();
   }

   @Test
   public void fileOffersKeepTheirNameAndSize() {
      // 伟 is 4F 1F in UTF-16, the separator's byte
      Attachment a = offered("伟.png", 4500);
      assertEquals("伟.png", a.name);
      assertEquals(4500, a.size);
      // no name: title and size only
      assertEquals(4500, offered(null, 4500).size);
      byte[] header = new byte[40];
      TransferManager.writeFileHeader(0, "图片.jpg", header);
      byte[] name = "图片".getBytes();
      assertEquals(name[name.length - 1], header[name.length - 1]);
      assertEquals(19, header[name.length]);
   }

   @Test
   public void errorStatusAndCorruptFrames() throws IOException {
      QqFrame err = parse(80, 1, body("wrong password"));
      assertEquals(QqFrame.class, err.getClass());
      assertEquals("wrong password", err.errorText);

      byte[] f = frame(134, 0, body(0));
      pb.sessionKey = KEY;
      byte[] cut = new byte[f.length - 1];
      System.arraycopy(f, 0, cut, 0, cut.length);
      assertNull(pb.parseReply(cut, pb.decryptBody(cut)));
      f[20] ^= 1;
      assertNull(pb.decryptBody(f));
   }
}
