package unnamed;

/** IM 1: a file offered, with its name and size. */
public final class FileOfferPacket extends FileImPacket {
   public String text;
   public long value;
}
