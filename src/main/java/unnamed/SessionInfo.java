package unnamed;

public final class SessionInfo {

    public byte type;
    public byte flag;
    public long sid;
}
