package unnamed;

public final class MessageRecord extends Packet {
	public String text;
	public byte type2;
}
