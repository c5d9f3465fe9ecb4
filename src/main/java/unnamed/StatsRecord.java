package unnamed;

public final class StatsRecord extends Message3 {
    public long[] ids;
    public byte flags;
    public long startTime;
    public long endTime;
    public long[] hashes;
    public byte[] payload;
    public byte[] header;
}
