package unnamed;

/** A frame of the file-agent link; kind 1 agent key, 3 control, 5 status. */
public class Frame {
   public byte kind;
}
