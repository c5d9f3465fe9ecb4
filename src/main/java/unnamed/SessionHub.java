package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The protocol engine on the main TCP link: cuts the byte stream into frames by their length field, numbers the
 * requests, keeps them until their reply or timeout, and hands every parsed reply to QqSession (the model),
 * the waiting callback and the NetworkSession.
 */
public final class SessionHub implements ConnectionHandler {
   final Vector pendingEntries = new Vector();
   // own QQ number
   long uin;
   final PacketBuilder builder = new PacketBuilder();
   FileImHandler handler;
   private NetworkSession session;
   private SocketClient client;
   String address;
   private String secret;
   private byte[] buffer = new byte[0];
   // the seq of the last request, and the clock that the ticks advance; a request's seq is never behind the clock
   private short seq;
   private short clock;
   private Timer timer;

   final void setAddress(String address) {
      this.address = address;
   }

   final void attach(NetworkSession session) {
      this.session = session;
   }

   final synchronized void open() {
      client = new SocketClient();
      client.configure(address, 0, 0, this);
      client.open();
   }

   final synchronized void clear() {
      if (client != null) {
         client.reset();
         client = null;
      }
      buffer = new byte[0];
      pendingEntries.removeAllElements();
   }

   // starts the one-second tick of the session (once)
   final synchronized void start() {
      if (timer == null) {
         timer = new Timer();
         timer.schedule(new TimerTask() {
            public void run() {
               session.tick();
               if (handler != null) {
                  handler.tick();
               }
            }
         }, 1000L, 1000L);
      }
   }

   final synchronized void stop() {
      if (timer != null) {
         timer.cancel();
         timer = null;
      }
      clear();
   }

   // large files can be taken: the phone has a file system (JSR-75) to store them
   static boolean supportsLargeFiles() {
      return System.getProperty("microedition.io.file.FileConnection.version") != null;
   }

   final short now() {
      return clock;
   }

   final synchronized short next() {
      seq = (short) ((seq < clock ? clock : seq) + 1 & 0x7FFF);
      if (seq == 0) {
         seq = clock = 1;
      }
      return seq;
   }

   final synchronized void reset() {
      seq = 0;
      clock = 0;
   }

   // per tick: requests without a reply for 30 ticks are dropped and their callbacks told
   final void expireRequests() {
      Vector expired = new Vector();
      synchronized (pendingEntries) {
         clock = (short) (clock + 1 & 0x7FFF);
         for (int i = pendingEntries.size() - 1; i >= 0; i--) {
            PendingRequest entry = (PendingRequest) pendingEntries.elementAt(i);
            if (clock - entry.seq > 30 || clock < entry.seq - 30) {
               pendingEntries.removeElementAt(i);
               expired.addElement(entry);
            }
         }
      }
      for (int i = 0; i < expired.size(); i++) {
         PendingRequest entry = (PendingRequest) expired.elementAt(i);
         short cmd = ByteUtil.readShort(entry.data, 5);
         entry.callback.onNoReply(cmd);
         QqSession.onTimeout(cmd);
      }
   }

   final void connect(long uin, String account, String secret, ReplyCallback callback) {
      this.uin = uin;
      builder.setUserId(uin);
      builder.sessionKey = null;
      this.secret = secret;
      request(73, null, callback);
   }

   final void login(ReplyCallback callback) {
      request(80, QqSession.withString(QqSession.status, secret == null ? "" : secret), callback);
   }

   // request kinds that the sessions schedule: 4 the file-agent key (100), 5 the kept offline messages (139)
   final void schedule(byte kind, ReplyCallback callback) {
      request(kind == 4 ? 100 : 139, null, callback);
   }

   // an IM (cmd 134) to a QQ number; the payload is the text or a file-transfer IM
   final void send(long to, short length, byte[] payload, ReplyCallback callback) {
      byte[] tail = new byte[length];
      ByteUtil.copyIn(tail, 0, payload, length);
      short s = next();
      post(s, builder.buildImPacket(uin, s, uin, to, new byte[0], (short) 0, tail), callback);
   }

   final short request(int cmd, byte[] body, ReplyCallback callback) {
      short s = next();
      post(s, builder.buildFrame(uin, s, (short) cmd, body == null ? 0 : body.length, body), callback);
      return s;
   }

   final void post(short s, byte[] frame, ReplyCallback callback) {
      if (callback != null) {
         pendingEntries.addElement(new PendingRequest(s, callback, frame));
      }
      SocketClient c = client;
      if (c != null) {
         c.send(frame);
      }
   }

   public final void onData(byte[] data, int count, SocketClient source) {
      if (source != client && source != null) {
         return;
      }
      byte[] frame;
      synchronized (this) {
         byte[] joined = new byte[buffer.length + count];
         ByteUtil.copyIn(joined, 0, buffer, buffer.length);
         ByteUtil.copyRange(joined, buffer.length, data, 0, count);
         buffer = joined;
      }
      while ((frame = nextFrame()) != null) {
         receive(frame);
      }
   }

   private synchronized byte[] nextFrame() {
      if (buffer.length < 3) {
         return null;
      }
      int length = ByteUtil.readShort(buffer, 1) & 0xFFFF;
      if (length < 15) {
         buffer = new byte[0];
         return null;
      }
      if (buffer.length < length) {
         return null;
      }
      byte[] frame = new byte[length];
      ByteUtil.readBytes(buffer, 0, frame, length);
      byte[] rest = new byte[buffer.length - length];
      ByteUtil.readBytes(buffer, length, rest, rest.length);
      buffer = rest;
      return frame;
   }

   private void receive(byte[] frame) {
      short cmd = PacketBuilder.readPacketId(frame);
      byte[] body = cmd == 73 ? null : builder.decryptBody(frame);
      if (cmd == 101 && handler != null) {
         handler.dispatch(frame, body);
      }
      QqFrame m = builder.parseReply(frame, body);
      if (m == null) {
         return;
      }
      ReplyCallback callback = null;
      synchronized (pendingEntries) {
         for (int i = 0; i < pendingEntries.size(); i++) {
            PendingRequest entry = (PendingRequest) pendingEntries.elementAt(i);
            if (entry.seq == m.seq) {
               callback = entry.callback;
               pendingEntries.removeElementAt(i);
               break;
            }
         }
      }
      QqSession.route(m, callback);
      // a status-1 reply is a plain QqFrame with the error text, which NetworkSession's casts do not take
      if (session != null && m.status != 1) {
         session.onMessage(m);
      }
      if (callback != null && callback != session) {
         callback.onMessage(m);
      }
   }

   public final void onError(int code, String message, SocketClient source) {
      if (source == client && session != null) {
         session.onEvent(code, message);
      }
   }
}
