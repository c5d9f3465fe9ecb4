package unnamed;

/** WML meta (208). */
public final class MetaElement extends PageElement {
    // Class doesn't need members
}
