package unnamed;

public class BaseRecord extends QqFrame {

    public byte type;
    public byte resultCode;
    public String message;

    public BaseRecord() {}
}
