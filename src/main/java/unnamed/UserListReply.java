package unnamed;

/** Reply 120: users with name, remark and state. */
public final class UserListReply extends QqFrame {
   public short count;
   public long[] ids;
   public short[] nameLengths, remarkLengths, states;
   public String[] names, remarks;
}
