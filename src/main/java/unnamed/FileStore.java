package unnamed;

import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The phone's files (JSR-75 FileConnection) by number: a file is opened once, then sized, read, written and closed
 * by its id. Folders are URLs such as file:///root1/photos/ (in MicroEmulator a root is a folder of its file root).
 */
public final class FileStore {
   private static final Vector files = new Vector();

   // dir + name opened in a Connector mode (1 read, 2 write, 3 both); -1 if it is missing or cannot be opened
   static int resolveId(String name, String dir, int mode) {
      return open(name, dir, mode, false);
   }

   // as resolveId; the file, and its folder, are made if missing
   static int allocateId(String name, String dir, int mode) {
      return open(name, dir, mode, true);
   }

   private static synchronized int open(String name, String dir, int mode, boolean create) {
      FileConnection d = null, c = null;
      try {
         if (create) {
            d = (FileConnection) Connector.open(dir);
            if (!d.exists()) {
               d.mkdir();
            }
            d.close();
         }
         c = (FileConnection) Connector.open(dir + name, mode);
         if (create && !c.exists()) {
            c.create();
         }
         if (!c.exists()) {
            c.close();
            return -1;
         }
         files.addElement(c);
         return files.size() - 1;
      } catch (Exception e) {
         release(d);
         release(c);
         return -1;
      }
   }

   // a connection that a failure left open is closed
   private static void release(FileConnection c) {
      try {
         if (c != null) {
            c.close();
         }
      } catch (Exception e) {
      }
   }

   static boolean exists(String name, String dir) {
      FileConnection c = null;
      try {
         c = (FileConnection) Connector.open(dir + name, Connector.READ);
         boolean found = c.exists();
         c.close();
         return found;
      } catch (Exception e) {
         release(c);
         return false;
      }
   }

   // the names of the files in dir (its folders left out)
   static Vector list(String dir) {
      Vector names = new Vector();
      FileConnection d = null;
      try {
         d = (FileConnection) Connector.open(dir, Connector.READ);
         for (Enumeration e = d.list(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            if (!name.endsWith("/")) {
               names.addElement(name);
            }
         }
         d.close();
      } catch (Exception e) {
         release(d);
      }
      return names;
   }

   static FileConnection get(int id) {
      return (FileConnection) files.elementAt(id);
   }

   static long getSize(int id) {
      try {
         return get(id).fileSize();
      } catch (Exception e) {
         return -1L;
      }
   }

   static synchronized void close(int id) {
      try {
         get(id).close();
         files.setElementAt(null, id);
      } catch (Exception e) {
      }
   }
}
