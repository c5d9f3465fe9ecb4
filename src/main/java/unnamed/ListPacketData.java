package unnamed;

/** Parameters of request 106: type 3 = id/value pairs, type 1 = a title. */
public final class ListPacketData {
   public byte type;
   public short count, length;
   public long[] ids, values;
   public String title;
}
