package unnamed;

public final class MediaRecord extends Message3 {

    public byte kind;
    public byte[] data;
    public short[] widths;
    public long[] offsets;

    public MediaRecord() {}
}
