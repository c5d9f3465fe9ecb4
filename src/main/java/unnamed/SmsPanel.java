package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SmsPanel implements CommandListener, ItemCommandListener, SmsResultListener {
   private Form mainForm;
   private TextField inputField;
   private TextField recipientField;
   private String recipient = "";
   private int mode;
   private int msgType = 0;
   private MainScreen context;
   private Contact contact;
   private Command sendCommand = new Command(Strings.getString(39), Command.OK, 1);
   private Command backCommand = new Command(Strings.getString(1), Command.BACK, 1);
   private Command closeCommand = new Command(Strings.getString(2), Command.BACK, 1);
   private Command yesCommand = new Command(Strings.getString(0), Command.OK, 1);
   private Command okCommand = new Command(Strings.getString(0), Command.OK, 1);
   private Command retryCommand = new Command(Strings.getString(279), Command.OK, 1);
   private Command skipCommand = new Command(Strings.getString(429), Command.OK, 1);
   private Command replyCommand = new Command(Strings.getString(33), Command.OK, 1);
   private Command pasteCommand = new Command(Strings.getString(35), Command.OK, 2);
   private Form sendingForm;
   private Form backgroundForm;
   private Form noticeForm;
   private Form alertForm;
   private Form warningForm = null;
   private String pendingText = "";
   private int requestId = DialogPanel.nextId();
   private Vector parts = new Vector();
   private boolean sendConfirmed = false;
   private boolean viaServer = true;
   private SmsSender sender = null;

   public SmsPanel(MainScreen context) {
      this.context = context;
      this.context.schedule(new SmsPartsTask(this), 1000L, false);
   }

   public final void setup(int mode, Contact contact, int msgType, String text, boolean viaServer) {
      this.setup(mode, contact, msgType, text);
      this.viaServer = viaServer;
   }

   public final void setup(int mode, Contact contact, int msgType, String text, boolean viaServer, String recipient) {
      this.setup(mode, contact, msgType, text);
      this.viaServer = viaServer;
      this.recipient = recipient;
   }

   public final void setup(int mode, Contact contact, int msgType, String text) {
      this.viaServer = true;
      this.mode = mode;
      this.contact = contact;
      this.msgType = msgType;
      this.pendingText = text;
      if (this.contact != null && contact.getPhoneNumber() != null && contact.getPhoneNumber().length() > 0) {
         this.recipient = contact.getPhoneNumber();
      }

      if (this.parts != null) {
         this.parts.removeAllElements();
      }
   }

   public final void clearSendConfirmed() {
      this.sendConfirmed = false;
   }

   private void buildForm() {
      this.mainForm = new Form(Strings.getString(223));
      this.mainForm.deleteAll();
      StringItem item = new StringItem(Strings.getString(432), "", Item.PLAIN);
      switch (msgType) {
         case 100: {
            if (contact == null) {
               return;
            }
            String name = (new StringBuffer(String.valueOf(contact.getName()))).append('(').append(contact.getDisplayId()).append(')').toString();
            StringItem item1 = new StringItem((new StringBuffer("收件人：\n")).append(name).append("\n").toString(), "", Item.PLAIN);
            this.inputField = new TextField("", "", 240, TextField.ANY);
            this.mainForm.append(item1);
            this.mainForm.append(item);
            this.mainForm.append(this.inputField);
            if (this.contact.getState() == 0) {
               this.mainForm.append(Strings.getString(657));
            } else if (this.contact.hasMobile()) {
               this.mainForm.append(Strings.getString(656));
            } else if (QqSession.hasSid()) {
               this.mainForm.append(Strings.getString(658));
            } else {
               this.mainForm.append(Strings.getString(589));
            }
            break;
         }

         case 101: case 102: case 103: {
            String s = Strings.getString(433);
            StringItem item1 = new StringItem(s, "", Item.PLAIN);
            this.recipientField = new TextField("", this.recipient, 20, TextField.PHONENUMBER);
            int maxLen;
            if (msgType == 101) {
                maxLen = 240;
            } else if (msgType == 102) {
                // leave room for the signature appended on send
                maxLen = 70 - Config.getBase((byte) 19).length() - 3;
            } else {
                maxLen = 70;
            }
            this.inputField = new TextField("", "", maxLen, TextField.ANY);
            if (this.pendingText != null && this.pendingText.length() > 0) {
               this.inputField.setString(this.pendingText.substring(0, Math.min(maxLen, this.pendingText.length())));
            }

            this.mainForm.append(item1);
            this.mainForm.append(this.recipientField);
            this.mainForm.append(item);
            this.mainForm.append(this.inputField);
            if (QqSession.hasSid() && this.viaServer) {
               this.mainForm.append(Strings.getString(658));
            }
            break;
         }

         default: {
            break;
         }
      }

      this.mainForm.addCommand(this.sendCommand);
      if (Clipboard.hasText()) {
         this.inputField.addCommand(this.pasteCommand);
      }

      this.mainForm.addCommand(this.backCommand);
      this.inputField.setItemCommandListener(this);
      this.mainForm.setCommandListener(this);
      this.context.canvas.show(this.mainForm, true);
   }

   public final void show() {
      switch (mode) {
         case 0: buildForm(); break;
         case 1: {
            this.mainForm = new Form(Strings.getString(430));
            String prefix = Strings.getString(431);
            String text = this.pendingText;
            StringItem item;
            switch (msgType) {
               case 100:
                  item = new StringItem((new StringBuffer(String.valueOf(prefix))).append(" ").append(contact.getName()).toString(), "", Item.PLAIN);
                  this.recipient = this.contact.getPhoneNumber();
                  this.inputField = new TextField("", text, 240, TextField.UNEDITABLE);
                  this.mainForm.append(item);
                  this.mainForm.append(this.inputField);
                  break;
               case 101:
                  item = new StringItem((new StringBuffer(String.valueOf(prefix))).append(" ").append(this.recipient).toString(), "", Item.PLAIN);
                  if (this.contact != null) {
                     this.contact.setPhoneNumber(this.recipient);
                  }

                  this.inputField = new TextField("", text, 240, TextField.UNEDITABLE);
                  this.mainForm.append(item);
                  this.mainForm.append(this.inputField);
                  break;
               default:
                  break;
            }

            this.mainForm.addCommand(this.replyCommand);
            this.mainForm.addCommand(this.backCommand);
            this.mainForm.setCommandListener(this);
            this.context.canvas.show(this.mainForm, true);
            break;
         }
         default: {
            break;
         }
      }
   }

   private void clearInput() {
      if (this.inputField != null) {
         this.inputField.setString("");
      }

   }

   private static boolean isNotEmpty(String text) {
      return text != null && text.length() != 0;
   }

   private boolean submit(String text) {
      switch (msgType) {
         case 100: {
            if (isNotEmpty(text)) {
               context.session.send(recipient, contact, text, msgType, context.forms);
               return true;
            }

            context.canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(434), null, AlertType.INFO));
            return false;
         }

         case 101: case 103: {
            // validated below together with the recipient number
            break;
         }

         case 102: {
            if (!isNotEmpty(text)) {
               context.canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(434), null, AlertType.INFO));
               return false;
            }

            String sig = Config.getBase((byte) 19);
            if (text.length() + sig.length() > 70) {
               text = (new StringBuffer(String.valueOf(text.substring(0, 70 - sig.length())))).append(sig).toString();
            } else {
               text = (new StringBuffer(String.valueOf(text))).append(sig).toString();
            }
            break;
         }

         default: {
            return true;
         }
      }

      recipient = recipientField.getString();
      String number;
      if (!isNotEmpty(number = recipient)) {
         context.canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(435), null, AlertType.INFO));
         return false;
      }

      if (!isNotEmpty(text)) {
         context.canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(434), null, AlertType.INFO));
         return false;
      }

      number = normalizeNumber(number);
      recipient = number;
      if (contact != null) {
         contact.setPhoneNumber(recipient);
      }

      if (viaServer) {
         context.session.send(recipient, null, text, msgType, context.forms);
      } else {
         if (sender == null) {
             sender = new SmsSender(this);
         }

         sender.send(recipient, text, requestId);
         showSending();
      }
      return true;
   }

   // trims the number and strips a leading "86" or "+86" country code
   private static String normalizeNumber(String number) {
      String prefix;
      String normalized = (prefix = number.trim());
      if (prefix != null && prefix.length() > 0) {
         if (prefix != null && prefix.startsWith("86")) {
            normalized = prefix.substring(2);
         } else if (prefix.startsWith("+86")) {
             normalized = prefix.substring(3);
         }
      }

      return normalized;
   }

   private void showSending() {
      if (this.sendingForm == null) {
         this.sendingForm = new Form(Strings.getString(342));
         this.sendingForm.append(Strings.getString(253));
         this.sendingForm.addCommand(this.closeCommand);
         this.sendingForm.setCommandListener(this);
      }

      this.context.canvas.show(this.sendingForm, true);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (displayable.equals(this.mainForm)) {
         if (command.equals(this.sendCommand)) {
            String text = this.inputField.getString();
            int partCount = 0;
            if (msgType == 103) {
               text = text.substring(0, Math.min(70, text.length()));
            } else if (msgType == 100 || msgType == 101) {
               partCount = splitSms(text);
            }

            if ((msgType == 100 || msgType == 101) && partCount > 1) {
               String warn = (new StringBuffer("提示:您已输入")).append(text.length()).append("个字符,有可能分为").append(partCount).append("条短信发送.").toString();
               warningForm = new Form(Strings.getString(164));
               warningForm.append(warn);
               warningForm.addCommand(okCommand);
               warningForm.addCommand(backCommand);
               warningForm.setCommandListener(this);
               context.canvas.show(warningForm, true);
               return;
            }

            if (submit(text)) {
                showSending();
            }
         } else if (command.equals(backCommand)) {
            recipient = "";
            clearInput();
            mainForm = null;
            context.goBack();
            return;
         } else if (command.equals(replyCommand)) {
            context.canvas.goBack();
            buildForm();
            return;
         }
      } else if (displayable.equals(this.sendingForm)) {
         if (command.equals(this.closeCommand)) {
            if (this.backgroundForm == null) {
               this.backgroundForm = new Form(Strings.getString(164));
               this.backgroundForm.append(Strings.getString(436));
               this.backgroundForm.addCommand(this.yesCommand);
               this.backgroundForm.addCommand(this.closeCommand);
               this.backgroundForm.setCommandListener(this);
            }

            this.context.canvas.show(this.backgroundForm, true);
            return;
         }
      } else if (displayable.equals(this.backgroundForm)) {
         if (command.equals(this.yesCommand)) {
            this.context.canvas.show(this.mainForm, true);
            return;
         }

         this.context.canvas.goBack();
         return;
      } else if (displayable.equals(this.noticeForm)) {
         if (command.equals(this.okCommand)) {
            this.clearInput();
            this.context.canvas.show(this.mainForm, true);
            return;
         }

         if (command.equals(this.retryCommand)) {
            if (submit(this.inputField.getString())) {
                showSending();
            }
         } else if (!command.equals(this.skipCommand)) {
            if (command.equals(this.closeCommand)) {
                if (this.mainForm != null) {
                    this.context.canvas.show(this.mainForm, true);
                } else {
                    this.context.canvas.goBack();
                }
                return;
            }

            if (command.equals(this.backCommand)) {
               this.context.canvas.show(this.mainForm, true);
               return;
            }
         }
      } else if (displayable.equals(this.warningForm)) {
         if (command.equals(this.okCommand)) {
            this.showSending();
            this.sendConfirmed = true;
            return;
         }

         if (command.equals(this.backCommand)) {
            this.context.goBack();
            return;
         }
      } else if (displayable.equals(this.alertForm)) {
         if (command.equals(this.okCommand)) {
            if (this.mainForm != null) {
               this.context.canvas.show(this.mainForm, true);
            } else {
               this.context.canvas.goBack();
            }
            return;
         }

         if (command.equals(this.backCommand)) {
            if (this.mainForm != null) {
               this.context.canvas.show(this.mainForm, true);
               return;
            }

            this.context.canvas.goBack();
            return;
         }
      }

   }

   public final void showNotice(byte type, String text) {
      this.noticeForm = new Form(Strings.getString(164));
      switch (type) {
         case 0: {
            String notice = Strings.getString(437);
            this.noticeForm.append(notice);
            this.noticeForm.addCommand(this.okCommand);
            break;
         }

         case 1: {
            String notice = text;
            if (text == null || text.length() == 0) {
               notice = Strings.getString(438);
            }

            noticeForm.append(notice);
            noticeForm.addCommand(backCommand);
            break;
         }
         case 7: {
            String notice = text;
            if (text == null || text.length() == 0) {
               notice = Strings.getString(439);
            }

            noticeForm.append(notice);
            noticeForm.addCommand(backCommand);
            break;
         }
         case 8: {
            noticeForm.append(text);
            noticeForm.addCommand(backCommand);
            break;
         }
         default: {
            noticeForm.append(text);
            noticeForm.addCommand(backCommand);
            break;
         }
      }

      noticeForm.setCommandListener(this);
      context.show(noticeForm, true);
      clearInput();
   }

   public final void report(int status, int id) {
      alertForm = new Form(Strings.getString(164));
      switch (status) {
         case 1: {
            String msg = Strings.getString(440);
            alertForm.append(msg);
            alertForm.addCommand(backCommand);
            break;
         }
         case 2: {
            String msg = Strings.getString(441);
            alertForm.append(msg);
            alertForm.addCommand(okCommand);
            break;
         }
         default: {
            break;
         }
      }

      alertForm.setCommandListener(this);
      context.show(alertForm, true);
   }

   public final void commandAction(Command command, Item item) {
      if (item.equals(inputField) && command.equals(pasteCommand) && Clipboard.paste(inputField) == -1) {
         context.canvas.showAlert(new Alert(Strings.getString(16), Strings.getString(302), null, AlertType.ERROR));
      }

   }

   // splits the text into SMS-sized parts and returns how many there are
   private int splitSms(String text) {
      int partCount;
      if (text != null && text.length() != 0) {
         parts.removeAllElements();
         // each 70-character SMS keeps room for the session tag and 16 more characters
         int partLength = 70 - (QqSession.getNickname().length() + 16);
         if (text.length() % partLength > 0) {
            partCount = text.length() / partLength + 1;
         } else {
            partCount = text.length() / partLength;
         }

         for (int i = 0; i < partCount; i++) {
            String part = text.substring(i * partLength, Math.min((i + 1) * partLength, text.length()));
            parts.addElement(part);
         }
      } else {
         partCount = 0;
      }

      return partCount;
   }

   static boolean isSendConfirmed(SmsPanel panel) {
      return panel.sendConfirmed;
   }

   static Vector getParts(SmsPanel panel) {
      return panel.parts;
   }

   static boolean submitText(SmsPanel panel, String text) {
      return panel.submit(text);
   }
}
