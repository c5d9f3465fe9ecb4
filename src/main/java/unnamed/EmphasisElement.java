package unnamed;

/** WML em (227). */
public final class EmphasisElement extends PageElement {
}
