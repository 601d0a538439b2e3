package com.melvolor.sdk.internal.ui.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the algorithm settings pages shown in AlgorithmSettingsDialogFragment.
 */
public abstract class BaseAlgorithmSettingsFragment extends Fragment
        implements AlgorithmSettingsDialogFragment.IAlgorithmSubSetting {

    /**
     * Enables or disables a view and, for a group, every view inside it.
     */
    protected void changeState(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeState(group.getChildAt(i), enabled);
            }
        }
    }
}
