package unnamed;

/** WML b (221), drawn in bold. */
public final class BoldElement extends PageElement {
}
