package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import qqserver.QqServer;

// the stand-in server (stubs/qqserver) through the client's own PacketBuilder, Message3 and Cipher
public class QqServerTest {
   private QqServer server;

   @Before
   public void start() throws IOException {
      System.setProperty("java.awt.headless", "true");
      server = new QqServer("stubs/qqserver/accounts.txt", 0);
      server.start();
   }

   @After
   public void stop() throws IOException {
      server.close();
   }

   private final class Client {
      final PacketBuilder pb = new PacketBuilder();
      final Socket socket;
      final DataInputStream in;
      final long uin;
      short seq;

      Client(long uin) throws IOException {
         this.uin = uin;
         socket = new Socket("127.0.0.1", server.getPort());
         socket.setSoTimeout(5000);
         in = new DataInputStream(socket.getInputStream());
         send(73, new byte[0]);
         assertEquals(16, ((SessionReply) read(73)).sessionKey.length);
      }

      void send(int cmd, byte[] body) throws IOException {
         socket.getOutputStream().write(pb.buildFrame(uin, ++seq, (short) cmd, body.length, body));
      }

      // the next reply or push of this command; others are skipped
      Message3 read(int cmd) throws IOException {
         while (true) {
            byte[] f = new byte[3];
            in.readFully(f);
            f = Arrays.copyOf(f, ByteUtil.readShort(f, 1));
            in.readFully(f, 3, f.length - 3);
            Message3 m = pb.parseReply(f, pb.decryptBody(f));
            if (m.command == cmd) {
               return m;
            }
         }
      }
   }

   // first byte, then a len2 + UTF-16BE string
   private static byte[] body(int first, String text) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(b);
      out.writeByte(first);
      out.writeShort(text.length() * 2);
      out.writeChars(text);
      return b.toByteArray();
   }

   private Client login(long uin, String password) throws IOException {
      Client c = new Client(uin);
      c.send(80, body(10, password));
      ConnectMessage m = (ConnectMessage) c.read(80);
      assertEquals(0, m.status);
      assertEquals(uin, m.userId);
      return c;
   }

   @Test
   public void loginFriendListStatusPushAndMessages() throws IOException {
      Client alice = login(10001, "alice1");
      alice.send(105, new byte[2]);
      GroupRecord page = (GroupRecord) alice.read(105);
      assertEquals(2, page.memberCount);
      assertEquals(10002, page.joinTimes[0]);
      assertEquals("Bob", page.names[0]);
      alice.send(105, new byte[] {0, (byte) page.groupId});
      page = (GroupRecord) alice.read(105);
      assertEquals(-1, page.groupId);
      assertEquals("Dave", page.names[0]);

      Client bob = login(10002, "bob2");
      StatsRecord online = (StatsRecord) alice.read(84);
      assertEquals(10002, online.hashes[0]);
      assertEquals(1, online.header[0]);
      byte[] hello = ByteUtil.encodeString("hello Bob");
      alice.socket.getOutputStream().write(alice.pb.buildSessionPacket(10001, ++alice.seq, 10001, 10002, new byte[0], (short) 0, hello));
      assertEquals(0, ((TextReply) alice.read(134)).kind);
      Packet2 im = (Packet2) bob.read(86);
      assertEquals(10001, im.startTime);
      assertEquals("hello Bob", im.text);

      // Dave is offline: the message waits for his login and his fetch (139)
      byte[] later = ByteUtil.encodeString("see you");
      alice.socket.getOutputStream().write(alice.pb.buildSessionPacket(10001, ++alice.seq, 10001, 10004, new byte[0], (short) 0, later));
      alice.read(134);
      Client dave = login(10004, "dave4");
      dave.send(139, new byte[0]);
      assertEquals("see you", ((Packet2) dave.read(86)).text);
      assertEquals(0, ((PingMessage) dave.read(139)).count);
   }

   @Test
   public void wrongPasswordAndUnknownNumberGetTheDataFilesText() throws IOException {
      Client c = new Client(10002);
      c.send(80, body(10, "nope"));
      Message3 m = c.read(80);
      assertEquals(3, m.status);
      assertEquals("Wrong password, please try again.", m.errorText);
      c = new Client(99999);
      c.send(80, body(10, "x"));
      assertEquals("This QQ number does not exist.", c.read(80).errorText);
   }

   @Test
   public void verifyCodeRoundAndSecondLoginKicksTheFirst() throws IOException {
      Client carol = new Client(10003);
      carol.send(80, body(10, "carol3"));
      PayloadReply ask = (PayloadReply) carol.read(119);
      assertEquals(1, ask.kind);
      assertEquals('P', ask.data[1]);
      carol.send(119, body(2, "AAAA"));
      PayloadReply no = (PayloadReply) carol.read(119);
      assertEquals(1, no.state);
      assertEquals('P', no.data[1]);
      carol.send(119, body(2, "k7q2"));
      assertEquals(0, ((PayloadReply) carol.read(119)).state);
      assertEquals(10003, carol.read(80).userId);

      Client first = login(10004, "dave4");
      Client second = login(10004, "dave4");
      assertEquals(102, first.read(102).command);
   }
}
