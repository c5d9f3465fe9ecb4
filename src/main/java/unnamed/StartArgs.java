package unnamed;

import javax.microedition.midlet.MIDlet;

// What the phone handed the MIDlet in its JAD: a session token (KQQ-Token) and a launch request (KQQ-Launch, a text
// that is reported, for the server KQQ-Server), taken once by AppStartTask.
final class StartArgs {
   final String token;
   private String pending;
   private final String address;

   StartArgs(MIDlet midlet) {
      token = midlet.getAppProperty("KQQ-Token");
      pending = midlet.getAppProperty("KQQ-Launch");
      address = midlet.getAppProperty("KQQ-Server");
   }

   final boolean hasPending() {
      return pending != null;
   }

   final String takePending() {
      return pending;
   }

   final String pendingAddress() {
      return address != null ? address : Config.currentUrl();
   }

   final void clearPending() {
      pending = null;
   }
}
