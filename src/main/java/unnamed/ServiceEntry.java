package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** A service entry of the online list (system messages; plug-ins: pluginId = index in Config list 10): its messages queue up until opened. */
public final class ServiceEntry extends ListEntry {
   private final String title;
   private final int pluginId;
   private final Vector items = new Vector();
   private QueuedMessage opened;
   // the last message was taken, not only looked at
   private boolean confirmed;

   ServiceEntry(long id, String title, short iconId, int pluginId) {
      this.id = id;
      this.title = title;
      face = iconId;
      this.pluginId = pluginId;
   }

   public final String getTitle() {
      return title;
   }

   public final int getIconId() {
      return face;
   }

   public final int getPluginId() {
      return pluginId;
   }

   final void add(QueuedMessage msg, MessageItem item) {
      subItems.addElement(msg);
      items.insertElementAt(item, 0);
   }

   public final boolean hasNewMessage() {
      return !subItems.isEmpty();
   }

   // the message taken last, to open again
   public final QueuedMessage getMessage() {
      return opened;
   }

   // the oldest unread message; taken from the queue unless peek
   public final QueuedMessage nextMessage(boolean peek) {
      if (subItems.isEmpty()) {
         return null;
      }
      QueuedMessage msg = (QueuedMessage) subItems.elementAt(0);
      if (!peek) {
         subItems.removeElementAt(0);
         opened = msg;
      }
      confirmed = !peek;
      return msg;
   }

   public final boolean isConfirmed() {
      return confirmed;
   }

   // a plug-in's icon from the configured list
   public final Image getImage() {
      return Config.getImage(10, pluginId);
   }

   public final Vector getItems() {
      return items;
   }
}
