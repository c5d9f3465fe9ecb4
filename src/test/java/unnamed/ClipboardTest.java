package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ClipboardTest {
   @Test
   public void pasteThatDoesNotFitIsRefused() {
      TextField field = new TextField("", "ab", 5, TextField.ANY);
      Clipboard.copyToClipboard("12");
      assertEquals(0, Clipboard.paste(field));
      assertEquals(-1, Clipboard.paste(field));
      assertEquals("ab12", field.getString());
   }
}
