package unnamed;

// Start-up work that comes before any screen class (MainMIDlet runs it under a two-minute watchdog).
public final class AppUtils {
   public static void init() {
      PlatformConfig.init();
      Prefs.open();
   }
}
