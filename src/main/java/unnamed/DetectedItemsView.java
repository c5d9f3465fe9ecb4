package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DetectedItemsView extends BaseView implements DialogListener, MenuListener {

    private static final String title = Strings.getString(442);
    private static final String menuLabel = Strings.getString(30);
    private static final String backLabel = Strings.getString(1);
    private static final String addFriendLabel = Strings.getString(92);
    private static final String copyLabel = Strings.getString(34);
    private static final String callLabel = Strings.getString(443);
    private static final String smsLabel = Strings.getString(223);
    private static final String browseLabel = Strings.getString(444);
    private static final String emailLabel = Strings.getString(445);
    /**
     * Screen that opened this view; dialogs, soft keys, the title, the scroll bar and most
     * outbound actions go through it.
     */
    private MainScreen owner;
    private Menu menu;
    private Font font;
    private int fontHeight;
    /**
     * Row pitch is the font height plus 4 pixels of spacing; onResize divides the list height by
     * it to get visibleRows.
     */
    private int lineHeight;
    private String lastText;
    private int visibleRows;
    /**
     * Index of the first visible row; onKeyPressed keeps selectedIndex between scrollOffset and
     * scrollOffset + visibleRows - 1.
     */
    private int scrollOffset;
    private int selectedIndex;
    /**
     * Detected strings in text order; itemTypes holds "NUMBER", "URL" or "EMAIL" for each at the
     * same index, and selectedIndex indexes both.
     */
    private Vector items;
    private Vector itemTypes;
    private Rect bottomBar;
    private Rect listArea;
    /**
     * Query parameter names that filterQuery drops; null until isIgnoredParam first reads them
     * from config, then kept for the view's life.
     */
    private String[] ignoredNames;
    /**
     * Dialog ids that onConfirm compares against the current dialog's id; the static block sets
     * them to 100 and 101.
     */
    private static int OPEN_URL_ACTION;
    private static int OPEN_SMS_ACTION;

    /**
     * Views come only from open or filterUrl. Rows are sized from the shared TextRenderer font,
     * and onResize must run after lineHeight is set because it divides by it.
     */
    private DetectedItemsView(MainScreen main) {
        super(main.canvas);
        font = TextRenderer.font;
        fontHeight = font.getHeight();
        lineHeight = fontHeight + 4;
        scrollOffset = 0;
        selectedIndex = 0;
        ignoredNames = null;
        owner = main;
        items = new Vector();
        itemTypes = new Vector();
        menu = new Menu(display);
        setVisible(true);
        onResize();
    }

    /**
     * Reserves a 24-pixel soft-key strip at the bottom. The list starts 24 pixels below the top,
     * for the title, and leaves 5 pixels on the right for the scroll bar and 2 spare pixels above
     * the bottom bar. For 240x320 bounds with lineHeight 20, the list height is 320-24-24-2 = 270,
     * so visibleRows = 13 by integer division.
     */
    public final void onResize() {
        bottomBar = new Rect(bounds.x, bounds.y + bounds.height - 24, bounds.width, 24);
        listArea = new Rect(bounds.x, bounds.y + 24, bounds.width - 5, (bounds.height - 24) - 24 - 2);
        visibleRows = listArea.height / lineHeight;
    }

    /**
     * Parses the text into items only when it differs from lastText and is at least 5 characters
     * long, then shows the view. Shorter text leaves the list empty, so paint shows the empty-list
     * message.
     */
    public static void open(MainScreen main, String text) {
        DetectedItemsView view = new DetectedItemsView(main);
        view.scrollOffset = 0;
        view.selectedIndex = 0;
        if (!text.equals(view.lastText)) {
            view.lastText = text;
            if (text != null && text.length() >= 5) {
                char[] chars = text.toCharArray();
                view.items.removeAllElements();
                view.itemTypes.removeAllElements();
                if (chars != null && chars.length >= 5) {
                    // Split the text into printable tokens and collect digit runs, http URLs and e-mail addresses
                    StringBuffer buffer = new StringBuffer();
                    // Position in buffer where the current run of digits began, or -1 when no run
                    // is open.
                    int phoneStart = -1;
                    for (int i = 0; i < chars.length; i++) {
                        char c;
                        // Any character outside printable ASCII '!'..'~', such as a space, a
                        // control character or a non-ASCII character, ends the current token.
                        if ((c = chars[i]) < '!' || c > '~') {
                            if (buffer.length() <= 0) {
                                continue;
                            }
                            String token;
                            for (token = buffer.toString(); !isWordChar(token.charAt(0)); token = token.substring(1)) ;
                            // The digit run is checked before the URL and e-mail tests, so digits
                            // inside a link or an address also give NUMBER items. A run still open
                            // at the token's end counts up to the end. Only runs of 5 to 19 digits
                            // are kept, so "13812345678 " gives an 11-digit number.
                            if (phoneStart != -1) {
                                int digitCount;
                                if ((digitCount = buffer.length() - phoneStart) >= 5 && digitCount < 20) {
                                    char[] chars2 = new char[digitCount];
                                    buffer.getChars(phoneStart, buffer.length(), chars2, 0);
                                    view.items.addElement(new String(chars2));
                                    view.itemTypes.addElement("NUMBER");
                                }
                                phoneStart = -1;
                            }
                            if (token.startsWith("http://")) {
                                String filtered = view.filterQuery(token);
                                view.items.addElement(filtered);
                                view.itemTypes.addElement("URL");
                            } else if (token.indexOf(64) >= 0) {
                                int atPos = token.indexOf(64);
                                int dotPos;
                                if (token.length() > atPos + 1 && token.charAt(atPos + 1) != '@' && (dotPos = token.lastIndexOf(46)) != -1 && dotPos != token.length() - 1 && dotPos > atPos) {
                                    view.items.addElement(token);
                                    view.itemTypes.addElement("EMAIL");
                                }
                            }
                            // Fresh buffer for the next token; phoneStart was already reset above.
                            buffer = new StringBuffer();
                            continue;
                        }
                        // Leading non-word characters are skipped, so every token starts with a
                        // letter, a digit or '_'.
                        if (buffer.length() == 0 && !isWordChar(c)) {
                            continue;
                        }
                        buffer.append(c);
                        // A digit opens a run at its own position; the first non-digit after it
                        // closes the run.
                        if (c >= '0' && c <= '9') {
                            if (phoneStart == -1) {
                                phoneStart = buffer.length() - 1;
                            }
                        } else if (phoneStart != -1) {
                            int digitCount;
                            // The -1 leaves out the non-digit just appended. In "tel12345x" the
                            // run starts at 3 and the length after 'x' is 9, so 9-3-1 = 5 digits
                            // give "12345".
                            if ((digitCount = buffer.length() - phoneStart - 1) >= 5 && digitCount < 20) {
                                char[] chars2 = new char[digitCount];
                                buffer.getChars(phoneStart, buffer.length() - 1, chars2, 0);
                                view.items.addElement(new String(chars2));
                                view.itemTypes.addElement("NUMBER");
                            }
                            phoneStart = -1;
                        }
                    }
                    // Handle the token left at the end of the text
                    if (buffer.length() > 0) {
                        String token;
                        for (token = buffer.toString(); !isWordChar(token.charAt(0)); token = token.substring(1)) ;
                        // Same checks as inside the loop, applied to a token at the very end of
                        // the text with no whitespace after it.
                        if (phoneStart != -1) {
                            int digitCount;
                            if ((digitCount = buffer.length() - phoneStart) >= 5 && digitCount < 20) {
                                char[] chars2 = new char[digitCount];
                                buffer.getChars(phoneStart, buffer.length(), chars2, 0);
                                view.items.addElement(new String(chars2));
                                view.itemTypes.addElement("NUMBER");
                            }
                        }
                        if (token.startsWith("http://")) {
                            String filtered = view.filterQuery(token);
                            view.items.addElement(filtered);
                            view.itemTypes.addElement("URL");
                        } else if (token.indexOf(64) >= 0) {
                            int atPos = token.indexOf(64);
                            int dotPos;
                            if (token.length() > atPos + 1 && token.charAt(atPos + 1) != '@' && (dotPos = token.lastIndexOf(46)) != -1 && dotPos != token.length() - 1 && dotPos > atPos) {
                                view.items.addElement(token);
                                view.itemTypes.addElement("EMAIL");
                            }
                        }
                    }
                }
            }
        }
        view.display.show(view, true);
    }

    /**
     * Word characters here are only ASCII letters, digits and '_'.
     */
    private static boolean isWordChar(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        if (c == '_') {
            return true;
        }
        return false;
    }

    /**
     * Builds a throwaway view only to apply filterQuery and its ignore list to a URL supplied by
     * another caller; the view is never passed to display.show.
     */
    public static String filterUrl(MainScreen main, String url) {
        return new DetectedItemsView(main).filterQuery(url);
    }

    // Drops the query parameters whose names are on the configured ignore list
    private String filterQuery(String url) {
        StringBuffer buffer = new StringBuffer();
        int queryPos;
        if ((queryPos = url.indexOf("?")) != -1) {
            buffer.append(url.substring(0, queryPos + 1));
            Vector params = GeneralUtils.splitParams(url.substring(queryPos + 1));
            for (int j = 0; j < params.size(); j++) {
                if (isIgnoredParam((String) params.elementAt(j))) {
                    // Stepping j back re-examines the element that slid into the removed slot.
                    params.removeElementAt(j);
                    j--;
                }
            }
            if (params.size() > 0) {
                buffer.append((String) params.elementAt(0));
                for (int j = 1; j < params.size(); j++) {
                    String param = (String) params.elementAt(j);
                    buffer.append("&").append(param);
                }
            }
        } else {
            buffer.append(url);
        }
        return buffer.toString();
    }

    /**
     * Does nothing on an empty list. Copy always comes first. Numbers add call (except when the
     * platform type is 3) and SMS, plus add-friend when the whole run parses as a long that the
     * session accepts while it is ready. URLs add browse and e-mail addresses add mail. The ids
     * given here are what handleCommand switches on.
     */
    private void showActionMenu() {
        if (itemTypes.size() == 0) {
            return;
        }
        menu.clear();
        String type = (String) itemTypes.elementAt(selectedIndex);
        menu.add(new MenuEntry(copyLabel, 700, this, 0));
        if (type.equals("NUMBER")) {
            if (PlatformConfig.getPlatformType() != 3) {
                menu.add(new MenuEntry(callLabel, 703, this, 0));
            }
            menu.add(new MenuEntry(smsLabel, 702, this, 0));
            long id;
            try {
                // A run too large for a long, such as a 19-digit value above 9223372036854775807,
                // fails to parse and falls back to -1.
                id = Long.parseLong((String) items.elementAt(selectedIndex));
            } catch (Exception exception) {
                id = -1L;
            }
            if (QqSession.isValidId(id) && QqSession.isReady()) {
                menu.add(new MenuEntry(addFriendLabel, 701, this, 0));
            }
        } else if (type.equals("URL")) {
            menu.add(new MenuEntry(browseLabel, 704, this, 0));
        } else if (type.equals("EMAIL")) {
            menu.add(new MenuEntry(emailLabel, 705, this, 0));
        }
        // Places the menu's bottom edge on the top of the soft-key bar.
        menu.setPosition(bounds.x, bottomBar.y - menu.getHeight());
        menu.setVisible(true);
    }

    /**
     * Keys go to the active dialog first, then to an open menu, then to the list. The right soft
     * key or the clear key hides the menu and leaves the view, and fire opens the same menu as the
     * left soft key.
     */
    public final void onKeyPressed(int keyCode) {
        int mapped = display.getGameAction(keyCode);
        if (DialogPanel.isActive()) {
            owner.dialogs.onKey(keyCode);
        } else if (menu.isVisible()) {
            menu.keyPressed(keyCode);
        } else {
            if (keyCode == PlatformConfig.getLeftSoftKey()) {
                showActionMenu();
                return;
            }
            if (keyCode == PlatformConfig.getRightSoftKey() || keyCode == PlatformConfig.getClearKey()) {
                menu.setVisible(false);
                display.goBack();
                return;
            }
            if (mapped == Canvas.DOWN) {
                if (selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    // Scrolls by one row when the selection passes the last visible row. With 5
                    // visible rows and scrollOffset 0, moving to index 5 makes 0+5-1 < 5 true, so
                    // scrollOffset becomes 1.
                    if (scrollOffset + visibleRows - 1 < selectedIndex) {
                        scrollOffset++;
                    }
                    return;
                }
            } else if (mapped == Canvas.UP) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    // Moving above the first visible row scrolls so that the selection becomes the
                    // top row.
                    if (scrollOffset > selectedIndex) {
                        scrollOffset = selectedIndex;
                    }
                    return;
                }
            } else if (mapped == Canvas.FIRE) {
                showActionMenu();
            }
        }
    }

    /**
     * A multi-line dialog replaces the whole screen. Otherwise the background, title and rows are
     * redrawn only when the menu is hidden or Menu reports itself dirty, so an open menu paints
     * over the last list frame without the list being redrawn each time.
     */
    protected final void paint(Graphics g) {
        if (DialogPanel.isActive() && !owner.dialogs.isSingleLine()) {
            owner.dialogs.paint(bounds.y + bounds.height - 24, g);
            owner.paintSoftKeys(false, owner.dialogs.getLeftLabel(), owner.dialogs.getRightLabel(), g);
        } else {
            g.setFont(font);
            if (!menu.isVisible() || Menu.isDirty()) {
                g.setColor(MainScreen.theme.backgroundColor);
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                owner.paintLabel(title, MainScreen.ALIGN_CENTER, g);
                if (items.size() == 0) {
                    g.setColor(MainScreen.theme.textColor);
                    TextRenderer.drawText(Strings.getString(521), listArea.x + 4, listArea.y, 20, g);
                } else {
                    g.setFont(font);
                    for (int row = 0; row < visibleRows && row + scrollOffset < items.size(); row++) {
                        if (selectedIndex == row + scrollOffset) {
                            MainScreen.drawBox(listArea.x + 2, listArea.y + lineHeight * row, listArea.width - 4, lineHeight - 1, g);
                            g.setColor(MainScreen.theme.selectionColor);
                        } else {
                            g.setColor(MainScreen.theme.textColor);
                        }
                        String item = (String) items.elementAt(row + scrollOffset);
                        Rect saved = GeneralUtils.saveClip(g);
                        // Narrows the clip horizontally to the row's text area while keeping the
                        // saved vertical clip, so long items are cut short of the scroll bar;
                        // restoreClip then puts the caller's clip back.
                        g.setClip(listArea.x + 4, saved.y, listArea.width - 8, saved.height);
                        TextRenderer.drawText(item, listArea.x + 4, listArea.y + lineHeight * row + 1, 20, g);
                        GeneralUtils.restoreClip(saved, g);
                    }
                }
                // The scroll bar is drawn only when rows overflow, in the 5 pixels that onResize
                // left to the right of the list.
                if (items.size() > visibleRows) {
                    owner.drawWideScrollBar(selectedIndex, items.size(), listArea.x + listArea.width, listArea.y, listArea.height, g);
                }
                Menu.clearDirty();
                if (menu.isVisible()) {
                    // Shades everything above the soft-key strip under the menu.
                    Drawing.shade(g, 0, 0, bounds.width, bounds.height - 24);
                }
            }
            if (menu.isVisible()) {
                menu.paint(g);
                owner.paintSoftKeys(false, Strings.getString(218), Strings.getString(238), g);
            } else if (itemTypes.size() == 0) {
                owner.paintSoftKeys(false, "", backLabel, g);
            } else {
                owner.paintSoftKeys(false, menuLabel, backLabel, g);
            }
        }
    }

    /**
     * Acts on the selected item using the command id from showActionMenu's entries. The item is
     * read before the switch, so selectedIndex must point into items, which holds because the menu
     * opens only on a non-empty list.
     */
    public final void handleCommand(int cmdId) {
        String item = (String) items.elementAt(selectedIndex);
        switch (cmdId) {
            case 700:
                Clipboard.copyToClipboard(item);
                break;
            case 701:
                try {
                    // A parse failure ends the command silently.
                    long id = Long.parseLong(item);
                    owner.friendSearch.addFriend(id);
                    return;
                } catch (Exception exception) {
                    return;
                }
            case 703:
                try {
                    owner.callNumber(item);
                    break;
                } catch (Exception exception) {
                    return;
                }
            case 702:
                try {
                    menu.setVisible(false);
                    display.repaint();
                    owner.showText(EmoticonRenderer.toPlainText(item), "");
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            case 704:
                // A running task on the owner is cancelled before the browser is opened.
                if (owner.isTaskRunning()) {
                    owner.chatWindow.cancel();
                }
                menu.setVisible(false);
                owner.openUrl(item);
                break;
            case 705:
                menu.setVisible(false);
                display.repaint();
                // Builds the mail request from configured parts with the address appended as a
                // "to" parameter.
                String mailUrl = Config.buildRequest((byte) 24, 4, new StringBuffer("&sb=1&to=").append(item).toString());
                if (owner.isTaskRunning()) {
                    owner.chatWindow.cancel();
                }
                owner.openUrl(mailUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Matches either a bare "name" or a "name=value" parameter against the ignore list. With "sid"
     * listed, both "sid" and "sid=abc" match, but "sidx=1" does not.
     */
    private boolean isIgnoredParam(String param) {
        if (ignoredNames == null) {
            // Parameter names are read once from the query part of a configured URL
            String ignoreList;
            String[] names;
            if ((ignoreList = Config.getBase((byte) 26)) == null || ignoreList.length() == 0) {
                names = new String[0];
            } else {
                String[] parts;
                if ((parts = GeneralUtils.split(ignoreList, "?")).length > 1) {
                    String[] params = GeneralUtils.split(parts[1], "&");
                    for (int j = 0; j < params.length; j++) {
                        params[j] = GeneralUtils.split(params[j], "=")[0];
                    }
                    names = params;
                } else {
                    names = new String[0];
                }
            }
            ignoredNames = names;
        }
        for (int j = 0; j < ignoredNames.length; j++) {
            if (param.equals(ignoredNames[j]) || param.startsWith(ignoredNames[j] + "=")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fire on a dialog counts as confirmation.
     */
    public final void onFire(Object event) {
        onConfirm(event);
    }

    /**
     * The dialog id is read before reset is called. Ids other than the two constants cause nothing
     * beyond the reset.
     */
    public final void onConfirm(Object event) {
        int action = owner.dialogs.getDialogId();
        owner.dialogs.reset();
        if (action == OPEN_SMS_ACTION) {
            String item = (String) items.elementAt(selectedIndex);
            // Builds the same kind of request as the mail command in handleCommand, with the
            // selected item as the "to" parameter.
            String smsUrl = Config.buildRequest((byte) 24, 4, new StringBuffer("&sb=1&to=").append(item).toString());
            menu.setVisible(false);
            display.repaint();
            owner.openUrl(smsUrl);
        } else if (action == OPEN_URL_ACTION) {
            String item = (String) items.elementAt(selectedIndex);
            menu.setVisible(false);
            display.repaint();
            owner.openUrl(item);
        }
    }

    /**
     * Dismissal only resets the dialog; the menu and the selection stay as they were.
     */
    public final void onDismiss(Object event) {
        owner.dialogs.reset();
    }

    static {
        OPEN_URL_ACTION = 100;
        OPEN_SMS_ACTION = 101;
    }
}
