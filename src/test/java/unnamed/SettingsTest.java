package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class SettingsTest {
   // the switches of the settings menu, packed as SettingsScreen packs them, are the login page's again after a restart
   @Test
   public void packedSwitchesSurviveARestart() throws Exception {
      TestDevice.start();
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
      Prefs.store = null;
      boolean[] flags = new boolean[10];
      flags[2] = flags[4] = flags[7] = flags[9] = true;
      QqSession.setLoginFlags(SettingsScreen.pack(flags));
      // the skin chosen stays when quiet mode is turned on (MainScreen.setMode)
      Prefs.writeInt(Constants.THEME, 2);
      QqSession.setQuietSwitches(new byte[] {1, 0, 2, 1, 3, 1, 4, 1, 5, 1});
      Prefs.store = null;
      assertArrayEquals(flags, new LoginPage(2, "", null).flags);
      assertEquals(2, Prefs.readInt(Constants.THEME));
   }
}
