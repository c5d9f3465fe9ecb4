package unnamed;

/** Group message (type 0x2b) of an IncomingMessage. */
public final class GroupMessage {
   public long groupId, senderId, time;
   public short textLen;
   public String text;
   public byte mode;
}
