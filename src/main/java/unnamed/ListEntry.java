package unnamed;

import java.util.Vector;

public abstract class ListEntry implements Orderable {
    protected boolean busy;
    protected long timestamp;
    protected short kind;
    protected Vector subItems;
    protected short category;
    private int state;
    protected String label;

    public abstract String getTitle();

    public synchronized boolean hasNewMessage() {
        return busy;
    }

    public synchronized void markBusy() {
        busy = true;
    }

    public final synchronized void clearBusy() {
        busy = false;
    }

    public short getKind() {
        return kind;
    }

    public final void setKind(short kind) {
        this.kind = kind;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getId() {
        return timestamp;
    }

    public final int compareTo(Object obj) {
        long val = timestamp - ((ListEntry) obj).timestamp;
        return val <= 0L ? ((val >= 0L) ? 0 : -1) : 1;
    }

    public boolean equals(Object obj) {
        try {
            ListEntry listItem = (ListEntry) obj;
            if (category == 9 || listItem.category == 9) {
                if (category != listItem.category || state != listItem.state)
                    return false;
                if (state == 100)
                    return timestamp == listItem.timestamp;
                return state == 101 && label != null && listItem.label != null && label.length() > 0 && listItem.label.length() > 0 && label.equals(listItem.label);
            }
            if (category == 10 || listItem.category == 10)
                return category == listItem.category && timestamp == listItem.timestamp;
            return timestamp == listItem.timestamp;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public final short getCategory() {
        return category;
    }

    public final void setCategory(short category) {
        this.category = category;
    }

    public final void setState(int i) {
        state = i;
    }

    public final int getState() {
        return state;
    }

    public ListEntry() {
        busy = false;
        category = 0;
        state = 100;
        label = "";
        subItems = new Vector();
    }
}
