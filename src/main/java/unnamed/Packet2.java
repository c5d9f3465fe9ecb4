package unnamed;

public final class Packet2 extends Message3 {
	public short type;
	public String text;
	public FileEntry article;
	public ContactCard contact;
	public int count;
	public long startTime;
	public long endTime;
	public Meta notice;
	public GroupInfo groupInfo;
	public Stats media;

	public Packet2() {
		this.text = "";
		this.article = new FileEntry();
		this.contact = new ContactCard();
		this.notice = new Meta();
		this.groupInfo = new GroupInfo();
		this.media = new Stats();
	}
}
