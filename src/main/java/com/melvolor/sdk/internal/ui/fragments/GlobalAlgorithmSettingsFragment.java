/*
 * Edits the global algorithm settings held by AlgorithmSettingsManager: update rate, diagnostics,
 * distance threshold and its switch, display of the actual position, and path redrawing.
 * onCreateView binds the views, then onViewCreated seeds each control from the current values and
 * attaches listeners that write back at once. The diagnostics and threshold controls also post
 * AlgorithmSettingsChanged on the bus. hasChanges is set by every listener except the diagnostics
 * switch.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.AlgorithmSettingsChanged;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

import java.util.Locale;

public class GlobalAlgorithmSettingsFragment extends BaseAlgorithmSettingsFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Update rate in seconds at seek-bar progress 0. Each progress step adds 0.1 s, and the
     * manager stores milliseconds.
     */
    private static final float MIN_UPDATE_RATE = 0.1f;

    private SeekBar sbUpdateRate;
    private TextView tUpdateRate;
    private Switch diagnostics;
    private Switch swEnableDistanceThreshold;
    private View llDistanceThreshold;
    private Switch swDisplayActualPosition;
    private Switch swAllowRedrawPath;
    private TextView tvDistanceThreshold;
    private SeekBar sbDistanceThreshold;

    private boolean hasChanges;
    private RelativeLayout rlAxisAnalysis;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_global_settings, container, false);

        sbUpdateRate = v.findViewById(R.id.sbUpdateRate);
        tUpdateRate = v.findViewById(R.id.tUpdateRate);
        diagnostics = v.findViewById(R.id.diagnostics);
        swEnableDistanceThreshold = v.findViewById(R.id.swEnableDistanceThreshold);
        swDisplayActualPosition = v.findViewById(R.id.sw_display_actual_position);
        swAllowRedrawPath = v.findViewById(R.id.sw_allow_redraw_path);
        llDistanceThreshold = v.findViewById(R.id.llDistanceThreshold);
        rlAxisAnalysis = v.findViewById(R.id.rlAxisAnalysis);
        tvDistanceThreshold = v.findViewById(R.id.tvDistanceThreshold);
        sbDistanceThreshold = v.findViewById(R.id.sbDistanceThreshold);

        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached before setProgress. Seeding therefore runs onProgressChanged
        // with fromUser false, which updates the label only.
        sbUpdateRate.setOnSeekBarChangeListener(this);

        // Inverse of the mapping in onProgressChanged: progress = (ms / 1000 − 0.1) × 10,
        // truncated by the int cast.
        sbUpdateRate.setProgress((int) (((float) AlgorithmSettingsManager.get().global().getUpdateRate() / 1000.0f - MIN_UPDATE_RATE) * 10.0f));

        tUpdateRate.setText(String.format(Locale.US, "%.1f",
                (float) AlgorithmSettingsManager.get().global().getUpdateRate() / 1000));

        diagnostics.setChecked(AlgorithmSettingsManager.get().global().isDiagnosticsEnabled());

        // Diagnostics writes through and posts TYPE_DIAGNOSTIC, but leaves hasChanges untouched.
        diagnostics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlgorithmSettingsManager.get().global().setDiagnosticsEnabled(isChecked);

                CApplication.BUS.post(new AlgorithmSettingsChanged(AlgorithmSettingsChanged.TYPE_DIAGNOSTIC));
            }
        });

        sbDistanceThreshold.setOnSeekBarChangeListener(this);

        // The threshold is stored as a positive number offset by 45 from progress, and the label
        // shows it negated. For example, a stored 70 gives progress 25 and "-70 dBm".
        sbDistanceThreshold.setProgress(AlgorithmSettingsManager.get().global().getDistanceThreshold() - 45);

        tvDistanceThreshold.setText(String.format("%d dBm", -(sbDistanceThreshold.getProgress() + 45)));

        // setChecked runs before the listener is attached, so seeding posts no event and sets no
        // hasChanges.
        swEnableDistanceThreshold.setChecked(AlgorithmSettingsManager.get().global().isDistanceThresholdEnabled());

        swEnableDistanceThreshold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChanges = true;

                AlgorithmSettingsManager.get().global().setDistanceThresholdEnabled(isChecked);

                // Turning the threshold off greys out its container and disables its seek bar, and
                // turning it on reverses both.
                changeState(llDistanceThreshold, isChecked);
                sbDistanceThreshold.setEnabled(isChecked);

                CApplication.BUS.post(new AlgorithmSettingsChanged(AlgorithmSettingsChanged.TYPE_THRESHOLD));
            }
        });

        // Applies the same enabled state once at startup, because the listener above fires only on
        // later changes.
        changeState(llDistanceThreshold, swEnableDistanceThreshold.isChecked());
        sbDistanceThreshold.setEnabled(swEnableDistanceThreshold.isChecked());

        swDisplayActualPosition.setChecked(AlgorithmSettingsManager.get().global().isDisplayActualPositionEnabled());

        swDisplayActualPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChanges = true;

                AlgorithmSettingsManager.get().global().setDisplayActualPositionEnabled(isChecked);
            }
        });

        swAllowRedrawPath.setChecked(AlgorithmSettingsManager.get().global().isAllowRedrawPathEnabled());

        swAllowRedrawPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChanges = true;

                AlgorithmSettingsManager.get().global().setAllowRedrawPathEnabled(isChecked);
            }
        });

    }

    @Override public boolean hasChanges() {
        return hasChanges;
    }

    @Override public void algorithmStateChanged(boolean enabled) {

    }


    /**
     * Settings are written only for user drags, while labels update for any progress change. For
     * example, progress 4 gives 0.1 + 0.4 = 0.5 s, stored as 500 ms and shown as "0.5".
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.sbUpdateRate) {
            if (fromUser) {
                hasChanges = true;

                AlgorithmSettingsManager.get().global().setUpdateRate((int) ((MIN_UPDATE_RATE + progress / 10.0f) * 1000));
            }

            tUpdateRate.setText(String.format(Locale.US, "%.1f", MIN_UPDATE_RATE + progress / 10.0f));
        } else if (id == R.id.sbDistanceThreshold) {
            if (fromUser) {
                hasChanges = true;

                // A threshold event is posted on every progress step during a drag, whereas
                // update-rate changes post nothing.
                AlgorithmSettingsManager.get().global().setDistanceThreshold(progress + 45);

                CApplication.BUS.post(new AlgorithmSettingsChanged(AlgorithmSettingsChanged.TYPE_THRESHOLD));
            }

            tvDistanceThreshold.setText(String.format("%d dBm", -(progress + 45)));
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
