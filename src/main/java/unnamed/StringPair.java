package unnamed;

public final class StringPair extends DefaultForm {
    public String href;
    public String value;
}
