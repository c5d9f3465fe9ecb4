package unnamed;

/** A cookie as CookieParser.parseCookie reads it from a Set-Cookie value. */
public final class Cookie {
   public String name;
   public String value;
}
