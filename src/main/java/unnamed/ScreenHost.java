package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ScreenHost {
    private BrowserEngine canvas;

    public ScreenHost(short type, short slot, short x, short y, PageListener settings, MIDlet owner, int width, int height, Dispatcher paintState) {
        canvas = null;
        try {
            canvas = new BrowserEngine(type, slot, x, y, settings, width, height, paintState, this.hashCode());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void setBounds(short x, short y, short width, short height) {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.setBounds(x, y, width, height);
        }
    }

    public final void paint(Graphics graphics) {
        if (canvas != null && !canvas.isDisposed()) {
            try {
                canvas.paint(graphics);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean processKey(int keyCode) {
        boolean result = false;
        if (canvas != null && !canvas.isDisposed()) {
            result = canvas.processKey(keyCode);
        }
        return result;
    }

    public final void loadResource(String name, byte[] data) {
        if (canvas != null && !canvas.isDisposed()) {
            try {
                canvas.loadUrl(name, data, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setScreen(HttpRequest screen) {
        if (canvas != null && !canvas.isDisposed()) {
            try {
                canvas.load(screen, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void resume() {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.start();
        }
    }

    public final void stop() {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.stop();
        }
    }

    public final void cancel() {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.pause();
        }
    }

    public final void goBack() {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.goBack();
        }
    }

    public final ScreenHolder getActiveScreen() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.getPageInfo();
        }
        return null;
    }

    public final void setHandler(PageStyle handler) {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.setStyle(handler);
        }
    }

    public final PageStyle getHandler() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.getStyle();
        }
        return null;
    }

    public final void setText(String text) {
        if (canvas != null && !canvas.isDisposed()) {
            canvas.setInputText(text);
        }
    }

    public final boolean isActive() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.isActive();
        }
        return false;
    }

    public final boolean isBusy() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.isBusy();
        }
        return false;
    }

    public final boolean isReady() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.isReady();
        }
        return false;
    }

    public final boolean isPausedFlag() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.isFocused();
        }
        return false;
    }

    public final void release() {
        if (canvas != null && !canvas.isDisposed()) {
            BrowserEngine.clearCache();
        }
    }

    public final boolean consumeBack(boolean consume) {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.setFocused(consume);
        }
        return false;
    }

    public final String getCurrentName() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.getFocusedText();
        }
        return null;
    }

    public final ScreenHolder getCurrent() {
        if (canvas != null && !canvas.isDisposed()) {
            return canvas.getFocusedItem();
        }
        return null;
    }

    public final boolean canGoBack() {
        if (canvas != null) {
            return canvas.canGoBack();
        }
        return false;
    }

    public final boolean hasQueued() {
        if (canvas != null) {
            return canvas.canGoForward();
        }
        return false;
    }

    public final boolean isDisposed() {
        return canvas == null || canvas.isDisposed();
    }

    public final void selectItem(String id) {
        canvas.followLink(id);
    }

    public final boolean isOpen() {
        return canvas.isSelectOpen();
    }

    public final boolean isPaused() {
        return canvas.isPaused();
    }

    public final String getStatus() {
        return canvas.getInputText();
    }

    public final boolean loadResource(String rmsName, byte[] data, String currentScreen) {
        return canvas.showDeck(rmsName, null, currentScreen);
    }

    public final void setLevel(short level) {
        canvas.setSupportedApps(level);
    }

    public final boolean checkState() {
        return canvas.isInputFocused();
    }
}
