package unnamed;

/** Reply 88: server time. */
public final class TimeReply extends Message3 {
   public long time;
   public short offset;
}
