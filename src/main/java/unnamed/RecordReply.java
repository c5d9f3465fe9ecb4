package unnamed;

/** Reply 111. */
public final class RecordReply extends QqFrame {
   public short count;
   public long[] ids;
   public byte[] kinds, subKinds, states;
   public short[] sizes, extraSizes;
   public String[] names;
}
