package unnamed;

/** WML onevent (210): the event type, its task is the child. */
public final class OnEventElement extends PageElement {
   public String type;
}
