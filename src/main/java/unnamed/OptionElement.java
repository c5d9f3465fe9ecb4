package unnamed;

/** WML option (211) of a select: its value; its text is the child. */
public final class OptionElement extends PageElement {
    public String value;
}
