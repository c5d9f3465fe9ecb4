package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Opens the forms beside the tab host: the SMS panel (to a friend's mobile, to any number, an invitation; one panel
// kept for all) and the server's answer to an SMS it relays, the profile page of a contact, the texts sent back
// while away, and "reset settings".
final class FormLauncher implements CommandListener, ReplyCallback {
   private final MainScreen app;
   private SmsPanel panel;
   private Vector replies;
   private TextBox box;
   // the friend whose remark the box edits, else null
   private Contact remarkOf;
   private final Command ok = new Command(Strings.getString(0), Command.OK, 1);

   FormLauncher(MainScreen app) {
      this.app = app;
   }

   private SmsPanel panel() {
      if (panel == null) {
         panel = new SmsPanel(app);
      }
      return panel;
   }

   // mode 0 write, 1 read a received SMS; msgType 100 to the contact's bound mobile, 101 to a typed number
   final void openSms(int mode, Contact contact, int msgType, String text) {
      panel().setup(mode, contact, msgType, text);
      panel.show();
   }

   // viaServer false: sent by the phone itself (SmsSender), not relayed by the server
   final void openSms(MainScreen main, int mode, Contact contact, int msgType, String text, boolean viaServer) {
      panel().setup(mode, contact, msgType, text, viaServer);
      panel.show();
   }

   final void openSmsTo(String number, String text) {
      panel().setup(0, null, 103, text, false, number);
      panel.show();
   }

   // the relayed SMS (93) is sent, refused with the server's text, or not answered in time
   public final void onMessage(QqFrame m) {
      panel.showNotice((byte) (m.status == 0 ? 0 : 1), m.errorText);
   }

   public final void onNoReply(short command) {
      panel.showNotice((byte) 7, null);
   }

   final void showContact(Contact contact) {
      new ProfileView(app).show(contact.getId());
   }

   // the texts sent back while away (the engine's queue, newest first): a box to write one when going away without
   // any, always when asked to edit
   final void editAwayReplies(Vector texts, boolean edit) {
      replies = texts;
      if (!edit && !texts.isEmpty()) {
         return;
      }
      showBox(Strings.getString(33), texts.isEmpty() ? "" : (String) texts.elementAt(0), 100);
   }

   // "修改备注": the name shown for a friend in the lists
   final void editRemark(Contact contact) {
      remarkOf = contact;
      showBox(Strings.getString(106), contact.getTitle(), 32);
   }

   private void showBox(String title, String text, int size) {
      box = new TextBox(title, text, size, TextField.ANY);
      box.addCommand(ok);
      box.addCommand(new Command(Strings.getString(1), Command.BACK, 2));
      box.setCommandListener(this);
      app.canvas.show(box, true);
   }

   public final void commandAction(Command c, Displayable d) {
      String text = box.getString().trim();
      if (remarkOf != null) {
         if (c == ok && text.length() > 0) {
            remarkOf.setDisplayName(text);
            app.friendsTab.invalidate();
         }
         remarkOf = null;
      } else if (c == ok && text.length() > 0) {
         replies.removeElement(text);
         replies.insertElementAt(text, 0);
      }
      app.canvas.goBack();
   }

   // "reset settings": sound, vibration, what the lists show and the remembered password back to the defaults
   final void reset() {
      QqSession.setLoginFlags(0);
      Prefs.writeInt(Constants.OPTIONS, 0);
      app.loginPage.reload();
      if (app.loginPage.settingsScreen != null) {
         app.loginPage.settingsScreen.refresh();
      }
   }
}
