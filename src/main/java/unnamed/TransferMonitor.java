package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Hears the transfers: the friend's chat gets a file message in ChatWindow's format (kind 6 picture or 31 file,
 * state 0 offered, 1 done or 2 cancelled, name, folder, size, each ended by 0x1F) when a file is offered, done or
 * ended, and an incoming offer alerts like a received text. A received file is stored under a free name in the
 * picture folder (PhotoFolder, UniqueNameTask), or kept in the file cache when that fails.
 */
public final class TransferMonitor implements PhotoFolder.Listener {
   private final PhotoFolder files;
   private final FileCache cache;
   // the received file being stored, and its bytes
   private Attachment saving;
   private byte[] data;
   // the transfer under way with each QQ number
   private final Hashtable transfers = new Hashtable();

   public TransferMonitor(PhotoFolder files, FileCache cache) {
      this.files = files;
      this.cache = cache;
   }

   // what the transfer with uin does, for the contact list: until it runs, a sent file waits (31), a received one is
   // at 0%; then the percent done
   final ChatState find(long uin) {
      Attachment a = (Attachment) transfers.get(new Long(uin));
      if (a == null) {
         return null;
      }
      ChatState state = new ChatState();
      state.kind = a.direction == 1 ? 1 : 2;
      state.code = a.direction == 0 && a.stateCode < 30 ? 31 : (int) (a.bytesWritten * 100 / Math.max(a.size, 1));
      return state;
   }

   final void changed(Attachment a, int code) {
      Long key = new Long(a.channelId);
      if (code == 28) {
         transfers.put(key, a);
      } else if (Transfer.isFinal(code)) {
         transfers.remove(key);
      }
      if (code == 28) {
         post(a, 0, "");
      } else if (code == 24 || code == 26 || code == 27) {
         post(a, 2, "");
      } else if (code == 31 && a.direction == 1 && a.buffer != null && a.buffer.stream instanceof ByteArrayOutputStream) {
         saving = a;
         data = ((ByteArrayOutputStream) a.buffer.stream).toByteArray();
         files.save(a.name, this);
      } else if (code == 31) {
         post(a, 1, "");
      }
   }

   public final void complete(int fileId, int retries) {
      String folder = "";
      try {
         OutputStream out = FileStore.get(fileId).openOutputStream();
         try {
            out.write(data);
         } finally {
            out.close();
         }
         saving.name = FileStore.get(fileId).getName();
         folder = PhotoFolder.getBaseDir();
      } catch (Exception e) {
         cache.put(saving.name, data);
      }
      FileStore.close(fileId);
      post(saving, 1, folder);
   }

   private static void post(Attachment a, int state, String folder) {
      Contact c = QqSession.findContact(a.channelId);
      if (c == null) {
         return;
      }
      String text = (a.marker == 3 ? 6 : 31) + "\u001F" + state + "\u001F" + a.name + "\u001F" + folder + "\u001F" + a.size + "\u001F";
      boolean in = a.direction == 1;
      MessageItem item = new MessageItem((short) 0, (short) 0, (short) 2, in ? a.channelId : QqSession.getUin(),
            in ? c.getTitle() : QqSession.getNickname(), System.currentTimeMillis(), text);
      if (in && state == 0) {
         QueuedMessage msg = new QueuedMessage((short) 0, text, a.channelId, QqSession.getUin());
         c.receive(msg, item, false);
         QqSession.setUnreadCount(QqSession.getUnreadCount() + 1);
         if (!QqSession.ui.onMessageReceived(c, msg)) {
            QqSession.ui.showMessage(c);
         }
      } else {
         c.getMessages().insertElementAt(item, 0);
      }
   }
}
