package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ErrorInfo;

import java.util.List;

/**
 * Told how loading the patient's flowsheets ended.
 */
public interface FlowsheetLoadListener {
    void onFlowsheetsLoaded(List list);

    void onNoFlowsheets();

    void onFlowsheetsFailed(ErrorInfo errorInfo);
}
