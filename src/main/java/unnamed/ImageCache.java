/*
 * Memoizes images in one static Hashtable keyed by string. A shared empty-array marker is stored
 * for images that failed to load, so later lookups return null without trying again. cacheImage
 * stores under the decimal form of an id, so cacheImage(7, img) is later found by loadImage("7").
 * evict removes an entry so that the next loadImage retries.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private Hashtable entries;
    private static final ImageCache instance = new ImageCache();
    // Stored in place of an image that could not be loaded
    private static final int[] EMPTY_MARKER = new int[0];

    private ImageCache() {
        entries = new Hashtable();
    }

    public static void cacheImage(int cacheId, Image image) {
        String key = (new StringBuffer()).append(cacheId).toString();
        if (image == null) {
            instance.entries.put(key, EMPTY_MARKER);
            return;
        } else {
            instance.entries.put(key, image);
            return;
        }
    }

    /**
     * An uncached key is loaded as a resource path through Image.createImage; an IOException
     * leaves the result null, and that failure is cached.
     */
    public static Image loadImage(String key) {
        Object cached = instance.entries.get(key);
        if (cached == EMPTY_MARKER) {
            return null;
        }
        if (cached == null) {
            Image result = null;
            try {
                result = Image.createImage(key);
            } catch (IOException ignored) {
            }
            if (result == null) {
                instance.entries.put(key, EMPTY_MARKER);
            } else {
                instance.entries.put(key, result);
            }
            return result;
        } else {
            return (Image) cached;
        }
    }

    public static void evict(String key) {
        instance.entries.remove(key);
    }

}
