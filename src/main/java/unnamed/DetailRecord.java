package unnamed;

/** Cluster reply 109 sub 4: group info and members. */
public final class DetailRecord extends BaseRecord {
   public long senderId, receiverId, time;
   public byte kind;
   public short titleLen, code, contentLen, extraLen;
   public String title, content, extra;
   public long[] ids;
   public byte[] states;
}
