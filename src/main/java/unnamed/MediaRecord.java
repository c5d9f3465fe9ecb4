package unnamed;

public final class MediaRecord extends QqFrame {

    public byte count;
    public byte[] types;
    public short[] lengths;
    public long[] values;

    public MediaRecord() {}
}
