package unnamed;

// Keys of the preferences that Prefs keeps in RMS, one number each.
public final class Constants {
   public static final int THEME = 1;
   public static final int HINT_DOWN = 2;
   public static final int HINT_UP = 3;
   public static final int HINT_KEY0 = 4;
   public static final int HINT_KEY1 = 5;
   public static final int HINT_KEY4 = 6;
   public static final int HINT_KEY7 = 7;
   public static final int HINT_KEY9 = 8;
   public static final int HINT_STAR = 9;
   public static final int HINT_HASH = 10;
   public static final int RX_TOTAL_KEY = 11;
   public static final int TX_TOTAL_KEY = 12;
   public static final int historyFlag = 13;
   public static final int historyCount = 14;
   public static final int historyData = 15;
   public static final int browserSettings = 16;
   public static final int urlHistoryFlag = 17;
   public static final int urlHistoryCount = 18;
   public static final int urlHistoryData = 19;
   public static final int urlHistoryIndex = 20;
   public static final int layout = 21;
   public static final int STATS = 22;
   public static final int LOGIN_UIN = 23;
   public static final int LOGIN_PASSWORD = 24;
   public static final int LOGIN_FLAGS = 25;
   public static final int bookmarks = 26;
   public static final int OPTIONS = 27;
}
