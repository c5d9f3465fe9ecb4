package unnamed;

import java.io.IOException;

/**
 * The sending side: offers a file of the phone to a friend (IM 1) and, once accepted (IM 3), sends it on the agent
 * link: header 0x50, size and checksum 0x52, chunks 0x54 and the last one 0x56, each step answered by the receiver
 * (0x51, 0x53, 0x55 per chunk, 0x57). A refusal (IM 5), a closed link or a silent one ends it.
 */
public final class OutgoingTransfer extends Transfer implements Runnable {
   private static final int CHUNK = 1000;
   private FileHandle file;

   public OutgoingTransfer(SessionHub hub, TransferManager manager, TransferMonitor monitor) {
      super(hub, manager, monitor);
   }

   // the file to offer to channel; its checksum is the sum of its bytes
   final void configure(int marker, int format, String name, long channel, FileHandle file) {
      kind = marker;
      this.channel = channel;
      this.file = file;
      attachment = new Attachment();
      attachment.name = name;
      initTransfer(marker, 0, channel, hub.uin, channel, null, FileStore.getSize(file.id), 0);
      try {
         byte[] b = new byte[CHUNK];
         for (int n; (n = file.input.read(b)) > 0; ) {
            for (int i = 0; i < n; i++) {
               attachment.checksum += b[i] & 255;
            }
         }
      } catch (Exception e) {
      }
      file.reset();
      manager.addAttachment(attachment);
      manager.addTransfer(this);
   }

   // a transfer used again starts over with the file configure gave it
   final void configureSource(int marker, String name, long channel, FileHandle file) {
      reset();
      run();
   }

   // offers the file
   public final void run() {
      ImPacket p = new ImPacket();
      p.setRoute(attachment.ownUin, channel, (short) 1, manager.nextSendIdValue());
      byte[] im = TransferManager.buildFileMessage(p, TransferManager.keyForType(kind), attachment.name, attachment.size);
      hub.send(channel, (short) im.length, im, this);
      changeState(28);
   }

   final void handleEvent(QqFrame m) {
      switch (((ImPacket) m).imType) {
         case 3:
            openChannel(channel, kind, peerHost, peerPort, token, agentKey, manager.nextSendIdValue());
            stage = 25;
            changeState(29);
            break;
         case 5:
            changeState(26);
            complete();
            break;
      }
   }

   // accepted and the agent key is there: the link joins the friend's
   final void onTick() {
      super.onTick();
      if (stage == 25 && manager.isReady()) {
         stage = -1;
         startFlow(manager.getFlag(), manager.getKeyA(), manager.getKeyB());
         sendControl(endpoint, (short) 2000, channel, agentKey);
      }
   }

   // without a link the friend hears it by IM; with one, the agent tells him when the link closes
   final void requestCancel() {
      if (!isConnected()) {
         sendClose(kind, attachment.ownUin, channel, manager.nextSendIdValue());
      }
      changeState(27);
      complete();
   }

   final void onLinkLost() {
      changeState(26);
      complete();
   }

   // however the transfer ends (refused, cancelled, its link lost or done), the file it reads is closed
   final void complete() {
      file.close();
      super.complete();
   }

   public final void onData(byte[] data, int count, SocketClient source) {
      try {
         packetBuffer.append(data, count);
         byte[][] frames = splitPackets(packetBuffer);
         PacketCodec codec = new PacketCodec(agentKey);
         for (int i = 0; frames != null && i < frames.length; i++) {
            Frame f = codec.decode(frames[i], (short) frames[i].length);
            if (f instanceof StatusFrame) {
               if (((StatusFrame) f).code != 0) {
                  onLinkLost();
               } else {
                  byte[] header = new byte[5];
                  header[0] = 0x50;
                  ByteUtil.writeInt(header, 1, System.currentTimeMillis() / 1000L);
                  control(header);
               }
            } else if (f instanceof ControlFrame && ((ControlFrame) f).command == 17) {
               peerSeq = ((ControlFrame) f).seq;
               finishCurrent();
               switch (((ControlFrame) f).subtype) {
                  case 0x51:
                     byte[] size = new byte[9];
                     size[0] = 0x52;
                     ByteUtil.writeInt(size, 1, attachment.size);
                     ByteUtil.writeInt(size, 5, attachment.checksum);
                     control(size);
                     break;
                  case 0x53:
                     changeState(30);
                     sendChunk();
                     break;
                  case 0x55:
                     sendChunk();
                     break;
                  case 0x57:
                     changeState(31);
                     complete();
                     break;
               }
            }
         }
      } catch (IOException e) {
         onError(41, e.toString(), source);
      }
   }

   public final void onError(int code, String message, SocketClient source) {
      onLinkLost();
   }

   // the next chunk of the file: 0x54 with its number, or 0x56 for the last
   private void sendChunk() throws IOException {
      long left = attachment.size - attachment.bytesWritten;
      boolean last = left <= CHUNK;
      int n = (int) (last ? left : CHUNK), head = last ? 1 : 5;
      byte[] body = new byte[head + n];
      for (int r = 0, got; r < n; r += got) {
         if ((got = file.input.read(body, head + r, n - r)) < 0) {
            throw new IOException();
         }
      }
      body[0] = (byte) (last ? 0x56 : 0x54);
      if (!last) {
         ByteUtil.writeInt(body, 1, attachment.chunkCount + 1);
      }
      control(body);
      attachment.chunkCount++;
      attachment.bytesWritten += n;
      if (last) {
         file.close();
      }
   }

   private void control(byte[] body) {
      sendBytes(frameSeq, new PacketCodec(agentKey).encode(attachment.ownUin, frameSeq, (short) 17, peerSeq, body[0], (byte) 0, (byte) 0, body, body.length, token, agentKey));
      frameSeq++;
   }
}
