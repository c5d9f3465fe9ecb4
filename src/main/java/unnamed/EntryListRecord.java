package unnamed;

/** Group reply 109 sub 12: member entries. */
public final class EntryListRecord extends GroupReply {
   public long groupId;
   public long[] ids, times;
   public short[] faces, nameLengths;
   public byte[] types, states;
   public String[] names;
}
