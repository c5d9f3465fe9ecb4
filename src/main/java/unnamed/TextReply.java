package unnamed;

/** Reply 134 (ack of a sent message): kind 0 = sent, 1..6 = failed with errorText. */
public final class TextReply extends QqFrame {
   public byte kind;
}
