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

    public final ResourceEntry peekBack() {
        synchronized(lock) {
            int i = cursor - 1;
            if(i >= 0) {
                return (ResourceEntry)entries.elementAt(i);
            }
            return null;
        }
    }

    public final void stepBack() {
        cursor--;
    }

    public final ResourceEntry current() {
        synchronized(lock) {
            if(cursor >= 0) {
                return (ResourceEntry)entries.elementAt(cursor);
            }
            return null;
        }
    }

    public final void stepForward() {
        cursor++;
    }

    public final ResourceEntry peekForward() {
        synchronized(lock) {
            int i = cursor + 1;
            if(i < entries.size()) {
                return (ResourceEntry)entries.elementAt(i);
            }
            return null;
        }
    }

    public final void push(ResourceEntry resourceentry) {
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
                ResourceEntry resourceentry = (ResourceEntry)entries.elementAt(j);
                if(resourceentry.name.equals(s) && HttpRequest.arraysEqual(resourceentry.data, abyte0)) {
                    resourceentry.dimensions.x = dimensions.x;
                    resourceentry.dimensions.y = dimensions.y;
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
                ResourceEntry resourceentry = (ResourceEntry)entries.elementAt(j);
                if(resourceentry.name.equals(s) && HttpRequest.arraysEqual(resourceentry.data, abyte0)) {
                    resourceentry.index = i;
                    resourceentry.children = vector;
                    break;
                }
            } while(true);
        }
    }
}
