package com.melvolor.sdk.internal.services;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.models.CFingerprint;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.models.dao.CFingerprintDao;

import java.util.List;

public class FingerprintPusher {

    /**
     * Stored fingerprints are uploaded together once this many have gathered, or at once when
     * forced.
     */
    static final int UPLOAD_BATCH = 10;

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
        if (fingerprint.getTimestamp() == 0) {
            fingerprint.setTimestamp(System.currentTimeMillis());
        }
        dao().add(fingerprint);
    }

    /**
     * Sends the stored fingerprints to the server and deletes them once it accepted them; failed
     * uploads keep them for the next try.
     */
    private static void uploadData(final boolean forceUpload) {
        final List<CFingerprint> stored = dao().getAll();
        if (stored.isEmpty() || (!forceUpload && stored.size() < UPLOAD_BATCH)) {
            return;
        }
        NetworkModule.v1().locations().fingerprints(stored, new Callback<Void>() {
            @Override
            public void success(Void o) {
                for (CFingerprint fingerprint : stored) {
                    dao().delete(fingerprint);
                }
            }

            @Override
            public void failure(Throwable throwable) {
                Log.e("FingerprintPusher", "Upload failed: " + throwable);
            }
        });
    }

    private static CFingerprintDao dao() {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cFingerprintDao();
    }

}
