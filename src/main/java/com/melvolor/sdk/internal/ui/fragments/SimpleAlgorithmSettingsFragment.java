/*
 * Settings page for the simple algorithm, hosted by a parent fragment that implements
 * IAlgorithmSettings. Each time the user moves the seek bar, the window size is written straight
 * to AlgorithmSettingsManager and hasChanges is set. On view creation it reports the global
 * enabled flag to the parent and enables or disables its whole view tree to match;
 * algorithmStateChanged does the same when the parent toggles the algorithm.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

import java.util.Locale;

public class SimpleAlgorithmSettingsFragment extends Fragment implements AlgorithmSettingsDialogFragment.IAlgorithmSubSetting {

    private SeekBar windowSize;
    private TextView windowSizeValue;
    private IAlgorithmSettings callback;
    private boolean hasChanges;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The parent fragment must implement IAlgorithmSettings, or this cast throws. A null
        // parent leaves callback null, and onViewCreated would then throw.
        callback = (IAlgorithmSettings)getParentFragment();
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_settings, container, false);

        windowSizeValue = (TextView)view.findViewById(R.id.window_size_value);
        windowSize = (SeekBar)view.findViewById(R.id.window_size);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Progress steps of 0.1 s starting at 1 s; the window size is stored in milliseconds
        windowSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    hasChanges = true;
                    // Example: progress 5 gives 1.0 + 0.5 = 1.5 s, stored as 1500 ms. Only user
                    // moves are saved and flagged.
                    AlgorithmSettingsManager.get().simple().setWindowSize((int)((1.0f + progress / 10.0f) * 1000));
                }
                // The label also updates for programmatic moves, so the initial setProgress below
                // fills it.
                updateValue(1.0f + progress / 10.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Inverse of the mapping above: 1500 ms gives (1500 - 1000) / 100 = 5. Integer division
        // drops the remainder, so 1550 also gives 5. The listener is already attached, so the
        // label follows, but with fromUser false nothing is saved.
        windowSize.setProgress((AlgorithmSettingsManager.get().simple().getWindowSize() - 1000) / 100);
        callback.onViewCreated(AlgorithmSettingsManager.get().global().isSimpleEnabled());
        changeState(view, AlgorithmSettingsManager.get().global().isSimpleEnabled());
    }

    private void updateValue(float value) {
        windowSizeValue.setText(String.format(Locale.US, "%.1f", value));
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
     * Recursively enables or disables the view and every descendant. A null view does nothing, for
     * example when the view is not created yet.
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
