package unnamed;

/** Reply 142: typed values, each 1, 2 or 4 bytes long. */
public final class MediaRecord extends QqFrame {

    public byte count;
    public byte[] types;
    public short[] lengths;
    /**
     * A long holds any 4-byte value, unsigned ones included.
     */
    public long[] values;

    public MediaRecord() {}
}
