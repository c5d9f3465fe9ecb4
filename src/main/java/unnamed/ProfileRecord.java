package unnamed;

/** Reply 129: type 12 ids with states, type 1 item codes. */
public final class ProfileRecord extends QqFrame {

    public short type;
    public byte resultCode;
    public short count;
    public long[] ids;
    public byte[] states;
    public short textLen;
    public short itemCount;
    public short[] itemCodes;

    {
        // These match the field defaults; both arrays stay null until filled.
        ids = null;
        states = null;
    }
}
