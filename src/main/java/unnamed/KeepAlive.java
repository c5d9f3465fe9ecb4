package unnamed;

/** The keep-alive (cmd 88) that NetworkSession sends every 150 ticks; a link error while one is out means the link is dead. */
final class KeepAlive {
   private boolean active;

   final void send() {
      active = true;
      QqSession.hub.request(88, null, null);
   }

   // the reply came
   final void stop() {
      active = false;
   }

   final boolean isActive() {
      return active;
   }

   // a link error while the keep-alive is out: the link is dead
   final void onLinkError(int code) {
      active = false;
      QqSession.session.requestRelink(code);
   }
}
