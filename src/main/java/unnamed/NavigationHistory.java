/*
 * Keeps a back/forward list: entries holds visited pages in order, and cursor indexes the current
 * one, or is -1 when the list is empty. push discards everything after the cursor before
 * appending, so going back and then visiting a page loses the forward branch. Reads and edits of
 * entries run under the lock array, but the cursor steps and the hasBack/hasForward tests do not.
 */
package unnamed;

import java.util.Vector;

public final class NavigationHistory {
    private int[] lock;
    private Vector entries;
    private int cursor;

    public NavigationHistory() {
        lock = new int[0];  // used only as a monitor
        entries = new Vector();
        cursor = -1;
    }

    public final HistoryEntry peekBack() {
        synchronized(lock) {
            int i = cursor - 1;
            if(i >= 0) {
                return (HistoryEntry)entries.elementAt(i);
            }
            return null;
        }
    }

    /**
     * Precondition: hasBack() is true; nothing here checks it.
     */
    public final void stepBack() {
        cursor--;
    }

    public final HistoryEntry current() {
        synchronized(lock) {
            if(cursor >= 0) {
                return (HistoryEntry)entries.elementAt(cursor);
            }
            return null;
        }
    }

    /**
     * Precondition: hasForward() is true; nothing here checks it.
     */
    public final void stepForward() {
        cursor++;
    }

    public final HistoryEntry peekForward() {
        synchronized(lock) {
            int i = cursor + 1;
            if(i < entries.size()) {
                return (HistoryEntry)entries.elementAt(i);
            }
            return null;
        }
    }

    public final void push(HistoryEntry entry) {
        synchronized(lock) {
            // Drops forward entries: with 5 entries and cursor 2, indexes 4 and 3 are removed, the
            // new entry lands at 3, and cursor becomes 3.
            for(; cursor < entries.size() - 1; entries.removeElementAt(entries.size() - 1)) { }
            entries.addElement(entry);
            cursor++;
        }
    }

    public final boolean hasBack() {
        if(cursor > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasForward() {
        if(cursor < entries.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches from the newest entry backwards and updates only the first one whose url and body
     * both match; with no match, nothing changes. The point's x and y are copied rather than the
     * Point itself.
     */
    public final void updateScroll(String url, byte body[], Point scroll) {
        synchronized(lock) {
            int j = entries.size();
            do {
                if(--j < 0) {
                    break;
                }
                HistoryEntry entry = (HistoryEntry)entries.elementAt(j);
                if(entry.url.equals(url) && HttpRequest.arraysEqual(entry.body, body)) {
                    entry.scroll.x = scroll.x;
                    entry.scroll.y = scroll.y;
                    break;
                }
            } while(true);
        }
    }

    /**
     * Uses the same newest-first match as updateScroll; the folds Vector itself is stored, not a
     * copy.
     */
    public final void updateItems(String url, byte body[], int index, Vector folds) {
        synchronized(lock) {
            int j = entries.size();
            do {
                if(--j < 0) {
                    break;
                }
                HistoryEntry entry = (HistoryEntry)entries.elementAt(j);
                if(entry.url.equals(url) && HttpRequest.arraysEqual(entry.body, body)) {
                    entry.focusIndex = index;
                    entry.folds = folds;
                    break;
                }
            } while(true);
        }
    }
}
