package unnamed;

/** Reply 84: the friends' status (a version below 0x602 sends only their ids). */
public final class FriendStatusReply extends QqFrame {
    public long[] ids;
    public byte flags;
    public long startTime;
    public long endTime;
    public long[] friendIds;
    public byte[] userFlags;
    public byte[] statuses;
}
