package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringsTest {
   @Test
   public void softKeysAndWholeTableLoad() {
      assertEquals("确定", Strings.getString(0));
      assertEquals("取消", Strings.getString(2));
      assertTrue(Strings.getString(700).length() > 0);
   }

   @Test
   public void formattedStringSubstitutesArgument() {
      assertEquals("确定要拨打10086吗？", Strings.getFormattedString(617, new String[] { "10086" }));
   }
}
