package unnamed;

/** Reply 113: 38-byte picture records. */
public final class AvatarReply extends QqFrame {
   public byte kind;
   public short count;
   public long[] ids, stamps, times;
   public byte[] types, flags;
   public short[] widths, heights, offsets, sizes;
   public byte[][] hashes;
}
