package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// The application's own clipboard: text copied from pages and lists, pasted into text boxes and fields.
public final class Clipboard {
   private static String text;

   public static void copyToClipboard(String s) {
      text = s;
   }

   public static String getClipboardText() {
      return text;
   }

   public static boolean hasText() {
      return text != null && text.length() > 0;
   }

   // Pastes at the caret of a TextBox or TextField; -1 when the text would not fit.
   public static int paste(Object input) {
      try {
         if (input instanceof TextBox) {
            TextBox box = (TextBox) input;
            box.insert(text, box.getCaretPosition());
         } else {
            TextField field = (TextField) input;
            field.insert(text, field.getCaretPosition());
         }
         return 0;
      } catch (IllegalArgumentException e) {
         return -1;
      }
   }
}
