package unnamed;

/** IM 53: a file offered for a direct link, with its name and size; answered by IM 55. */
public final class DirectFileOfferPacket extends FileImPacket {
   public String text;
   public long value;
}
