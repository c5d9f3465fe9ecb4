package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// State that is written to and read back from a record.
interface Persistable {
   void reset();

   void write(DataOutputStream dos) throws IOException;

   void read(DataInputStream dis) throws IOException;
}
