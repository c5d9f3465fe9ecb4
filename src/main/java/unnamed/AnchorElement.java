package unnamed;

/** WML a link (202). */
public final class AnchorElement extends PageElement {
   public String href;
}
