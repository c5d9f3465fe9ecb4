package unnamed;

/** The browser's caches: pages by ResourceKey (address, content and type) and images by URL (their bytes). */
public final class DualCache {
    private int pageCapacity = 0;
    private int imageCapacity = 0;
    private CacheTable pageCache = null;
    private CacheTable imageCache = null;

    /**
     * Each table is sized 2n+1, so 10 pages gives 21. A zero or negative capacity gives a table of
     * size 1 that put never fills.
     */
    public DualCache(int pages, int images) {
        pageCapacity = pages > 0 ? pages : 0;
        imageCapacity = images > 0 ? images : 0;
        if (pageCapacity > 0) {
            this.pageCache = new CacheTable((pageCapacity << 1) + 1);
        } else {
            this.pageCache = new CacheTable(1);
        }
        if (imageCapacity > 0) {
            this.imageCache = new CacheTable((imageCapacity << 1) + 1);
        } else {
            this.imageCache = new CacheTable(1);
        }
    }

    public final void clear() {
        this.pageCache.clear();
        this.imageCache.clear();
    }

    public final NamedValue putPage(ResourceKey key, NamedValue page) {
        // A page needs a key with a non-empty name and a non-null page; the image put takes a null
        // image.
        if (key == null || key.getName() == null || key.getName().length() <= 0 || page == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Checked after validation, so bad arguments throw even when caching is off.
            if (pageCapacity <= 0) {
                return null;
            }
            return (NamedValue) this.pageCache.put(key, page);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final HtmlUtil putImage(String url, HtmlUtil image) {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException();
        }
        try {
            if (imageCapacity <= 0) {
                return null;
            }
            return (HtmlUtil) this.imageCache.put(url, image);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final NamedValue getPage(ResourceKey key) {
        return (NamedValue) this.pageCache.get(key);
    }

    public final HtmlUtil getImage(String url) {
        return (HtmlUtil) this.imageCache.get(url);
    }
}
