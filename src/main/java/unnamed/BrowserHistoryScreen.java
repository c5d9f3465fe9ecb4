package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The browser's history: the last pages visited (title and address), kept in Prefs; one is opened again from here.
public final class BrowserHistoryScreen extends BaseView implements DialogListener, MenuListener {
    private BrowserScreen browser;
    private Palette style = null;
    private static int flagKey = Constants.historyFlag;
    private static int countKey = Constants.historyCount;
    private static int dataKey = Constants.historyData;
    private static final int clearDialogId = DialogPanel.nextId();
    private int anchor = 0;
    private Vector history = new Vector();
    private Font font = TextRenderer.font;
    private int lineHeight = this.font.getHeight();
    private int rowHeight = 24;
    private int topPadding = 0;
    private int areaHeight = 0;
    private int visibleRows;
    private int topIndex;
    private int selectedIndex;
    private int padding = 4;
    private boolean searching = false;
    private String lastLabel = "";
    private int lastLabelWidth = 0;
    private int labelScroll = 0;
    private Menu menu;
    private String openLabel = Strings.getString(242);
    private String clearLabel = Strings.getString(245);
    private String closeLabel = Strings.getString(1);
    private String clearQuestion = Strings.getString(246);

    public BrowserHistoryScreen(BrowserScreen browser) {
        super(browser.display);
        this.browser = browser;
        this.style = MainScreen.theme;
        setVisible(true);
        loadHistory();
        this.menu = new Menu(browser.display);
    }

    public final void open() {
        this.display.show(this, true);
        this.areaHeight = (bounds.height - 24) - 24;
        this.visibleRows = this.areaHeight / this.rowHeight;
        this.topPadding = (this.areaHeight - (this.rowHeight * this.visibleRows)) / 2;
        this.topIndex = 0;
        this.selectedIndex = 0;
    }

    public final void addEntry(String name, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (name == null) {
            name = "";
        }
        String[] newEntry = new String[]{name, url};
        int size = this.history.size();
        boolean found = false;
        int idx = 0;
        for (int i = 0; i < size; i++) {
            String[] entry = (String[]) this.history.elementAt(i);
            String old = entry[1];
            if (old != null && old.equals(url)) {
                found = true;
                idx = i;
            }
        }
        if (found) {
            this.history.removeElementAt(idx);
        } else if (size > 10) {
            this.history.removeElementAt(this.history.size() - 1);
        }
        this.history.insertElementAt(newEntry, 0);
        saveHistory();
    }

    private void saveHistory() {
        int i;
        int size = this.history.size();
        Prefs.putBoolean(flagKey, true);
        Prefs.writeInt(countKey, size);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            for (i = 0; i < size; i++) {
                String[] entry = (String[]) this.history.elementAt(i);
                if (entry[0] == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(entry[0]);
                }
                if (entry[1] == null) {
                    dos.writeUTF("");
                } else {
                    dos.writeUTF(entry[1]);
                }
            }
            bos.flush();
            dos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = bos.toByteArray();
        Prefs.putBytes(dataKey, data);
    }

    private boolean loadHistory() {
        boolean saved = Prefs.getBoolean(flagKey);
        if (!saved) {
            return false;
        }
        int size = Prefs.readInt(countKey);
        if (size <= 0) {
            return saved;
        }
        byte[] data = Prefs.getBytes(dataKey);
        if (data == null || data.length == 0) {
            return false;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try {
            for (int i = 0; i < size; i++) {
                String[] entry = new String[]{dis.readUTF(), dis.readUTF()};
                this.history.addElement(entry);
            }
            dis.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    protected final void paint(Graphics g) {
        if (DialogPanel.isActive() && !this.browser.dialogs.isSingleLine()) {
            this.browser.dialogs.paint(bounds.y + bounds.height - 24, g);
            this.browser.mainScreen.paintSoftKeys(false, this.browser.dialogs.getLeftLabel(), this.browser.dialogs.getRightLabel(), g);
            return;
        }
        g.setColor(this.style.background);
        g.fillRect(0, 0, bounds.width, bounds.height);
        this.browser.drawHeader(Strings.getString(247), g);
        g.setFont(TextRenderer.font);
        int size = this.history.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (i >= this.topIndex && i - this.topIndex < this.visibleRows) {
                    int row = i - this.topIndex;
                    String[] entry = (String[]) this.history.elementAt(i);
                    String display = entry[0];
                    String url = entry[1];
                    if (display == null || display.length() == 0) {
                        display = url;
                        if (url == null || display.length() == 0) {
                            continue;
                        }
                    }
                    int iconWidth = 0;
                    int iconHeight = 0;
                    Image image = ImageCache.loadImage("/tabicon.png");
                    if (image != null) {
                        iconWidth = iconHeight = image.getHeight();
                    }
                    int x = this.padding + 2;
                    int width = bounds.width - (this.padding << 1) - 10 - iconWidth - 4;
                    int rowH = this.rowHeight;
                    int rowY = 24 + this.topPadding + row * this.rowHeight;
                    int y2 = rowY + (rowH - this.lineHeight) / 2 + 1;
                    int x2 = x + iconWidth + 4 + 2;
                    GeneralUtils.drawAligned(image, x, rowY + (rowH - iconHeight) / 2, 0, 0, iconWidth, iconHeight, 20, g);
                    if (this.selectedIndex == i) {
                        int highlightX = x + iconWidth + 4;
                        MainScreen.drawBox(highlightX, rowY, width + 4, rowH, g);
                        g.setClip(highlightX, rowY, width, rowH);
                        g.setColor(this.style.selectedForeground);
                        if (!display.equals(this.lastLabel)) {
                            this.lastLabel = display;
                            this.lastLabelWidth = this.font.stringWidth(this.lastLabel);
                            this.labelScroll = 0;
                        }
                        if (this.lastLabelWidth <= (width - 4) - iconWidth) {
                            TextRenderer.drawText(display, x2, y2, 20, g);
                        } else {
                            g.setClip(x2, rowY, width, rowH);
                            g.setColor(this.style.selectedForeground);
                            TextRenderer.drawText(display, x2, y2, 20, g);
                        }
                    } else {
                        g.setClip(x2, rowY, width, rowH);
                        g.setColor(this.style.foreground);
                        TextRenderer.drawText(display, x2, y2, 20, g);
                    }
                    g.setClip(0, 0, bounds.width, bounds.height);
                }
            }
        } else {
            TextRenderer.drawText(Strings.getString(663), this.padding, 24 + this.topPadding, 20, g);
        }
        g.setFont(TextRenderer.font);
        String l = "";
        if (this.history.size() > 0) {
            l = Strings.getString(30);
        }
        String right = Strings.getString(1);
        if (this.menu.isVisible()) {
            l = Strings.getString(218);
            right = Strings.getString(238);
            this.menu.paint(0, (bounds.height - 24) - this.menu.getHeight(), g);
        }
        this.browser.mainScreen.paintSoftKeys(false, l, right, g);
        this.browser.mainScreen.drawWideScrollBar(this.topIndex, size - this.visibleRows + 1, bounds.width - 5, 24, this.areaHeight, g);
    }

    public final void handleCommand(int menuId) {
        switch (menuId) {
            case 13001:
                this.display.goBack();
                int index = this.selectedIndex;
                String url = "";
                if (!(this.history == null || this.history.size() == 0)) {
                    String[] entry = (String[]) this.history.elementAt(index);
                    if (!(entry == null || entry.length != 2)) {
                        url = entry[1];
                    }
                }
                if (url != null && url.length() > 0) {
                    this.browser.loadUrlPlain(url, false);
                }
                return;
            case 13002:
                this.browser.mainScreen.showDialog(this.clearQuestion, Strings.getString(0), Strings.getString(2), 2, clearDialogId, this);
                return;
            case 13003:
                this.browser.display.goBack();
                return;
            default:
                return;
        }
    }

    protected final void onKeyPressed(int rawKey) {
        int action = this.browser.display.getGameAction(rawKey);
        if (DialogPanel.isActive()) {
            this.browser.dialogs.onKey(rawKey);
            return;
        }
        if (this.menu.isVisible()) {
            this.menu.keyPressed(rawKey);
            return;
        }
        if (rawKey == PlatformConfig.getLeftSoftKey()) {
            this.menu.clear();
            if (this.history.size() > 0) {
                this.menu.add(new MenuEntry(this.openLabel, 13001, this, 0));
                this.menu.add(new MenuEntry(this.clearLabel, 13002, this, 0));
                this.menu.add(new MenuEntry(this.closeLabel, 13003, this, 0));
            }
            this.menu.setVisible(true);
        } else if (rawKey == PlatformConfig.getRightSoftKey() || rawKey == PlatformConfig.getClearKey()) {
            this.browser.display.goBack();
        } else if (rawKey == Canvas.KEY_NUM3) {
            this.topIndex = 0;
            this.selectedIndex = 0;
            return;
        } else if (rawKey == Canvas.KEY_NUM6) {
            int size = this.history.size();
            if (size > 0) {
                this.selectedIndex = size - 1;
                if (size <= this.visibleRows) {
                    this.topIndex = 0;
                    return;
                } else {
                    this.topIndex = (this.selectedIndex + 1) - this.visibleRows;
                    return;
                }
            }
            return;
        } else if (rawKey == Canvas.KEY_NUM1) {
            this.selectedIndex -= this.visibleRows;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            if (this.topIndex > this.selectedIndex) {
                this.topIndex = this.selectedIndex;
            }
            return;
        } else if (rawKey == Canvas.KEY_NUM4) {
            int size = this.history.size();
            if (size > 0) {
                this.selectedIndex += this.visibleRows;
                if (this.selectedIndex > size - 1) {
                    this.selectedIndex = size - 1;
                }
                if (size <= this.visibleRows) {
                    this.topIndex = 0;
                    return;
                } else {
                    this.topIndex = Math.min(this.selectedIndex, size - this.visibleRows);
                    return;
                }
            }
            return;
        }
        switch (action) {
            case Canvas.UP:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    if (this.selectedIndex < this.topIndex) {
                        this.topIndex--;
                        return;
                    }
                    return;
                }
                int size = this.history.size();
                if (size > 0) {
                    this.selectedIndex = size - 1;
                    if (size <= this.visibleRows) {
                        this.topIndex = 0;
                        return;
                    } else {
                        this.topIndex = (this.selectedIndex + 1) - this.visibleRows;
                        return;
                    }
                }
                return;
            case Canvas.DOWN:
                int size2 = this.history.size();
                if (this.selectedIndex < size2 - 1) {
                    this.selectedIndex++;
                    if (this.selectedIndex > (this.topIndex + this.visibleRows) - 1) {
                        this.topIndex++;
                        return;
                    }
                    return;
                }
                this.selectedIndex = 0;
                this.topIndex = 0;
                return;
            case Canvas.FIRE:
                handleCommand(13001);
                return;
            default:
                return;
        }
    }

    private void clearHistory() {
        this.history.removeAllElements();
        saveHistory();
    }

    public final void onFire(Object arg) {
        if (this.browser.dialogs.getDialogId() == clearDialogId) {
            this.browser.dialogs.reset();
            clearHistory();
        }
    }

    public final void onConfirm(Object arg) {
        if (this.browser.dialogs.getDialogId() == clearDialogId) {
            this.browser.dialogs.reset();
            clearHistory();
        }
    }

    public final void onDismiss(Object arg) {
        if (this.browser.dialogs.getDialogId() == clearDialogId) {
            this.browser.dialogs.reset();
        }
    }
}
