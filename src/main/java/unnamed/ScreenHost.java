/*
 * Wraps one BrowserEngine and forwards layout, painting, keys, loading, navigation and focus calls
 * to it. Most methods first check that the engine exists and is not disposed, and otherwise return
 * false, null or nothing. A host whose engine failed to build or was disposed therefore stays
 * inert for those calls. Painting and loading catch NullPointerException, and loading also catches
 * IllegalArgumentException; both are printed rather than thrown. The methods from followLink on
 * call the engine without that check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ScreenHost {
    private BrowserEngine engine;

    /**
     * A NullPointerException while building the engine is printed and leaves engine null, which
     * turns every guarded method into a no-op. The host's own hashCode is passed to the engine.
     */
    public ScreenHost(short x, short y, short width, short height, PageListener listener, MIDlet midlet, int pages, int images, Dispatcher dispatcher) {
        engine = null;
        try {
            engine = new BrowserEngine(x, y, width, height, listener, pages, images, dispatcher, this.hashCode());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void setBounds(short x, short y, short width, short height) {
        if (engine != null && !engine.isDisposed()) {
            engine.setBounds(x, y, width, height);
        }
    }

    public final void paint(Graphics graphics) {
        if (engine != null && !engine.isDisposed()) {
            try {
                engine.paint(graphics);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean processKey(int keyCode) {
        boolean result = false;
        if (engine != null && !engine.isDisposed()) {
            result = engine.processKey(keyCode);
        }
        return result;
    }

    public final void loadResource(String url, byte[] data) {
        if (engine != null && !engine.isDisposed()) {
            try {
                engine.loadUrl(url, data, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setScreen(HttpRequest request) {
        if (engine != null && !engine.isDisposed()) {
            try {
                engine.load(request, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void resume() {
        if (engine != null && !engine.isDisposed()) {
            engine.start();
        }
    }

    public final void stop() {
        if (engine != null && !engine.isDisposed()) {
            engine.stop();
        }
    }

    /**
     * cancel pauses the engine, while resume starts it and stop stops it.
     */
    public final void cancel() {
        if (engine != null && !engine.isDisposed()) {
            engine.pause();
        }
    }

    public final void goBack() {
        if (engine != null && !engine.isDisposed()) {
            engine.goBack();
        }
    }

    public final PageInfo getPageInfo() {
        if (engine != null && !engine.isDisposed()) {
            return engine.getPageInfo();
        }
        return null;
    }

    public final void setStyle(PageStyle style) {
        if (engine != null && !engine.isDisposed()) {
            engine.setStyle(style);
        }
    }

    public final PageStyle getStyle() {
        if (engine != null && !engine.isDisposed()) {
            return engine.getStyle();
        }
        return null;
    }

    public final void setInputText(String text) {
        if (engine != null && !engine.isDisposed()) {
            engine.setInputText(text);
        }
    }

    public final boolean hasPage() {
        if (engine != null && !engine.isDisposed()) {
            return engine.isActive();
        }
        return false;
    }

    public final boolean isBusy() {
        if (engine != null && !engine.isDisposed()) {
            return engine.isBusy();
        }
        return false;
    }

    public final boolean isReady() {
        if (engine != null && !engine.isDisposed()) {
            return engine.isReady();
        }
        return false;
    }

    public final boolean isFocused() {
        if (engine != null && !engine.isDisposed()) {
            return engine.isFocused();
        }
        return false;
    }

    /**
     * Clears BrowserEngine's static cache, which is reached through the class rather than this
     * engine, and only while this host's engine is live.
     */
    public final void release() {
        if (engine != null && !engine.isDisposed()) {
            BrowserEngine.clearCache();
        }
    }

    public final boolean setFocused(boolean focused) {
        if (engine != null && !engine.isDisposed()) {
            return engine.setFocused(focused);
        }
        return false;
    }

    public final String getFocusedText() {
        if (engine != null && !engine.isDisposed()) {
            return engine.getFocusedText();
        }
        return null;
    }

    public final PageInfo getFocused() {
        if (engine != null && !engine.isDisposed()) {
            return engine.getFocusedItem();
        }
        return null;
    }

    /**
     * canGoBack and canGoForward check only for null, so they still return the engine's answer
     * after it is disposed.
     */
    public final boolean canGoBack() {
        if (engine != null) {
            return engine.canGoBack();
        }
        return false;
    }

    public final boolean canGoForward() {
        if (engine != null) {
            return engine.canGoForward();
        }
        return false;
    }

    /**
     * True both when construction failed and after the engine has been disposed.
     */
    public final boolean isDisposed() {
        return engine == null || engine.isDisposed();
    }

    /**
     * This method and those below it reach the engine directly, so they need an engine that was
     * constructed.
     */
    public final void followLink(String href) {
        engine.followLink(href);
    }

    public final boolean isOpen() {
        return engine.isSelectOpen();
    }

    public final boolean isPaused() {
        return engine.isPaused();
    }

    public final String getInputText() {
        return engine.getInputText();
    }

    public final boolean showDeck(String url, byte[] data, String content) {
        return engine.showDeck(url, null, content);
    }

    public final void setSupportedApps(short apps) {
        engine.setSupportedApps(apps);
    }

    public final boolean isInputFocused() {
        return engine.isInputFocused();
    }
}
