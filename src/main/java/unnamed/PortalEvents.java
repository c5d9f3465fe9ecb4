package unnamed;

// The portal events that MainScreen hands the browser (ScreenController.dispatch 0-9): 0 the file transfer
// page, 1 a friend's or stranger's details, 2 a QQ group, 3 a profile, 4/5 a text to a group/contact, 6 how far
// the transfer of kept messages is, 7 a notice, 8/9 a number's home page/journal in the space tab; and that transfer's
// progress box (BrowserScreen.loadPendingItems), whose right key cancels it.
final class PortalEvents implements DialogListener {
   private static final int progressId = DialogPanel.nextId();
   private final BrowserScreen owner;

   PortalEvents(BrowserScreen owner) {
      this.owner = owner;
   }

   final void showFileTransfer() {
      owner.openUrl(Config.buildRequest((byte) 35, -1, "&sid=" + QqSession.getSid()));
   }

   final void showContact(long uin) {
      owner.mainScreen.showContact(uin);
   }

   final void showGroup(long gid) {
      owner.mainScreen.showGroup(gid);
   }

   final void showProfile(long uin) {
      owner.mainScreen.showContact(uin);
   }

   final void sendToGroup(long gid, String text) {
      Group g = QqSession.findGroup(gid);
      if (g != null) {
         QqSession.send(g, text);
      }
   }

   final void sendToContact(long uin, String text) {
      Contact c = QqSession.findContact(uin);
      if (c != null) {
         QqSession.send(c, text);
      }
   }

   final void showTransfers() {
      showProgress();
   }

   final void showNotice(long id, String text) {
      owner.mainScreen.showNotice(text, 0);
   }

   final void showHomePage(long uin) {
      owner.showHomeUrl(Config.buildRequest((byte) 0, -1, "&B_UID=" + uin));
   }

   final void showJournal(long uin) {
      owner.showHomeUrl(Config.buildRequest((byte) 40, 4, "uin=" + uin));
   }

   // "sent/total size"
   final void showProgress() {
      owner.dialogs.configure(owner.getPendingIndex() + "/" + owner.pendingSize() + " " + owner.pendingBytesText(), "",
            Strings.getString(2), 4, false, progressId, this, true);
   }

   final void finish() {
      if (owner.dialogs.getDialogId() == progressId) {
         owner.dialogs.reset();
      }
   }

   final void cancel() {
      finish();
   }

   public final void onConfirm(Object o) {
   }

   public final void onDismiss(Object o) {
      owner.finishPending();
   }

   public final void onFire(Object o) {
   }
}
