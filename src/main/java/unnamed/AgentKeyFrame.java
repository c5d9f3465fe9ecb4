package unnamed;

/** Agent frame kind 1: the agent hands out a new key and token. */
public final class AgentKeyFrame extends Frame {
   // the flag, the token and the 16-byte key, as the cmd-100 reply gives them
   public byte flag;
   public byte[] token, key;
}
