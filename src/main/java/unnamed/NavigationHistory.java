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

    public final void push(HistoryEntry resourceentry) {
        synchronized(lock) {
            for(; cursor < entries.size() - 1; entries.removeElementAt(entries.size() - 1)) { }
            entries.addElement(resourceentry);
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

    public final void updateScroll(String s, byte abyte0[], Point dimensions) {
        synchronized(lock) {
            int j = entries.size();
            do {
                if(--j < 0) {
                    break;
                }
                HistoryEntry resourceentry = (HistoryEntry)entries.elementAt(j);
                if(resourceentry.url.equals(s) && HttpRequest.arraysEqual(resourceentry.body, abyte0)) {
                    resourceentry.scroll.x = dimensions.x;
                    resourceentry.scroll.y = dimensions.y;
                    break;
                }
            } while(true);
        }
    }

    public final void updateItems(String s, byte abyte0[], int i, Vector vector) {
        synchronized(lock) {
            int j = entries.size();
            do {
                if(--j < 0) {
                    break;
                }
                HistoryEntry resourceentry = (HistoryEntry)entries.elementAt(j);
                if(resourceentry.url.equals(s) && HttpRequest.arraysEqual(resourceentry.body, abyte0)) {
                    resourceentry.focusIndex = i;
                    resourceentry.folds = vector;
                    break;
                }
            } while(true);
        }
    }
}
