package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// The QQ groups as a record keeps them (number, times, type, name, count, flag), and one more flag.
final class SavedGroups implements Persistable {
   private boolean flag = false;
   private Vector items = new Vector();

   SavedGroups(SavedStateOwner store) {
   }

   public final void reset() {
      this.items.removeAllElements();
      this.flag = false;
   }

   public final void write(DataOutputStream dos) throws IOException {
      dos.writeInt(this.items.size());

      for(int i = 0; i < this.items.size(); ++i) {
         Group group = (Group)this.items.elementAt(i);
         dos.writeLong(group.getId());
         dos.writeLong(group.getCreated());
         dos.writeByte(group.getType());
         Prefs.writeValue(group.getTitle(), dos);
         dos.writeShort(group.getCount());
         dos.writeLong(group.getUpdated());
         dos.writeBoolean(group.flagged);
      }

      dos.writeBoolean(this.flag);
   }

   public final void read(DataInputStream dis) throws IOException {
      this.items.removeAllElements();
      int count = dis.readInt();

      for(int i = 0; i < count; ++i) {
         Group group = new Group(dis.readLong());
         group.setCreated(dis.readLong());
         group.setType(dis.readByte());
         group.setTitle(Prefs.readValue(dis));
         group.setCount(dis.readShort());
         group.setUpdated(dis.readLong());
         group.flagged = dis.readBoolean();
         this.items.addElement(group);
      }

      this.flag = dis.readBoolean();
   }

   static Vector getItems(SavedGroups state) {
      return state.items;
   }

   static boolean isFlag(SavedGroups state) {
      return state.flag;
   }

   static void setFlag(SavedGroups state, boolean flag) {
      state.flag = flag;
   }
}
