package unnamed;

/** Group reply 109 sub 11: online member ids. */
public final class IdListRecord extends GroupReply {
   public long groupId;
   public long[] ids;
}
