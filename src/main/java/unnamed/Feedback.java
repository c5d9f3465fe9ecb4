package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// The help menu: "about" (name and version from the JAD) and the feedback box, whose text goes up with the log post.
final class Feedback implements CommandListener {
   private static final Command ok = new Command(Strings.getString(0), Command.OK, 1);
   private static final Command back = new Command(Strings.getString(1), Command.BACK, 2);
   private static TextBox box;
   private static MainScreen app;

   static void show(AppCanvas canvas) {
      String name = canvas.getMidlet().getAppProperty("MIDlet-Name");
      String version = canvas.getMidlet().getAppProperty("MIDlet-Version");
      canvas.showAlert(new Alert(Strings.getString(160), (name == null ? "KQQ" : name) + " " + (version == null ? "" : version),
            null, AlertType.INFO));
   }

   static void showInput(AppCanvas canvas, MainScreen main) {
      app = main;
      box = new TextBox(Strings.getString(669), "", 200, TextField.ANY);
      box.addCommand(ok);
      box.addCommand(back);
      box.setCommandListener(new Feedback());
      canvas.show(box, true);
   }

   static void submit(MainScreen main) {
      String text = box.getString().trim();
      if (text.length() > 0) {
         MainScreen.sendLog(main, text);
      }
      main.goBack();
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == ok) {
         app.handleCommand(1038);
      } else {
         app.goBack();
      }
   }
}
