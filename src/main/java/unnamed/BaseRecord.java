package unnamed;

public class BaseRecord extends Message3 {

    public byte type;
    public byte status;
    public String text;

    public BaseRecord() {}
}
