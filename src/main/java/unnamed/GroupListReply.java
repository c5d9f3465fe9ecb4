package unnamed;

/** Reply 130: groups with their members. */
public final class GroupListReply extends QqFrame {
   public short type;
   public byte version, resultCode, groupCount;
   public long[] groupIds, ownerIds, memberIds;
   public short[] memberCounts;
   public byte[] memberRoles, memberStates;
   public String[] memberNames;
   public String extra;
   public long timestamp;
}
