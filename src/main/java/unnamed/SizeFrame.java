package unnamed;

/** Control 0x52 of the agent link: the size and checksum of the file that follows. */
public final class SizeFrame extends ControlFrame {
   public long size, checksum;
}
