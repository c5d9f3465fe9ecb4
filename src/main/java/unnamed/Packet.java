package unnamed;

public class Packet extends QqFrame {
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
    public short port;
    public short flags;

    public final void setRoute(long fromAddr, long toAddr, short port, short flags) {
        this.fromAddr = fromAddr;
        this.toAddr = toAddr;
        this.port = port;
        this.flags = flags;
    }

    // Fields are written at fixed offsets into a 40-byte buffer.
    public final byte[] toBytes() {
        byte[] buffer = new byte[size];
        buffer[0] = this.type;
        buffer[1] = this.version;
        ByteUtil.writeInt(buffer, 2, this.fromAddr);
        ByteUtil.writeInt(buffer, 6, this.toAddr);
        ByteUtil.copyIn(buffer, 10, this.key, 16);
        ByteUtil.writeShort(buffer, 26, this.port);
        ByteUtil.writeShort(buffer, 28, this.flags);
        this.timestamp = System.currentTimeMillis();
        ByteUtil.writeInt(buffer, 30, this.timestamp);
        ByteUtil.writeShort(buffer, 34, this.priority);
        ByteUtil.writeInt(buffer, 36, this.counter);
        return buffer;
    }
}
