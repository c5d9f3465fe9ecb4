package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One shared instance with static state; show reuses it for every dialog.
 */
public final class MessageDialog extends BaseView {
    private MainScreen owner;
    private static final Font font;
    private static String leftLabel;
    private static String rightLabel;
    private static final int lineHeight;
    private static int margin;
    private static Vector lines;
    private static MessageDialog instance;
    private static int scrollOffset;
    private static int visibleLines;
    private static int dialogId;
    private static DialogListener listener;
    private static String heading;
    private static boolean showHint;

    static {
        leftLabel = null;
        rightLabel = null;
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

    public static MessageDialog show(MainScreen mainscreen, String title, String body, String left, String right, int id, DialogListener l, boolean dim, boolean lpad) {
        if (instance == null) {
            instance = new MessageDialog(mainscreen);
            lines = GeneralUtils.wrapText(body, font, mainscreen.canvas.getWidth() - 16 - 5);
            leftLabel = left;
            rightLabel = right;
            // Text rows fit between the 24-pixel title bar and soft-key bar plus margin. With
            // height 320 and line height 14, that is (320-24-24-5)/16 = 16 rows.
            visibleLines = (mainscreen.canvas.getHeight() - 24 - 24 - margin) / (lineHeight + 2);
        } else {
            lines = GeneralUtils.wrapText(body, font, mainscreen.canvas.getWidth() - 16 - 5);
            leftLabel = left;
            rightLabel = right;
            visibleLines = (mainscreen.canvas.getHeight() - 24 - 24 - margin) / (lineHeight + 2);
            // Only a reused dialog resets scrolling; the first show starts at the initial 0.
            scrollOffset = 0;
        }
        dialogId = id;
        listener = l;
        heading = title;
        showHint = false;
        return instance;
    }

    protected final void paint(Graphics g) {
        int bg = MainScreen.theme.background;
        int fg = MainScreen.theme.foreground;
        g.setColor(bg);
        g.fillRect(0, 0, bounds.width, bounds.height);
        g.setFont(font);
        this.owner.paintLabel(heading, MainScreen.ALIGN_CENTER, g);
        int y = bounds.y + 24 + margin;
        int h = bounds.height - 24 - 24;
        g.setFont(font);
        g.setColor(fg);
        for (int f = scrollOffset; f < lines.size() && f < scrollOffset + visibleLines; f++) {
            char[] s = (char[]) lines.elementAt(f);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            TextRenderer.drawChars(s, 0, s.length, 12, y + 4 + (f - scrollOffset) * (lineHeight + 2), 20, g);
        }
        this.owner.drawWideScrollBar(scrollOffset, (lines.size() - visibleLines) + 1, bounds.width - 5, y + 1, h, g);
        this.owner.paintSoftKeys(showHint, leftLabel, rightLabel, g);
    }

    protected final void onKeyPressed(int key) {
        int action = this.display.getGameAction(key);
        // While the hint shows and a task runs, key 5 is swallowed entirely.
        if (!showHint || key != Canvas.KEY_NUM5 || !this.owner.isTaskRunning()) {
            if (key == Canvas.KEY_NUM0) {
                // Key 0 only cycles the theme and returns before any scroll handling.
                this.owner.applyTheme(this.owner.getTheme() + 1);
                return;
            } else if (key == PlatformConfig.getRightSoftKey()) {
                listener.onDismiss(this);
            } else if (key == PlatformConfig.getLeftSoftKey()) {
                listener.onConfirm(this);
            }
            if (action == Canvas.UP) {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
            } else if (action == Canvas.DOWN && scrollOffset + visibleLines < lines.size()) {
                scrollOffset++;
            }
        }
    }

    public static int getDialogId() {
        return dialogId;
    }
}
