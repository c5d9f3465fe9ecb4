package unnamed;

/** Agent frame kind 5: 0 both ends joined, 1 the other end left, 2 refused (bad token). */
public final class StatusFrame extends Frame {
   public byte code;
}
