package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The account's lists as the server fills them: friends, friend groups, QQ groups, service entries, recent chats,
 * friend requests, blacklist, followed friends and the messages waiting to be sent (QqSession.roster).
 */
final class Roster {
   final Vector contacts = new Vector();
   // friend group id (Integer) -> name
   final Hashtable groupNames = new Hashtable();
   // the friend group ids in the server's order
   final Vector groupIds = new Vector();
   final Vector groups = new Vector();
   final Vector services = new Vector();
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
      services.removeAllElements();
      linked.removeAllElements();
   }

   // after a login: own info (90), the friends (105), their group names (108), the QQ groups (130), own picture (114);
   // the service entries come from Config
   final void requestLists() {
      SessionHub hub = QqSession.hub;
      byte[] self = new byte[4];
      ByteUtil.writeInt(self, 0, hub.uin);
      hub.request(90, self, null);
      hub.request(105, new byte[2], null);
      hub.request(108, new byte[] {0x1F}, null);
      hub.request(130, new byte[] {0, 6, 1}, null);
      hub.request(114, new byte[] {2, self[0], self[1], self[2], self[3]}, null);
      for (int i = 0; i < Config.count(10); i++) {
         services.addElement(new ServiceEntry(Config.getKey(10, i), Config.getTitle(10, i), (short) -1, i));
      }
   }

   final void clearGroups() {
      groups.removeAllElements();
   }

   // the unread counter again from the contacts
   final void recountUnread() {
      long n = 0;
      for (int i = 0; i < contacts.size(); i++) {
         n += ((Contact) contacts.elementAt(i)).unreadCount;
      }
      QqSession.setUnreadCount(n);
   }

   // the link is down: nobody is seen online
   final void setAllOffline() {
      for (int i = 0; i < contacts.size(); i++) {
         ((Contact) contacts.elementAt(i)).setStatus((short) 20);
      }
   }

   final void refreshScreens() {
      if (QqSession.ui != null) {
         QqSession.ui.refreshLists();
      }
   }

   final void sendOutbox() {
      while (!outbox.isEmpty()) {
         QueuedMessage msg = (QueuedMessage) outbox.elementAt(0);
         outbox.removeElementAt(0);
         msg.status = 0;
         byte[] text = ByteUtil.encodeString(msg.getText());
         QqSession.hub.send(msg.getToId(), (short) text.length, text, null);
      }
   }

   final void clearOutbox() {
      outbox.removeAllElements();
   }

   // the recent chats, requests and blacklist belong to one account
   final void setOwner(long uin) {
      if (uin != owner) {
         recent.removeAllElements();
         requests.removeAllElements();
         blacklist.removeAllElements();
         owner = uin;
      }
   }

   final void clearOwner() {
      recent.removeAllElements();
      owner = 0;
   }

   // drops recent entries of contacts that left the friend list
   final void pruneRecent() {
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
