package unnamed;

import java.util.Vector;

/** A page in the browser history: its URL and POST body, and the scroll offset, focus index and fold states to bring back. */
public final class HistoryEntry {
    public String url = "";
    public byte[] body = null;
    public Point scroll = new Point();
    public int focusIndex = -1;
    public Vector folds = null;

    public HistoryEntry() {
        this.url = "";
        this.body = null;
    }

    public HistoryEntry(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }
}
