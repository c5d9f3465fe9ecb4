package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// Usage statistics: counters, and per item id the shows and clicks of server lists; kept in Prefs until report().
public final class UsageStats {
   // the key MainScreen.sendLog encrypts the report with
   static final byte[] logKey = "KQQ2006-statlog!".getBytes();
   public int showCount;
   public int listVisits;
   public int commitCount;
   public int captureCount;
   // item id -> count: shows of notices, banners and splashes, clicks on them, clicks on portal items and plugins
   private final Hashtable[] tables = {new Hashtable(), new Hashtable(), new Hashtable()};
   private final MainScreen app;

   public UsageStats(Config config) {
      app = config.app;
      byte[] data = Prefs.getBytes(Constants.STATS);
      if (data != null) {
         try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            showCount = in.readInt();
            listVisits = in.readInt();
            commitCount = in.readInt();
            captureCount = in.readInt();
            for (int t = 0; t < 3; t++) {
               for (int n = in.readInt(); n > 0; n--) {
                  tables[t].put(new Long(in.readLong()), new Integer(in.readInt()));
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   private void add(int table, long id) {
      Integer n = (Integer) tables[table].get(new Long(id));
      tables[table].put(new Long(id), new Integer(n == null ? 1 : n.intValue() + 1));
   }

   public final void recordShow(long id) {
      add(0, id);
   }

   public final void recordNoticeClick(long id) {
      add(1, id);
   }

   public final void recordItemClick(long id) {
      add(2, id);
   }

   public final void commit() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(showCount);
         out.writeInt(listVisits);
         out.writeInt(commitCount);
         out.writeInt(captureCount);
         for (int t = 0; t < 3; t++) {
            out.writeInt(tables[t].size());
            for (Enumeration e = tables[t].keys(); e.hasMoreElements();) {
               Object id = e.nextElement();
               out.writeLong(((Long) id).longValue());
               out.writeInt(((Integer) tables[t].get(id)).intValue());
            }
         }
         Prefs.putBytes(Constants.STATS, bytes.toByteArray());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Sends the counters with the browser's text ("show&visits&commits&captures|id:n,...|...|...|text"), then clears them.
   public final void report(String text) {
      StringBuffer b = new StringBuffer();
      b.append(showCount).append('&').append(listVisits).append('&').append(commitCount).append('&').append(captureCount);
      for (int t = 0; t < 3; t++) {
         b.append('|');
         for (Enumeration e = tables[t].keys(); e.hasMoreElements();) {
            Object id = e.nextElement();
            b.append(id).append(':').append(tables[t].get(id)).append(e.hasMoreElements() ? "," : "");
         }
         tables[t].clear();
      }
      MainScreen.sendLog(app, b.append('|').append(text).toString());
      showCount = listVisits = commitCount = captureCount = 0;
      commit();
   }
}
