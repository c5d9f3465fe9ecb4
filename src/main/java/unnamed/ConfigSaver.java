package unnamed;

import java.util.Timer;

// Writes the config lists some 3 s after a change (ConfigSaveTask counts the ticks), so a burst of downloads costs one write.
final class ConfigSaver {
   private static final ConfigSaver saver = new ConfigSaver();
   private final Object lock = new Object();
   private Timer timer;

   static void saveLater(ConfigList list) {
      synchronized (saver.lock) {
         list.setModified(true);
         if (saver.timer == null) {
            saver.timer = new Timer();
            saver.timer.schedule(new ConfigSaveTask(saver), 100L, 100L);
         }
      }
   }

   // at exit: the pending write now
   static void flush() {
      synchronized (saver.lock) {
         if (saver.timer != null) {
            saver.onExpired();
         }
      }
   }

   static Object getLock(ConfigSaver saver) {
      return saver.lock;
   }

   // runs under the lock
   final void onExpired() {
      timer.cancel();
      timer = null;
      Config.save();
   }
}
