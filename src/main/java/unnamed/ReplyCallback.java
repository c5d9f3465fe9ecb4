package unnamed;

/** Callback of a request to the QQ server: its reply, or the command of a request that got none in time. */
public interface ReplyCallback {
   void onMessage(QqFrame message);

   void onNoReply(short command);
}
