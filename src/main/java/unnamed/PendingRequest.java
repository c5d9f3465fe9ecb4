package unnamed;

/** A request waiting for its reply: its seq (also the hub's clock when sent), its callback and the sent frame. */
final class PendingRequest {
   final short seq;
   final ReplyCallback callback;
   final byte[] data;

   PendingRequest(short seq, ReplyCallback callback, byte[] data) {
      this.seq = seq;
      this.callback = callback;
      this.data = data;
   }
}
