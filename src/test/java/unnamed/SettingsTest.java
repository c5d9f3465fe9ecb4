package unnamed;

import static org.junit.Assert.assertArrayEquals;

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
      SessionTask.setMode(SettingsScreen.pack(flags));
      Prefs.store = null;
      assertArrayEquals(flags, new Network(2, "", null).flags);
   }
}
