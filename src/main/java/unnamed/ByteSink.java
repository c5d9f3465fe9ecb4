package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** A byte sink of a transfer: the received file, or the agent link's bytes not yet cut into frames. */
public final class ByteSink {
   public final OutputStream stream;

   public ByteSink(OutputStream stream) {
      this.stream = stream;
   }

   final void append(byte[] data, int count) throws IOException {
      stream.write(data, 0, count);
   }
}
