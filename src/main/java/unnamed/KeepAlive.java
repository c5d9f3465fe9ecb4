package unnamed;

/** The keep-alive (cmd 88) that NetworkSession sends every 150 ticks; a link error while one is out means the link is dead. */
final class KeepAlive {
   private boolean active;

   final void reset() {
      active = true;
      SessionTask.dispatcher.request(88, null, null);
   }

   // the reply came
   final void stop() {
      active = false;
   }

   final boolean isActive() {
      return active;
   }

   final void handle(int code) {
      active = false;
      SessionTask.session.requestRelink(code);
   }
}
