package epic.mychart.android.library.externalaccounts.shared.interfaces;

import java.util.Map;

/**
 * The end of reading health data from a device source. The reading task reports through
 * onDataReceived and onSyncFinished; the job service and the health links screen take them as
 * onReadingsCollected and onSyncStopped, the quick sync at start-up as onDataRead and onNoNewData.
 */
public interface SyncCallback {
    /**
     * @param readingsByRow the new readings of each flowsheet row
     * @param readingValues per row, the value to remember as the last one sent (a changes token)
     */
    default void onDataReceived(Map readingsByRow, Map readingValues) {
        onReadingsCollected(readingsByRow, readingValues);
    }

    default void onReadingsCollected(Map readingsByRow, Map readingValues) {
        onDataRead(readingsByRow, readingValues);
    }

    default void onDataRead(Map readingsByRow, Map readingValues) {
    }

    /** Nothing to send: noNewData is true when the read worked and found nothing new. */
    default void onSyncFinished(boolean noNewData) {
        onSyncStopped(noNewData);
    }

    default void onSyncStopped(boolean noNewData) {
        onNoNewData(noNewData);
    }

    default void onNoNewData(boolean noNewData) {
    }
}
