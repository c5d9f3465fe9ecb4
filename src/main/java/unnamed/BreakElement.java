package unnamed;

/** WML br and mttbr line break (220). */
public final class BreakElement extends PageElement {
}
