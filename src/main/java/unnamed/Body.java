package unnamed;

/** Contact card of message type 0x0c. */
public final class Body {
   public short phoneLen, nickLen;
   public String phone, nick;
}
