package unnamed;

/**
 * A frame of the main TCP link and the base of every reply:
 * 02 | length2 | version2 | command2 | seq2 | uin4 | status1 | body | 03 (15 bytes around the body).
 */
public class QqFrame {
   public short packetLength;
   public short protocolVersion;
   public short command;
   public short seq;
   public long userId;
   public byte status;
   // body of a status-1 reply
   public String errorText;
   private byte[] body;

   public final void setHeader(short length, short version, short command, short seq, long userId, byte status) {
      this.packetLength = length;
      this.protocolVersion = version;
      this.command = command;
      this.seq = seq;
      this.userId = userId;
      this.status = status;
   }

   public final void setBody(byte[] body) {
      this.body = body;
   }

   public byte[] toBytes() {
      int n = this.body == null ? 0 : this.body.length;
      byte[] frame = new byte[15 + n];
      frame[0] = 2;
      ByteUtil.writeShort(frame, 1, this.packetLength);
      ByteUtil.writeShort(frame, 3, this.protocolVersion);
      ByteUtil.writeShort(frame, 5, this.command);
      ByteUtil.writeShort(frame, 7, this.seq);
      ByteUtil.writeInt(frame, 9, this.userId);
      frame[13] = this.status;
      if(n > 0) {
         ByteUtil.copyIn(frame, 14, this.body, n);
      }
      frame[14 + n] = 3;
      return frame;
   }
}
