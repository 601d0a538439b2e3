/*
 * Drives three seek bars that edit the sample-and-average settings in AlgorithmSettingsManager and
 * show each value in a label. Only changes made by the user are written back and mark hasChanges.
 * Setting progress from stored values just refreshes the labels. The parent fragment must
 * implement IAlgorithmSettings: it is told at the end of onViewCreated whether the simple setting
 * is enabled, and it can later toggle the whole view tree through algorithmStateChanged.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

import java.util.Locale;

public class SampleAverageAlgorithmSettingsFragment extends Fragment implements AlgorithmSettingsDialogFragment.IAlgorithmSubSetting {

    private TextView distanceLogBaseTv;
    private SeekBar distanceLogBaseSeekbar;

    private TextView limitMovementTv;
    private SeekBar limitMovementSeekbar;

    private TextView limitWideMovementTv;
    private SeekBar limitWideMovementSeekbar;
    /**
     * Set to true on the first user drag and never reset, so it reports whether anything changed
     * since the fragment was created.
     */
    private boolean hasChanges;

    private IAlgorithmSettings callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement IAlgorithmSettings, or this cast throws.
        callback = (IAlgorithmSettings) getParentFragment();
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sample_average_settings, container, false);
        distanceLogBaseTv = (TextView) view.findViewById(R.id.tvLogBaseValue);
        distanceLogBaseSeekbar = (SeekBar) view.findViewById(R.id.seekBarLogBase);

        limitMovementTv = (TextView) view.findViewById(R.id.tvLimitMovementValue);
        limitMovementSeekbar = (SeekBar) view.findViewById(R.id.seekBarLimitMovement);

        limitWideMovementTv = (TextView) view.findViewById(R.id.tvLimitWideMovementValue);
        limitWideMovementSeekbar = (SeekBar) view.findViewById(R.id.seekBarLimitWideMovement);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        distanceLogBaseSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to log base 1 + p/10, stored as an int scaled by 1000. Example:
                // p = 5 gives 1.5, stored as 1500.
                if (fromUser) {
                    hasChanges = true;
                    AlgorithmSettingsManager.get().sampleAndAverage()
                            .setRssiRangeLogBase((int) (1000 * (1 + (progress / 10.0f))));
                }

                updateDistanceLogBaseTextViewValue(1 + (progress / 10.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing
            }
        });
        // Inverse of the mapping above: 1500 / 1000 - 1 = 0.5, and 0.5 × 10 = 5. The listener is
        // attached first, so setProgress triggers it with fromUser false and only the label
        // updates. The explicit label update covers the case where progress does not change and no
        // callback fires.
        int progress = Math.round((AlgorithmSettingsManager.get().sampleAndAverage().getRssiRangeLogBase() / 1000.0f - 1) * 10.0f);
        distanceLogBaseSeekbar.setProgress(progress);
        updateDistanceLogBaseTextViewValue(1 + (progress / 10.0f));

        limitMovementSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hasChanges = true;
                    // The seek bar progress is stored unscaled as the movement limit.
                    AlgorithmSettingsManager.get().sampleAndAverage().setMovementLimit(progress);
                }

                updateLimitMovementTextViewValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing
            }
        });
        // Initial value; the label is set explicitly in case setProgress does not trigger the
        // listener.
        limitMovementSeekbar.setProgress(AlgorithmSettingsManager.get().sampleAndAverage().getMovementLimit());
        updateLimitMovementTextViewValue(AlgorithmSettingsManager.get().sampleAndAverage().getMovementLimit());

        limitWideMovementSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hasChanges = true;
                    // The wide movement limit is also stored as the raw progress value.
                    AlgorithmSettingsManager.get().sampleAndAverage().setWideMovementLimit(progress);
                }

                updateWideLimitMovementTextViewValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing
            }
        });
        limitWideMovementSeekbar.setProgress(AlgorithmSettingsManager.get().sampleAndAverage().getWideMovementLimit());
        updateWideLimitMovementTextViewValue(AlgorithmSettingsManager.get().sampleAndAverage().getWideMovementLimit());

        // The controls are enabled exactly when the global simple setting is enabled.
        callback.onViewCreated(AlgorithmSettingsManager.get().global().isSimpleEnabled());
        changeState(view, AlgorithmSettingsManager.get().global().isSimpleEnabled());
    }

    private void updateDistanceLogBaseTextViewValue(float logBase) {
        // Locale.US keeps the decimal separator a dot, giving for example "1.5".
        distanceLogBaseTv.setText(String.format(Locale.US, "%.1f", logBase));
    }

    private void updateLimitMovementTextViewValue(int limitMovement) {
        limitMovementTv.setText(String.format(Locale.US, "%d", limitMovement));
    }

    private void updateWideLimitMovementTextViewValue(int limitMovement) {
        limitWideMovementTv.setText(String.format(Locale.US, "%d", limitMovement));
    }

    @Override
    public void algorithmStateChanged(boolean enable) {
        // getView() is null before the view exists or after it is destroyed; changeState ignores
        // null.
        changeState(getView(), enable);
    }

    @Override
    public boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Recursively sets the enabled state on the given view and all of its descendants.
     */
    private void changeState(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0, l = viewGroup.getChildCount(); i < l; i++) {
                    changeState(viewGroup.getChildAt(i), enable);
                }
            }
        }
    }
}
