package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The account's lists as the server fills them: friends, friend groups, QQ groups, service entries, recent chats,
 * friend requests, blacklist, followed friends and the messages waiting to be sent (NetworkSession's records,
 * registry, entries and journal).
 */
final class Roster {
   final Vector contacts = new Vector();
   // friend group id (Integer) -> name
   final Hashtable groupNames = new Hashtable();
   // the friend group ids in the server's order
   final Vector groupIds = new Vector();
   final Vector groups = new Vector();
   final Vector avatars = new Vector();
   final Vector recent = new Vector();
   // strangers who added this account; blocked contacts; followed friends (132)
   final Vector requests = new Vector();
   final Vector blacklist = new Vector();
   final Vector linked = new Vector();
   // sent while the link was down
   final Vector outbox = new Vector();
   private long owner;

   final void clear() {
      contacts.removeAllElements();
      groupNames.clear();
      groupIds.removeAllElements();
      avatars.removeAllElements();
      linked.removeAllElements();
   }

   final void reload() {
      SessionHub hub = SessionTask.dispatcher;
      byte[] self = new byte[4];
      ByteUtil.writeInt(self, 0, hub.uin);
      hub.request(90, self, null);
      hub.request(105, new byte[2], null);
      hub.request(108, new byte[] {0x1F}, null);
      hub.request(130, new byte[] {0, 6, 1}, null);
      hub.request(114, new byte[] {2, self[0], self[1], self[2], self[3]}, null);
      for (int i = 0; i < Config.count(10); i++) {
         avatars.addElement(new Avatar(Config.getKey(10, i), Config.getTitle(10, i), (short) -1, i));
      }
   }

   final void release() {
      groups.removeAllElements();
   }

   // the unread counter again from the contacts
   final void rebuild() {
      long n = 0;
      for (int i = 0; i < contacts.size(); i++) {
         n += ((Contact) contacts.elementAt(i)).count;
      }
      SessionTask.setUnreadCount(n);
   }

   // the link is down: nobody is seen online
   final void lock() {
      for (int i = 0; i < contacts.size(); i++) {
         ((Contact) contacts.elementAt(i)).setStatus((short) 20);
      }
   }

   final void unlock() {
      if (SessionTask.ui != null) {
         SessionTask.ui.refreshLists();
      }
   }

   final void flush() {
      while (!outbox.isEmpty()) {
         Message2 msg = (Message2) outbox.elementAt(0);
         outbox.removeElementAt(0);
         msg.status = 0;
         byte[] text = ByteUtil.encodeString(msg.getText());
         SessionTask.dispatcher.send(msg.getToId(), (short) text.length, text, null);
      }
   }

   final void discardAll() {
      outbox.removeAllElements();
   }

   // the recent chats, requests and blacklist belong to one account
   final void load(long uin) {
      if (uin != owner) {
         recent.removeAllElements();
         requests.removeAllElements();
         blacklist.removeAllElements();
         owner = uin;
      }
   }

   final void close() {
      recent.removeAllElements();
      owner = 0;
   }

   // drops recent entries of contacts that left the friend list
   final void sync() {
      for (int i = recent.size() - 1; i >= 0; i--) {
         if (!contacts.contains(recent.elementAt(i)) && ((ListEntry) recent.elementAt(i)).getCategory() == 1) {
            recent.removeElementAt(i);
         }
      }
   }

   final Contact find(long uin) {
      return (Contact) find(contacts, uin);
   }

   static ListEntry find(Vector list, long id) {
      for (int i = 0; i < list.size(); i++) {
         ListEntry e = (ListEntry) list.elementAt(i);
         if (e.getId() == id) {
            return e;
         }
      }
      return null;
   }

   final Group findGroup(long id) {
      return (Group) find(groups, id);
   }
}
