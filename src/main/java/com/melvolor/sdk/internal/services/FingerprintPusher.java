package com.melvolor.sdk.internal.services;

import com.melvolor.sdk.internal.models.CFingerprint;

public class FingerprintPusher {

    /**
     * Stores the given fingerprint and triggers an upload of stored data.
     *
     * @param fingerprint the fingerprint to store.
     */
    public static void start(final CFingerprint fingerprint) {
        // Storing comes first so the non-forced upload that follows runs after this fingerprint is
        // stored.
        storeFingerprint(fingerprint);
        uploadData(false);
    }

    /**
     * Triggers a forced upload of stored data.
     */
    public static void startForUpload() {
        uploadData(true);
    }

    private static void storeFingerprint(final CFingerprint fingerprint) {

    }

    private static void uploadData(final boolean forceUpload) {

    }

}
