package unnamed;

/** Reply 117: move to the server at host:port. */
public final class RedirectReply extends QqFrame {
   public long host;
   public byte[] port = new byte[2];
}
