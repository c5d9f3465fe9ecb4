package unnamed;

/** Reply 86: a message the server pushes (a text, an SMS 0x201, a system notice 0x18, a group message 0x2b, ...). */
public final class IncomingMessage extends QqFrame {
	public short type;
	public String text;
	public Article article;
	public ContactCard contact;
	public int count;
	public long senderId;
	public long time;
	public SystemNotice notice;
	public GroupMessage groupMessage;
	public MediaBlock media;

	public IncomingMessage() {
		this.text = "";
		this.article = new Article();
		this.contact = new ContactCard();
		this.notice = new SystemNotice();
		this.groupMessage = new GroupMessage();
		this.media = new MediaBlock();
	}
}
