package unnamed;

/** Login state of the account (NetworkSession's flags, settings, counters and ledger). */
final class SessionState {
   long uin;
   byte[] sessionKey;
   byte[] token;
   private boolean open;
   // keep-alives on
   private boolean keepAlive = true;
   // a logout is under way: link errors are expected
   boolean closing;

   final void setCredentials(long uin, byte[] sessionKey, byte[] token) {
      this.uin = uin;
      this.sessionKey = sessionKey;
      this.token = token;
      open = true;
      closing = false;
   }

   // the 73 reply of a relogin came: log in again
   final void relogin(ReplyCallback callback) {
      QqSession.hub.login(callback);
   }

   final boolean isOpen() {
      return open;
   }

   final boolean ignoresError(int code) {
      return closing;
   }

   final long getUin() {
      return uin;
   }

   // the session ended: so does its file handler (the next login starts one)
   final void reset() {
      open = false;
      QqSession.hub.handler = null;
   }

   final void clear() {
      sessionKey = null;
      token = null;
   }

   // the session was only suspended: keep the account for the next login
   final void restore() {
      closing = false;
      uin = QqSession.hub.uin;
   }

   final void setKeepAlive(boolean keepAlive) {
      this.keepAlive = keepAlive;
   }

   final boolean isKeepAlive() {
      return keepAlive;
   }

   // logged out: back to the login page
   final void backToLogin() {
      closing = false;
      if (QqSession.ui != null) {
         QqSession.ui.setStatus((short) 7);
         // a logout or exit the user asked for (MainScreen's flags): the chats and lists of the account go
         QqSession.ui.onLogout();
         QqSession.ui.showLogin(QqSession.accountName, true);
      }
   }

   // saves the traffic totals
   final void saveTraffic() {
      SocketClient.getTotalRx();
      SocketClient.getTotalTx();
   }

   // relinking: no requests may be answered by the old link
   final void dropRequests() {
      QqSession.hub.pendingEntries.removeAllElements();
   }
}
