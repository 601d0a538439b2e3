package com.brivitra.patientengagement.core.pushnotifications;

/**
 * Told whether saving the detailed push notification setting worked.
 */
public interface IEnableDetailedPushCallback {
    void onSuccess();

    void onFailure();
}
