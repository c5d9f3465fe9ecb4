/*
 * Stand-in for the QQ server. It is not Tencent's service: it serves the client's main TCP protocol
 * on 127.0.0.1 for the accounts,
 * friends and QQ groups of one data file (accounts.txt beside this file). Every text it sends comes from that
 * file or from what a client sent. Start: stubs/qqserver/run.sh [port, default 14000] [data file]
 */
package qqserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import unnamed.ByteUtil;
import unnamed.Cipher;
import unnamed.QqFrame;
import unnamed.PacketCodec;

public final class QqServer implements Runnable {
   static final int PAGE = 2; // friends per 105 page, small so that the data file's lists take more than one page

   static final class User {
      long uin;
      String password, nick, signature, code, mobile; // mobile: the bound mobile number, or null
      int face, age, gender, province, status = 20;
      final Map<Long, Integer> friends = new LinkedHashMap<>(); // friend number -> friend group id
      final Map<Integer, String> groups = new TreeMap<>();
      final Map<Long, Integer> follows = new LinkedHashMap<>(); // followed friend -> news in their space
      final List<byte[]> kept = new ArrayList<>(); // 86 bodies for the next login
      Conn conn;
   }

   static final class Qun {
      long id, owner;
      String name, notice;
      final List<Long> members = new ArrayList<>();
   }

   // reply body: bytes, big-endian shorts/ints and len2 + UTF-16BE strings
   static final class Out extends ByteArrayOutputStream {
      Out b(int v) { write(v); return this; }
      Out s(int v) { return b(v >> 8).b(v); }
      Out i(long v) { return s((int) (v >> 16)).s((int) v); }
      Out raw(byte[] d) { write(d, 0, d.length); return this; }
      Out str(String t) { byte[] d = ByteUtil.encodeString(t); return s(d.length).raw(d); }
   }

   private final Map<Long, User> users = new LinkedHashMap<>();
   private final Map<Long, Qun> quns = new LinkedHashMap<>();
   private final Map<String, String> texts = new HashMap<>();
   private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
   private final ServerSocket server;
   private final SecureRandom random = new SecureRandom();

   public QqServer(String dataFile, int port) throws IOException {
      for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
         String[] f = line.split("\\|", -1);
         switch (f[0]) {
            case "user":
               User u = new User();
               u.uin = Long.parseLong(f[1]);
               u.password = f[2];
               u.nick = f[3];
               u.face = Integer.parseInt(f[4]);
               u.age = Integer.parseInt(f[5]);
               u.gender = Integer.parseInt(f[6]);
               u.province = Integer.parseInt(f[7]);
               u.signature = f[8];
               u.code = f[9].equals("-") ? null : f[9];
               u.mobile = f.length > 10 ? f[10] : null;
               users.put(u.uin, u);
               break;
            case "fgroup":
               users.get(Long.parseLong(f[1])).groups.put(Integer.parseInt(f[2]), f[3]);
               break;
            case "friend":
               users.get(Long.parseLong(f[1])).friends.put(Long.parseLong(f[2]), Integer.parseInt(f[3]));
               break;
            case "follow":
               users.get(Long.parseLong(f[1])).follows.put(Long.parseLong(f[2]), Integer.parseInt(f[3]));
               break;
            case "qun":
               Qun q = new Qun();
               q.id = Long.parseLong(f[1]);
               q.owner = Long.parseLong(f[2]);
               q.name = f[3];
               q.notice = f[4];
               quns.put(q.id, q);
               break;
            case "member":
               quns.get(Long.parseLong(f[1])).members.add(Long.parseLong(f[2]));
               break;
            case "text":
               texts.put(f[1], f[2]);
               break;
         }
      }
      server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
   }

   public int getPort() {
      return server.getLocalPort();
   }

   public void start() {
      Thread t = new Thread(this, "qqserver");
      t.setDaemon(true);
      t.start();
   }

   public void close() throws IOException {
      server.close();
      for (Conn c : conns) {
         c.sock.close();
      }
   }

   public void run() {
      try {
         while (true) {
            Thread t = new Thread(new Conn(server.accept()), "qqserver-conn");
            t.setDaemon(true);
            t.start();
         }
      } catch (IOException closed) {
      }
   }

   public static void main(String[] a) throws IOException {
      System.setProperty("java.awt.headless", "true");
      QqServer s = new QqServer(a.length > 1 ? a[1] : "stubs/qqserver/accounts.txt", a.length > 0 ? Integer.parseInt(a[0]) : 14000);
      System.out.println("Stand-in QQ server on 127.0.0.1:" + s.getPort() + ", accounts " + s.users.keySet());
      s.run();
   }

   // status as friends see it: invisible and logged-out users are offline (20)
   static int shown(User u) {
      return u.conn == null || u.status == 40 ? 20 : u.status;
   }

   // 84 body: one {uin, flags (0x20: a bound mobile), status/10 << 2} record per user
   static byte[] statusBody(List<User> list) {
      Out o = new Out().b(0).i(0).i(0);
      for (User u : list) {
         o.i(u.uin).b(u.mobile != null ? 0x20 : 0).b(shown(u) / 10 << 2);
      }
      return o.toByteArray();
   }

   static byte[] textIm(long from, byte[] text) {
      return new Out().s(9).i(from).i(now()).s(text.length).raw(text).toByteArray();
   }

   static long now() {
      return System.currentTimeMillis() / 1000;
   }

   static String str(ByteBuffer in) {
      byte[] d = new byte[in.getShort()];
      in.get(d);
      return ByteUtil.decodeString(d);
   }

   static byte[] rest(ByteBuffer in) {
      return Arrays.copyOfRange(in.array(), in.position(), in.limit());
   }

   // a PNG that shows the verify code, with random noise and colours
   byte[] captcha(String code) throws IOException {
      int w = 16 * code.length() + 8, h = 24;
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, w, h);
      for (int i = 0; i < 6; i++) {
         g.setColor(new Color(random.nextInt(0xFFFFFF)));
         g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
      }
      g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 18));
      for (int i = 0; i < code.length(); i++) {
         g.setColor(new Color(random.nextInt(128), random.nextInt(128), random.nextInt(128)));
         g.drawString(code.substring(i, i + 1), 4 + 16 * i, 17 + random.nextInt(5));
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      return png.toByteArray();
   }

   // tells every online user who lists u as a friend u's status
   private void announce(User u) {
      for (User o : users.values()) {
         if (o.conn != null && o.friends.containsKey(u.uin)) {
            o.conn.push(84, statusBody(Arrays.asList(u)));
         }
      }
   }

   final class Conn implements Runnable {
      final Socket sock;
      OutputStream out;
      byte[] key;
      long uin;
      volatile User user;
      User pending; // pending: password checked, verify code or 80 reply still due
      short pendingSeq;
      int pendingStatus, pushes;

      Conn(Socket s) {
         sock = s;
      }

      public void run() {
         conns.add(this);
         try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            out = sock.getOutputStream();
            while (true) {
               byte[] f = new byte[3];
               in.readFully(f);
               if (f[0] == 4) {
                  agent(sock, in, f);
                  break;
               }
               int len = ByteUtil.readShort(f, 1) & 0xFFFF;
               if (len < 15) {
                  break;
               }
               f = Arrays.copyOf(f, len);
               in.readFully(f, 3, len - 3);
               byte[] body = len == 15 ? new byte[0] : key == null ? null : new Cipher().decrypt(f, 14, len - 15, key);
               if (body != null) {
                  handle(ByteUtil.readShort(f, 5), ByteUtil.readShort(f, 7), ByteUtil.readInt(f, 9), ByteBuffer.wrap(body));
               }
            }
         } catch (IOException end) {
         } catch (RuntimeException e) {
            e.printStackTrace(); // a malformed request ends the connection
         } finally {
            conns.remove(this);
            leave();
            try {
               sock.close();
            } catch (IOException ignored) {
            }
         }
      }

      void handle(short cmd, short seq, long from, ByteBuffer in) throws IOException {
         if (user == null) {
            uin = from;
         }
         if (cmd == 73) {
            key = new byte[16];
            random.nextBytes(key);
            send(73, seq, 0, new Out().raw(key).b(0).toByteArray());
         } else if (cmd == 80) {
            login(seq, in.get(), str(in));
         } else if (cmd == 119 && pending != null) {
            in.get();
            verify(seq, str(in));
         } else if (user == null) {
            error(cmd, seq, "nologin");
         } else {
            synchronized (QqServer.this) {
               request(cmd, seq, in);
            }
         }
      }

      void login(short seq, int status, String password) throws IOException {
         User u = users.get(uin);
         String err = u == null ? "nouser" : u.password.equals(password) ? null : "badpass";
         if (err != null) {
            send(80, seq, 3, new Out().str(texts.get(err)).toByteArray());
            return;
         }
         pending = u;
         pendingSeq = seq;
         pendingStatus = status;
         if (u.code == null) {
            enter();
         } else {
            byte[] png = captcha(u.code);
            push(119, new Out().b(1).str(texts.get("codeprompt")).s(png.length).raw(png).toByteArray());
         }
      }

      void verify(short seq, String code) throws IOException {
         if (code.equalsIgnoreCase(pending.code)) {
            send(119, seq, 0, new Out().b(2).b(0).toByteArray());
            enter();
         } else {
            byte[] png = captcha(pending.code);
            send(119, seq, 0, new Out().b(2).b(1).s(png.length).raw(png).toByteArray());
         }
      }

      // completes the pending login: the account's older session is kicked (102)
      void enter() {
         synchronized (QqServer.this) {
            User u = pending;
            pending = null;
            if (u.conn != null && u.conn != this) {
               Conn old = u.conn;
               old.user = null;
               old.push(102, new byte[0]);
               try {
                  old.sock.close();
               } catch (IOException ignored) {
               }
            }
            u.conn = this;
            u.status = pendingStatus;
            user = u;
            uin = u.uin;
            byte[] token = new byte[32];
            random.nextBytes(token);
            send(80, pendingSeq, 0, new Out().i(u.uin).s(0).raw(sock.getLocalAddress().getAddress()).i(0).raw(token)
                  .s(u.face).s(0).b(1).b(1).s(4).i(random.nextInt()).toByteArray());
            announce(u);
         }
      }

      // logout or lost connection: friends see the user go offline
      void leave() {
         synchronized (QqServer.this) {
            if (user != null && user.conn == this) {
               user.conn = null;
               user.status = 20;
               announce(user);
            }
            user = null;
         }
      }

      void request(short cmd, short seq, ByteBuffer in) throws IOException {
         Out o = new Out();
         switch (cmd) {
            case 88:
               o.i(now()).s(0);
               break;
            case 100:
               o.raw(agentKey(user.uin));
               break;
            case 90: {
               User u = users.get(in.getInt() & 0xFFFFFFFFL);
               if (u == null) {
                  error(cmd, seq, "nouser");
                  return;
               }
               o.s(2).i(u.uin).s(u.age).s(u.gender).s(u.province).str(u.nick).str(u.signature);
               break;
            }
            case 105: {
               List<Long> all = new ArrayList<>(user.friends.keySet());
               int start = in.getShort() & 0xFFFF, end = Math.min(all.size(), start + PAGE);
               o.s(end == all.size() ? 0xFFFF : end).s(Math.max(0, end - start));
               for (int i = start; i < end; i++) {
                  User f = users.get(all.get(i));
                  byte[] name = ByteUtil.encodeString(f.nick);
                  name = Arrays.copyOf(name, Math.min(name.length, 126));
                  o.i(f.uin).i(user.friends.get(f.uin)).s(f.face).b(f.age).b(f.gender).b(name.length).raw(name);
               }
               break;
            }
            case 108:
               o.b(0x1F).b(0).i(0).s(0);
               for (Map.Entry<Integer, String> g : user.groups.entrySet()) {
                  o.b(g.getKey()).b(0).str(g.getValue());
               }
               break;
            case 84: { // the friends online, and those with a bound mobile
               List<User> on = new ArrayList<>();
               for (Long f : user.friends.keySet()) {
                  if (shown(users.get(f)) != 20 || users.get(f).mobile != null) {
                     on.add(users.get(f));
                  }
               }
               o.raw(statusBody(on));
               break;
            }
            case 85:
               user.status = in.get();
               announce(user);
               break;
            case 139: {
               for (int i = 0; i < 4 && !user.kept.isEmpty(); i++) {
                  push(86, user.kept.remove(0));
               }
               o.b(Math.min(user.kept.size(), 127));
               break;
            }
            case 134: {
               User to = users.get(ByteUtil.readInt(in.array(), 4));
               in.position(10 + ByteUtil.readShort(in.array(), 8) + 45);
               if (to == null) {
                  o.b(1).raw(ByteUtil.encodeString(texts.get("nouser")));
                  break;
               }
               if (relayFile(user.uin, to, rest(in), o)) {
                  break;
               }
               byte[] im = textIm(user.uin, rest(in));
               if (to.conn != null) {
                  to.conn.push(86, im);
               } else {
                  to.kept.add(im);
               }
               o.b(0);
               break;
            }
            case 120: {
               int mode = in.get();
               String q = str(in).trim();
               List<User> hits = new ArrayList<>();
               for (User u : users.values()) {
                  if (mode == 0 ? String.valueOf(u.uin).equals(q) : !q.isEmpty() && u.nick.toLowerCase().contains(q.toLowerCase())) {
                     hits.add(u);
                  }
               }
               if (hits.isEmpty()) {
                  error(cmd, seq, "notfound");
                  return;
               }
               o.s(hits.size());
               for (User u : hits) {
                  o.i(u.uin).str(u.nick).str(u.signature).s(shown(u));
               }
               break;
            }
            case 106: {
               if (in.get() != 3) {
                  error(cmd, seq, "unknown");
                  return;
               }
               o.b(3).b(0).i(0);
               int n = in.getShort(), added = 0;
               for (int i = 0; i < n; i++) {
                  User f = users.get(in.getInt() & 0xFFFFFFFFL);
                  int group = in.getInt();
                  if (f != null && f != user) {
                     user.friends.put(f.uin, group);
                     o.i(f.uin).i(group).str(f.nick);
                     added++;
                     if (f.conn != null) {
                        Out note = new Out().b(5).b(0).s(0).str(user.nick).str(user.nick + " (" + user.uin + ")").str(texts.get("added"));
                        f.conn.push(86, new Out().s(0x18).i(user.uin).i(now()).s(note.size()).raw(note.toByteArray()).toByteArray());
                     }
                  }
               }
               if (added == 0) {
                  error(cmd, seq, "nouser");
                  return;
               }
               break;
            }
            case 87: // delete a friend
               if (user.friends.remove(in.getInt() & 0xFFFFFFFFL) == null) {
                  error(cmd, seq, "nouser");
                  return;
               }
               break;
            case 93: { // an SMS to a user's bound mobile (it reaches his QQ), or through the SMS gateway to a number
               User to = users.get(in.getInt() & 0xFFFFFFFFL);
               String number = str(in);
               if (to == null) { // the gateway: the text is kept in target/qqserver-sms.log
                  Files.write(Paths.get("target/qqserver-sms.log"), (number + "|" + str(in) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                  break;
               }
               if (to.mobile == null) {
                  error(cmd, seq, "nomobile");
                  return;
               }
               byte[] text = ByteUtil.encodeString(str(in));
               byte[] sms = new Out().s(0x201).i(user.uin).i(now()).s(text.length).raw(text).toByteArray();
               if (to.conn != null) {
                  to.conn.push(86, sms);
               } else {
                  to.kept.add(sms);
               }
               break;
            }
            case 114: { // a user's face picture
               User u = users.get(ByteUtil.readInt(in.array(), 1));
               if (u == null) {
                  error(cmd, seq, "nouser");
                  return;
               }
               byte[] png = captcha(u.nick.substring(0, 1));
               o.b(2).i(u.uin).raw(png);
               break;
            }
            case 132: // followed friends and the news in their spaces
               o.b(0).i(0).b(0).i(0).s(user.follows.size());
               for (Map.Entry<Long, Integer> f : user.follows.entrySet()) {
                  o.i(f.getKey()).b(f.getValue());
               }
               break;
            case 133: // saved chat lines: accepted
               break;
            case 140: { // a new web key
               byte[] token = new byte[32];
               random.nextBytes(token);
               o.b(0).b(1).b(1).s(40).raw(token).i(0).i(0);
               break;
            }
            case 130: {
               List<Qun> mine = new ArrayList<>();
               for (Qun q : quns.values()) {
                  if (q.members.contains(user.uin)) {
                     mine.add(q);
                  }
               }
               o.s(6).b(1).i(0).b(0).b(mine.size());
               for (Qun q : mine) {
                  o.i(q.id).i(q.owner).s(0);
               }
               o.s(0).i(now());
               break;
            }
            case 109:
               group(seq, in, o);
               return;
            case 81:
               send(81, seq, 0, new byte[0]);
               leave();
               return;
            default:
               error(cmd, seq, "unknown");
               return;
         }
         send(cmd, seq, 0, o.toByteArray());
      }

      // QQ group (109) sub-commands 4 info, 11 online members, 12 member names (status / 10, as in 84), 0x1A message
      void group(short seq, ByteBuffer in, Out o) {
         int sub = in.get();
         Qun q = quns.get(in.getInt() & 0xFFFFFFFFL);
         if (q == null || !q.members.contains(user.uin)) {
            send(109, seq, 0, new Out().b(sub).b(1).raw(ByteUtil.encodeString(texts.get("notmember"))).toByteArray());
            return;
         }
         o.b(sub).b(0).i(q.id);
         if (sub == 4) {
            o.i(q.owner).b(1).i(now()).raw(new byte[9]).str(q.name).s(0).str(q.notice).str("");
            for (Long m : q.members) {
               o.i(m).b(m == q.owner ? 1 : 0);
            }
         } else if (sub == 11) {
            o.b(0);
            for (Long m : q.members) {
               if (shown(users.get(m)) != 20) {
                  o.i(m);
               }
            }
         } else if (sub == 12) {
            while (in.hasRemaining()) {
               User u = users.get(in.getInt() & 0xFFFFFFFFL);
               if (u != null && q.members.contains(u.uin)) {
                  o.i(u.uin).s(u.face).b(u.uin == q.owner ? 1 : 0).b(shown(u) / 10).str(u.nick).i(0);
               }
            }
         } else if (sub == 0x1A) {
            in.position(17);
            byte[] text = rest(in);
            long t = now();
            Out msg = new Out().i(q.id).b(0).i(user.uin).i(0).i(t).i(0).s(10 + text.length).raw(new byte[10]).raw(text);
            byte[] im = new Out().s(0x2B).i(q.id).i(t).s(msg.size()).raw(msg.toByteArray()).toByteArray();
            for (Long m : q.members) {
               User u = users.get(m);
               if (u != user && u.conn != null) {
                  u.conn.push(86, im);
               }
            }
            o = new Out().b(sub).b(0);
         } else {
            error(109, seq, "unknown");
            return;
         }
         send(109, seq, 0, o.toByteArray());
      }

      void error(int cmd, short seq, String text) {
         send(cmd, seq, 1, ByteUtil.encodeString(texts.get(text)));
      }

      void push(int cmd, byte[] body) {
         send(cmd, 0x8000 | pushes++ & 0x7FFF, 0, body);
      }

      synchronized void send(int cmd, int seq, int status, byte[] body) {
         byte[] b = cmd == 73 || body.length == 0 ? body : new Cipher().encrypt(body, key);
         QqFrame m = new QqFrame();
         m.setBody(b.length == 0 ? null : b);
         m.setHeader((short) (15 + b.length), (short) 0x606, (short) cmd, (short) seq, uin, (byte) status);
         try {
            out.write(m.toBytes());
            out.flush();
         } catch (IOException e) {
            try {
               sock.close();
            } catch (IOException ignored) {
            }
         }
      }
   }

   // ---- File transfer: agent keys (cmd 100), file IMs passed from 134 to the
   // friend as 101, and the file agent on second links, which open with 04 instead of 02 ----
   private final Map<Long, byte[][]> agentKeys = new ConcurrentHashMap<>(); // number -> {key16, token16} of its last 100
   private final Map<String, Link> joined = new HashMap<>(); // "number>friend" -> link waiting for the friend's

   // 100: a new agent key and token: flag 0 | 00 | key16 | 16 | token16
   byte[] agentKey(long uin) {
      byte[] key = new byte[16], token = new byte[16];
      random.nextBytes(key);
      random.nextBytes(token);
      agentKeys.put(uin, new byte[][] {key, token});
      return new Out().b(0).b(0).raw(key).b(16).raw(token).toByteArray();
   }

   // a 134 tail that is a file IM (IM header 0C 17 ..., then one of the four type markers) goes to the friend as 101
   // (sender4 | 0000 | IM), or nowhere if he is offline; false for a text
   boolean relayFile(long from, User to, byte[] im, Out o) {
      if (im.length < 56 || im[0] != 0x0C || im[1] != 0x17 || !Arrays.equals(Arrays.copyOfRange(im, 40, 55), new byte[15])
            || Arrays.binarySearch(new int[] {0x65, 0x66, 0x7C, 0x88}, im[55] & 0xFF) < 0) {
         return false;
      }
      if (to.conn != null) {
         to.conn.push(101, new Out().i(from).s(0).raw(im).toByteArray());
      }
      o.b(0);
      return true;
   }

   final class Link {
      final Socket sock;
      long uin;
      Link peer;

      Link(Socket s) {
         sock = s;
      }

      // a frame to this link: f's header from cmd to the two spare bytes, no token, the body sealed with its key
      synchronized void send(byte[] f, byte[] body) {
         byte[] o = new PacketCodec(null).encode(ByteUtil.readInt(f, 9), ByteUtil.readShort(f, 5), ByteUtil.readShort(f, 3),
               ByteUtil.readShort(f, 7), f[13], f[14], f[15], body, body.length, null, agentKeys.get(uin)[0]);
         try {
            sock.getOutputStream().write(o);
         } catch (IOException e) {
            close(sock);
         }
      }

      // cmd 5: 0 both ends joined, 1 the other end left
      void status(int code) {
         byte[] h = new byte[16];
         h[4] = 5;
         send(h, new byte[] {(byte) code});
      }
   }

   static void close(Socket s) {
      try {
         s.close();
      } catch (IOException ignored) {
      }
   }

   // an agent link: its join (cmd 2000, body: the friend's number) pairs it with the friend's link; then each frame
   // goes to the other end, its body opened with the sender's agent key and sealed with the receiver's. A frame
   // without the token of the sender's last 100 ends the link; a link that ends, ends the other.
   void agent(Socket sock, DataInputStream in, byte[] head) {
      Link me = new Link(sock);
      try {
         while (true) {
            byte[] f = Arrays.copyOf(head, ByteUtil.readShort(head, 1) & 0xFFFF);
            in.readFully(f, 3, f.length - 3);
            byte[][] keys = agentKeys.get(ByteUtil.readInt(f, 9));
            int t = f[16] & 0xFF;
            byte[] body = keys == null || !Arrays.equals(keys[1], Arrays.copyOfRange(f, 17, 17 + t)) ? null
                  : new Cipher().decrypt(f, 17 + t, f.length - 17 - t, keys[0]);
            if (body == null) {
               return;
            }
            me.uin = ByteUtil.readInt(f, 9);
            if (ByteUtil.readShort(f, 3) == 2000) {
               Link other;
               synchronized (joined) {
                  other = joined.remove(ByteUtil.readInt(body, 0) + ">" + me.uin);
                  if (other == null) {
                     joined.put(me.uin + ">" + ByteUtil.readInt(body, 0), me);
                  } else {
                     me.peer = other;
                     other.peer = me;
                  }
               }
               if (other != null) {
                  me.status(0);
                  other.status(0);
               }
            } else if (me.peer != null) {
               me.peer.send(f, body);
            }
            head = new byte[3];
            in.readFully(head);
         }
      } catch (IOException end) {
      } finally {
         Link other;
         synchronized (joined) {
            joined.values().remove(me);
            other = me.peer;
            if (other != null) {
               other.peer = null;
            }
         }
         if (other != null) {
            other.status(1);
            close(other.sock);
         }
      }
   }
}
