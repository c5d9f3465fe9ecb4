package unnamed;

/** Result of an SmsSender: status 2 sent, 1 failed, for the request id the sender was given. */
public interface SmsResultListener {
   void report(int status, int id);
}
