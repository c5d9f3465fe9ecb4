package unnamed;

/** A history row: kind 1 = system notice (subtype 0..10), else a chat line of content type 1 text, 2 media, 3 unsupported. */
public final class MessageItem {
   private final short kind;
   private final short subtype;
   private final short contentType;
   private final long sender;
   private final String senderName;
   private final long timestamp;
   private final String text;

   MessageItem(short kind, short subtype, short contentType, long sender, String senderName, long timestamp, String text) {
      this.kind = kind;
      this.subtype = subtype;
      this.contentType = contentType;
      this.sender = sender;
      this.senderName = senderName;
      this.timestamp = timestamp;
      this.text = text;
   }

   public final short getKind() {
      return kind;
   }

   public final short getSubtype() {
      return subtype;
   }

   public final short getContentType() {
      return contentType;
   }

   public final long getSender() {
      return sender;
   }

   public final String getSenderName() {
      return senderName;
   }

   public final long getTimestamp() {
      return timestamp;
   }

   public final String getText() {
      return text;
   }
}
