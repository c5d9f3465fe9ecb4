package unnamed;

import java.util.Vector;

/**
 * A friend, stranger or mobile (SMS) contact. ListEntry's id is the QQ number, face the number of its face icon,
 * category the type (1 friend, 2..4 and 10 not friends, 9 mobile), label the phone number and subItems
 * the received SMS not yet read.
 */
public final class Contact extends ListEntry {
   private String name;
   private String displayName;
   String signature = "";
   // 0 mobile-online, 10 online, 20 offline, 30 away, 40 invisible
   private short status = 20;
   int groupId;
   private long flags;
   private long mark;
   private long badgeLevel;
   private byte badgeFlag;
   long properties;
   // received, not yet read
   short unreadCount;
   // the history, newest first
   private final Vector messages = new Vector();
   private final Vector entries = new Vector();

   Contact(long id, String name, String phone, short type, int state) {
      this.id = id;
      this.name = name;
      label = phone;
      category = type;
      setState(state);
   }

   public final String getTitle() {
      return displayName != null && displayName.length() > 0 ? displayName
            : name != null && name.length() > 0 ? name : String.valueOf(id);
   }

   final void setName(String name) {
      this.name = name;
   }

   // a received message: history row and counters; an SMS also waits in the SMS queue
   final void receive(QueuedMessage msg, MessageItem item, boolean sms) {
      messages.insertElementAt(item, 0);
      entries.addElement(msg);
      if (sms) {
         subItems.addElement(msg);
      }
      unreadCount++;
      markUnread();
   }

   final void sent(QueuedMessage msg, MessageItem item) {
      messages.insertElementAt(item, 0);
      entries.addElement(msg);
   }

   public static boolean hasFlag(long properties, byte bit) {
      return (properties >> bit & 1L) != 0L;
   }

   public final String getName() {
      return name;
   }

   public final String getDisplayName() {
      return displayName;
   }

   public final void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public final String getDisplayId() {
      return label.length() > 0 ? label : String.valueOf(id);
   }

   public final String getPhoneNumber() {
      return label;
   }

   public final void setPhoneNumber(String phone) {
      label = phone;
   }

   public final short getType() {
      return category;
   }

   public final int getIconId() {
      return face;
   }

   public final short getStatus() {
      return status;
   }

   public final void setStatus(short status) {
      this.status = status;
   }

   public final boolean isOnline() {
      return status != 20;
   }

   public final int getGroupId() {
      return groupId;
   }

   public final long getFlags() {
      return flags;
   }

   public final void setFlags(long flags) {
      this.flags = flags;
   }

   public final long getMark() {
      return mark;
   }

   public final void setMark(long mark) {
      this.mark = mark;
   }

   public final boolean hasBadge() {
      return badgeLevel > 0L;
   }

   public final long getBadgeLevel() {
      return badgeLevel;
   }

   public final void setBadgeLevel(long level) {
      badgeLevel = level;
   }

   public final boolean hasBadgeFlag() {
      return badgeFlag != 0;
   }

   public final void setBadgeFlag(byte flag) {
      badgeFlag = flag;
   }

   public final long getProperties() {
      return properties;
   }

   public final String getSignature() {
      return signature;
   }

   public final short getUnreadCount() {
      return unreadCount;
   }

   // the oldest unread SMS, taken from the queue
   public final QueuedMessage getPendingMessage() {
      return take(0);
   }

   // the newest unread SMS, taken from the queue
   public final QueuedMessage getLast() {
      return take(subItems.size() - 1);
   }

   private QueuedMessage take(int i) {
      if (subItems.isEmpty()) {
         return null;
      }
      QueuedMessage msg = (QueuedMessage) subItems.elementAt(i);
      subItems.removeElementAt(i);
      return msg;
   }

   // a mobile number is bound: an SMS reaches the phone
   public final boolean hasMobile() {
      return label.length() > 0;
   }

   public final Vector getMessages() {
      return messages;
   }

   public final Vector getEntries() {
      return entries;
   }

   // sort keys: online first, then by the time of the last message, newest first
   public final int getRank() {
      return isOnline() ? 0 : 1;
   }

   public final long getTimeKey() {
      return messages.isEmpty() ? 0L : -((MessageItem) messages.firstElement()).getTimestamp();
   }
}
