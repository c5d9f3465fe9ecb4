package unnamed;

/** WML setvar (228). */
public final class SetvarElement extends PageElement
{
    public SetvarElement() {
        super();
    }
}
