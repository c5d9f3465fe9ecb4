package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** Tab 0, the user's space: its menu (home, journal, album, photo upload), the journal editor and the photo upload. */
final class SpaceTabMenu implements MenuListener, HttpListener {
   final BrowserScreen owner;
   final JournalEditor journalEditor;
   // the login (QqSession.getLoginTime) the space home was loaded for (BrowserScreen reloads it when that changes)
   Object loadedForLogin = "";

   SpaceTabMenu(BrowserScreen owner) {
      this.owner = owner;
      journalEditor = new JournalEditor(owner);
   }

   /** The space pages need a logged-in session. */
   final boolean isLoggedIn() {
      return QqSession.isReady();
   }

   public final void handleCommand(int command) {
      String uin = "uin=" + QqSession.getUin();
      switch (command) {
      case 11001:
         owner.handleCommand(10009);
         break;
      case 11047:
         owner.showHomeUrl(Config.buildRequest((byte) 13, 4, uin));
         break;
      case 11008:
         owner.showHomeUrl(Config.buildRequest((byte) 15, 4, uin));
         break;
      case 11048:
         owner.showHomeUrl(Config.buildRequest((byte) 12, 4, uin));
         break;
      case 11007:
         journalEditor.open();
         break;
      case 11009:
         PhotoUploadDialog.show(owner.mainScreen, null, Strings.getString(39), Strings.getString(265), this);
         break;
      }
   }

   /** Posts a photo to the upload service. */
   final void upload(byte[] photo) {
      owner.dispatcher.enqueue(ApiClient.buildImageUpload(Config.getBase((byte) 9), photo, this));
   }

   /** The upload's answer: its URL goes into the journal being written, else the browser shows it. */
   public final void onDownloaded(HttpRequest request, HttpRequest response) {
      String[] r = ApiClient.parseResultFields(response.getBody());
      if (r == null || r[1] == null) {
         onFailed(request, response);
      } else if (journalEditor.isEditing()) {
         journalEditor.insertText(r[1]);
         journalEditor.show();
         journalEditor.focusItem(2);
      } else {
         owner.showHomeUrl(r[1]);
      }
   }

   public final void onFailed(HttpRequest request, HttpRequest response) {
      owner.display.showAlert(new Alert(Strings.getString(265), Strings.getString(484), null, AlertType.ERROR));
   }

   public final boolean acceptDownload(HttpRequest request, HttpRequest response, int phase) {
      return true;
   }
}
