package unnamed;

public final class TypedEntry extends DefaultForm {
    public short app = (short) 0;
    public String value;
    public String command;
}
