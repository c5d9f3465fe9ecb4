package unnamed;

public final class TableData extends Message3 {
    public long[] ids;
    public short[] levels;
    public short[] costs;
    public short[] flags;
    public String[] names;
    public String[] descriptions;
}
