package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class ChatItemTest {
   private static Font font;

   // a device whose font is 6 pixels a character and 12 high
   @BeforeClass
   public static void device() {
      final Object fonts = Proxy.newProxyInstance(FontManager.class.getClassLoader(), new Class[] {FontManager.class},
            (p, m, a) -> m.getName().equals("getHeight") ? 12
                  : m.getName().equals("stringWidth") ? 6 * ((String) a[1]).length() : (Object) 6);
      DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
            (p, m, a) -> m.getName().equals("getFontManager") ? fonts : null));
      font = Font.getDefaultFont();
   }

   @Test
   public void emoticonsAreIconsThatWrapLikeText() {
      // "ab", an icon (22) and "cdef" fill 58 of 60 pixels; "gh" goes on; three icons need two lines
      assertEquals(2, new ChatItem("", "ab\u0014\u0001cdefgh", font, 60, -1, 2, true, true).lines);
      assertEquals(2, new ChatItem("", "\u0014\u0001\u0014\u0002\u0014\u0003", font, 60, -1, 2, true, true).lines);
      assertEquals(3, new ChatItem("", "a\n\nb", font, 60, -1, 2, true, true).lines);
   }

   @Test
   public void historyRowKeepsTitleAndTwoLinesUntilFormatted() {
      ChatItem row = new ChatItem("me", "0123456789012345678901234567890123456789", font, 60, -1, 1, false, true);
      assertEquals(1, row.headerLines);
      assertEquals(5, row.lines);
      assertEquals(3, row.lineCount);
      row.format(row.text);
      assertEquals(5, row.lineCount);
   }
}
