package unnamed;

/** What the engine tells about its page or its focused item: title (or text), the URL asked for and the URL shown. */
public final class PageInfo {
   public String title;
   public String url;
   public String address;
}
