/*
 * Shows a Vector of Contact entries in two columns, number and nickname, below a title bar and a
 * column header, with a highlighted row and a scroll bar. Keys move the selection by one row, by a
 * page, or to either end. Fire opens a chat through MainScreen, the left soft key opens the menu,
 * and the right soft key or clear closes the screen. While a dialog or the menu is visible, key
 * presses and painting go to them first. The wait and notice dialogs carry ids taken from
 * DialogPanel, and dismissing the wait dialog also calls goBack on the display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// A list of QQ users, number and nickname (search results, a group's members), with a menu for the selected one.
public final class UserListScreen extends BaseView implements DialogListener {
    private MainScreen app;
    private Vector items;
    private String title;
    private final String numberHeader = Strings.getString(28);
    private final String nameHeader = Strings.getString(29);
    private final String backLabel = Strings.getString(1);
    private final String menuLabel = Strings.getString(30);
    private boolean closing = false;
    private int lineHeight;
    private int itemPadding;
    private int iconWidth;
    private int rowHeight;
    private int visibleRows;
    private int selectedIndex;
    private int scrollOffset;
    private static final int waitDialogId = DialogPanel.nextId();
    private static final int noticeDialogId = DialogPanel.nextId();
    private Menu menu;
    private boolean open;

    public UserListScreen(MainScreen mainscreen, String s, Menu menu, Vector vector) {
        super(mainscreen.canvas);
        lineHeight = TextRenderer.font.getHeight();
        itemPadding = 6;
        iconWidth = 6;
        // Adds four pixels to the font height. A 16-pixel font gives 20-pixel rows.
        rowHeight = lineHeight + 4;
        selectedIndex = 0;
        scrollOffset = 0;
        open = false;
        setVisible(true);
        app = mainscreen;
        title = s;
        this.menu = menu;
        items = vector;
        // onResize divides by rowHeight, so it must run after rowHeight is set.
        onResize();
        open = true;
    }

    // Rows that fit between the header bar and the soft key bar.
    public final void onResize() {
        // The title bar and the header take 48 pixels at the top, and the soft keys take 24 at the
        // bottom. A height of 320 with 20-pixel rows gives 248 / 20 = 12 rows.
        visibleRows = (bounds.height - 48 - 24) / rowHeight;
    }

    public final boolean isOpen() {
        return open;
    }

    public final void showToast(String s, int i) {
        app.showMessage(s, i);
    }

    public final void showWaiting(boolean waiting) {
        // Passing false resets whichever dialog is open, not only the wait dialog.
        if (waiting)
            app.showPromptDialog(Strings.getString(27), "", Strings.getString(1), waitDialogId, this);
        else
            app.dialogs.reset();
    }

    public final void showNotice(String text) {
        app.dialogs.configure(text, "", Strings.getString(1), 1, false, noticeDialogId, this, true);
    }

    public final void dispose() {
        // removeAllElements also empties the Vector the caller passed in, because only the
        // reference was stored.
        display.goBack();
        closing = false;
        if (items != null)
            items.removeAllElements();
        items = null;
        open = false;
    }

    public final void setItems(Vector vector) {
        items = vector;
    }

    protected final void paint(Graphics g) {
        // A multi-line dialog fills everything above the soft keys, and the list is not drawn.
        if (DialogPanel.isActive() && !app.dialogs.isSingleLine()) {
            app.dialogs.paint(bounds.height - 24, g);
            app.paintSoftKeys(false, app.dialogs.getLeftLabel(), app.dialogs.getRightLabel(), g);
            return;
        }
        // The list is redrawn only when the menu is hidden or Menu reports itself dirty. Otherwise
        // only the menu is painted over the previous frame.
        if (!menu.isVisible() || Menu.isDirty()) {
            g.setColor(MainScreen.theme.background);
            g.fillRect(0, 0, bounds.width, bounds.height);
            app.paintLabel(title, MainScreen.ALIGN_CENTER, g);
            g.setColor(MainScreen.theme.headerBackground);
            g.fillRect(0, 24, bounds.width, 24);
            g.setColor(MainScreen.theme.separatorDark);
            g.drawLine(bounds.width / 2 - 1, 27, bounds.width / 2 - 1, 44);
            g.drawLine(0, 46, bounds.width, 46);
            g.setColor(MainScreen.theme.separatorLight);
            g.drawLine(bounds.width / 2, 27, bounds.width / 2, 44);
            g.drawLine(0, 47, bounds.width, 47);
            g.setColor(MainScreen.theme.textColor);
            // Centres the header text in the 24-pixel band that starts at y = 24.
            int top = (24 - g.getFont().getHeight()) / 2;
            TextRenderer.drawText(numberHeader, bounds.width / 4, top + 24, 17, g);
            TextRenderer.drawText(nameHeader, bounds.width * 3 / 4, top + 24, 17, g);
            g.setFont(TextRenderer.font);
            if (items != null) {
                // Draws from scrollOffset, limited by the rows that fit and the items left. For
                // example, 15 items, offset 10 and 12 rows draw 5 rows.
                int count = Math.min(visibleRows, items.size() - scrollOffset);
                for (int i = 0; i < count; i++) {
                    Contact contact = (Contact) items.elementAt(i + scrollOffset);
                    boolean selected = i + scrollOffset == selectedIndex;
                    // Row 2 with 20-pixel rows and 6 pixels of padding starts at 48 + 40 + 6 = 94.
                    int itemY = 48 + i * rowHeight + itemPadding;
                    if (selected) {
                        MainScreen.drawBox(3, itemY, bounds.width - 5 - 6, rowHeight, g);
                        g.setColor(MainScreen.theme.selectedTextColor);
                    } else {
                        g.setColor(MainScreen.theme.textColor);
                    }
                    // The icon is centred vertically in the row as a 16-pixel-high image.
                    AvatarRenderer.draw(contact.getFace(), contact.getStatus(), contact.getCategory(), iconWidth, itemY + (rowHeight - 16) / 2, 20, g);
                    // The number starts at 2 * 6 + 16 = 28, just right of the icon.
                    TextRenderer.drawText((new StringBuffer(String.valueOf(contact.getId()))).toString(), (iconWidth << 1) + 16, itemY + (rowHeight - lineHeight) / 2, 20, g);
                    String s = contact.getTitle();
                    // The nickname is cut to its first eight characters and centred at three
                    // quarters of the width.
                    if (s.length() > 8)
                        s = s.substring(0, 8);
                    TextRenderer.drawText(s, 3 * bounds.width / 4, itemY + (rowHeight - lineHeight) / 2, 17, g);
                }

                MainScreen.paintScrollBar(selectedIndex, items.size(), visibleRows, bounds.width - 5, 48, bounds.height - 48 - 24, g);
            }
            // Shades the list area so the menu stands out. The soft key bar is not shaded.
            if (menu.isVisible())
                Drawing.shade(g, 0, 0, bounds.width, bounds.height - 24);
            if (DialogPanel.isActive() && app.dialogs.isSingleLine())
                app.dialogs.paint(bounds.height - 24, g);
            g.setFont(TextRenderer.defaultFont);
            // Clearing the dirty flag lets later paints with the menu open skip redrawing the
            // list.
            Menu.clearDirty();
        }
        if (menu.isVisible()) {
            menu.paint(0, bounds.height - 24 - menu.getHeight(), g);
            app.paintSoftKeys(false, Strings.getString(218), Strings.getString(238), g);
        } else if (items == null || items.size() == 0) {
            app.paintSoftKeys(false, "", backLabel, g);
        } else {
            app.paintSoftKeys(false, menuLabel, backLabel, g);
        }
    }

    public final Contact getSelectedItem() {
        // Returns null for a missing or empty list. The UP, DOWN and paging keys only run when
        // this is non-null.
        if (items == null || items.size() == 0)
            return null;
        else
            return (Contact) items.elementAt(selectedIndex);
    }

    public final void onKeyPressed(int i) {
        if (DialogPanel.isActive()) {
            app.dialogs.onKey(i);
            return;
        }
        if (menu.isVisible()) {
            menu.keyPressed(i);
            return;
        }
        if (i == PlatformConfig.getLeftSoftKey() && items != null && items.size() > 0) {
            menu.setVisible(true);
            return;
        }
        ListEntry listitem = getSelectedItem();
        if (i == PlatformConfig.getRightSoftKey() || i == PlatformConfig.getClearKey()) {
            dispose();
            return;
        }
        if (listitem != null) {
            // A single press is checked against both its game action and its raw key code.
            switch (display.getGameAction(i)) {
            case Canvas.FIRE:
                app.openContactChat(listitem.getId(), listitem.getCategory());
                break;

            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                }
                break;

            case Canvas.DOWN:
                if (selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    // When the selection moves past the last visible row, the list scrolls by one.
                    if (selectedIndex > (scrollOffset + visibleRows) - 1)
                        scrollOffset++;
                }
                break;
            }
            switch (i) {
            case Canvas.KEY_NUM1:
                // Pages up. Index 5 with 12 rows gives -7, which is clamped to 0, and the offset
                // follows to 0.
                selectedIndex -= visibleRows;
                if (selectedIndex < 0)
                    selectedIndex = 0;
                if (selectedIndex < scrollOffset)
                    scrollOffset = selectedIndex;
                break;

            case Canvas.KEY_NUM3:
                selectedIndex = 0;
                scrollOffset = 0;
                break;

            case Canvas.KEY_NUM4:
                // Pages down. With 30 items, index 20, offset 10 and 12 rows, the index becomes
                // 32, is clamped to 29, and since 29 > 21 the offset becomes 29 - 11 = 18.
                selectedIndex += visibleRows;
                int count = items.size();
                if (selectedIndex > count - 1)
                    selectedIndex = count - 1;
                if (selectedIndex > (scrollOffset + visibleRows) - 1)
                    scrollOffset = selectedIndex - (visibleRows - 1);
                break;

            case Canvas.KEY_NUM6:
                selectedIndex = items.size() - 1;
                // Places the last item on the bottom row. The offset is clamped to 0 when all
                // items fit on one screen.
                scrollOffset = selectedIndex - (visibleRows - 1);
                if (scrollOffset < 0)
                    scrollOffset = 0;
                break;
            }
        }
    }

    public final void onFire(Object obj) {
    }

    public final void onConfirm(Object obj) {
    }

    public final void onDismiss(Object obj) {
        // The id is read first, then the dialog is reset. Only the wait dialog also calls goBack
        // on the display.
        int i = app.dialogs.getDialogId();
        app.dialogs.reset();
        if (i == waitDialogId)
            display.goBack();
    }
}
