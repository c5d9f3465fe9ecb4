package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** A file of FileStore read from its start: input is its stream; reset starts it over, close ends it. */
public final class FileHandle {
   final int id;
   public InputStream input;

   public FileHandle(int id) {
      this.id = id;
      reset();
   }

   public final void reset() {
      close();
      try {
         input = FileStore.get(id).openInputStream();
      } catch (Exception e) {
      }
   }

   public final void close() {
      try {
         if (input != null) {
            input.close();
         }
      } catch (IOException e) {
      }
      input = null;
   }
}
