package unnamed;

/** A file-transfer IM in cmd 101: the IM header plus the 16-byte type marker (TransferManager's key0..key3). */
public class FileImPacket extends ImPacket {
   public byte[] authKey;
}
