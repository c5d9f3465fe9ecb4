package unnamed;

public final class TableData extends QqFrame {
    public long[] ids;
    public short[] levels;
    public short[] costs;
    public short[] flags;
    public String[] names;
    public String[] descriptions;
}
