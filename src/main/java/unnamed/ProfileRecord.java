package unnamed;

public final class ProfileRecord extends Message3 {

    public short level;
    public byte countryCode;
    public short provinceCode;
    public long[] friendIds;
    public byte[] avatarData;
    public short gender;
    public short age;
    public short[] tagIds;

    {
        friendIds = null;
        avatarData = null;
    }
}
