package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends BaseView {
    private MainScreen owner;
    private static final Font font;
    private static String title;
    private static String subtitle;
    private static final int lineHeight;
    private static int margin;
    private static Vector lines;
    private static MessageDialog instance;
    private static int scrollOffset;
    private static int visibleLines;
    private static int limit;
    private static DialogListener listener;
    private static String text;
    private static boolean dismissable;

    static {
        title = null;
        subtitle = null;
        margin = 5;
        lines = null;
        instance = null;
        scrollOffset = 0;
        font = TextRenderer.font;
        lineHeight = font.getHeight();
    }

    private MessageDialog(MainScreen screen) {
        super(screen.canvas);
        setVisible(true);
        this.owner = screen;
    }

    public static MessageDialog show(MainScreen mainscreen, String msgText, String bodyText, String t, String st, int limit_, DialogListener l, boolean dim, boolean lpad) {
        boolean searching = false;
        if (instance == null) {
            instance = new MessageDialog(mainscreen);
            lines = GeneralUtils.wrapText(bodyText, font, mainscreen.canvas.getWidth() - 16 - 5);
            title = t;
            subtitle = st;
            visibleLines = (mainscreen.canvas.getHeight() - 24 - 24 - margin) / (lineHeight + 2);
        } else {
            lines = GeneralUtils.wrapText(bodyText, font, mainscreen.canvas.getWidth() - 16 - 5);
            title = t;
            subtitle = st;
            visibleLines = (mainscreen.canvas.getHeight() - 24 - 24 - margin) / (lineHeight + 2);
            scrollOffset = 0;
        }
        limit = limit_;
        listener = l;
        text = msgText;
        dismissable = searching;
        return instance;
    }

    protected final void paint(Graphics g) {
        int bg = MainScreen.theme.background;
        int fg = MainScreen.theme.foreground;
        g.setColor(bg);
        g.fillRect(0, 0, bounds.width, bounds.height);
        g.setFont(font);
        this.owner.paintLabel(text, MainScreen.ALIGN_CENTER, g);
        int y = bounds.y + 24 + margin;
        int h = bounds.height - 24 - 24;
        g.setFont(font);
        g.setColor(fg);
        for (int f = scrollOffset; f < lines.size() && f < scrollOffset + visibleLines; f++) {
            char[] s = (char[]) lines.elementAt(f);
            TextRenderer.drawChars(s, 0, s.length, 12, y + 4 + (f - scrollOffset) * (lineHeight + 2), 20, g);
        }
        this.owner.drawWideScrollBar(scrollOffset, (lines.size() - visibleLines) + 1, bounds.width - 5, y + 1, h, g);
        this.owner.paintSoftKeys(dismissable, title, subtitle, g);
    }

    protected final void onKeyPressed(int key) {
        int action = this.display.getGameAction(key);
        if (!dismissable || key != 53 || !this.owner.isTaskRunning()) {
            if (key == 48) {
                this.owner.applyTheme(this.owner.getTheme() + 1);
                return;
            } else if (key == PlatformConfig.getRightSoftKey()) {
                listener.onDismiss(this);
            } else if (key == PlatformConfig.getLeftSoftKey()) {
                listener.onConfirm(this);
            }
            if (action == 1) {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
            } else if (action == 6 && scrollOffset + visibleLines < lines.size()) {
                scrollOffset++;
            }
        }
    }

    public static int getResult() {
        return limit;
    }
}
