package unnamed;

/** Contact card of message type 0x0c. */
public final class ContactCard {
   public short phoneLen, nickLen;
   public String phone, nick;
}
