package unnamed;

/** Reply 105: a page of the friend list; nextStart, where the next page starts, is -1 after the last. */
public final class FriendListReply extends QqFrame {

    public short nextStart;
    public short count;
    public long[] uins;
    public long[] groupIds;
    public short[] faces;
    public byte[] ages;
    public byte[] genders;
    public byte[] nameLengths;
    public String[] names;

    public FriendListReply() {}
}
