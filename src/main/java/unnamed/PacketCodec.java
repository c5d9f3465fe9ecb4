package unnamed;

/**
 * Frames of the file-agent link: 04 | length2 | cmd2 | seq2 | peerSeq2 | number4 | sub1 | 2 bytes | tokenLen1 | token |
 * body encrypted with the agent key (Cipher). cmd 1 gives an AgentKeyFrame, 5 a StatusFrame, any other a control
 * frame whose subtype is the body's first byte (0x50 HeaderFrame, 0x52 SizeFrame, 0x54 ChunkFrame,
 * 0x56 LastChunkFrame).
 */
public final class PacketCodec {
   private final byte[] key;

   public PacketCodec(byte[] key) {
      this.key = key;
   }

   // null if the frame does not open with the agent key
   public final Frame decode(byte[] frame, short length) {
      int t = frame[16] & 255;
      byte[] body = key == null ? null : new Cipher().decrypt(frame, 17 + t, length - 17 - t, key);
      if (body == null) {
         return null;
      }
      short cmd = ByteUtil.readShort(frame, 3);
      Frame f;
      if (cmd == 1) {
         AgentKeyFrame d = new AgentKeyFrame();
         d.flag = body[0];
         d.key = new byte[16];
         ByteUtil.readBytes(body, 1, d.key, 16);
         d.token = new byte[body[17] & 255];
         ByteUtil.readBytes(body, 18, d.token, d.token.length);
         f = d;
      } else if (cmd == 5) {
         StatusFrame s = new StatusFrame();
         s.code = body[0];
         f = s;
      } else {
         byte sub = body.length > 0 ? body[0] : frame[13];
         ControlFrame c;
         if (sub == 0x50) {
            HeaderFrame h = new HeaderFrame();
            h.timestamp = ByteUtil.readInt(body, 1);
            c = h;
         } else if (sub == 0x52) {
            SizeFrame r = new SizeFrame();
            r.size = ByteUtil.readInt(body, 1);
            r.checksum = ByteUtil.readInt(body, 5);
            c = r;
         } else if (sub == 0x54) {
            ChunkFrame p = new ChunkFrame();
            p.number = ByteUtil.readInt(body, 1);
            ByteUtil.readBytes(body, 5, p.data = new byte[body.length - 5], body.length - 5);
            c = p;
         } else if (sub == 0x56) {
            LastChunkFrame l = new LastChunkFrame();
            ByteUtil.readBytes(body, 1, l.data = new byte[body.length - 1], body.length - 1);
            c = l;
         } else {
            c = new ControlFrame();
         }
         c.command = (byte) cmd;
         c.subtype = sub;
         c.seq = ByteUtil.readShort(frame, 5);
         f = c;
      }
      f.kind = (byte) (cmd == 1 || cmd == 5 ? cmd : 3);
      return f;
   }

   // a frame from the own number with len bytes of payload (none if null), the token in the clear
   public final byte[] encode(long uin, short seq, short cmd, short peerSeq, byte sub, byte b1, byte b2, byte[] payload,
         int len, byte[] token, byte[] key) {
      byte[] plain = new byte[len];
      if (len > 0) {
         ByteUtil.copyIn(plain, 0, payload, len);
      }
      byte[] body = new Cipher().encrypt(plain, key);
      int t = token == null ? 0 : token.length;
      byte[] f = new byte[17 + t + body.length];
      f[0] = 4;
      ByteUtil.writeShort(f, 1, (short) f.length);
      ByteUtil.writeShort(f, 3, cmd);
      ByteUtil.writeShort(f, 5, seq);
      ByteUtil.writeShort(f, 7, peerSeq);
      ByteUtil.writeInt(f, 9, uin);
      f[13] = sub;
      f[14] = b1;
      f[15] = b2;
      f[16] = (byte) t;
      if (t > 0) {
         ByteUtil.copyIn(f, 17, token, t);
      }
      ByteUtil.copyIn(f, 17 + t, body, body.length);
      return f;
   }
}
