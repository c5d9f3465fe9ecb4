package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class PrefsTest {
   @Test
   public void valuesSurviveReopening() {
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
      Prefs.store = null;
      Prefs.writeInt(Constants.THEME, 1);
      Prefs.writeInt(Constants.THEME, 4);
      Prefs.writeInt(Constants.HINT_KEY0, -3);
      Prefs.setLong(Constants.RX_TOTAL_KEY, 5000000000L);
      Prefs.putBoolean(Constants.historyFlag, true);
      Prefs.putBytes(Constants.historyData, new byte[] {7, 8});
      Prefs.store = null;
      assertEquals(4, Prefs.readInt(Constants.THEME));
      assertEquals(-3, Prefs.readInt(Constants.HINT_KEY0));
      assertEquals(5000000000L, Prefs.getLong(Constants.RX_TOTAL_KEY));
      assertTrue(Prefs.getBoolean(Constants.historyFlag));
      assertArrayEquals(new byte[] {7, 8}, Prefs.getBytes(Constants.historyData));
      assertEquals(0, Prefs.readInt(Constants.HINT_UP));
   }
}
