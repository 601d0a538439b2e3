package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Settings page of the positioning algorithm in AlgorithmSettingsDialogFragment. The algorithm
 * has no settings of its own, so the page only says so and follows the dialog's on/off switch.
 */
public class NewPositioningSettingsFragment extends BaseAlgorithmSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("No settings");
        return text;
    }

    @Override
    public void algorithmStateChanged(boolean enabled) {
        changeState(getView(), enabled);
    }

    @Override
    public boolean hasChanges() {
        return false;
    }
}
