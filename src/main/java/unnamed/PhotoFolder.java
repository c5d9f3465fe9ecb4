package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// The files of the phone's picture directory: choose() lists them, PhotoViewTask opens the chosen one to look at
// and the picker gets the one to send; UniqueNameTask stores a received file under a free name there and reports it
// to the listener.
public final class PhotoFolder implements CommandListener {
   public interface Listener {
      void complete(int fileId, int retries);
   }

   private static final String baseDir = "file:///root1/photos/";
   private final MainScreen app;
   private Vector items = new Vector();
   private int index;
   private boolean stopped;
   private int retries;
   private Listener listener;
   private Listener picker;
   private List list;
   private Command viewCommand, backCommand;

   public PhotoFolder(MainScreen app) {
      this.app = app;
   }

   // stores a received file under a free name in the picture directory (UniqueNameTask); the listener gets its FileStore id
   final void save(String name, Listener listener) {
      this.listener = listener;
      new Thread(new UniqueNameTask(this, name, baseDir, 3)).start();
   }

   // lists the picture directory; the picker gets the FileStore id of the file chosen to send
   final void choose(Listener picker) {
      this.picker = picker;
      if (list == null) {
         list = new List(Strings.getString(222), List.IMPLICIT);
         list.addCommand(new Command(Strings.getString(39), Command.OK, 1));
         list.addCommand(viewCommand = new Command(Strings.getString(228), Command.SCREEN, 2));
         list.addCommand(backCommand = new Command(Strings.getString(1), Command.BACK, 3));
         list.setCommandListener(this);
      }
      list.deleteAll();
      items = FileStore.list(baseDir);
      for (int i = 0; i < items.size(); i++) {
         list.append((String) items.elementAt(i), null);
      }
      app.canvas.show(list, true);
   }

   public final void commandAction(Command c, Displayable d) {
      index = list.getSelectedIndex();
      if (c == viewCommand) {
         if (index >= 0) {
            new Thread(new PhotoViewTask(this)).start();
         }
         return;
      }
      app.canvas.goBack();
      if (c != backCommand && index >= 0) {
         picker.complete(FileStore.resolveId((String) items.elementAt(index), baseDir, 1), retries);
      }
   }

   static String getBaseDir() {
      return baseDir;
   }

   static MainScreen getApp(PhotoFolder c) {
      return c.app;
   }

   static Vector getItems(PhotoFolder c) {
      return c.items;
   }

   static int getIndex(PhotoFolder c) {
      return c.index;
   }

   static boolean isStopped(PhotoFolder c) {
      return c.stopped;
   }

   static int getRetries(PhotoFolder c) {
      return c.retries;
   }

   static Listener getCallback(PhotoFolder c) {
      return c.listener;
   }
}
