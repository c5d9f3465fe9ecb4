package unnamed;

/** Reply 121. */
public final class OperaHeaderReply extends Message3 {
   public byte kind;
   public long id;
   public short code;
   public String name, address, description, summary, extra;
}
