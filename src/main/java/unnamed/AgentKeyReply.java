package unnamed;

/** Reply 100: the file agent's key (TransferManager's flag, keyB and keyA). */
public final class AgentKeyReply extends QqFrame {
	public byte[] payload;
	public byte[] extra;
	public byte flag;
	public short length;
}
