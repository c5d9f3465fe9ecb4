package unnamed;

import java.io.OutputStream;
import java.util.Vector;

/** The writer thread of a SocketClient: writes the queued frames in order while the link is up. */
final class WriteLoop implements Runnable {
   private final SocketClient client;

   WriteLoop(SocketClient client) {
      this.client = client;
   }

   public final void run() {
      Vector queue = SocketClient.getSendQueue(client);
      while (!SocketClient.isClosing(client)) {
         byte[] frame = null;
         synchronized (queue) {
            if (queue.isEmpty() || !SocketClient.isLinked(client)) {
               try {
                  queue.wait(1000);
               } catch (InterruptedException e) {
               }
               continue;
            }
            frame = (byte[]) queue.elementAt(0);
            queue.removeElementAt(0);
         }
         try {
            OutputStream out = SocketClient.getOutput(client);
            out.write(frame);
            out.flush();
            SocketClient.setPendingTx(SocketClient.getPendingTx() + frame.length);
            if (SocketClient.getPendingTx() > 3000) {
               SocketClient.storeTxTotal();
            }
         } catch (Exception e) {
            // the reader first hands over what the server sent before it closed (the 102 of a login elsewhere)
            try {
               Thread.sleep(300);
            } catch (InterruptedException ie) {
            }
            SocketClient.closeConnection(client);
            ConnectionHandler handler = SocketClient.getHandler(client);
            if (handler != null) {
               handler.onError(42, e.toString(), client);
            }
         }
      }
   }
}
