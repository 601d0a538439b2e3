package epic.mychart.android.library.externalaccounts.shared.interfaces;

import java.util.Map;

import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult;

/** Gets the result of each flowsheet row's readings once all of a sync's posts are answered. */
public interface FlowsheetSyncCallback {
    void onSyncComplete(Map<Integer, FlowsheetReadingsSyncResult> resultsByRow);
}
