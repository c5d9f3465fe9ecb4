package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageListScreen extends BaseView implements ItemCallback {
    private MainScreen app;
    private Vector items;
    private String title;
    private final String leftHeader = Strings.getString(28);
    private final String rightHeader = Strings.getString(29);
    private final String emptyText = Strings.getString(1);
    private final String listHint = Strings.getString(30);
    private boolean closing = false;
    private int lineHeight;
    private int itemPadding;
    private int iconWidth;
    private int rowHeight;
    private int visibleRows;
    private int selectedIndex;
    private int scrollOffset;
    private static final int confirmRequestId = DialogPanel.nextId();
    private static final int pickRequestId = DialogPanel.nextId();
    private Menu overlay;
    private boolean open;

    public MessageListScreen(MainScreen mainscreen, String s, Menu menu, Vector vector) {
        super(mainscreen.canvas);
        lineHeight = TextRenderer.font.getHeight();
        itemPadding = 6;
        iconWidth = 6;
        rowHeight = lineHeight + 4;
        selectedIndex = 0;
        scrollOffset = 0;
        open = false;
        setVisible(true);
        app = mainscreen;
        title = s;
        overlay = menu;
        items = vector;
        onResize();
        open = true;
    }

    // Rows that fit between the header bar and the soft key bar.
    public final void onResize() {
        visibleRows = (bounds.height - 48 - 24) / rowHeight;
    }

    public final boolean isOpen() {
        return open;
    }

    public final void showToast(String s, int i) {
        app.showMessage(s, i);
    }

    public final void confirmDelete(boolean flag) {
        if (flag)
            app.showPromptDialog(Strings.getString(27), "", Strings.getString(1), confirmRequestId, this);
        else
            app.dialogs.reset();
    }

    public final void showPicker(String s) {
        app.dialogs.configure(s, "", Strings.getString(1), 1, false, pickRequestId, this, true);
    }

    public final void dispose() {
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
        if (DialogPanel.isActive() && !app.dialogs.isSingleLine()) {
            app.dialogs.paint(bounds.height - 24, g);
            app.paintSoftKeys(false, app.dialogs.getLeftLabel(), app.dialogs.getRightLabel(), g);
            return;
        }
        if (!overlay.isVisible() || Menu.isDirty()) {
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
            int top = (24 - g.getFont().getHeight()) / 2;
            TextRenderer.drawText(leftHeader, bounds.width / 4, top + 24, 17, g);
            TextRenderer.drawText(rightHeader, bounds.width * 3 / 4, top + 24, 17, g);
            g.setFont(TextRenderer.font);
            if (items != null) {
                int count = Math.min(visibleRows, items.size() - scrollOffset);
                for (int i = 0; i < count; i++) {
                    Contact contact = (Contact) items.elementAt(i + scrollOffset);
                    boolean flag = i + scrollOffset == selectedIndex;
                    int itemY = 48 + i * rowHeight + itemPadding;
                    if (flag) {
                        MainScreen.drawBox(3, itemY, bounds.width - 5 - 6, rowHeight, g);
                        g.setColor(MainScreen.theme.selectedTextColor);
                    } else {
                        g.setColor(MainScreen.theme.textColor);
                    }
                    AvatarRenderer.draw(contact.getKind(), contact.getStatus(), contact.getCategory(), iconWidth, itemY + (rowHeight - 16) / 2, 20, g);
                    TextRenderer.drawText((new StringBuffer(String.valueOf(contact.getTimestamp()))).toString(), (iconWidth << 1) + 16, itemY + (rowHeight - lineHeight) / 2, 20, g);
                    String s = contact.getTitle();
                    if (s.length() > 8)
                        s = s.substring(0, 8);
                    TextRenderer.drawText(s, 3 * bounds.width / 4, itemY + (rowHeight - lineHeight) / 2, 17, g);
                }

                MainScreen.paintScrollBar(selectedIndex, items.size(), visibleRows, bounds.width - 5, 48, bounds.height - 48 - 24, g);
            }
            if (overlay.isVisible())
                Drawing.fillArea(g, 0, 0, bounds.width, bounds.height - 24);
            if (DialogPanel.isActive() && app.dialogs.isSingleLine())
                app.dialogs.paint(bounds.height - 24, g);
            g.setFont(TextRenderer.defaultFont);
            Menu.clearDirty();
        }
        if (overlay.isVisible()) {
            overlay.paint(0, bounds.height - 24 - overlay.getHeight(), g);
            app.paintSoftKeys(false, Strings.getString(218), Strings.getString(238), g);
        } else if (items == null || items.size() == 0) {
            app.paintSoftKeys(false, "", emptyText, g);
        } else {
            app.paintSoftKeys(false, listHint, emptyText, g);
        }
    }

    public final Contact getSelectedItem() {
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
        if (overlay.isVisible()) {
            overlay.keyPressed(i);
            return;
        }
        if (i == PlatformConfig.getLeftSoftKey() && items != null && items.size() > 0) {
            overlay.setVisible(true);
            return;
        }
        ListEntry listitem = getSelectedItem();
        if (i == PlatformConfig.getRightSoftKey() || i == PlatformConfig.getClearKey()) {
            dispose();
            return;
        }
        if (listitem != null) {
            switch (display.getGameAction(i)) {
            case 8: // fire
                app.openContactChat(listitem.getTimestamp(), listitem.getCategory());
                break;

            case 1: // up
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                }
                break;

            case 6: // down
                if (selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    if (selectedIndex > (scrollOffset + visibleRows) - 1)
                        scrollOffset++;
                }
                break;
            }
            switch (i) {
            case 49: // '1'
                selectedIndex -= visibleRows;
                if (selectedIndex < 0)
                    selectedIndex = 0;
                if (selectedIndex < scrollOffset)
                    scrollOffset = selectedIndex;
                break;

            case 51: // '3'
                selectedIndex = 0;
                scrollOffset = 0;
                break;

            case 52: // '4'
                selectedIndex += visibleRows;
                int count = items.size();
                if (selectedIndex > count - 1)
                    selectedIndex = count - 1;
                if (selectedIndex > (scrollOffset + visibleRows) - 1)
                    scrollOffset = selectedIndex - (visibleRows - 1);
                break;

            case 54: // '6'
                selectedIndex = items.size() - 1;
                scrollOffset = selectedIndex - (visibleRows - 1);
                if (scrollOffset < 0)
                    scrollOffset = 0;
                break;
            }
        }
    }

    public final void onUpdate(Object obj) {
    }

    public final void onRemoved(Object obj) {
    }

    public final void onAdded(Object obj) {
        int i = app.dialogs.getDialogId();
        app.dialogs.reset();
        if (i == confirmRequestId)
            display.goBack();
    }
}
