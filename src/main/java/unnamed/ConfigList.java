package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// A list the server configures (Config keeps one per type), valid from startTime to endTime (-1: always).
public abstract class ConfigList {
   short listId;
   long version;
   long startTime;
   long endTime;
   byte type;
   final Vector entries = new Vector();
   // changed since Config last wrote it
   boolean modified;

   ConfigList(short id, byte type) {
      listId = id;
      this.type = type;
   }

   public abstract void reload();

   public abstract void save(DataOutputStream out) throws IOException;

   public abstract void load(DataInputStream in) throws IOException;

   final void setModified(boolean b) {
      modified = b;
   }

   // an expired list is not kept
   final boolean isTransient() {
      return endTime > 0 && endTime < System.currentTimeMillis();
   }

   final int getCount() {
      return entries.size();
   }
}
