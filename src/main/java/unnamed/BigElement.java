package unnamed;

/** WML big (224). */
public final class BigElement extends PageElement {
}
