package unnamed;

/** A message as the lists queue it: type (0 text, 5 silent, 9..15 service actions), text, status (1 pending), from and to. */
public final class QueuedMessage {
   private final short type;
   private final String text;
   short status;
   private final long fromId;
   private final long toId;

   QueuedMessage(short type, String text, long fromId, long toId) {
      this.type = type;
      this.text = text;
      this.fromId = fromId;
      this.toId = toId;
   }

   public final short getType() {
      return type;
   }

   public final String getText() {
      return text;
   }

   public final short getStatus() {
      return status;
   }

   public final long getFromId() {
      return fromId;
   }

   public final long getToId() {
      return toId;
   }
}
