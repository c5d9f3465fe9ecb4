package unnamed;

/** Decodes the value of an mtt tag (addr=..&content=..) before its parameters are read: %xx escapes, '+' as space. */
public final class UrlDecoder {
   public static String decode(String value, boolean plusIsSpace) {
      if (value == null) {
         return "";
      }
      return HttpRequest.urlDecode(plusIsSpace ? value.replace('+', ' ') : value);
   }
}
