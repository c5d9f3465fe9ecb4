package unnamed;

/** The IM sub-protocol inside cmd 101 (file and picture transfer) as the engine drives it. */
public interface FileImHandler {
   void dispatch(byte[] frame, byte[] body);

   void tick();
}
