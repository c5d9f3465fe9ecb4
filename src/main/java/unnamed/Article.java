package unnamed;

/** Article of message type 0x0b: a header and a body text. */
public final class Article {

	public long headerId;

	public short headerLen;

	public String headerText;

	public short bodyLen;

	public String bodyText;

}
