package unnamed;

/** mttmark comment tag (303): label text, title and page (href) handed to the owner as a bookmark. */
public final class MttMarkElement extends MttCommandElement {
    public String title = "";
    public String href;
}
