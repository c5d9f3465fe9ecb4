package unnamed;

/** WML anchor and access (203): a link whose task (go, prev, refresh) is a child. */
public final class TaskAnchorElement extends PageElement
{

}
