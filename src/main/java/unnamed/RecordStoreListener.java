package unnamed;

import javax.microedition.rms.RecordListener;

/**
 * Listener for changes inside the application's RecordStore.
 */
public interface RecordStoreListener extends RecordListener {

    /**
     * A no-argument hook beside RecordListener's add, change and delete callbacks.
     */
    void onRecordChanged();

}
