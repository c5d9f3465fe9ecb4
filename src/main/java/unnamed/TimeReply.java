package unnamed;

/** Reply 88: server time. */
public final class TimeReply extends QqFrame {
   public long time;
   public short offset;
}
