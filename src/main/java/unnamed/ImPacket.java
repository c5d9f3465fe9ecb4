package unnamed;

/** An IM sent in cmd 134 and received in cmd 101, with its 40-byte header; imType 11 is a text, 1, 3, 5, 53, 73 and 75 file-transfer IMs. */
public class ImPacket extends QqFrame {
    public static int size = 40;
    public byte type = (byte) 12;
    public byte version = (byte) 23;
    public long timestamp;
    public short priority = (short) 5;
    public long counter = 0;
    public byte[] key = new byte[16];
    public long address;
    public long fromAddr;
    public long toAddr;
    public short imType;
    public short imSeq;

    public final void setRoute(long fromAddr, long toAddr, short imType, short imSeq) {
        this.fromAddr = fromAddr;
        this.toAddr = toAddr;
        this.imType = imType;
        this.imSeq = imSeq;
    }

    // Fields are written at fixed offsets into a 40-byte buffer.
    public final byte[] toBytes() {
        byte[] buffer = new byte[size];
        buffer[0] = this.type;
        buffer[1] = this.version;
        ByteUtil.writeInt(buffer, 2, this.fromAddr);
        ByteUtil.writeInt(buffer, 6, this.toAddr);
        ByteUtil.copyIn(buffer, 10, this.key, 16);
        ByteUtil.writeShort(buffer, 26, this.imType);
        ByteUtil.writeShort(buffer, 28, this.imSeq);
        this.timestamp = System.currentTimeMillis();
        ByteUtil.writeInt(buffer, 30, this.timestamp);
        ByteUtil.writeShort(buffer, 34, this.priority);
        ByteUtil.writeInt(buffer, 36, this.counter);
        return buffer;
    }
}
