package unnamed;

/** Reply 121. */
public final class OperaHeaderReply extends QqFrame {
   public byte kind;
   public long id;
   public short code;
   public String name, address, description, summary, extra;
}
