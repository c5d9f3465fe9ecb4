package unnamed;

/** A page shown lately in any tab (BrowserEngine.getRecent): its title and address. */
public final class RecentPage extends PageElement {
    public String title;
    public String url;
}
