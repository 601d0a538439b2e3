package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;

/**
 * Whether the device can pay with Google Pay. The Google Pay service is not part of this build, so
 * the answer is always no, and web pages offer their other ways to pay.
 */
public final class GooglePayUtil {
    private GooglePayUtil() {
    }

    public interface IGooglePaySupportListener {
        void onResult(boolean supported);
    }

    public static void checkGooglePaySupport(Activity activity, IGooglePaySupportListener listener) {
        listener.onResult(false);
    }
}
