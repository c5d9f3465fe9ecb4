package unnamed;

/** Reply 108: friend group names. */
public final class GroupNamesReply extends QqFrame {
   public byte kind;
   public byte[] ids, flags;
   public String[] names;
}
