package unnamed;

// The phone family (1 Nokia, 2 Sony Ericsson, 3 Motorola, 0 other), its key codes and optional APIs.
public final class PlatformConfig {
   public static int platformId;
   // JSR-75 files: received images and downloads can be kept
   public static boolean fileApiEnabled;
   private static String platform;
   private static int leftKey = -6;
   private static int rightKey = -7;
   private static int clearKey = -8;
   private static int menuKey = -5;

   static void init() {
      platform = System.getProperty("microedition.platform");
      String name = platform == null ? "" : platform.toUpperCase();
      if (name.startsWith("NOKIA")) {
         platformId = 1;
      } else if (name.startsWith("SONYERICSSON")) {
         platformId = 2;
      } else if (name.startsWith("MOT")) {
         platformId = 3;
         leftKey = -21;
         rightKey = -22;
         menuKey = -20;
      }
      fileApiEnabled = System.getProperty("microedition.io.file.FileConnection.version") != null;
   }

   public static int getPlatformType() {
      return platformId;
   }

   public static String getPlatformString() {
      return platform;
   }

   public static int getLeftSoftKey() {
      return leftKey;
   }

   public static int getRightSoftKey() {
      return rightKey;
   }

   public static int getClearKey() {
      return clearKey;
   }

   public static int getMenuKey() {
      return menuKey;
   }

   public static boolean supportsVideoCapture() {
      return "true".equals(System.getProperty("supports.video.capture"));
   }
}
