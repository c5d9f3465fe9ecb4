package unnamed;

public final class SessionInfo {

    public byte type;
    public byte flags;
    public long sessionId;
}
