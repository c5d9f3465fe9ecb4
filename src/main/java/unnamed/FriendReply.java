package unnamed;

/** Reply 132: ids with states. */
public final class FriendReply extends QqFrame {
   public byte resultCode;
   public short count;
   public long[] ids;
   public byte[] states;
}
