package unnamed;

/** Reply 119: verify code (kind 1 name and image, kind 2 state). */
public final class VerifyCodeReply extends QqFrame {
   public byte kind, state;
   public short nameLen, dataLen;
   public String name;
   public byte[] data;
}
