package unnamed;

/** WML card (201): title, onenterforward and ontimer URLs. */
public final class CardElement extends PageElement {
   public String title;
   public String onEnterForward;
   public String onTimer;
}
