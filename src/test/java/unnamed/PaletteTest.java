package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaletteTest {
   @Test
   public void fiveSkinsOfOwnColoursTheLastOneDark() {
      Palette p = new Palette();
      int[] headers = new int[Palette.themeCount];
      for (int i = 0; i < Palette.themeCount; i++) {
         p.select(i);
         assertEquals(i == 4, p.nightMode);
         assertEquals(p.nightMode ? 0x000000 : 0xFFFFFF, p.backgroundColor);
         assertTrue(p.textColor != p.backgroundColor && p.selectedTextColor != p.selectionColor);
         headers[i] = p.headerGradientBottom;
         for (int j = 0; j < i; j++) {
            assertTrue(headers[j] != headers[i]);
         }
      }
   }
}
