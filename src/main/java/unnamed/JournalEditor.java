package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Journal editor of the space tab (SpaceTabMenu.journalEditor): title, category, text sent through ApiClient; the draft
 *  stays open (isEditing) until it is sent. */
final class JournalEditor implements CommandListener, HttpListener {
   private final BrowserScreen owner;
   private final Form form = new Form(Strings.getString(271));
   private final TextField title = new TextField(Strings.getString(268), "", 64, TextField.ANY);
   private final ChoiceGroup category = new ChoiceGroup("", Choice.POPUP);
   private final TextField text = new TextField(Strings.getString(433), "", 2000, TextField.ANY);
   private final Command send = new Command(Strings.getString(39), Command.OK, 1);
   private final Command back = new Command(Strings.getString(1), Command.BACK, 2);
   private HttpRequest categoryRequest;
   private boolean editing;

   JournalEditor(BrowserScreen owner) {
      this.owner = owner;
      form.append(title);
      form.append(category);
      form.append(text);
      form.addCommand(send);
      form.addCommand(back);
      form.setCommandListener(this);
   }

   /** Starts (or goes back to) a draft; the categories come from the journal service. */
   final void open() {
      editing = true;
      if (category.size() == 0) {
         owner.dispatcher.enqueue(categoryRequest = new HttpRequest(Config.getBase((byte) 10), null, this));
      }
      show();
   }

   final boolean isEditing() {
      return editing;
   }

   /** Shows the draft again. */
   final void show() {
      if (editing) {
         owner.display.show(form, true);
      }
   }

   final void insertText(String s) {
      text.insert(s, text.getCaretPosition());
   }

   /** Puts the focus on item i of the editor (0 title, 1 category, 2 text). */
   final void focusItem(int i) {
      owner.display.getDisplay().setCurrentItem(form.get(i));
   }

   final void setTitle(String s) {
      title.setString(s);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == send) {
         String cat = category.size() > 0 ? category.getString(category.getSelectedIndex()) : "";
         owner.dispatcher.enqueue(ApiClient.buildPostRequest(Config.getBase((byte) 11), text.getString(), title.getString(), "", cat, this));
      } else {
         owner.display.goBack();
      }
   }

   public final void onDownloaded(HttpRequest request, HttpRequest response) {
      if (request == categoryRequest) {
         String[] names = ApiClient.parseNameList(response.getBody());
         for (int i = 2; names != null && i < names.length; i++) {
            category.append(names[i], null);
         }
         return;
      }
      String[] r = ApiClient.parseResultFields(response.getBody());
      if (r == null || r[1] == null) {
         onFailed(request, response);
         return;
      }
      editing = false;
      title.setString("");
      text.setString("");
      owner.display.goBack();
      owner.showHomeUrl(r[1]);
   }

   public final void onFailed(HttpRequest request, HttpRequest response) {
      if (request != categoryRequest) {
         owner.display.showAlert(new Alert(Strings.getString(271), Strings.getString(484), null, AlertType.ERROR));
      }
   }

   public final boolean acceptDownload(HttpRequest request, HttpRequest response, int phase) {
      return true;
   }
}
