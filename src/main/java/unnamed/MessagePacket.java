package unnamed;

/** IM 1: a file offered, with its name and size. */
public final class MessagePacket extends BasePacket {
   public String text;
   public long value;
}
