package unnamed;

public final class GroupRecord extends QqFrame {

    public short groupId;
    public short memberCount;
    public long[] joinTimes;
    public long[] lastActive;
    public short[] roles;
    public byte[] levels;
    public byte[] flagsA;
    public byte[] flagsB;
    public String[] names;

    public GroupRecord() {}
}
