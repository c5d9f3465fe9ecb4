package unnamed;

/** Notice of message types 0x18/0x60. */
public final class SystemNotice {
   public String title, content;
}
