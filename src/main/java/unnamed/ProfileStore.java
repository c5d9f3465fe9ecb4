package unnamed;

// Opens the forms beside the tab host: the SMS panel (to a friend's mobile, to any number, an invitation; one panel
// kept for all) and the profile page of a contact.
final class ProfileStore {
   private final MainScreen app;
   private SmsPanel panel;

   ProfileStore(MainScreen app) {
      this.app = app;
   }

   private SmsPanel panel() {
      if (panel == null) {
         panel = new SmsPanel(app);
      }
      return panel;
   }

   // mode 0 write, 1 read a received SMS; msgType 100 to the contact's bound mobile, 101 to a typed number
   final void openChat(int mode, Contact contact, int msgType, String text) {
      panel().setup(mode, contact, msgType, text);
      panel.show();
   }

   // confirm false: sent by the phone itself (SmsSender), not relayed by the server
   final void showDialog(MainScreen main, int mode, Contact contact, int msgType, String text, boolean confirm) {
      panel().setupWithFlag(mode, contact, msgType, text, confirm);
      panel.show();
   }

   final void showMessage(String number, String text) {
      panel().setupWithRecipient(0, null, 103, text, false, number);
      panel.show();
   }

   final void showContact(Contact contact) {
      new ProfileView(app).show(contact.getId());
   }
}
