package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The QQ session: the engine parts NetworkSession drives, the account's model that the screens read, and the
 * routing of every reply into that model and to the screens (ChatCallbacks, ResponseHandler, EventListener).
 */
public final class SessionTask {
   static final NetworkSession session = new NetworkSession();
   static final SessionHub dispatcher = new SessionHub();
   // the seq counter and the tick of the session live in the hub
   static final SessionHub sequencer = dispatcher;
   static final SessionHub transfers = dispatcher;
   static final SessionState flags = new SessionState();
   static final SessionState settings = flags;
   static final SessionState counters = flags;
   static final SessionState ledger = flags;
   static final KeepAlive heartbeat = new KeepAlive();
   static final Roster records = new Roster();
   static final Roster registry = records;
   static final Roster entries = records;
   static final Roster journal = records;
   static String accountName = "";
   static String sessionToken = "";
   static ChatCallbacks ui;
   static ResponseHandler responses;
   static EventListener events = new NullRecordListener();
   private static String nickname = "";
   private static short face;
   private static long unread;
   private static ListEntry lastSender;
   private static boolean finished;
   private static boolean ready;
   // a login is under way
   private static boolean connecting;

   static {
      dispatcher.attach(session);
   }

   /** Logs in with a QQ number and password; the screens hear of it through the callbacks. */
   static void login(long uin, String password, ChatCallbacks callbacks) {
      ui = callbacks;
      if (callbacks instanceof ResponseHandler) {
         responses = (ResponseHandler) callbacks;
      }
      if (callbacks instanceof EventListener) {
         events = (EventListener) callbacks;
      }
      accountName = String.valueOf(uin);
      sessionToken = password;
      callbacks.setStatus((short) 0);
      connecting = true;
      ready = false;
      dispatcher.clear();
      session.markDisconnected();
      session.connect();
      dispatcher.connect(uin, accountName, password, session);
      dispatcher.start();
   }

   // logs out, or gives up a login under way
   static void disconnect() {
      if (ready) {
         flags.closing = true;
         dispatcher.request(81, null, null);
      } else {
         session.forceDisconnect();
      }
      connecting = false;
   }

   static void setSessionToken(String token) {
      if (token != null) {
         sessionToken = token;
      }
   }

   static void connectTo(String address) {
      session.setUrl(address);
   }

   static void pause() {
      ready = false;
      connecting = false;
      records.lock();
      records.unlock();
   }

   static long getTimestamp() {
      return dispatcher.sessionId;
   }

   static String getDeviceId() {
      return nickname;
   }

   static short getMode() {
      return face;
   }

   static boolean isReady() {
      return ready;
   }

   static boolean isFinished() {
      return finished;
   }

   static boolean isConnecting() {
      return session.isConnected();
   }

   static boolean isConnected() {
      return connecting;
   }

   static boolean isValidId(long uin) {
      return uin >= 10000L && uin <= 0xFFFFFFFFL;
   }

   static boolean hasSession() {
      return flags.token != null;
   }

   // the web session id: the login token in hex
   static String getToken() {
      StringBuffer b = new StringBuffer();
      for (int i = 0; flags.token != null && i < flags.token.length; i++) {
         b.append(Integer.toHexString((flags.token[i] & 0xFF) + 0x100).substring(1));
      }
      return b.toString();
   }

   static Vector getContacts() {
      return records.contacts;
   }

   static Vector getGroups() {
      return records.groups;
   }

   static Vector getAvatars() {
      return records.avatars;
   }

   static Vector getRecentEntries() {
      return records.recent;
   }

   static int[] getGroupIds() {
      int[] ids = new int[records.groupNames.size()];
      Enumeration e = records.groupNames.keys();
      for (int i = 0; i < ids.length; i++) {
         ids[i] = ((Integer) e.nextElement()).intValue();
      }
      return ids;
   }

   static String getGroupName(int id) {
      return (String) records.groupNames.get(new Integer(id));
   }

   static Contact findContact(long uin) {
      return records.find(uin);
   }

   static ListEntry lastEntry() {
      return lastSender;
   }

   static long getUnreadCount() {
      return unread;
   }

   static void setUnreadCount(long n) {
      unread = n;
   }

   // all received messages read
   static void resetCounters() {
      for (int i = 0; i < records.contacts.size(); i++) {
         Contact c = (Contact) records.contacts.elementAt(i);
         c.count = 0;
         c.subItems.removeAllElements();
         c.clearBusy();
      }
      unread = 0;
   }

   static void clearRecent() {
      records.recent.removeAllElements();
   }

   static void removeRecent(long id) {
      for (int i = records.recent.size() - 1; i >= 0; i--) {
         if (((ListEntry) records.recent.elementAt(i)).getTimestamp() == id) {
            records.recent.removeElementAt(i);
         }
      }
   }

   static Contact createContact(long uin, String name, String phone, short type, int state) {
      return new Contact(uin, name, phone, type, state);
   }

   static void setGroupMode(Group group, byte mode) {
      group.mode = mode;
   }

   // answers the verify-code request (119) with a kind and a text
   static void sendAlert(byte kind, String text) {
      byte[] s = ByteUtil.encodeString(text);
      byte[] body = new byte[3 + s.length];
      body[0] = kind;
      ByteUtil.writeShort(body, 1, (short) s.length);
      ByteUtil.copyIn(body, 3, s, s.length);
      dispatcher.request(119, body, null);
   }

   /** Sends a text to a contact, or keeps it until the link is back. */
   static void send(Contact to, String text) {
      Message2 msg = new Message2((short) 0, text, getTimestamp(), to.getId());
      to.sent(msg, new MessageItem((short) 0, (short) 0, (short) 1, getTimestamp(), nickname, System.currentTimeMillis(), text));
      if (ready) {
         byte[] b = ByteUtil.encodeString(text);
         dispatcher.send(to.getId(), (short) b.length, b, null);
      } else {
         msg.status = 1;
         records.outbox.addElement(msg);
      }
   }

   static void send(Group to, String text) {
      to.messages.addElement(new MessageItem((short) 0, (short) 0, (short) 1, getTimestamp(), nickname, System.currentTimeMillis(), text));
      short s = dispatcher.next();
      dispatcher.post(s, dispatcher.builder.buildDataPacket(getTimestamp(), s, to.getId(), ByteUtil.encodeString(text)), null);
   }

   // own status: 10 online, 30 away, 40 invisible
   static void setLevel(short status) {
      dispatcher.request(85, new byte[] {(byte) status}, null);
   }

   // QQ users by number (mode 0) or nickname (mode 1); the result goes to EventListener.onItems(120, contacts)
   static void search(byte mode, String query) {
      byte[] q = ByteUtil.encodeString(query);
      byte[] body = new byte[3 + q.length];
      body[0] = mode;
      ByteUtil.writeShort(body, 1, (short) q.length);
      ByteUtil.copyIn(body, 3, q, q.length);
      dispatcher.request(120, body, null);
   }

   static void addFriend(long uin, int groupId) {
      ListPacketData add = new ListPacketData();
      add.type = 3;
      add.count = 1;
      add.ids = new long[] {uin};
      add.values = new long[] {groupId};
      short s = dispatcher.next();
      dispatcher.post(s, dispatcher.builder.buildListPacket(getTimestamp(), s, add), null);
   }

   // a request of the engine got no reply
   static void onTimeout(short cmd) {
      if ((cmd == 73 || cmd == 80) && responses != null) {
         responses.onTimeout();
      }
   }

   static void route(Message3 m, Callback2 callback) {
      // status 1: the body is an error text to show
      if (m.status == 1 && m.command != 80) {
         ui.restoreScene(new StringBuffer(m.errorText), true, 0);
         return;
      }
      switch (m.command) {
         case 73:
            if (m.status == 0 && !session.isConnected()) {
               dispatcher.login(callback);
            }
            break;
         case 80:
            loggedIn(m);
            break;
         case 84:
            StatsRecord online = (StatsRecord) m;
            if (m.seq >= 0) {
               records.lock();
            }
            for (int i = 0; online.hashes != null && i < online.hashes.length; i++) {
               Contact c = records.find(online.hashes[i]);
               if (c != null) {
                  c.setStatus((short) (online.header[i] * 10));
               }
            }
            records.unlock();
            break;
         case 86:
            received((Packet2) m);
            break;
         case 88:
            heartbeat.stop();
            break;
         case 90:
            UserSettings info = (UserSettings) m;
            Contact c = records.find(info.uin);
            if (info.uin == getTimestamp()) {
               nickname = info.nickname;
               ui.showStatus();
            } else if (c != null) {
               c.setName(info.nickname);
               c.signature = info.signature == null ? "" : info.signature;
            }
            break;
         case 105:
            GroupRecord list = (GroupRecord) m;
            for (int i = 0; i < list.memberCount; i++) {
               Contact f = records.find(list.joinTimes[i]);
               if (f == null) {
                  records.contacts.addElement(f = new Contact(list.joinTimes[i], "", "", (short) 1, 100));
               }
               f.setName(list.names[i]);
               f.groupId = (int) list.lastActive[i];
               f.setKind(list.roles[i]);
            }
            if (list.groupId != -1) {
               byte[] next = new byte[2];
               ByteUtil.writeShort(next, 0, list.groupId);
               dispatcher.request(105, next, null);
            } else {
               dispatcher.request(84, new byte[1], null);
            }
            break;
         case 106:
            DataReply added = (DataReply) m;
            for (int i = 0; added.uins != null && i < added.uins.length; i++) {
               Contact f = records.find(added.uins[i]);
               if (f == null) {
                  records.contacts.addElement(f = new Contact(added.uins[i], added.names[i], "", (short) 1, 100));
               }
               f.groupId = (int) added.groupIds[i];
            }
            records.unlock();
            break;
         case 108:
            ItemsReply names = (ItemsReply) m;
            for (int i = 0; names.ids != null && i < names.ids.length; i++) {
               records.groupNames.put(new Integer(names.ids[i]), names.names[i]);
            }
            records.unlock();
            break;
         case 109:
            cluster((BaseRecord) m);
            break;
         case 119:
            PayloadReply code = (PayloadReply) m;
            // the login waits for the code the user types: it must not time out meanwhile
            Vector pending = dispatcher.pendingEntries;
            for (int i = pending.size() - 1; i >= 0; i--) {
               if (ByteUtil.readShort(((PendingRequest) pending.elementAt(i)).data, 5) == 80) {
                  pending.removeElementAt(i);
               }
            }
            if (responses != null) {
               responses.onResult(code.kind, code.state, code.name, code.data);
            }
            break;
         case 120:
            UserListReply found = (UserListReply) m;
            Vector users = new Vector();
            for (int i = 0; i < found.count; i++) {
               Contact u = new Contact(found.ids[i], found.names[i], "", (short) 2, 100);
               u.signature = found.remarks[i] == null ? "" : found.remarks[i];
               u.setStatus(found.states[i]);
               users.addElement(u);
            }
            events.onItems(120, users);
            break;
         case 130:
            GroupListReply clusters = (GroupListReply) m;
            for (int i = 0; i < clusters.groupCount; i++) {
               if (records.findGroup(clusters.groupIds[i]) == null) {
                  records.groups.addElement(new Group(clusters.groupIds[i]));
               }
               short s = dispatcher.next();
               dispatcher.post(s, dispatcher.builder.buildKeyPacket(getTimestamp(), s, clusters.groupIds[i]), null);
            }
            break;
         case 134:
            if (((TextReply) m).kind != 0) {
               ui.restoreScene(new StringBuffer(m.errorText), true, 0);
            }
            break;
      }
   }

   private static void loggedIn(Message3 m) {
      connecting = false;
      if (m.status == 0 || m.status == 12 || m.status == 14) {
         byte[] extra = ((ConnectMessage) m).extra;
         if (extra != null) {
            face = ByteUtil.readShort(extra, 0);
         }
         if (session.isConnected()) {
            ui.reloadPlayers();
         } else {
            ui.setStatus((short) 1);
            ui.confirmSwitch();
         }
         ready = true;
         finished = true;
         session.onConnected();
         dispatcher.schedule((byte) 5, null);
      } else {
         ui.setStatus((short) 6);
         ui.restoreScene(new StringBuffer(m.errorText != null ? m.errorText : Strings.getString(179)), false, m.status);
         session.pause();
      }
   }

   private static void received(Packet2 m) {
      long from = m.startTime;
      long time = m.endTime * 1000L;
      switch (m.type) {
         case 0x2b:
            Group g = records.findGroup(m.groupInfo.selfId);
            if (g != null && m.groupInfo.name2 != null && g.mode == 0) {
               Contact member = records.find(m.groupInfo.peerId);
               String name = member == null ? String.valueOf(m.groupInfo.peerId) : member.getTitle();
               g.messages.addElement(new MessageItem((short) 0, (short) 0, (short) 1, m.groupInfo.peerId, name, m.groupInfo.timeA * 1000L, m.groupInfo.name2));
               events.startChat(g, new Message2((short) 0, m.groupInfo.name2, m.groupInfo.peerId, g.getId()));
            }
            return;
         case 0x18:
            Avatar system = null;
            for (int i = 0; i < records.avatars.size(); i++) {
               if (((ListEntry) records.avatars.elementAt(i)).getTimestamp() == 10000L) {
                  system = (Avatar) records.avatars.elementAt(i);
               }
            }
            if (system == null) {
               records.avatars.addElement(system = new Avatar(10000L, Strings.getString(14), (short) 0, -1));
            }
            system.add(new Message2((short) 14, m.notice.content, 10000L, getTimestamp()),
                  new MessageItem((short) 1, (short) 10, (short) 1, 10000L, m.notice.title, time, m.notice.content));
            unread++;
            ui.showNotice(true);
            return;
         case 0x0b:
         case 0x0c:
         case 0x60:
         case 0x8c:
         case 0x12:
            return;
      }
      Contact c = records.find(from);
      if (c == null) {
         records.contacts.addElement(c = new Contact(from, String.valueOf(from), "", (short) 10, 100));
      }
      Message2 msg = new Message2((short) 0, m.text, from, getTimestamp());
      c.receive(msg, new MessageItem((short) 0, (short) 0, (short) 1, from, c.getTitle(), time, m.text));
      unread++;
      lastSender = c;
      if (!records.recent.contains(c)) {
         records.recent.insertElementAt(c, 0);
      }
      if (!ui.onSend(c, msg)) {
         ui.showMessage(c);
      }
   }

   private static void cluster(BaseRecord r) {
      if (r instanceof DetailRecord) {
         DetailRecord d = (DetailRecord) r;
         Group g = records.findGroup(d.senderId);
         if (g != null) {
            g.setTitle(d.title);
            short s = dispatcher.next();
            dispatcher.post(s, dispatcher.builder.buildIdListPacket(getTimestamp(), s, d.senderId, d.ids), null);
         }
      } else if (r instanceof EntryListRecord) {
         EntryListRecord e = (EntryListRecord) r;
         Group g = records.findGroup(e.ownerId);
         if (g != null) {
            g.members.removeAllElements();
            for (int i = 0; i < e.ids.length; i++) {
               Contact member = new Contact(e.ids[i], e.names[i], "", (short) 2, 100);
               member.setKind(e.codes[i]);
               member.setStatus((short) (e.states[i] * 10));
               g.members.addElement(member);
            }
            events.onItems(12, g.members);
         }
      }
      records.unlock();
   }
}
