package unnamed;

public final class MessageRecord extends Packet {
	public String content;
	public byte mode;
}
