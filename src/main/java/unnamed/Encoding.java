package unnamed;

// Bytes as hex text, for form posts (MainScreen.sendLog).
final class Encoding {
   static String encode(byte[] b) {
      StringBuffer s = new StringBuffer(b.length * 2);
      for (int i = 0; i < b.length; i++) {
         s.append("0123456789ABCDEF".charAt(b[i] >> 4 & 15)).append("0123456789ABCDEF".charAt(b[i] & 15));
      }
      return s.toString();
   }
}
