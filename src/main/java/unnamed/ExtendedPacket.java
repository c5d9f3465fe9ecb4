package unnamed;

/** IM 53: a file offered for a direct link, with its name and size; answered by IM 55. */
public final class ExtendedPacket extends BasePacket {
   public String text;
   public long value;
}
