package unnamed;

/** Cluster reply 109 sub 11: online member ids. */
public final class IdListRecord extends BaseRecord {
   public long ownerId;
   public long[] ids;
}
