package unnamed;

/** Big-endian integer and byte-range helpers of the protocol codec; protocol text is UTF-16BE. */
public final class ByteUtil {
   public static short readShort(byte[] b, int off) {
      return (short)((b[off] & 255) << 8 | b[off + 1] & 255);
   }

   // unsigned 32-bit
   public static long readInt(byte[] b, int off) {
      return (long)(b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | b[off + 3] & 255;
   }

   public static void writeShort(byte[] b, int off, short v) {
      b[off] = (byte)(v >> 8);
      b[off + 1] = (byte)v;
   }

   public static void writeInt(byte[] b, int off, long v) {
      writeShort(b, off, (short)(v >> 16));
      writeShort(b, off + 2, (short)v);
   }

   // n bytes of src from so into dst[0..n)
   public static void readBytes(byte[] src, int so, byte[] dst, int n) {
      System.arraycopy(src, so, dst, 0, n);
   }

   // src[0..n) into dst from off
   public static void copyIn(byte[] dst, int off, byte[] src, int n) {
      System.arraycopy(src, 0, dst, off, n);
   }

   public static void copyRange(byte[] dst, int off, byte[] src, int so, int n) {
      System.arraycopy(src, so, dst, off, n);
   }

   public static boolean sameBytes(byte[] a, byte[] b, int n) {
      for(int i = 0; i < n; ++i) {
         if(a[i] != b[i]) {
            return false;
         }
      }
      return true;
   }

   public static String decodeString(byte[] b) {
      char[] c = new char[b.length / 2];
      for(int i = 0; i < c.length; ++i) {
         c[i] = (char)readShort(b, i * 2);
      }
      return new String(c);
   }

   public static byte[] encodeString(String s) {
      byte[] b = new byte[s.length() * 2];
      for(int i = 0; i < s.length(); ++i) {
         writeShort(b, i * 2, (short)s.charAt(i));
      }
      return b;
   }

   // IPv4 address held in a u32 as "a.b.c.d"
   public static String asString(long ip) {
      return new StringBuffer().append(ip >> 24 & 255).append('.').append(ip >> 16 & 255).append('.')
            .append(ip >> 8 & 255).append('.').append(ip & 255).toString();
   }

   // 2-byte big-endian port as decimal text
   public static String asString(byte[] port) {
      return String.valueOf(readShort(port, 0) & 0xFFFF);
   }
}
