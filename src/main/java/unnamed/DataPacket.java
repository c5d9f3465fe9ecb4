package unnamed;

/** Agent frame kind 1: the agent hands out a new key and token (the fields keep the names their reader uses). */
public final class DataPacket extends Frame {
   // the flag, the token and the 16-byte key, as the cmd-100 reply gives them
   public byte data;
   public byte[] offset, sender;
}
