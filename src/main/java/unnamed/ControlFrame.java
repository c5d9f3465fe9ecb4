package unnamed;

/** Control frame (kind 3) of the file-agent link. */
public class ControlFrame extends Frame {
   public byte command, subtype;
   public short seq;
}
