package unnamed;

/** mttsms comment tag (305): label text, SMS parameters (value) and follow-up page (href). */
public final class MttSmsElement extends MttCommandElement {
    public String href;
    public String value;
}
