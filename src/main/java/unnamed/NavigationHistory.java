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

    public final void push(ResourceEntry entry) {
        synchronized(lock) {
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

    public final void updateScroll(String name, byte data[], Dimensions dimensions) {
        synchronized(lock) {
            int j = entries.size();
            do {
                if(--j < 0) {
                    break;
                }
                ResourceEntry entry = (ResourceEntry)entries.elementAt(j);
                if(entry.name.equals(name) && HttpRequest.arraysEqual(entry.data, data)) {
                    entry.dimensions.width = dimensions.width;
                    entry.dimensions.height = dimensions.height;
                    break;
                }
            } while(true);
        }
    }

    public final void updateItems(String name, byte data[], int index, Vector children) {
        synchronized(lock) {
            int j = entries.size();
            do {
                if(--j < 0) {
                    break;
                }
                ResourceEntry entry = (ResourceEntry)entries.elementAt(j);
                if(entry.name.equals(name) && HttpRequest.arraysEqual(entry.data, data)) {
                    entry.index = index;
                    entry.children = children;
                    break;
                }
            } while(true);
        }
    }
}
