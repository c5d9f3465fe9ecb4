package unnamed;

import java.util.Vector;

/**
 * No-op listener: accepts no requests and ignores all events.
 */
final class NullRecordListener implements EventListener {

    NullRecordListener() {}

    public final boolean onRequest(Group bridge, Message2 msg) {
        return false;
    }

    public final void onEvent(int eventType, Vector data) {
    }

    public final void onClose() {
    }
}
