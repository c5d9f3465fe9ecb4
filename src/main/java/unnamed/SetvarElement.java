package unnamed;

/** WML setvar (228). */
public final class SetvarElement extends BaseEntity
{
    public SetvarElement() {
        super();
    }
}
