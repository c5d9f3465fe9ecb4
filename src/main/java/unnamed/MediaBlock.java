package unnamed;

/** Media block of message type 0x8c. */
public final class MediaBlock {
   public short blockLen;
   public byte kind, subKind, flag;
   public byte[] name, data;
   public byte[] digest = new byte[16];
}
