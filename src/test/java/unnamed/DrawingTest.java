package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrawingTest {
   @Test
   public void mixGoesChannelByChannelFromFirstToSecond() {
      assertEquals(0x102030, Drawing.mix(0x102030, 0xF0E0D0, 0, 4));
      assertEquals(0x808080, Drawing.mix(0x102030, 0xF0E0D0, 2, 4));
      assertEquals(0xF0E0D0, Drawing.mix(0x102030, 0xF0E0D0, 4, 4));
      assertEquals(0x807F00, Drawing.mix(0xFF0000, 0x00FF00, 1, 2));
   }
}
