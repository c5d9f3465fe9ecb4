package unnamed;

/** Reply 106: friend to group assignments (kind 3). */
public final class AddFriendReply extends QqFrame {
   public byte kind, subKind;
   public long[] uins, groupIds;
   public short[] nameLengths;
   public String[] names;
}
