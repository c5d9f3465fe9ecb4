package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Preferences in RMS, one record per key (Constants): the key in 4 bytes, then the value.
public final class Prefs {
   static RecordStore store;
   // key -> record id
   private static Hashtable ids;

   static synchronized void open() {
      if (store == null) {
         try {
            Hashtable found = new Hashtable();
            RecordStore rs = RecordStore.openRecordStore("prefs", true);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            try {
               while (e.hasNextElement()) {
                  int id = e.nextRecordId();
                  found.put(new Integer((int) decode(rs.getRecord(id), 0, 4)), new Integer(id));
               }
               ids = found;
               store = rs;
            } finally {
               e.destroy();
               // the store stays open for the other calls once read
               if (store != rs) {
                  rs.closeRecordStore();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   private static long decode(byte[] b, int from, int to) {
      long v = 0;
      while (from < to) {
         v = v << 8 | b[from++] & 0xFF;
      }
      return v;
   }

   private static synchronized byte[] record(int key) {
      open();
      try {
         Integer id = store == null ? null : (Integer) ids.get(new Integer(key));
         return id == null ? null : store.getRecord(id.intValue());
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static byte[] getBytes(int key) {
      byte[] r = record(key);
      if (r == null) {
         return null;
      }
      byte[] v = new byte[r.length - 4];
      System.arraycopy(r, 4, v, 0, v.length);
      return v;
   }

   public static synchronized void putBytes(int key, byte[] v) {
      byte[] r = new byte[v.length + 4];
      System.arraycopy(v, 0, r, 4, v.length);
      ByteUtil.writeInt(r, 0, key);
      open();
      try {
         Integer id = (Integer) ids.get(new Integer(key));
         if (id == null) {
            ids.put(new Integer(key), new Integer(store.addRecord(r, 0, r.length)));
         } else {
            store.setRecord(id.intValue(), r, 0, r.length);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static long number(int key) {
      byte[] r = record(key);
      return r == null ? 0 : decode(r, 4, r.length);
   }

   private static void number(int key, long v, int size) {
      byte[] b = new byte[size];
      while (--size >= 0) {
         b[size] = (byte) v;
         v >>= 8;
      }
      putBytes(key, b);
   }

   public static int readInt(int key) {
      return (int) number(key);
   }

   public static void writeInt(int key, int v) {
      number(key, v, 4);
   }

   public static long getLong(int key) {
      return number(key);
   }

   public static void setLong(int key, long v) {
      number(key, v, 8);
   }

   public static boolean getBoolean(int key) {
      return number(key) != 0;
   }

   public static void putBoolean(int key, boolean v) {
      number(key, v ? 1 : 0, 1);
   }

   // A string that may be null, for the records other classes write.
   public static void writeValue(String s, DataOutputStream out) throws IOException {
      out.writeBoolean(s != null);
      if (s != null) {
         out.writeUTF(s);
      }
   }

   public static String readValue(DataInputStream in) throws IOException {
      return in.readBoolean() ? in.readUTF() : null;
   }
}
