package unnamed;

/** Group reply 109 sub 4: group info and members. */
public final class GroupInfoReply extends GroupReply {
   public long groupId, ownerId, time;
   public byte kind;
   public short titleLen, code, contentLen, extraLen;
   public String title, content, extra;
   public long[] ids;
   public byte[] states;
}
