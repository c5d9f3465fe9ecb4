package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

// The response a system or plugin message asks for ("..&RESPCONDITION=AUTO|MANUAL|SEMIAUTO&RESPDESC=..&
// RESPCONTENTTYPES=TMTWAPI|LOCAL&RESPDEST=.."): TMTWAPI opens RESPDEST in the browser, LOCAL a part of the client
// (1 QQ, 4 the music tab, 5 the space tab). create() shows a plain message, or the description of one with a response.
final class MessageAction implements DialogListener {
   private static final int askId = DialogPanel.nextId();
   String condition;
   private String spec;
   private MainScreen app;

   final void create(String name, String text, boolean confirmed) {
      app = Config.config.app;
      spec = text;
      condition = GeneralUtils.getQueryParam("RESPCONDITION", text);
      String shown = condition.length() == 0 ? Formatter.format(text) : GeneralUtils.getQueryParam("DESC", text);
      if (shown.length() > 0) {
         app.canvas.showAlert(new Alert(name, shown, null, AlertType.INFO));
      }
   }

   // asks first (with RESPDESC) unless the user has confirmed already
   final void runManual(boolean confirmed) {
      if (confirmed) {
         runAuto();
         return;
      }
      String ask = GeneralUtils.getQueryParam("RESPDESC", spec);
      app.showDialog(ask.length() > 0 ? ask : Formatter.format(spec), Strings.getString(0), Strings.getString(2), 1, askId, this);
   }

   final void runAuto() {
      String type = GeneralUtils.getQueryParam("RESPCONTENTTYPES", spec);
      String dest = HttpRequest.urlDecode(GeneralUtils.getQueryParam("RESPDEST", spec));
      if (type.equals("TMTWAPI")) {
         app.openUrl(dest);
      } else if (type.equals("LOCAL")) {
         if (dest.equals("1")) {
            app.openChat(0);
         } else if (dest.equals("4")) {
            app.openSecondarySection();
         } else if (dest.equals("5")) {
            app.openPrimarySection();
         }
      }
   }

   public final void onConfirm(Object o) {
      app.dialogs.reset();
      runAuto();
   }

   public final void onDismiss(Object o) {
      app.dialogs.reset();
   }

   public final void onFire(Object o) {
      onConfirm(o);
   }
}
