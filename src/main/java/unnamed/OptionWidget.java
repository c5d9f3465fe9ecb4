package unnamed;

import javax.microedition.lcdui.Graphics;

final class OptionWidget extends BaseView {

    private BrowserScreen owner;

    public OptionWidget(BrowserScreen c, AppCanvas canvas2) {
        super(canvas2);
        owner = c;
        setVisible(true);
    }

    protected final void onKeyPressed(int keyCode) {
        BrowserScreen.handleKey(owner, keyCode, false);
    }

    protected final void paint(Graphics g) {
        BrowserScreen.paintScreen(owner, g, false);
    }

    public final void checkBoundsChanged(boolean flag) {
        owner.pages[BrowserScreen.getCurrentTab(owner)].hashCode();  // fails fast if the current page is null
        owner.requestRepaint();
    }

    public final void onResize() {
        BrowserScreen.switchModeFor(owner, owner.getMode());
    }
}
