package unnamed;

/** WML prev task (214): back in the history. */
public final class PrevElement extends PageElement
{

}
