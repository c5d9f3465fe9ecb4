package unnamed;

public final class MediaRecord extends Message3 {

    public byte count;
    public byte[] types;
    public short[] lengths;
    public long[] values;

    public MediaRecord() {}
}
