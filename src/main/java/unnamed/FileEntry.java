package unnamed;

public final class FileEntry {

	public long headerId;

	public short headerLen;

	public String headerText;

	public short bodyLen;

	public String bodyText;

}
