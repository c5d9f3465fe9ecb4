package unnamed;

/** Reply 80 (login). */
public final class LoginReply extends QqFrame {
   public long serverId;
   public byte[] token, extra, sessionKey;
   public long code;
   public byte[] ack = new byte[2];
}
