package unnamed;

public final class Packet2 extends Message3 {
	public short type;
	public String name;
	public FileEntry header;
	public Body body;
	public int count;
	public long startTime;
	public long endTime;
	public Meta meta;
	public Settings settings;
	public Stats stats;

	public Packet2() {
		this.name = "";
		this.header = new FileEntry();
		this.body = new Body();
		this.meta = new Meta();
		this.settings = new Settings();
		this.stats = new Stats();
	}
}
