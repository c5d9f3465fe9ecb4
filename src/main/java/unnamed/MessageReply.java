package unnamed;

/** Reply 107: records of seven strings each. */
public final class MessageReply extends QqFrame {
   public byte kind, value, subKind;
   public long[] ids;
   public byte[] flags;
   public String[] senders, recipients, titles, bodies, dates, urls, extras;
}
