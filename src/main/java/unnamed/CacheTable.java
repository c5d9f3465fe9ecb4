package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Cache table of DualCache: made with 2n+1 slots, it keeps the n most recently used entries. */
public final class CacheTable {
   private final Hashtable table;
   private final Vector order = new Vector();
   private final int limit;

   public CacheTable(int size) {
      table = new Hashtable(size);
      limit = size >> 1;
   }

   public final synchronized Object put(Object key, Object value) {
      Object old = table.put(key, value);
      touch(key);
      if (order.size() > limit) {
         table.remove(order.elementAt(0));
         order.removeElementAt(0);
      }
      return old;
   }

   public final synchronized Object get(Object key) {
      Object value = table.get(key);
      if (value != null) {
         touch(key);
      }
      return value;
   }

   public final synchronized void clear() {
      table.clear();
      order.removeAllElements();
   }

   private void touch(Object key) {
      order.removeElement(key);
      order.addElement(key);
   }
}
