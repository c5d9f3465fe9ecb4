/*
 * Data holder for reply 90, a user's profile, made of public fields filled elsewhere, with no
 * logic of its own. Each kept text comes as a length field followed by its String, from nickname
 * through note.
 */
package unnamed;

/** Reply 90: a user's profile (its version 1, 2 or 3). */
public final class UserInfoReply extends QqFrame {

    public short version;
    public long uin;
    public short nicknameLen;
    public String nickname;
    public short age;
    public short gender;
    public short province;
    public short signatureLen;
    public String signature;
    public short locationLen;
    public String location;
    /**
     * Lengths from here through unknown14Len, and the reserved ones, have no String beside them,
     * so only the size of that text is kept.
     */
    public short unknown1Len;
    public short unknown2Len;
    public short unknown3Len;
    public short schoolLen;
    public String school;
    public short unknown4Len;
    public short unknown5Len;
    public short unknown6Len;
    public short unknown7Len;
    public short unknown8Len;
    public short unknown9Len;
    public short unknown10Len;
    public short unknown11Len;
    public short unknown12Len;
    public short unknown13Len;
    public short unknown14Len;
    public short reserved1Len;
    public short descriptionLen;
    public String description;
    public short titleLen;
    public String title;
    public short reserved2Len;
    public short reserved3Len;
    public short noteLen;
    public String note;
    public byte firstIndex;
    public byte secondIndex;
    public byte lastFlag;

    public UserInfoReply() {}
}
