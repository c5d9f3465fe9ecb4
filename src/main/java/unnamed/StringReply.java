package unnamed;

/** Reply 99: a group with its entries and members. */
public final class StringReply extends QqFrame {
   public byte kind, flag, entryCount, memberCount;
   public long id;
   public short nameLen;
   public String name;
   public String[] entryNames;
   public byte[] entryTypes, entryStates;
   public long[] memberIds;
   public byte[] memberTypes, memberStates;
}
