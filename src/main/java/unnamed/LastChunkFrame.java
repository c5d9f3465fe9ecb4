package unnamed;

/** Control 0x56 of the agent link: the last chunk of the file. */
public final class LastChunkFrame extends ControlFrame {
   public byte[] data;
}
