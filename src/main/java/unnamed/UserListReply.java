package unnamed;

/** Reply 120: users with name, remark and state. */
public final class UserListReply extends Message3 {
   public short count;
   public long[] ids;
   public short[] nameLengths, remarkLengths, states;
   public String[] names, remarks;
}
