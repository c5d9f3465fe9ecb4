package unnamed;

import java.util.Vector;

/** A QQ group (cluster): ListEntry's id is its number; members are Contacts. SavedGroups keeps it in RMS. */
public final class Group extends ListEntry {
   private String title = "";
   // 0 receive messages, 1 block them
   short mode;
   private short count;
   private long created;
   private byte type;
   private long updated;
   boolean flagged;
   final Vector members = new Vector();
   final Vector messages = new Vector();

   Group(long id) {
      this.id = id;
   }

   public final String getTitle() {
      return title;
   }

   public final String getName() {
      return title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final short getMode() {
      return mode;
   }

   public final int getMemberCount() {
      return members.size();
   }

   public final short getCount() {
      return count;
   }

   public final void setCount(short count) {
      this.count = count;
   }

   public final long getCreated() {
      return created;
   }

   public final void setCreated(long created) {
      this.created = created;
   }

   public final short getType() {
      return type;
   }

   public final void setType(byte type) {
      this.type = type;
   }

   public final long getUpdated() {
      return updated;
   }

   public final void setUpdated(long updated) {
      this.updated = updated;
   }
}
