package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A file transfer with a friend: its attachment, the IMs it sends through the QQ server (cmd 134), and its link to
 * the file agent (a second SocketClient, tag 1, to the QQ server's address) that carries PacketCodec frames.
 * State codes go to the TransferMonitor: 20 busy, 21 no room for large files, 23 too large, 24 declined, 25 the agent
 * link went quiet, 26 cancelled by the friend or failed, 27 cancelled here, 28 offered, 29 accepted, 30 running,
 * 31 done. While the link is open, the transfer ticks every second.
 */
public abstract class Transfer implements ConnectionHandler, ReplyCallback {
   SessionHub hub;
   TransferManager manager;
   private final TransferMonitor monitor;
   Attachment attachment;
   // 0 sending (OutgoingTransfer), 1 receiving (IncomingTransfer); kind: the type marker; channel: the friend
   int type, kind;
   long channel;
   int stage = -1;
   boolean cancelRequested;
   // the agent key and token (cmd 100)
   byte[] agentKey, token;
   SocketClient endpoint;
   short frameSeq, peerSeq;
   ByteSink packetBuffer = new ByteSink(new ByteArrayOutputStream());
   String peerHost;
   int peerPort;
   final Vector queue = new Vector();
   private Timer clock;
   // a sent frame waits for its answer for idle ticks; the link closes on the tick after closing is set
   private boolean awaiting, closing;
   private int idle;

   Transfer(SessionHub hub, TransferManager manager, TransferMonitor monitor) {
      this.hub = hub;
      this.manager = manager;
      this.monitor = monitor;
      String a = hub.address;
      int colon = a.lastIndexOf(':');
      peerHost = a.substring(a.indexOf("//") + 2, colon);
      peerPort = Integer.parseInt(a.substring(colon + 1));
   }

   abstract void handleEvent(QqFrame message);

   abstract void requestCancel();

   void reset() {
      stage = -1;
      frameSeq = 0;
      peerSeq = 0;
      cancelRequested = false;
      awaiting = false;
   }

   final void initTransfer(int marker, int position, long addr, long ownUin, long remote, ByteSink buffer, long size, int direction) {
      attachment.marker = marker;
      attachment.position = position;
      attachment.peerAddr = addr;
      attachment.ownUin = ownUin;
      attachment.remoteId = attachment.channelId = remote;
      attachment.buffer = buffer;
      attachment.size = size;
      attachment.direction = direction;
   }

   final Attachment currentAttachment() {
      return attachment;
   }

   // the attachment's state changes; a finished attachment (24, 26, 27, 31) leaves the manager and stays finished
   final void changeState(int code) {
      Attachment a = attachment;
      if (a == null || isFinal(a.stateCode)) {
         return;
      }
      a.stateCode = code;
      if (isFinal(code)) {
         manager.removeAttachment(a.id);
      }
      monitor.changed(a, code);
   }

   static boolean isFinal(int code) {
      return code == 24 || code == 26 || code == 27 || code == 31;
   }

   // the offer is taken: the friend hears it (IM 3) and the agent link opens
   final void beginTransfer() {
      send(3, attachment.marker, attachment.ownUin, attachment.remoteId, manager.nextRecvIdValue());
      openChannel(attachment.remoteId, attachment.marker, peerHost, peerPort, token, agentKey, manager.nextRecvIdValue());
   }

   // an IM of this transfer: ImPacket header and type marker, no payload
   final void send(int imType, int marker, long from, long to, short seq) {
      ImPacket p = new ImPacket();
      p.setRoute(from, to, (short) imType, seq);
      byte[] im = imType == 3 ? manager.buildAcceptIm(p, TransferManager.keyForType(marker)) : manager.buildEmptyIm(p, TransferManager.keyForType(marker));
      hub.send(to, (short) im.length, im, this);
   }

   // the friend hears that the transfer is off: a sender withdraws (IM 73), a receiver refuses (IM 5)
   final void sendClose(int marker, long from, long remote, short seq) {
      send(type == 0 ? 73 : 5, marker, from, remote, seq);
   }

   final void startFlow(byte flag, byte[] token, byte[] key) {
      this.token = token;
      agentKey = key;
   }

   final void openChannel(long remote, int marker, String host, int port, byte[] token, byte[] key, short seq) {
      closeLink();
      this.token = token;
      agentKey = key;
      frameSeq = seq;
      endpoint = new SocketClient();
      endpoint.configure("socket://" + host + ":" + port, 1, 0, this);
      endpoint.open();
      clock = new Timer();
      clock.schedule(new TimerTask() {
         public void run() {
            onTick();
         }
      }, 1000L, 1000L);
   }

   final boolean isConnected() {
      return endpoint != null && endpoint.isConnected();
   }

   // asks the agent to pair this link with the friend's (cmd 2000, body: the friend's number)
   final void sendControl(SocketClient link, short code, long remote, byte[] key) {
      byte[] body = new byte[4];
      ByteUtil.writeInt(body, 0, remote);
      sendBytes(frameSeq, new PacketCodec(key).encode(attachment.ownUin, frameSeq, code, peerSeq, (byte) 0, (byte) 0, (byte) 0, body, 4, token, key));
      frameSeq++;
   }

   // a frame that waits for the friend's answer; a finished transfer sends none
   final void sendBytes(short seq, byte[] frame) {
      if (closing) {
         return;
      }
      endpoint.send(frame);
      awaiting = true;
      idle = 0;
   }

   // the awaited answer came
   final void finishCurrent() {
      awaiting = false;
   }

   // nothing is awaited or due any more
   final void cancelPending() {
      awaiting = false;
      stage = -1;
   }

   final void prepare() {
      if (attachment != null) {
         attachment.chunkCount = attachment.bytesWritten = 0;
      }
   }

   final void clearBuffers() {
      packetBuffer = new ByteSink(new ByteArrayOutputStream());
   }

   // the received file's sink is closed
   final void releaseBuffers() {
      try {
         if (attachment != null && attachment.buffer != null) {
            attachment.buffer.stream.close();
         }
      } catch (IOException e) {
      }
      clearBuffers();
   }

   // attachments put aside go back to the manager
   final void flushQueue() {
      for (int i = 0; i < queue.size(); i++) {
         manager.addAttachment((Attachment) queue.elementAt(i));
      }
      queue.removeAllElements();
   }

   // the whole frames at the front of the buffer; the rest stays in it
   final byte[][] splitPackets(ByteSink buffer) {
      ByteArrayOutputStream s = (ByteArrayOutputStream) buffer.stream;
      byte[] all = s.toByteArray();
      Vector frames = new Vector();
      int off = 0;
      while (all.length - off >= 3) {
         int n = ByteUtil.readShort(all, off + 1) & 0xFFFF;
         if (all.length - off < n || n < 3) {
            break;
         }
         byte[] f = new byte[n];
         ByteUtil.readBytes(all, off, f, n);
         frames.addElement(f);
         off += n;
      }
      s.reset();
      s.write(all, off, all.length - off);
      if (frames.isEmpty()) {
         return null;
      }
      byte[][] r = new byte[frames.size()][];
      frames.copyInto(r);
      return r;
   }

   // the transfer is over: it leaves the manager; its link closes on the next tick, after the last frames
   void complete() {
      manager.removeTransfer(this);
      closing = true;
   }

   void onTick() {
      if (closing) {
         closeLink();
      } else if (awaiting && ++idle > 30) {
         awaiting = false;
         onLinkLost();
      }
   }

   // no answer on the agent link for 30 ticks: the link is let go
   void onLinkLost() {
      closing = true;
   }

   private void closeLink() {
      closing = false;
      if (endpoint != null) {
         endpoint.reset();
         endpoint = null;
      }
      if (clock != null) {
         clock.cancel();
         clock = null;
      }
   }

   // the reply to an IM of this transfer: refused (status 1 or an error kind) or none in time ends the transfer
   public final void onMessage(QqFrame message) {
      if (message.status != 0 || message instanceof TextReply && ((TextReply) message).kind != 0) {
         onNoReply(message.command);
      }
   }

   public final void onNoReply(short command) {
      changeState(26);
      complete();
   }
}
