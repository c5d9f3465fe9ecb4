package unnamed;

/** A tag that is not WML (type 0); its content is laid out as is. */
public final class UnknownElement extends PageElement {

    public UnknownElement() {}  // Default constructor
}
