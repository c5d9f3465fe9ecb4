package unnamed;

/** Replies 138 (result, value), 139 (count) and 140 (token and tags). */
public final class PingMessage extends QqFrame {
   public byte result, count;
   public long value;
   public byte[] token, firstTag, secondTag;
}
