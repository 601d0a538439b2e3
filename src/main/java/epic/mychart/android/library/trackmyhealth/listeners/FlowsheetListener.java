/*
 * Gets the result of loading one flowsheet by episode: the loaded flowsheet, or the error that
 * stopped it.
 */
package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;

/**
 * Told how loading one flowsheet ended.
 */
public interface FlowsheetListener {
    void onFlowsheetLoaded(Flowsheet flowsheet);

    void onLoadFailed(ErrorInfo errorInfo);
}
