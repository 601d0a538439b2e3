package com.brivitra.patientengagement.core.utilities.file;

/**
 * Told whether a file download worked.
 */
public interface IOnDownloadFileListener {
    void onSuccess();

    void onFailure();
}
