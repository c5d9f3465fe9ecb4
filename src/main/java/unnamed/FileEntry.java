package unnamed;

public final class FileEntry {

	public long totalBytes;

	public short flags;

	public String path;

	public short type;

	public String name;

}
