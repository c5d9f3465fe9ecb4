package unnamed;

public final class TypedEntry extends DefaultForm {
    public short kind = (short) 0;
    public String text;
    public String hint;
}
