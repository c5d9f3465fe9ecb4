package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// The server-configured lists by type (0-5, 12, 13 strings: servers, tips, hot words; 6-10 items: portal grid,
// notices, banners, splash, plugins; 11 the URL table), built-in defaults until load() reads them from RMS.
public final class Config {
   static Dispatcher downloader;
   // ResponseItemList.resolveUrl names icons <url>_<platformTag>_<sizeTag>.png: the phone family, the screen width
   static int platformTag;
   static int sizeTag;
   static Config config;
   static final ConfigList[] lists = new ConfigList[14];
   // RMS record of each list, 0 if none yet
   private static final int[] records = new int[14];
   final MainScreen app;

   public Config(Dispatcher dispatcher, MainScreen app) {
      this.app = app;
      config = this;
      downloader = dispatcher;
      platformTag = PlatformConfig.platformId;
      sizeTag = Layout.width;
      for (byte t = 0; t < 14; t++) {
         lists[t] = t == 11 ? new UrlTable((short) 9, t)
               : t >= 6 && t <= 10 ? (ConfigList) new ResponseItemList((short) 0, t) : new TextList((short) 0, t);
         lists[t].reload();
         records[t] = 0;
      }
   }

   public final void load() {
      try {
         RecordStore rs = RecordStore.openRecordStore("config", true);
         RecordEnumeration e = rs.enumerateRecords(null, null, false);
         try {
            while (e.hasNextElement()) {
               int id = e.nextRecordId();
               byte[] r = rs.getRecord(id);
               // short, 3 longs, then the type
               if (r != null && r.length > 26) {
                  records[r[26]] = id;
                  lists[r[26]].load(new DataInputStream(new ByteArrayInputStream(r)));
               }
            }
         } finally {
            e.destroy();
            rs.closeRecordStore();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void save() {
      try {
         RecordStore rs = RecordStore.openRecordStore("config", true);
         try {
            for (int t = 0; t < 14; t++) {
               if (!lists[t].modified) {
                  continue;
               }
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               lists[t].save(new DataOutputStream(bytes));
               byte[] r = bytes.toByteArray();
               if (records[t] > 0) {
                  rs.setRecord(records[t], r, 0, r.length);
               } else {
                  records[t] = rs.addRecord(r, 0, r.length);
               }
               lists[t].setModified(false);
            }
         } finally {
            rs.closeRecordStore();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static int count(int type) {
      return lists[type].getCount();
   }

   public static Image getImage(int type, int i) {
      return ((ResponseItemList) lists[type]).getImage(i);
   }

   public static String getTitle(int type, int i) {
      return ((ResponseItemList) lists[type]).getTitle(i);
   }

   public static long getKey(int type, int i) {
      return ((ResponseItemList) lists[type]).getItemId(i);
   }

   public static String getText(int type, int i) {
      return ((TextList) lists[type]).getEntry(i);
   }

   // the built-in items (ids -1, -2...) are drawn from /mainpage32.png
   public static boolean usesBuiltInIcons(int type) {
      return getKey(type, 0) < 0;
   }

   public static void open(int type, int i) {
      Formatter.openExternal(((ResponseItemList) lists[type]).getContent(i));
   }

   static UrlTable urls() {
      return (UrlTable) lists[11];
   }

   public static String getBase(byte i) {
      return urls().pickUrl(i);
   }

   public static String getUrlTitle(byte i) {
      return urls().getTitle(i);
   }

   public static String buildRequest(byte i, int from, String extra) {
      return wrap(getBase(i), from, extra);
   }

   // adds the entry code (-1: none) and the extra parameters to a URL
   public static String wrap(String url, int from, String extra) {
      StringBuffer b = new StringBuffer(url);
      if (from >= 0) {
         param(b, "from=" + from);
      }
      if (extra != null && extra.length() > 0) {
         param(b, extra.startsWith("&") ? extra.substring(1) : extra);
      }
      return b.toString();
   }

   private static void param(StringBuffer b, String p) {
      b.append(b.toString().indexOf('?') < 0 ? '?' : '&').append(p);
   }

   // the page of entry i for a QQ number, in the browser
   public static void openForUin(byte i, long uin) {
      config.app.openUrl(buildRequest(i, -1, "&B_UID=" + uin));
   }

   public static void openLink(byte i, String sid) {
      config.app.openUrl(buildRequest(i, -1, "&sid=" + sid));
   }

   public static String currentUrl() {
      return server(13);
   }

   public static String defaultUrl() {
      return server(0);
   }

   // -DKQQ-Server=socket://127.0.0.1:<port> replaces the QQ server lists
   private static String server(int type) {
      String s = System.getProperty("KQQ-Server");
      return s != null ? s : getText(type, 0);
   }
}
