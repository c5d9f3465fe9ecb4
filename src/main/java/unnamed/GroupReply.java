package unnamed;

/** Reply 109 (a QQ group's sub-command): the sub-command, its result and, when it failed, the server's text. */
public class GroupReply extends QqFrame {

    public byte type;
    public byte resultCode;
    public String message;

    public GroupReply() {}
}
