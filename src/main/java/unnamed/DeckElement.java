package unnamed;

/** WML wml (200): the deck, root of the page tree; its cards are its children. */
public final class DeckElement extends PageElement
{

}
