package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class KeyCanvas extends Canvas {
    int clearKey = -8;
    int leftSoftKey = -6;
    int rightSoftKey = -7;

    protected final void paint(Graphics graphics) {
    }

    /**
     * Codes 48 to 57 are the digits '0' to '9'; 35 is '#' and 42 is '*'.
     */
    public static boolean isNumericKey(int keyCode) {
        if ((keyCode >= Math.min(48, 57) && keyCode <= Math.max(48, 57)) || keyCode == 35 || keyCode == 42) {
            return true;
        }
        return false;
    }

    /**
     * Digit, '#' and '*' keys, and codes the platform rejects, give -1, so digits never act as
     * game actions.
     */
    public final int getGameAction(int keyCode) {
        int i = -1;
        if (!isNumericKey(keyCode)) {
            try {
                i = super.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
        }
        return i;
    }
}
