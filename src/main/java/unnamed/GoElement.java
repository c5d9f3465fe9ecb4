package unnamed;

/** WML go task (205): target, method and sendreferer; its postfields are its children. */
public final class GoElement extends PageElement {
   public String href;
   public String method;
   public boolean sendReferer;
}
