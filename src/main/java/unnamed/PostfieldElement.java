package unnamed;

/** WML postfield (213) of a go task. */
public final class PostfieldElement extends PageElement {
   public String name;
   public String value;
}
