package unnamed;

import java.util.Vector;

/**
 * No-op listener: accepts no requests and ignores all events.
 */
final class NullRecordListener implements EventListener {

    NullRecordListener() {}

    public final boolean startChat(Group bridge, QueuedMessage msg) {
        return false;
    }

    public final void onItems(int eventType, Vector data) {
    }

    public final void refreshAll() {
    }
}
