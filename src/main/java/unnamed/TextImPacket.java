package unnamed;

/** A text IM (type 11) received in cmd 101; mode 5 has no text. */
public final class TextImPacket extends ImPacket {
	public String content;
	public byte mode;
}
