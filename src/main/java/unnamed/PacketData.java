package unnamed;

public final class PacketData extends QqFrame {
    public byte flags;
    public short length;
    public byte kind;
    public long sequence;
    public byte[] payload;
    public long[] timestamps;
    public byte[][] payloads;
}
