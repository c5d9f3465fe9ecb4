package unnamed;

public final class UserSettings extends Message3 {

    public short version;
    public long uin;
    public short faceId;
    public String nickname;
    public short birthYear;
    public short birthMonth;
    public short birthDay;
    public short constellation;
    public String signature;
    public short countryCode;
    public String location;
    public short provinceCode;
    public short cityCode;
    public short zoneCode;
    public short schoolType;
    public String school;
    public short jobType;
    public short industry;
    public short marriage;
    public short bloodType;
    public short height;
    public short weight;
    public short hobbyCode;
    public short degree;
    public short incomeLevel;
    public short chatLevel;
    public short favorite;
    public short region;
    public short rank;
    public String company;
    public short industryCode;
    public String homepage;
    public short mood;
    public short pageSize;
    public short emotion;
    public String hometown;
    public byte sexFlag;
    public byte showFlag;
    public byte statusFlag;

    public UserSettings() {}
}
