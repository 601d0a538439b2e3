package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;

/**
 * Told how loading a page of a flowsheet's readings ended.
 */
public interface ReadingsListener {
    void onReadingsLoaded(GetReadingsResponse response);

    void onError(ErrorInfo errorInfo);
}
