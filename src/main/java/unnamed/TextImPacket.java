package unnamed;

public final class TextImPacket extends ImPacket {
	public String content;
	public byte mode;
}
