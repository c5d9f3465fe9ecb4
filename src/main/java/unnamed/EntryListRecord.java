package unnamed;

/** Cluster reply 109 sub 12: member entries. */
public final class EntryListRecord extends BaseRecord {
   public long ownerId;
   public long[] ids, times;
   public short[] codes, nameLengths;
   public byte[] types, states;
   public String[] names;
}
