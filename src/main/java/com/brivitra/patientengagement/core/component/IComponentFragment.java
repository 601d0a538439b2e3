package com.brivitra.patientengagement.core.component;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * A fragment that a component host shows. The host passes on back navigation, window insets and
 * configuration changes.
 */
public interface IComponentFragment {

    /**
     * @return true if the fragment consumed the back navigation
     */
    default boolean handleBackNavigation() {
        return false;
    }

    default void handleWindowInsets(WindowInsetsCompat insets, View rootView) {
    }

    default boolean shouldHandleWindowInsets() {
        return false;
    }

    default void onRetainedConfigurationChange() {
    }

    /**
     * @return true if the host may close the fragment now
     */
    default boolean canClose() {
        return true;
    }

    /**
     * Asks the fragment whether the user should be warned before leaving it.
     */
    default void shouldWarnBeforeUnload(OnBeforeUnloadCallback unloadCallback) {
        unloadCallback.continueWithoutWarning();
    }

    interface OnBeforeUnloadCallback {
        void showWarning();

        void continueWithoutWarning();
    }
}
