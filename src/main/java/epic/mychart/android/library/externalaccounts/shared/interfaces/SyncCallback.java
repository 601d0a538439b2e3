package epic.mychart.android.library.externalaccounts.shared.interfaces;

import java.util.Map;

/** The end of reading health data from a device source. */
public interface SyncCallback {
    /**
     * @param readingsByRow the new readings of each flowsheet row
     * @param readingValues per row, the value to remember as the last one sent (a change token)
     */
    void onReadingsCollected(Map readingsByRow, Map readingValues);

    /** Nothing to send: noNewData is true when the read worked and found nothing new. */
    void onSyncStopped(boolean noNewData);
}
