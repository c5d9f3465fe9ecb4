package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// The login page of the tab host: QQ number, password, remember-password box and the progress or error text.
// Fire edits a field (in a TextBox) or ticks the box, the left soft key logs in, the right one cancels a login.
// flags, kept in RMS with the number (and the password when remembered): 0 remember password, 2 sound off and
// 4 vibrate (MainScreen's menu), 1 ticker, 3 avatars, 5 hints, 6 preview, 7 status, 8 icons, 9 time shown.
public final class LoginPage extends Tab implements CommandListener {
   private static int[] band;
   private final MainScreen app;
   boolean[] flags = new boolean[10];
   SettingsScreen settingsScreen;
   // a login is under way
   boolean loggingIn;
   // a field is being edited
   boolean editing;
   private String number = "";
   private String password = "";
   private String header = "";
   private String text = "";
   // 0 number, 1 password, 2 remember password
   private int focus;
   private TextBox editor;
   private final Command okCommand = new Command(Strings.getString(0), Command.OK, 1);
   private final Command backCommand = new Command(Strings.getString(1), Command.BACK, 1);

   public LoginPage(int id, String title, MainScreen app) {
      super(id, title);
      this.app = app;
      reload();
   }

   // the line under the page's text: the skin's gradient (MainScreen.applyTheme), light in the middle
   static void applyPalette(int[] gradient) {
      band = gradient;
   }

   final void reload() {
      long uin = Prefs.getLong(Constants.LOGIN_UIN);
      number = uin > 0 ? String.valueOf(uin) : "";
      byte[] pw = Prefs.getBytes(Constants.LOGIN_PASSWORD);
      password = pw == null ? "" : ByteUtil.decodeString(pw);
      int bits = Prefs.readInt(Constants.LOGIN_FLAGS);
      for (int i = 0; i < flags.length; i++) {
         flags[i] = (bits >> i & 1) != 0;
      }
   }

   private void save() {
      Prefs.setLong(Constants.LOGIN_UIN, uin());
      Prefs.putBytes(Constants.LOGIN_PASSWORD, ByteUtil.encodeString(flags[0] ? password : ""));
      Prefs.writeInt(Constants.LOGIN_FLAGS, SettingsScreen.pack(flags));
   }

   private long uin() {
      try {
         return Long.parseLong(number);
      } catch (NumberFormatException e) {
         return 0L;
      }
   }

   // the remembered account, for a login straight from the portal's menu
   final String[] getCredentials() {
      return flags[0] && number.length() > 0 && password.length() > 0 ? new String[] {number, password} : null;
   }

   final void login(String uin, String pass) {
      number = uin;
      password = pass;
      login();
   }

   private void login() {
      if (loggingIn || app.loggedIn) {
         return;
      }
      long uin = uin();
      if (!QqSession.isValidId(uin)) {
         setText("\u8BF7\u8F93\u5165\u6B63\u786E\u7684QQ\u53F7\u7801");
         return;
      }
      if (password.length() == 0) {
         setText("\u8BF7\u8F93\u5165\u5BC6\u7801");
         return;
      }
      save();
      app.initScreens();
      text = "";
      loggingIn = true;
      QqSession.login(uin, password, app.tabScreen);
   }

   final void setHeader(String s) {
      header = s;
   }

   final void setText(String s) {
      text = s == null ? "" : s;
   }

   final void setText(String s, int code) {
      setText(code == 0 ? s : s + "(" + code + ")");
   }

   // the session of this number ended on its own: the page logs it in again
   final void restore(long uin) {
      number = String.valueOf(uin);
      text = "";
   }

   final void clear() {
      header = "";
      text = "";
   }

   public final void refresh() {
      app.canvas.repaint();
   }

   final void setShowTicker(boolean b) {
      set(1, b);
   }

   final void setShowAvatars(boolean b) {
      set(3, b);
   }

   final void setShowHints(boolean b) {
      set(5, b);
   }

   final void setShowPreview(boolean b) {
      set(6, b);
   }

   final void setShowStatus(boolean b) {
      set(7, b);
   }

   final void setShowIcons(boolean b) {
      set(8, b);
   }

   final void setShowTime(boolean b) {
      set(9, b);
   }

   private void set(int i, boolean b) {
      flags[i] = b;
      save();
   }

   public final void keyPressed(int key) {
      if (loggingIn) {
         if (key == PlatformConfig.getRightSoftKey()) {
            QqSession.session.forceDisconnect();
         }
      } else if (key == PlatformConfig.getLeftSoftKey()) {
         login();
      } else if (key == PlatformConfig.getRightSoftKey()) {
         app.canvas.goBack();
      } else {
         switch (app.canvas.getGameAction(key)) {
            case Canvas.UP:
               focus = (focus + 2) % 3;
               break;
            case Canvas.DOWN:
               focus = (focus + 1) % 3;
               break;
            case Canvas.FIRE:
               if (focus == 2) {
                  set(0, !flags[0]);
               } else {
                  editing = true;
                  editor = new TextBox(label(focus), focus == 0 ? number : password, 16,
                        focus == 0 ? TextField.NUMERIC : TextField.PASSWORD);
                  editor.addCommand(okCommand);
                  editor.addCommand(backCommand);
                  editor.setCommandListener(this);
                  app.canvas.show(editor, false);
               }
               break;
         }
      }
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == okCommand) {
         if (focus == 0) {
            number = editor.getString();
         } else {
            password = editor.getString();
         }
      }
      editing = false;
      editor = null;
      app.canvas.goBack();
   }

   private static String label(int field) {
      return field == 0 ? "QQ\u53F7\u7801" : "\u5BC6\u7801";
   }

   public final void paint(Graphics g) {
      Font font = TextRenderer.font;
      int w = screen.getWidth();
      int fh = font.getHeight();
      g.setFont(font);
      g.setColor(MainScreen.theme.background);
      g.fillRect(0, 0, w, screen.getHeight());
      g.setColor(MainScreen.theme.text);
      int y = 4;
      Vector lines = GeneralUtils.wrapText(text.length() > 0 ? text : header, font, w - 8);
      for (int i = 0; i < lines.size(); i++, y += fh) {
         TextRenderer.drawText(new String((char[]) lines.elementAt(i)), 4, y, 20, g);
      }
      y = Math.max(y, 4 + 2 * fh) + 2;
      if (band != null) {
         g.drawRGB(band, 0, band.length, 0, y, Math.min(w, band.length), 1, false);
      }
      y += 6;
      StringBuffer stars = new StringBuffer();
      for (int i = 0; i < password.length(); i++) {
         stars.append('*');
      }
      for (int i = 0; i < 2; i++) {
         g.setColor(MainScreen.theme.text);
         TextRenderer.drawText(label(i) + ":", 4, y, 20, g);
         y += fh + 2;
         app.drawInputField(i == 0 ? number : stars.toString(), font, 4, y, w - 8, fh + 6, focus == i, !loggingIn, true, g);
         y += fh + 12;
      }
      if (focus == 2) {
         MainScreen.drawBox(2, y - 3, w - 4, Math.max(fh, 14) + 6, g);
      }
      MainScreen.drawCheckbox(flags[0], 4, y, "\u8BB0\u4F4F\u5BC6\u7801", fh, g);
      leftLabel = loggingIn ? "" : Strings.getString(562);
      rightLabel = loggingIn ? Strings.getString(2) : Strings.getString(1);
   }
}
