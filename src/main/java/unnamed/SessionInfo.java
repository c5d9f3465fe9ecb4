package unnamed;

/** The body of request 107 (PacketBuilder.buildInfoPacket). */
public final class SessionInfo {

    public byte type;
    public byte flag;
    public long sid;
    // type 1: the segments, a size and a part each
    public long[] sizes;
    /**
     * Same length as sizes; parts[i] pairs with sizes[i].
     */
    public byte[] parts;
}
