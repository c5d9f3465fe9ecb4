package unnamed;

import java.util.Hashtable;

/** Received files kept in memory by name, when they could not be stored as files. */
final class FileCache {
   private final Hashtable files = new Hashtable();

   final byte[] get(String name) {
      return (byte[]) files.get(name);
   }

   final void put(String name, byte[] data) {
      files.put(name, data);
   }

   final void clear() {
      files.clear();
   }
}
