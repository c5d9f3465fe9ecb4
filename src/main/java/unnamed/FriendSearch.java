package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

// Finds QQ users by number or nickname (the tools menu's exact search) and asks the server to add one as a friend,
// for the lists, the numbers found in a message, the browser and the friend notices. While a reply is awaited
// active is set; leaving for the portal clears it and a late reply is dropped.
public final class FriendSearch implements CommandListener, MenuListener, ReplyCallback, DialogListener {
   private static final int confirmAddId = DialogPanel.nextId();
   boolean active;
   private final MainScreen app;
   private final Form form = new Form(Strings.getString(97));
   private final ChoiceGroup by = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE,
         new String[] {Strings.getString(28), Strings.getString(29)}, null);
   private final TextField query = new TextField("", "", 20, TextField.ANY);
   private final Command findCommand = new Command(Strings.getString(453), Command.OK, 1);
   private final Command backCommand = new Command(Strings.getString(1), Command.BACK, 1);
   private final Menu menu;
   private UserListScreen results;
   // the number a notice offers to add
   private long offered;

   FriendSearch(MainScreen app) {
      this.app = app;
      form.append(by);
      form.append(query);
      form.addCommand(findCommand);
      form.addCommand(backCommand);
      form.setCommandListener(this);
      menu = new Menu(app.canvas);
      menu.add(new MenuEntry(Strings.getString(92), 301, this, 0));
      menu.add(new MenuEntry(Strings.getString(46), 53, this, 0));
   }

   final void showSearchForm() {
      setActive(false);
      app.canvas.show(form, true);
   }

   final void setActive(boolean on) {
      active = on;
      if (!on) {
         form.setTicker(null);
      }
   }

   final void addFriend(long uin) {
      Contact c = QqSession.findContact(uin);
      if (c != null && c.getType() == 1) {
         app.showNotice(Strings.getString(9), 1);
         return;
      }
      active = true;
      QqSession.addFriend(uin, 0, this);
   }

   // "uin added you, you may add them too"
   final void handleRequest(long uin) {
      offer(uin, new StringBuffer().append(uin).append(Strings.getString(22)).append(Strings.getString(23)).toString());
   }

   // "uin refused your request, reason: text": the request may be sent again
   final void handleNotify(long uin, String text) {
      offer(uin, new StringBuffer().append(uin).append(Strings.getString(15)).append(text).toString());
   }

   private void offer(long uin, String text) {
      offered = uin;
      app.showDialog(text, Strings.getString(92), Strings.getString(2), 1, confirmAddId, this);
   }

   // a system message of a kind the lists do not handle: its text, and adding its sender when not a friend
   final void openItem(QueuedMessage item) {
      Form f = new Form(Strings.getString(14));
      f.append(item.getText());
      f.addCommand(backCommand);
      Contact c = QqSession.findContact(item.getFromId());
      offered = item.getFromId();
      if (QqSession.isValidId(offered) && (c == null || c.getType() != 1)) {
         f.addCommand(new Command(Strings.getString(92), Command.SCREEN, 1));
      }
      f.setCommandListener(this);
      app.canvas.show(f, true);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == backCommand) {
         setActive(false);
         app.canvas.goBack();
      } else if (d != form) {
         app.canvas.goBack();
         addFriend(offered);
      } else if (query.getString().trim().length() > 0) {
         active = true;
         form.setTicker(new Ticker(Strings.getString(253)));
         QqSession.search((byte) by.getSelectedIndex(), query.getString().trim(), this);
      }
   }

   // the search results' menu: 301 add the selected user, 53 show their details
   public final void handleCommand(int command) {
      Contact c = results.getSelectedItem();
      if (c == null) {
         return;
      }
      if (command == 301) {
         addFriend(c.getId());
      } else {
         app.openContactChat(c.getId(), c.getType());
      }
   }

   public final void onMessage(QqFrame m) {
      if (!active) {
         return;
      }
      setActive(false);
      if (m.status != 0) {
         app.canvas.showAlert(new Alert(Strings.getString(164), m.errorText, null, AlertType.INFO));
      } else if (m instanceof UserListReply) {
         UserListReply r = (UserListReply) m;
         Vector found = new Vector();
         for (int i = 0; i < r.count; i++) {
            Contact c = new Contact(r.ids[i], r.names[i], "", (short) 2, 100);
            c.setStatus(r.states[i]);
            found.addElement(c);
         }
         results = new UserListScreen(app, Strings.getString(97), menu, found);
         app.canvas.show(results, true);
      } else if (m instanceof AddFriendReply) {
         AddFriendReply r = (AddFriendReply) m;
         for (int i = 0; r.names != null && i < r.names.length; i++) {
            app.showNotice(new StringBuffer(r.names[i]).append('(').append(r.uins[i]).append(')').append(Strings.getString(25)).toString(), 1);
         }
      }
   }

   public final void onNoReply(short command) {
      if (active) {
         setActive(false);
         app.canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(440), null, AlertType.INFO));
      }
   }

   // left soft key of the offer: add
   public final void onConfirm(Object o) {
      app.dialogs.reset();
      addFriend(offered);
   }

   public final void onDismiss(Object o) {
      app.dialogs.reset();
   }

   public final void onFire(Object o) {
      onConfirm(o);
   }
}
