/*
 * Holds a list entry's number, icon, category, state and label, plus an unread flag read and
 * written under the object's lock. Ordering uses the number alone, while equality depends on
 * category and state.
 */
package unnamed;

import java.util.Vector;

// An entry of the lists (a Contact, a QQ Group or a ServiceEntry); id is its number, face its icon.
public abstract class ListEntry implements Orderable {
    protected boolean unread;
    protected long id;
    protected short face;
    protected Vector subItems;
    protected short category;
    private int state;
    protected String label;

    public abstract String getTitle();

    public synchronized boolean hasNewMessage() {
        return unread;
    }

    public synchronized void markUnread() {
        unread = true;
    }

    public final synchronized void markRead() {
        unread = false;
    }

    public short getFace() {
        return face;
    }

    public final void setFace(short face) {
        this.face = face;
    }

    public final long getId() {
        return id;
    }

    public final int compareTo(Object obj) {
        // Only the id decides the order, unlike equals. For example, ids 5 and 9 give -4, which
        // maps to -1.
        long val = id - ((ListEntry) obj).id;
        return val <= 0L ? ((val >= 0L) ? 0 : -1) : 1;
    }

    public boolean equals(Object obj) {
        // A failed cast throws inside the try. So does a null argument, at other.category. Either
        // way the result is false.
        try {
            ListEntry other = (ListEntry) obj;
            // If either side has category 9, both sides must share category and state. Which field
            // is then compared depends on that shared state.
            if (category == 9 || other.category == 9) {
                if (category != other.category || state != other.state)
                    return false;
                if (state == 100)
                    return id == other.id;
                // Entries with state 101 match only on equal, non-empty labels. Any state other
                // than 100 or 101 never matches.
                return state == 101 && label != null && other.label != null && label.length() > 0 && other.label.length() > 0 && label.equals(other.label);
            }
            // With category 10 on either side, the ids match only if the categories are equal too.
            if (category == 10 || other.category == 10)
                return category == other.category && id == other.id;
            return id == other.id;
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
        unread = false;
        category = 0;
        // New entries start with state 100 and an empty label, so under the category 9 rule they
        // compare by id.
        state = 100;
        label = "";
        subItems = new Vector();
    }
}
