package unnamed;

public final class StringPair extends DefaultForm {
    public String key;
    public String value;
}
