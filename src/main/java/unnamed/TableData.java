package unnamed;

/** Reply 91: entries of id, level, cost, flags, name and description. */
public final class TableData extends QqFrame {
    /**
     * The arrays run in parallel: index i of each describes entry i.
     */
    public long[] ids;
    public short[] levels;
    public short[] costs;
    public short[] flags;
    public String[] names;
    public String[] descriptions;
}
