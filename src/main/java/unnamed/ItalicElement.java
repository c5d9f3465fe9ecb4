package unnamed;

/** WML i (225). */
public final class ItalicElement extends PageElement {
}
