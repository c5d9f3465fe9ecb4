package unnamed;

/** Tells the screens that the session ended by itself (1 timeout, 2 logged in elsewhere, 3 redirect, or a socket code). */
final class DisconnectNotice {
   static void show(int reason) {
      if (QqSession.ui != null) {
         QqSession.ui.reportError(new StringBuffer(Strings.getString(484)), false, reason);
      }
   }
}
