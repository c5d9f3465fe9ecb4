package unnamed;

import javax.microedition.lcdui.Graphics;

// The browser page shown outside the tab host, in full-screen modes 1 (no soft keys) and 2; it paints and takes keys through BrowserScreen.
final class FullScreenView extends BaseView {

    private BrowserScreen owner;

    public FullScreenView(BrowserScreen owner, AppCanvas canvas) {
        super(canvas);
        this.owner = owner;
        setVisible(true);
    }

    protected final void onKeyPressed(int keyCode) {
        BrowserScreen.handleKey(owner, keyCode, false);
    }

    protected final void paint(Graphics g) {
        BrowserScreen.paintScreen(owner, g, false);
    }

    public final void beforePaint(boolean flag) {
        owner.pages[BrowserScreen.getCurrentTab(owner)].hashCode();  // fails fast if the current page is null
        owner.requestRepaint();
    }

    public final void onResize() {
        BrowserScreen.switchModeFor(owner, owner.getMode());
    }
}
