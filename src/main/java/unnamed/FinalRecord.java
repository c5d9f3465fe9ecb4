package unnamed;

/** Control 0x56 of the agent link: the last chunk of the file. */
public final class FinalRecord extends ControlFrame {
   public byte[] data;
}
