package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// The chat window and the open chats ("正在聊天") it keeps: a contact's or QQ group's messages, newest at the bottom,
// and a text box to write to it. It also reads file and picture messages (content type 2), whose text is
// kind, state (0 offered, 1 done, 2 cancelled), file name, path and size, each ended by 0x1F. With a contact it
// sends a file of the phone (PhotoFolder), takes or refuses an offered one and cancels a transfer under way.
public final class ChatWindow extends BaseView implements MenuListener, CommandListener, PhotoFolder.Listener {
   private static final char END = '\u001F';
   private final MainScreen app;
   private final Vector open = new Vector();
   private ListEntry current;
   // the rows of current's messages built so far, and the selected one
   private final Vector rows = new Vector();
   private int selected;
   private final Menu menu;
   private TextBox input;
   // the transfer with current when the menu opened
   private Attachment transfer;
   private final Command sendCommand = new Command(Strings.getString(39), Command.OK, 1);
   private final Command pasteCommand = new Command(Strings.getString(35), Command.SCREEN, 2);
   private final Command backCommand = new Command(Strings.getString(1), Command.BACK, 3);

   public ChatWindow(MainScreen app) {
      super(app.canvas);
      this.app = app;
      menu = new Menu(display);
      setVisible(true);
   }

   // shows the chat with a contact or group, opening it if needed; its messages count as read
   final void open(ListEntry entry) {
      if (!open.contains(entry)) {
         open.addElement(entry);
      }
      if (entry != current) {
         current = entry;
         resetRows();
      }
      read(entry);
      display.show(this, true);
      app.friendsTab.invalidate();
   }

   // a transfer with the contact ends with its chat
   final void close(ListEntry entry) {
      Attachment a = app.files == null ? null : app.files.findAttachmentById(entry.getId());
      if (a != null) {
         app.files.closeAttachment(a.id);
      }
      open.removeElement(entry);
      if (entry == current) {
         current = null;
         resetRows();
         display.hide(this);
      }
      app.friendsTab.invalidate();
   }

   final int count() {
      return open.size();
   }

   final ListEntry[] entries() {
      ListEntry[] a = new ListEntry[open.size()];
      open.copyInto(a);
      return a;
   }

   final void select(int index) {
      open((ListEntry) open.elementAt(index));
   }

   // a message came in: its chat joins the open ones; true if the window shows that chat now
   final boolean receive(ListEntry entry, QueuedMessage message) {
      if (!open.contains(entry)) {
         open.addElement(entry);
      }
      app.friendsTab.invalidate();
      if (entry == current && display.getCurrent() == this) {
         read(entry);
         return true;
      }
      return false;
   }

   // logged out: all chats closed
   final void reset() {
      open.removeAllElements();
      current = null;
      resetRows();
      cancel();
   }

   final boolean isBusy() {
      return display.getCurrent() == this || input != null && display.getCurrent() == input;
   }

   final void cancel() {
      if (input != null) {
         display.hide(input);
      }
      display.hide(this);
   }

   final boolean hasRows() {
      return !rows.isEmpty();
   }

   // the rows are built again from the messages
   final void resetRows() {
      rows.removeAllElements();
      selected = 0;
   }

   private void read(ListEntry entry) {
      entry.markRead();
      entry.subItems.removeAllElements();
      if (entry instanceof Contact) {
         app.session.markContactRead((Contact) entry);
      }
   }

   // newest first, as HistoryScreen reads them
   private Vector messages() {
      return current instanceof Group ? ((Group) current).messages : ((Contact) current).getMessages();
   }

   private ChatItem row(MessageItem m) {
      boolean own = m.getSender() == QqSession.getUin();
      String title = m.getSenderName() + " " + MainScreen.formatDateTime(m.getTimestamp());
      String t = m.getText();
      int width = bounds.width - 14;
      int kind = parseType(t);
      if (m.getContentType() == 2 && normalizeType(kind) != 5) {
         int state = parseState(t);
         return new ChatItem(title, getFileName(t) + " " + parseBody(state, kind), t, 1, state, TextRenderer.font, width,
               own ? 1 : 2);
      }
      int face = own ? QqSession.getFace() : current instanceof Contact ? current.getFace() : -1;
      return new ChatItem(title, m.getContentType() == 1 ? t : Strings.getString(332), TextRenderer.font, width, face,
            own ? 1 : 2, true, true);
   }

   // rows for the messages added since the last look, the newest selected
   private void sync() {
      Vector m = messages();
      if (m.size() < rows.size()) {
         resetRows();
      }
      while (rows.size() < m.size()) {
         rows.addElement(row((MessageItem) m.elementAt(m.size() - 1 - rows.size())));
         selected = rows.size() - 1;
      }
   }

   private int height(int i) {
      ChatItem r = (ChatItem) rows.elementAt(i);
      return r.lineCount * r.lineHeight + 2;
   }

   public final void onResize() {
      resetRows();
   }

   protected final void paint(Graphics g) {
      if (current == null) {
         return;
      }
      sync();
      int bottom = bounds.height - 24;
      g.setColor(MainScreen.theme.backgroundColor);
      g.fillRect(0, 0, bounds.width, bounds.height);
      String title = current.getTitle();
      ChatState state = current instanceof Contact ? app.chatStates.find(current.getId()) : null;
      if (state != null) {
         title += " " + (state.kind == 2 && state.code >= 30 && state.code <= 31 ? Strings.getString(374) : ChatStateText.describe(state));
      }
      app.paintLabel(open.size() > 1 ? title + " (" + (open.indexOf(current) + 1) + "/" + open.size() + ")" : title, 0, g);
      if (!rows.isEmpty()) {
         // the selected row ends at the bottom of the list, the rows before it above
         int first = selected;
         int h = height(first);
         while (first > 0 && h + height(first - 1) <= bottom - 26) {
            h += height(--first);
         }
         g.setClip(0, 24, bounds.width, bottom - 24);
         for (int i = first, y = 26; i < rows.size() && y < bottom; y += height(i++)) {
            ChatItem r = (ChatItem) rows.elementAt(i);
            if (i == selected) {
               Drawing.drawHighlight(3, y - 1, bounds.width - 10, height(i), MainScreen.theme.highlightColor,
                     MainScreen.theme.highlightColor, g);
            }
            r.paint(5, y, 0, r.lineCount - 1, i == selected, g);
         }
         g.setClip(0, 0, bounds.width, bounds.height);
         app.drawScrollBar(selected, rows.size(), bounds.width - 4, 24, bottom - 24, g);
      }
      if (app.getMessage() != null) {
         app.paintTitle(bottom - 24, g);
      }
      if (menu.isVisible()) {
         menu.paint(g);
         app.paintSoftKeys(false, Strings.getString(218), Strings.getString(238), g);
      } else {
         app.paintSoftKeys(true, Strings.getString(30), Strings.getString(1), g);
      }
   }

   protected final void onKeyPressed(int key) {
      if (menu.isVisible()) {
         menu.keyPressed(key);
         return;
      }
      int action = display.getGameAction(key);
      if (key == PlatformConfig.getLeftSoftKey()) {
         menu.clear();
         menu.add(new MenuEntry(Strings.getString(43), 1, this, 0));
         transfer = current instanceof Contact && app.files != null ? app.files.findAttachmentById(current.getId()) : null;
         if (transfer != null && transfer.direction == 1 && transfer.stateCode == 28) {
            menu.add(new MenuEntry("接收文件", 29, this, 0));
            menu.add(new MenuEntry("拒绝接收", 24, this, 0));
         } else if (transfer != null) {
            menu.add(new MenuEntry("取消传输", 27, this, 0));
         } else if (current instanceof Contact && app.files != null) {
            menu.add(new MenuEntry("发送文件", 1020, this, 0));
         }
         if (!rows.isEmpty()) {
            menu.add(new MenuEntry(Strings.getString(228), 403, this, 0));
            menu.add(new MenuEntry(Strings.getString(34), 406, this, 0));
            menu.add(new MenuEntry(Strings.getString(229), 225, this, 0));
         }
         menu.add(new MenuEntry(Strings.getString(247), 46, this, current instanceof Contact ? 0 : 2));
         menu.add(new MenuEntry(Strings.getString(519), 519, this, 0));
         menu.setPosition(0, bounds.height - 24 - menu.getHeight());
         menu.setVisible(true);
      } else if (key == PlatformConfig.getRightSoftKey() || key == PlatformConfig.getClearKey()) {
         display.goBack();
      } else if (action == Canvas.UP) {
         selected = Math.max(selected - 1, 0);
      } else if (action == Canvas.DOWN) {
         selected = Math.max(Math.min(selected + 1, rows.size() - 1), 0);
      } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
         select((open.indexOf(current) + (action == Canvas.LEFT ? open.size() - 1 : 1)) % open.size());
      } else if (!(key == Canvas.KEY_NUM5 && app.openSelected()) && (action == Canvas.FIRE || key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)) {
         write();
      }
   }

   private void write() {
      if (input == null) {
         input = new TextBox("", "", 300, TextField.ANY);
         input.addCommand(sendCommand);
         input.addCommand(backCommand);
         input.setCommandListener(this);
      }
      input.setTitle(current.getTitle());
      if (Clipboard.hasText()) {
         input.addCommand(pasteCommand);
      } else {
         input.removeCommand(pasteCommand);
      }
      display.show(input, true);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == pasteCommand) {
         if (Clipboard.paste(input) == -1) {
            app.showMessage(Strings.getString(302), 3000L);
         }
         return;
      }
      if (c == sendCommand) {
         String text = input.getString();
         // an empty message is not sent
         if (text.trim().length() == 0) {
            return;
         }
         if (current instanceof Group) {
            QqSession.send((Group) current, text);
         } else {
            QqSession.send((Contact) current, text);
            if (((Contact) current).getStatus() == 20) {
               app.showMessage(Strings.getString(589), 3000L);
            }
         }
         input.setString("");
      }
      display.goBack();
   }

   public final void handleCommand(int command) {
      ChatItem r = rows.isEmpty() ? null : (ChatItem) rows.elementAt(selected);
      switch (command) {
         case 1:
            write();
            break;
         case 403:
            new MessageView(app).setMessage(r, current);
            break;
         case 406:
            Clipboard.copyToClipboard(EmoticonRenderer.toPlainText(r.payload));
            break;
         case 225:
            DetectedItemsView.open(app, EmoticonRenderer.toPlainText(r.payload));
            break;
         case 29:
         case 24:
            app.files.answerOffer(command == 29, transfer.id, null);
            break;
         case 27:
            app.files.closeAttachment(transfer.id);
            break;
         case 1020:
            app.getPhotoFolder().choose(this);
            break;
         case 46:
            app.showHistory(current.getId());
            break;
         case 519:
            close(current);
            break;
      }
   }

   // the file chosen to send to current: a picture by its name, else a file
   public final void complete(int fileId, int retries) {
      String name = FileStore.get(fileId).getName();
      app.files.openAttachment(current.getId(), typeOf(name) == 3 ? 3 : 1, name, new FileHandle(fileId));
   }

   private static String field(String text, int i) {
      int start = 0;
      for (int end; (end = text.indexOf(END, start)) >= 0; start = end + 1, i--) {
         if (i == 0) {
            return text.substring(start, end);
         }
      }
      return "";
   }

   private static int number(String text, int i) {
      try {
         return Integer.parseInt(field(text, i));
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   // 6 picture, 31 file
   static int parseType(String text) {
      return number(text, 0);
   }

   static int parseState(String text) {
      return number(text, 1);
   }

   // the row type of a kind: 1 a file row, 5 a plain notice (no kind)
   static int normalizeType(int kind) {
      return kind > 0 ? 1 : 5;
   }

   static String parseBody(int state, int kind) {
      String what = kind == 6 ? "图片" : "文件";
      return state == 0 ? what + Strings.getString(374) : state == 1 ? what + "传输完成" : what + "传输已取消";
   }

   static String getFileSize(String text) {
      return field(text, 4);
   }

   static String getFileName(String text) {
      return field(text, 2);
   }

   static String getFilePath(String text) {
      return field(text, 3);
   }

   // by the name's extension: 3 picture, 1 sound, 2 another file, 0 none
   static int getFileType(String text) {
      return typeOf(getFileName(text));
   }

   private static int typeOf(String name) {
      name = name.toLowerCase();
      int dot = name.lastIndexOf('.');
      if (dot < 0) {
         return name.length() > 0 ? 2 : 0;
      }
      String ext = " " + name.substring(dot + 1) + " ";
      return " jpg jpeg png gif bmp ".indexOf(ext) >= 0 ? 3 : " amr mid midi wav mp3 ".indexOf(ext) >= 0 ? 1 : 2;
   }
}
