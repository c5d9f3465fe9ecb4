package unnamed;

/** WML timer (217): value in tenths of a second. */
public final class TimerElement extends PageElement {
   public String value;
}
