package unnamed;

/** Reply 136, header only. */
public final class BestFriendReply extends QqFrame {
}
