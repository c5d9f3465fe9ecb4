package unnamed;

/**
 * Has no members of its own; all behaviour comes from PageElement.
 */
public final class StrongElement extends PageElement {

}
