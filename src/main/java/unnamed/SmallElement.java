package unnamed;

/** WML small (222), drawn in a small font. */
public final class SmallElement extends PageElement {
}
