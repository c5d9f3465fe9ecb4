package unnamed;

/** WML refresh task (215): loads the current page again. */
public final class RefreshElement extends PageElement
{

}
