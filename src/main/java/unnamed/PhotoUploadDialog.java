package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/** The photo upload dialog: the photo is a file (a JSR-75 URL such as file:///root1/photo.jpg) that OK reads and
 *  hands to the space tab to upload. */
final class PhotoUploadDialog implements CommandListener {
   private final MainScreen main;
   private final SpaceTabMenu target;
   private final Form form;
   private final TextField file = new TextField("", "file:///", 255, TextField.URL);
   private final Command ok;
   private final Command back = new Command(Strings.getString(1), Command.BACK, 2);

   private PhotoUploadDialog(MainScreen main, Image preview, String okLabel, String title, SpaceTabMenu target) {
      this.main = main;
      this.target = target;
      form = new Form(title);
      if (preview != null) {
         form.append(preview);
      }
      form.append(file);
      form.addCommand(ok = new Command(okLabel, Command.OK, 1));
      form.addCommand(back);
      form.setCommandListener(this);
      main.canvas.show(form, true);
   }

   static void show(MainScreen main, Image preview, String okLabel, String title, SpaceTabMenu target) {
      new PhotoUploadDialog(main, preview, okLabel, title, target);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == ok) {
         try {
            FileConnection f = (FileConnection) Connector.open(file.getString(), Connector.READ);
            byte[] b;
            try {
               InputStream in = f.openInputStream();
               try {
                  b = GeneralUtils.readAllBytes(in);
               } finally {
                  in.close();
               }
            } finally {
               f.close();
            }
            main.canvas.goBack();
            target.upload(b);
         } catch (Exception e) {
            main.canvas.showAlert(new Alert(form.getTitle(), String.valueOf(e.getMessage()), null, AlertType.ERROR));
         }
      } else {
         main.canvas.goBack();
      }
   }
}
