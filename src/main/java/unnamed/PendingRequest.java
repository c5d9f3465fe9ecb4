package unnamed;

/** A request waiting for its reply: its seq (also the hub's clock when sent), its callback and the sent frame. */
final class PendingRequest {
   final short key;
   final ReplyCallback callback;
   final byte[] data;

   PendingRequest(short key, ReplyCallback callback, byte[] data) {
      this.key = key;
      this.callback = callback;
      this.data = data;
   }
}
