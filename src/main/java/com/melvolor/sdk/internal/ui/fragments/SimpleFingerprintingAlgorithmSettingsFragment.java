/*
 * Settings page for the simple fingerprinting algorithm, hosted by a parent fragment that
 * implements IAlgorithmSettings. One switch edits whether floor changes are allowed, and each
 * toggle is written at once to AlgorithmSettingsManager and sets hasChanges. On view creation it
 * reports the global enabled flag to the parent and enables or disables its view tree to match;
 * algorithmStateChanged repeats that when the parent toggles the algorithm.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

public class SimpleFingerprintingAlgorithmSettingsFragment extends Fragment implements AlgorithmSettingsDialogFragment.IAlgorithmSubSetting {

    private Switch swAllowChangingFloors;
    private IAlgorithmSettings callback;
    private boolean hasChanges;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The parent fragment must implement IAlgorithmSettings, or this cast throws; a null
        // parent makes onViewCreated throw on callback.
        callback = (IAlgorithmSettings)getParentFragment();
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_fingerprinting_settings, container, false);
        swAllowChangingFloors = (Switch) view.findViewById(R.id.swAllowChangingFloors);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved value is set before the listener is attached, so restoring it neither writes
        // back nor marks a change.
        swAllowChangingFloors.setChecked(AlgorithmSettingsManager.get().fingerprintingSimple().isAllowChangingFloors());
        swAllowChangingFloors.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle, including one that switches back, is saved immediately and keeps
                // hasChanges true.
                AlgorithmSettingsManager.get().fingerprintingSimple().setAllowChangingFloorsEnabled(isChecked);
                hasChanges = true;

            }
        });

        callback.onViewCreated(AlgorithmSettingsManager.get().global().isSimpleFingerprintingEnabled());
        changeState(view, AlgorithmSettingsManager.get().global().isSimpleFingerprintingEnabled());
    }

    @Override
    public void algorithmStateChanged(boolean enabled) {
        changeState(getView(), enabled);
    }

    @Override
    public boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Enables or disables the view and all its descendants; a null view, as before the view
     * exists, is ignored.
     */
    private void changeState(View view, boolean state) {
        if(view != null) {
            view.setEnabled(state);
            if(view instanceof ViewGroup) {
                ViewGroup rootView = (ViewGroup) view;
                int childCount = rootView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    changeState(rootView.getChildAt(i), state);
                }
            }
        }
    }
}
