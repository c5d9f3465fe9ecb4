package unnamed;

/** WML timer (217): value in tenths of a second. */
public final class TimerElement extends BaseEntity {
   public String value;
}
