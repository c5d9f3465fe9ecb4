package unnamed;

public class BaseRecord extends Message3 {

    public byte type;
    public byte resultCode;
    public String message;

    public BaseRecord() {}
}
