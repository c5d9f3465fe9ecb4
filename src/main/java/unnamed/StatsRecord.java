package unnamed;

public final class StatsRecord extends QqFrame {
    public long[] ids;
    public byte flags;
    public long startTime;
    public long endTime;
    public long[] hashes;
    public byte[] payload;
    public byte[] header;
}
