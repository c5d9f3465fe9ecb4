package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

// UI texts: line n of /strings.txt (UTF-8) is text n; "{i}" in a text stands for argument i.
public final class Strings {
   private static final String[] table;

   static {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      try {
         InputStreamReader in = new InputStreamReader(Strings.class.getResourceAsStream("/strings.txt"), "UTF-8");
         int c;
         while ((c = in.read()) != -1) {
            if (c == '\n') {
               lines.addElement(line.toString());
               line.setLength(0);
            } else if (c != '\r') {
               line.append((char)c);
            }
         }
         in.close();
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
      if (line.length() > 0) {
         lines.addElement(line.toString());
      }
      table = new String[lines.size()];
      lines.copyInto(table);
   }

   public static String getString(int id) {
      return table[id];
   }

   public static String getFormattedString(int id, String[] args) {
      String text = table[id];
      for (int i = 0; i < args.length; i++) {
         text = GeneralUtils.replaceAll(text, "{" + i + "}", args[i]);
      }
      return text;
   }
}
