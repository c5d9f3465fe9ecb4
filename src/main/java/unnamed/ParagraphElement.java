package unnamed;

/** WML p (212), laid out on lines of its own. */
public final class ParagraphElement extends PageElement
{

}
