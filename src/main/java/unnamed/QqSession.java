package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The QQ session: the engine parts NetworkSession drives, the account's model that the screens read, and the
 * routing of every reply into that model and to the screens (SessionListener, ResponseHandler, GroupListener).
 */
public final class QqSession {
   static final NetworkSession session = new NetworkSession();
   static final SessionHub hub = new SessionHub();
   static final SessionState state = new SessionState();
   static final KeepAlive heartbeat = new KeepAlive();
   static final Roster roster = new Roster();
   static String accountName = "";
   static String sessionToken = "";
   static SessionListener ui;
   static ResponseHandler responses;
   static GroupListener events = new NullGroupListener();
   private static String nickname = "";
   private static short face;
   // own face picture (114), own status, time of the last login
   private static byte[] picture;
   static short status = 10;
   private static long loginTime;
   private static long unread;
   private static ListEntry lastSender;
   // the newest entry that got something unread
   private static ListEntry newest;
   // the group whose member list is open
   private static Group memberGroup;
   // texts sent back while away, and to whom already
   private static final Vector replies = new Vector();
   private static final Vector repliedTo = new Vector();
   private static boolean loginDone;
   private static boolean ready;
   // the login waits for the verify code; the idle page is up; away was set by the idle page
   private static boolean waitingCode;
   private static boolean idle;
   private static boolean autoAway;
   // Prefs bits (Constants.OPTIONS): 0 sound off, 1 vibration off, 2 no system-notice ticker, 3 strangers' messages
   // dropped, 4 friends' signatures fetched, 5 no new-message ticker, 6 no group-message prompt, 7 status pushes
   // do not repaint the lists, 8 group members fetched only when opened, 9 no auto-reply, 10 simple mode, 11-15 the
   // quiet mode's switches (setQuietSwitches)
   private static final int NOTICE_TICKER_OFF = 2, STRANGERS_BLOCKED = 3, SIGNATURES = 4, MESSAGE_TICKER_OFF = 5,
         GROUP_PROMPT_OFF = 6, STATUS_REPAINT_OFF = 7, MEMBERS_ON_OPEN = 8, AUTO_REPLY_OFF = 9, SIMPLE = 10;
   // the account remembered on the login page may stand for the session while offline
   private final boolean remembered;

   static {
      hub.attach(session);
   }

   QqSession(int platform, boolean remembered, Config config) {
      this.remembered = remembered;
   }

   /** Logs in with a QQ number and password; the screens hear of it through the callbacks. */
   static void login(long uin, String password, SessionListener callbacks) {
      ui = callbacks;
      if (callbacks instanceof ResponseHandler) {
         responses = (ResponseHandler) callbacks;
      }
      if (callbacks instanceof GroupListener) {
         events = (GroupListener) callbacks;
      }
      accountName = String.valueOf(uin);
      sessionToken = password;
      status = 10;
      callbacks.setStatus((short) 0);
      ready = false;
      hub.clear();
      session.markDisconnected();
      session.connect();
      hub.connect(uin, accountName, password, session);
      hub.start();
   }

   // logs out, or gives up a login under way
   static void disconnect() {
      if (ready) {
         state.closing = true;
         hub.request(81, null, null);
      } else {
         session.forceDisconnect();
      }
   }

   // ends the session at once, back to the login page (the server sees the link close)
   static void release() {
      session.forceDisconnect();
   }

   // the application ends: the session's clock and link stop
   final void stop() {
      hub.stop();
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
      roster.setAllOffline();
      roster.refreshScreens();
   }

   static long getUin() {
      return hub.uin;
   }

   static String getNickname() {
      return nickname;
   }

   static byte getFace() {
      return (byte) face;
   }

   static byte[] getPicture() {
      return picture;
   }

   final short getStatus() {
      return ready ? status : 20;
   }

   // away or invisible by the user's choice
   static boolean isAwayOrInvisible() {
      return status != 10;
   }

   // changes at each login (the browser reloads its home page then)
   static long getLoginTime() {
      return loginTime;
   }

   // the login page's account, when remembered
   final boolean hasRememberedLogin() {
      return remembered && Prefs.getLong(Constants.LOGIN_UIN) > 0;
   }

   final String[] getRememberedLogin(boolean withPassword) {
      byte[] pw = Prefs.getBytes(Constants.LOGIN_PASSWORD);
      return new String[] {String.valueOf(Prefs.getLong(Constants.LOGIN_UIN)), withPassword && pw != null ? ByteUtil.decodeString(pw) : ""};
   }

   // the login page's switches (LoginPage.flags as bits)
   static void setLoginFlags(int bits) {
      Prefs.writeInt(Constants.LOGIN_FLAGS, bits);
   }

   private static boolean option(int bit) {
      return (Prefs.readInt(Constants.OPTIONS) >> bit & 1) != 0;
   }

   private static void option(int bit, boolean on) {
      int bits = Prefs.readInt(Constants.OPTIONS);
      Prefs.writeInt(Constants.OPTIONS, on ? bits | 1 << bit : bits & ~(1 << bit));
   }

   // 0 sound, 1 vibration: 0 on, 1 off
   static int getAlertSetting(int i) {
      return option(i) ? 1 : 0;
   }

   static void setAlertSetting(int i, short off) {
      option(i, off != 0);
   }

   static void setNoticeTickerOff(boolean on) {
      option(NOTICE_TICKER_OFF, on);
   }

   static void setStrangersBlocked(boolean on) {
      option(STRANGERS_BLOCKED, on);
   }

   final void setFetchSignatures(boolean on) {
      option(SIGNATURES, on);
   }

   static void setMessageTickerOff(boolean on) {
      option(MESSAGE_TICKER_OFF, on);
   }

   static void setGroupPromptOff(boolean on) {
      option(GROUP_PROMPT_OFF, on);
   }

   static void setStatusRepaintOff(boolean on) {
      option(STATUS_REPAINT_OFF, on);
   }

   static void setFetchAllMembers(boolean on) {
      option(MEMBERS_ON_OPEN, !on);
   }

   static void setAutoReplyOff(boolean on) {
      option(AUTO_REPLY_OFF, on);
   }

   static void setSimpleMode(boolean on) {
      option(SIMPLE, on);
   }

   static boolean isSimpleMode() {
      return option(SIMPLE);
   }

   // (switch, value) pairs of the quiet mode: switches 1-5 are the bits 11-15 of the options, not Prefs keys
   static void setQuietSwitches(byte[] pairs) {
      for (int i = 0; i + 1 < pairs.length; i += 2) {
         option(SIMPLE + pairs[i], pairs[i + 1] != 0);
      }
   }

   // the idle page: while it is up the account shows away
   static void setIdle(boolean on) {
      idle = on;
   }

   static boolean isIdle() {
      return idle;
   }

   static void startAutoAway() {
      if (status == 10) {
         setOwnStatus((short) 30);
         autoAway = true;
      }
   }

   static void stopAutoAway() {
      if (autoAway) {
         autoAway = false;
         setOwnStatus((short) 10);
      }
   }

   // the texts sent back to a friend's first message while away (at most max)
   static Vector getAutoReplies(int max) {
      if (replies.size() > max) {
         replies.setSize(max);
      }
      return replies;
   }

   static boolean isReady() {
      return ready;
   }

   static boolean hasLoggedIn() {
      return loginDone;
   }

   // the link is being made again
   static boolean isRelinking() {
      return session.isRelinking();
   }

   // a logout is under way
   static boolean isLoggingOut() {
      return state.closing;
   }

   static boolean isOffline() {
      return !ready && !session.isRelinking();
   }

   static boolean isWaitingForCode() {
      return waitingCode;
   }

   // a verify code is asked while relinking: the relink stops retrying so that the code can be typed
   static void stopRelinking() {
      session.markDisconnected();
   }

   static boolean isValidId(long uin) {
      return uin >= 10000L && uin <= 0xFFFFFFFFL;
   }

   static boolean hasSid() {
      return state.token != null;
   }

   // the web key put into SMS texts; renewSid() fetches a new one (140) once it was used
   static byte[] getSidBytes() {
      return state.token == null ? null : getSid().getBytes();
   }

   static int renewSid() {
      return hub.request(140, null, null);
   }

   // the web session id: the login token in hex
   static String getSid() {
      StringBuffer b = new StringBuffer();
      for (int i = 0; state.token != null && i < state.token.length; i++) {
         b.append(Integer.toHexString((state.token[i] & 0xFF) + 0x100).substring(1));
      }
      return b.toString();
   }

   static Vector getContacts() {
      return roster.contacts;
   }

   static Vector getGroups() {
      return roster.groups;
   }

   static Vector getServices() {
      return roster.services;
   }

   static Vector getRecentEntries() {
      return roster.recent;
   }

   static Vector getRequestEntries() {
      return roster.requests;
   }

   static Vector getBlacklist() {
      return roster.blacklist;
   }

   // the friends the account follows (132)
   static Vector getLinkedContacts() {
      return roster.linked;
   }

   // followed friends with news in their space
   static long getUpdateCount() {
      long n = 0;
      for (int i = 0; i < roster.contacts.size(); i++) {
         n += ((Contact) roster.contacts.elementAt(i)).getMark() != 0 ? 1 : 0;
      }
      return n;
   }

   static int[] getGroupIds() {
      int[] ids = new int[roster.groupIds.size()];
      Enumeration e = roster.groupIds.elements();
      for (int i = 0; i < ids.length; i++) {
         ids[i] = ((Integer) e.nextElement()).intValue();
      }
      return ids;
   }

   static String getGroupName(int id) {
      return (String) roster.groupNames.get(new Integer(id));
   }

   static Contact findContact(long uin) {
      return roster.find(uin);
   }

   // the contact of any number: a friend or a stranger not listed
   static Contact getContact(long uin) {
      Contact c = roster.find(uin);
      return c != null ? c : new Contact(uin, String.valueOf(uin), "", (short) 10, 100);
   }

   static Group findGroup(long id) {
      return roster.findGroup(id);
   }

   static ListEntry getLastSender() {
      return lastSender;
   }

   // the newest entry with something unread (key 5 opens it)
   static ListEntry getNewestUnread() {
      return newest != null && newest.hasNewMessage() ? newest : null;
   }

   // a chat is opened: its messages are read
   final void markContactRead(Contact c) {
      unread = Math.max(0, unread - c.unreadCount);
      c.unreadCount = 0;
      c.markRead();
   }

   static long getUnreadCount() {
      return unread;
   }

   static void setUnreadCount(long n) {
      unread = n;
   }

   // the chat history of every contact and group cleared, all read
   static void clearHistory() {
      for (int i = 0; i < roster.contacts.size(); i++) {
         Contact c = (Contact) roster.contacts.elementAt(i);
         c.unreadCount = 0;
         c.getMessages().removeAllElements();
         c.getEntries().removeAllElements();
         c.markRead();
      }
      for (int i = 0; i < roster.groups.size(); i++) {
         ((Group) roster.groups.elementAt(i)).messages.removeAllElements();
      }
      unread = 0;
   }

   // the system messages cleared
   static void clearSystemMessages() {
      for (int i = 0; i < roster.services.size(); i++) {
         ServiceEntry a = (ServiceEntry) roster.services.elementAt(i);
         unread = Math.max(0, unread - a.subItems.size());
         a.subItems.removeAllElements();
         a.getItems().removeAllElements();
      }
   }

   // friends' status again (84)
   static void refreshState() {
      hub.request(84, new byte[1], null);
   }

   static void clearRecent() {
      roster.recent.removeAllElements();
   }

   static void removeRecent(long id) {
      for (int i = roster.recent.size() - 1; i >= 0; i--) {
         if (((ListEntry) roster.recent.elementAt(i)).getId() == id) {
            roster.recent.removeElementAt(i);
         }
      }
   }

   static Contact createContact(long uin, String name, String phone, short type, int state) {
      return new Contact(uin, name, phone, type, state);
   }

   static void setGroupMode(Group group, byte mode) {
      group.mode = mode;
   }

   static void applyModeAll(byte mode) {
      for (int i = 0; i < roster.groups.size(); i++) {
         ((Group) roster.groups.elementAt(i)).mode = mode;
      }
   }

   // no group's messages are blocked
   static boolean isNoGroupBlocked() {
      for (int i = 0; i < roster.groups.size(); i++) {
         if (((Group) roster.groups.elementAt(i)).mode != 0) {
            return false;
         }
      }
      return true;
   }

   // the member list of a group is opened: its info and members are fetched (109/4, then 109/12)
   static void openMembers(Group g) {
      memberGroup = g;
      short s = hub.next();
      hub.post(s, hub.builder.buildGroupInfoRequest(getUin(), s, g.getId()), null);
   }

   static void closeMembers() {
      memberGroup = null;
   }

   // the group's page is opened: its messages are read
   static void markGroupRead(Group g) {
      g.markRead();
   }

   /**
    * Deletes a contact: a friend on the server (87; 1 = asked, 2 = not logged in), any other from its list (0).
    */
   static short deleteContact(Contact c) {
      if (c.getType() == 1) {
         if (!ready) {
            return 2;
         }
         byte[] body = new byte[4];
         ByteUtil.writeInt(body, 0, c.getId());
         hub.request(87, body, null);
      }
      roster.contacts.removeElement(c);
      roster.recent.removeElement(c);
      roster.requests.removeElement(c);
      roster.blacklist.removeElement(c);
      roster.refreshScreens();
      return (short) (c.getType() == 1 ? 1 : 0);
   }

   // to the blacklist: its messages are dropped from now on; a friend is deleted on the server too (2: not logged in,
   // so it stays a friend and is not blocked)
   static short blockContact(Contact c) {
      short result = deleteContact(c);
      if (result != 2) {
         roster.blacklist.addElement(c);
      }
      return result;
   }

   // answers the verify-code request (119) with a kind and a text
   static void sendVerifyCode(byte kind, String text) {
      hub.request(119, withString(kind, text), null);
   }

   /** Sends a text to a contact, or keeps it until the link is back. */
   static void send(Contact to, String text) {
      QueuedMessage msg = new QueuedMessage((short) 0, text, getUin(), to.getId());
      to.sent(msg, new MessageItem((short) 0, (short) 0, (short) 1, getUin(), nickname, System.currentTimeMillis(), text));
      if (ready) {
         byte[] b = ByteUtil.encodeString(text);
         hub.send(to.getId(), (short) b.length, b, null);
      } else {
         msg.status = 1;
         roster.outbox.addElement(msg);
      }
   }

   static void send(Group to, String text) {
      to.messages.insertElementAt(new MessageItem((short) 0, (short) 0, (short) 1, getUin(), nickname, System.currentTimeMillis(), text), 0);
      short s = hub.next();
      hub.post(s, hub.builder.buildGroupMessage(getUin(), s, to.getId(), ByteUtil.encodeString(text)), null);
   }

   // own status: 10 online, 30 away, 40 invisible
   static void setOwnStatus(short level) {
      status = level;
      repliedTo.removeAllElements();
      hub.request(85, new byte[] {(byte) level}, null);
   }

   // QQ users by number (mode 0) or nickname (mode 1); the reply goes to the callback
   static void search(byte mode, String query, ReplyCallback callback) {
      hub.request(120, withString(mode, query), callback);
   }

   static byte[] withString(int first, String text) {
      byte[] q = ByteUtil.encodeString(text);
      byte[] body = new byte[3 + q.length];
      body[0] = (byte) first;
      ByteUtil.writeShort(body, 1, (short) q.length);
      ByteUtil.copyIn(body, 3, q, q.length);
      return body;
   }

   static void addFriend(long uin, int groupId, ReplyCallback callback) {
      ListPacketData add = new ListPacketData();
      add.type = 3;
      add.count = 1;
      add.ids = new long[] {uin};
      add.values = new long[] {groupId};
      short s = hub.next();
      hub.post(s, hub.builder.buildListPacket(getUin(), s, add), callback);
   }

   static void getInfo(long uin, ReplyCallback callback) {
      byte[] body = new byte[4];
      ByteUtil.writeInt(body, 0, uin);
      hub.request(90, body, callback);
   }

   /** An SMS through the QQ server (93): to a friend's bound mobile, or to a typed number (to null). */
   final void send(String number, Contact to, String text, int type, ReplyCallback result) {
      byte[] n = ByteUtil.encodeString(number);
      byte[] t = ByteUtil.encodeString(text);
      byte[] body = new byte[8 + n.length + t.length];
      ByteUtil.writeInt(body, 0, to == null ? 0 : to.getId());
      ByteUtil.writeShort(body, 4, (short) n.length);
      ByteUtil.copyIn(body, 6, n, n.length);
      ByteUtil.writeShort(body, 6 + n.length, (short) t.length);
      ByteUtil.copyIn(body, 8 + n.length, t, t.length);
      hub.request(93, body, result);
   }

   /** Saves chat lines with a contact on the server (133): mode 1 received, 0 sent; the reply asks for the next batch. */
   static void sendBatch(int count, byte[] modes, long peer, String[] texts) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      byte[] head = new byte[5];
      ByteUtil.writeInt(head, 0, peer);
      head[4] = (byte) count;
      b.write(head, 0, 5);
      for (int i = 0; i < count; i++) {
         byte[] line = withString(modes[i], texts[i]);
         b.write(line, 0, line.length);
      }
      hub.request(133, b.toByteArray(), null);
   }

   // a request of the engine got no reply
   static void onTimeout(short cmd) {
      if ((cmd == 73 || cmd == 80) && responses != null) {
         responses.onTimeout();
      }
   }

   static void route(QqFrame m, ReplyCallback callback) {
      // status 1: the body is an error text, shown unless a callback takes the reply
      if (m.status == 1 && m.command != 80) {
         if (callback == null) {
            ui.reportError(new StringBuffer(m.errorText), true, 0);
         }
         return;
      }
      switch (m.command) {
         case 73:
            if (m.status == 0 && !session.isRelinking()) {
               ui.setStatus((short) 2);
               hub.login(callback);
            }
            break;
         case 80:
            loggedIn(m);
            break;
         case 84:
            FriendStatusReply online = (FriendStatusReply) m;
            if (m.seq >= 0) {
               roster.setAllOffline();
               // the login's last step: friends' status came
               ui.setStatus((short) 1);
               ui.onLoggedIn();
            }
            for (int i = 0; online.friendIds != null && i < online.friendIds.length; i++) {
               Contact c = roster.find(online.friendIds[i]);
               if (c != null) {
                  c.setStatus((short) (online.statuses[i] * 10));
                  // the user flags: 0x20 a bound mobile (发到对方手机 is offered)
                  c.setFlags(online.userFlags[i] & 0xFF);
               }
            }
            if (m.seq >= 0 || !option(STATUS_REPAINT_OFF)) {
               roster.refreshScreens();
            }
            break;
         case 86:
            received((IncomingMessage) m);
            break;
         case 88:
            heartbeat.stop();
            break;
         case 90:
            UserInfoReply info = (UserInfoReply) m;
            Contact c = roster.find(info.uin);
            if (info.uin == getUin()) {
               nickname = info.nickname;
               ui.showOwnInfo();
            } else if (c != null) {
               c.setName(info.nickname);
               c.signature = info.signature == null ? "" : info.signature;
            }
            break;
         case 105:
            FriendListReply list = (FriendListReply) m;
            ui.setStatus((short) 4);
            for (int i = 0; i < list.count; i++) {
               Contact f = roster.find(list.uins[i]);
               if (f == null) {
                  roster.contacts.addElement(f = new Contact(list.uins[i], "", "", (short) 1, 100));
               }
               f.setName(list.names[i]);
               f.groupId = (int) list.groupIds[i];
               f.setFace(list.faces[i]);
            }
            if (list.nextStart != -1) {
               byte[] next = new byte[2];
               ByteUtil.writeShort(next, 0, list.nextStart);
               hub.request(105, next, null);
            } else {
               ui.setStatus((short) 5);
               refreshState();
               // the messages kept while offline, now that their senders have names
               hub.schedule((byte) 5, null);
               hub.request(132, null, null);
               for (int i = 0; option(SIGNATURES) && i < roster.contacts.size(); i++) {
                  getInfo(((Contact) roster.contacts.elementAt(i)).getId(), null);
               }
            }
            break;
         case 106:
            AddFriendReply added = (AddFriendReply) m;
            for (int i = 0; added.uins != null && i < added.uins.length; i++) {
               Contact f = roster.find(added.uins[i]);
               if (f == null) {
                  roster.contacts.addElement(f = new Contact(added.uins[i], added.names[i], "", (short) 1, 100));
               }
               f.groupId = (int) added.groupIds[i];
            }
            // the new friends' status, now that they are listed
            refreshState();
            roster.refreshScreens();
            break;
         case 108:
            GroupNamesReply names = (GroupNamesReply) m;
            for (int i = 0; names.ids != null && i < names.ids.length; i++) {
               Integer id = new Integer(names.ids[i]);
               if (roster.groupNames.put(id, names.names[i]) == null) {
                  roster.groupIds.addElement(id);
               }
            }
            roster.refreshScreens();
            break;
         case 109:
            cluster((GroupReply) m);
            break;
         case 114:
            PictureReply pic = (PictureReply) m;
            if (pic.flags == 2 && pic.uin == getUin()) {
               picture = pic.payload;
               ui.showOwnInfo();
            }
            break;
         case 119:
            VerifyCodeReply code = (VerifyCodeReply) m;
            waitingCode = code.kind == 1 || code.state != 0;
            // the login waits for the code the user types: it must not time out meanwhile
            Vector pending = hub.pendingEntries;
            for (int i = pending.size() - 1; i >= 0; i--) {
               if (ByteUtil.readShort(((PendingRequest) pending.elementAt(i)).data, 5) == 80) {
                  pending.removeElementAt(i);
               }
            }
            if (responses != null) {
               responses.onVerifyCode(code.kind, code.state, code.name, code.data);
            }
            break;
         case 130:
            GroupListReply clusters = (GroupListReply) m;
            for (int i = 0; i < clusters.groupCount; i++) {
               if (roster.findGroup(clusters.groupIds[i]) == null) {
                  roster.groups.addElement(new Group(clusters.groupIds[i]));
               }
               short s = hub.next();
               hub.post(s, hub.builder.buildGroupInfoRequest(getUin(), s, clusters.groupIds[i]), null);
            }
            break;
         case 132:
            FriendReply follow = (FriendReply) m;
            roster.linked.removeAllElements();
            for (int i = 0; i < follow.count; i++) {
               Contact f = roster.find(follow.ids[i]);
               if (f != null) {
                  f.setMark(follow.states[i]);
                  roster.linked.addElement(new Contact(f.getId(), f.getName(), f.getPhoneNumber(), (short) 1, 100));
               }
            }
            roster.refreshScreens();
            break;
         case 133:
            ui.onBatchSaved();
            break;
         case 140:
            if (((PingMessage) m).token != null) {
               state.token = ((PingMessage) m).token;
            }
            break;
         case 134:
            if (((TextReply) m).kind != 0) {
               ui.reportError(new StringBuffer(m.errorText), true, 0);
            }
            break;
      }
   }

   private static void loggedIn(QqFrame m) {
      waitingCode = false;
      if (m.status == 0 || m.status == 12 || m.status == 14) {
         byte[] extra = ((LoginReply) m).extra;
         if (extra != null) {
            face = ByteUtil.readShort(extra, 0);
         }
         if (session.isRelinking()) {
            ui.onReconnected();
         } else {
            ui.setStatus((short) 3);
         }
         ready = true;
         loginDone = true;
         loginTime = System.currentTimeMillis();
         session.onConnected();
      } else {
         ui.setStatus((short) 6);
         ui.reportError(new StringBuffer(m.errorText != null ? m.errorText : Strings.getString(179)), false, m.status);
         session.pause();
      }
   }

   private static void received(IncomingMessage m) {
      long from = m.senderId;
      long time = m.time * 1000L;
      switch (m.type) {
         case 0x2b:
            Group g = roster.findGroup(m.groupMessage.groupId);
            if (g != null && m.groupMessage.text != null && g.mode == 0) {
               Contact member = roster.find(m.groupMessage.senderId);
               String name = member == null ? String.valueOf(m.groupMessage.senderId) : member.getTitle();
               g.messages.insertElementAt(new MessageItem((short) 0, (short) 0, (short) 1, m.groupMessage.senderId, name, m.groupMessage.time * 1000L, m.groupMessage.text), 0);
               g.markUnread();
               newest = g;
               if (!option(GROUP_PROMPT_OFF)) {
                  events.onGroupMessage(g, new QueuedMessage((short) 0, m.groupMessage.text, m.groupMessage.senderId, g.getId()));
               }
            }
            return;
         case 0x18:
            notice(from, m.notice.title, m.notice.content, time);
            return;
         case 0x0b:
         case 0x0c:
         case 0x60:
         case 0x8c:
         case 0x12:
            return;
      }
      Contact c = roster.find(from);
      if (Roster.find(roster.blacklist, from) != null || (c == null || c.getType() != 1) && option(STRANGERS_BLOCKED)) {
         return;
      }
      if (c == null) {
         roster.contacts.addElement(c = new Contact(from, String.valueOf(from), "", (short) 10, 100));
      }
      QueuedMessage msg = new QueuedMessage((short) 0, m.text, from, getUin());
      // 0x201: an SMS that a QQ user sent to this account's mobile through the server
      c.receive(msg, new MessageItem((short) 0, (short) 0, (short) 1, from, c.getTitle(), time, m.text), m.type == 0x201);
      unread++;
      lastSender = c;
      newest = c;
      if (!roster.recent.contains(c)) {
         roster.recent.insertElementAt(c, 0);
         // 最近联系人 on the 其他 tab too
         roster.refreshScreens();
      }
      if ((m.type == 0x201 || !ui.onMessageReceived(c, msg)) && !option(MESSAGE_TICKER_OFF)) {
         ui.showMessage(c);
      }
      if (status == 30 && !option(AUTO_REPLY_OFF) && !replies.isEmpty() && !repliedTo.contains(c)) {
         repliedTo.addElement(c);
         send(c, (String) replies.elementAt(0));
      }
   }

   // a system notice; one with a sender is that sender adding this account: it goes to the requests category
   private static void notice(long from, String title, String content, long time) {
      ServiceEntry system = (ServiceEntry) Roster.find(roster.services, 10000L);
      if (system == null) {
         roster.services.addElement(system = new ServiceEntry(10000L, Strings.getString(14), (short) 0, -1));
      }
      Contact known = roster.find(from);
      if (from != 0 && Roster.find(roster.requests, from) == null && (known == null || known.getType() != 1)) {
         roster.requests.addElement(new Contact(from, title, "", (short) 2, 100));
      }
      system.add(new QueuedMessage((short) (from != 0 ? 0 : 14), from != 0 ? title + " " + content : content, from != 0 ? from : 10000L, getUin()),
            new MessageItem((short) 1, (short) (from != 0 ? 4 : 10), (short) 1, from != 0 ? from : 10000L, title, time, content));
      unread++;
      newest = system;
      roster.refreshScreens();
      if (!option(NOTICE_TICKER_OFF)) {
         ui.showNotice(true);
      }
   }

   private static void cluster(GroupReply r) {
      if (r instanceof GroupInfoReply) {
         GroupInfoReply d = (GroupInfoReply) r;
         Group g = roster.findGroup(d.groupId);
         if (g != null) {
            g.setTitle(d.title);
            events.onGroupsChanged();
            if (g == memberGroup || !option(MEMBERS_ON_OPEN)) {
               short s = hub.next();
               hub.post(s, hub.builder.buildMembersRequest(getUin(), s, d.groupId, d.ids), null);
            }
         }
      } else if (r instanceof EntryListRecord) {
         EntryListRecord e = (EntryListRecord) r;
         Group g = roster.findGroup(e.groupId);
         if (g != null) {
            g.members.removeAllElements();
            // the list screen is handed its own Vector: it empties it when closed
            Vector shown = new Vector();
            for (int i = 0; i < e.ids.length; i++) {
               Contact member = new Contact(e.ids[i], e.names[i], "", (short) 2, 100);
               member.setFace(e.faces[i]);
               member.setStatus((short) (e.states[i] * 10));
               g.members.addElement(member);
               shown.addElement(member);
            }
            if (g == memberGroup) {
               events.onItems(12, shown);
            }
         }
      }
      roster.refreshScreens();
   }
}
