package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * Told how saving readings ended: all saved, saved with some refused, or failed.
 */
public interface SaveListener {
    void onSaveSuccess();

    void onSaveCompleted();

    void onSaveFailed(ErrorInfo error);
}
