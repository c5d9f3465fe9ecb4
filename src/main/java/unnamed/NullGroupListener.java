package unnamed;

import java.util.Vector;

/**
 * The group listener until a screen registers one: it takes no group message and ignores lists and changes.
 */
final class NullGroupListener implements GroupListener {

    NullGroupListener() {}

    public final boolean onGroupMessage(Group group, QueuedMessage msg) {
        return false;
    }

    public final void onItems(int kind, Vector items) {
    }

    public final void onGroupsChanged() {
    }
}
