package unnamed;

/** Reply 73 (handshake): session key, or on status 2 a session id and checksum. */
public final class SessionReply extends QqFrame {
   public byte[] sessionKey;
   public long sessionId;
   public byte[] checksum = new byte[2];
}
