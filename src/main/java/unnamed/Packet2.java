package unnamed;

public final class Packet2 extends QqFrame {
	public short type;
	public String text;
	public FileEntry article;
	public Body contact;
	public int count;
	public long startTime;
	public long endTime;
	public Meta notice;
	public GroupInfo groupInfo;
	public Stats media;

	public Packet2() {
		this.text = "";
		this.article = new FileEntry();
		this.contact = new Body();
		this.notice = new Meta();
		this.groupInfo = new GroupInfo();
		this.media = new Stats();
	}
}
