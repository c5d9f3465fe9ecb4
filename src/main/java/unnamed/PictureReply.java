package unnamed;

/** Reply 114: kind (flags) 2 is a user's face picture. */
public final class PictureReply extends QqFrame {
    public byte flags;
    public short length;
    public byte kind;
    public long uin;
    public byte[] payload;
    public long[] timestamps;
    public byte[][] payloads;
}
