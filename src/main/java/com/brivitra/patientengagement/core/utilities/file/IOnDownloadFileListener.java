package com.brivitra.patientengagement.core.utilities.file;

/**
 * Told whether a file download worked.
 */
public interface IOnDownloadFileListener {
    void onSuccess();

    void onFailure();

    /**
     * The user declined to save the file.
     */
    void onNoClicked();
}
