package unnamed;

public final class DualCache {
    private int keyCapacity = 0;
    private int valueCapacity = 0;
    private CacheTable keyCache = null;
    private CacheTable valueCache = null;

    public DualCache(int keyCap, int valueCap) {
        keyCapacity = keyCap > 0 ? keyCap : 0;
        valueCapacity = valueCap > 0 ? valueCap : 0;
        if (keyCapacity > 0) {
            this.keyCache = new CacheTable((keyCapacity << 1) + 1);
        } else {
            this.keyCache = new CacheTable(1);
        }
        if (valueCapacity > 0) {
            this.valueCache = new CacheTable((valueCapacity << 1) + 1);
        } else {
            this.valueCache = new CacheTable(1);
        }
    }

    public final void clear() {
        this.keyCache.clear();
        this.valueCache.clear();
    }

    public final NamedValue putEntry(ResourceKey key, NamedValue value) {
        if (key == null || key.getName() == null || key.getName().length() <= 0 || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            if (keyCapacity <= 0) {
                return null;
            }
            return (NamedValue) this.keyCache.put(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final HtmlUtil putStringEntry(String key, HtmlUtil value) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException();
        }
        try {
            if (valueCapacity <= 0) {
                return null;
            }
            return (HtmlUtil) this.valueCache.put(key, (Object) value);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final NamedValue getEntry(ResourceKey key) {
        return (NamedValue) this.keyCache.get(key);
    }

    public final HtmlUtil getStringEntry(String key) {
        return (HtmlUtil) this.valueCache.get(key);
    }
}
