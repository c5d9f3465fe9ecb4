package unnamed;

/** A reply with no body to read (81, 85, 87, 93, 94, 102). */
public final class EmptyReply extends QqFrame {
}
