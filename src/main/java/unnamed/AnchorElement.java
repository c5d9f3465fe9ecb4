package unnamed;

/** WML a link (202). */
public final class AnchorElement extends BaseEntity {
   public String href;
}
