package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The browser's bookmarks: {title, url} pairs kept in RMS, newest first; the list opens or deletes one. */
public final class Bookmarks implements CommandListener {
   private static final Vector entries = new Vector();
   private final BrowserScreen browser;
   private final List list = new List(Strings.getString(255), List.IMPLICIT);
   private final Command open = new Command(Strings.getString(242), Command.OK, 1);
   private final Command delete = new Command(Strings.getString(672), Command.SCREEN, 2);
   private final Command back = new Command(Strings.getString(1), Command.BACK, 3);

   public Bookmarks(BrowserScreen browser) {
      this.browser = browser;
      list.addCommand(open);
      list.addCommand(delete);
      list.addCommand(back);
      list.setSelectCommand(open);
      list.setCommandListener(this);
   }

   /** Reads the stored bookmarks (at start). */
   public static void load() {
      entries.removeAllElements();
      byte[] b = Prefs.getBytes(Constants.bookmarks);
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
         for (int n = in.readInt(); n > 0; n--) {
            entries.addElement(new String[] { in.readUTF(), in.readUTF() });
         }
      } catch (Exception e) {
         // none stored yet
      }
   }

   private static void save() {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(b);
      try {
         out.writeInt(entries.size());
         for (int i = 0; i < entries.size(); i++) {
            String[] e = (String[]) entries.elementAt(i);
            out.writeUTF(e[0]);
            out.writeUTF(e[1]);
         }
         Prefs.putBytes(Constants.bookmarks, b.toByteArray());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final Vector getEntries() {
      return entries;
   }

   /** Shows the bookmark list. */
   public final void show() {
      list.deleteAll();
      for (int i = 0; i < entries.size(); i++) {
         String[] e = (String[]) entries.elementAt(i);
         list.append(e[0].length() > 0 ? e[0] : e[1], null);
      }
      browser.display.show(list, true);
   }

   /** Adds a bookmark (an existing one of that URL moves to the top). */
   public final void add(String title, String url) {
      if (url == null || url.length() == 0) {
         return;
      }
      for (int i = entries.size() - 1; i >= 0; i--) {
         if (url.equals(((String[]) entries.elementAt(i))[1])) {
            entries.removeElementAt(i);
         }
      }
      entries.insertElementAt(new String[] { title == null ? "" : title, url }, 0);
      save();
      browser.mainScreen.showMessage(Strings.getString(466), 2000L);
   }

   public final void commandAction(Command c, Displayable d) {
      int i = list.getSelectedIndex();
      if (c == back) {
         browser.display.goBack();
      } else if (i >= 0 && c == delete) {
         entries.removeElementAt(i);
         save();
         list.delete(i);
      } else if (i >= 0) {
         browser.display.goBack();
         browser.loadUrlPlain(((String[]) entries.elementAt(i))[1], false);
      }
   }
}
