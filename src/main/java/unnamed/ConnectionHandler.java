package unnamed;

/** Receiver of what a SocketClient reads (raw chunks, not frames) and of its errors (16 no permission, 40 connect, 41 read, 42 write). */
public interface ConnectionHandler {
   void onData(byte[] data, int count, SocketClient source);

   void onError(int code, String message, SocketClient source);
}
