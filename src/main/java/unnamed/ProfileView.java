package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

// A name card that a system message (type 12) carries, or a QQ user's details as the server sends them
// (user info, 90), shown in a form until Back.
final class ProfileView implements CommandListener, ReplyCallback {
   private final MainScreen app;
   private Form details;

   ProfileView(MainScreen app) {
      this.app = app;
   }

   final void open(String card) {
      Form form = new Form(Strings.getString(46));
      form.append(card);
      form.addCommand(new Command(Strings.getString(1), Command.BACK, 1));
      form.setCommandListener(this);
      app.canvas.show(form, false);
   }

   final void show(long uin) {
      details = new Form(Strings.getString(46));
      details.append(new StringBuffer("QQ\u53F7\u7801: ").append(uin).append('\n').toString());
      details.setTicker(new Ticker(Strings.getString(253)));
      details.addCommand(new Command(Strings.getString(1), Command.BACK, 1));
      details.setCommandListener(this);
      app.canvas.show(details, false);
      QqSession.getInfo(uin, this);
   }

   public final void onMessage(QqFrame m) {
      details.setTicker(null);
      if (m instanceof UserInfoReply) {
         UserInfoReply u = (UserInfoReply) m;
         details.append(new StringBuffer(Strings.getString(29)).append(": ").append(u.nickname).append("\n\u5E74\u9F84: ")
               .append(u.age).append("\n\u6027\u522B: ").append(u.gender == 0 ? "\u7537" : "\u5973").append("\n\u7701\u4EFD: ")
               .append(u.province).append("\n\u4E2A\u6027\u7B7E\u540D: ").append(u.signature).toString());
      } else {
         details.append(m.errorText);
      }
   }

   public final void onNoReply(short command) {
      details.setTicker(null);
      details.append(Strings.getString(440));
   }

   public final void commandAction(Command c, Displayable d) {
      app.canvas.goBack();
   }
}
