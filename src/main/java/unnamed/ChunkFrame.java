package unnamed;

/** Control 0x54 of the agent link: a chunk of the file and its number (from 1). */
public final class ChunkFrame extends ControlFrame {
   public byte[] data;
   public long number;
}
