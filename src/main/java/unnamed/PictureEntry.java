package unnamed;

/** A 46-byte picture entry (PacketBuilder.readEntry). */
public final class PictureEntry {
   public long id, size, offset, time, extra;
   public byte type, flag;
   public byte[] hash = new byte[16];
   public short width, height, code;
}
