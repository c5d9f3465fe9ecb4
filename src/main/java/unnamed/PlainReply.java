package unnamed;

/** Reply 82, header only. */
public final class PlainReply extends QqFrame {
}
