package unnamed;

import java.util.Vector;

// The files of the phone's picture directory: ThreadOpenTask opens the chosen one, UniqueNameTask stores
// a received file under a free name there and reports it to the listener.
public final class ThreadController {
   public interface Listener {
      void complete(int fileId, int retries);
   }

   private static final String baseDir = "file:///root1/photos/";
   private final MainScreen app;
   private final Vector items = new Vector();
   private int index;
   private boolean stopped;
   private int retries;
   private Listener listener;

   public ThreadController(MainScreen app) {
      this.app = app;
   }

   // stores a received file under a free name in the picture directory (UniqueNameTask); the listener gets its FileStore id
   final void save(String name, Listener listener) {
      this.listener = listener;
      new Thread(new UniqueNameTask(this, name, baseDir, 3)).start();
   }

   static String getBaseDir() {
      return baseDir;
   }

   static MainScreen getApp(ThreadController c) {
      return c.app;
   }

   static Vector getItems(ThreadController c) {
      return c.items;
   }

   static int getIndex(ThreadController c) {
      return c.index;
   }

   static boolean isStopped(ThreadController c) {
      return c.stopped;
   }

   static int getRetries(ThreadController c) {
      return c.retries;
   }

   static Listener getCallback(ThreadController c) {
      return c.listener;
   }
}
