/*
 * Binds the inertial-algorithm settings screen to AlgorithmSettingsManager.get().inertial().
 * onCreateView inflates the layout and looks up the widgets. onViewCreated then loads each stored
 * value into its widget before attaching the listener that writes user edits straight back into
 * the manager. Every accepted edit sets hasChanges, which the enclosing dialog reads through
 * hasChanges(). The parent fragment serves as callback: it is told the global inertial flag once
 * the view exists, and it can call algorithmStateChanged to enable or disable the whole form
 * through the recursive changeState helper.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.AlgorithmSettingsChanged;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

public class InertialAlgorithmSettingsFragment extends Fragment implements AlgorithmSettingsDialogFragment.IAlgorithmSubSetting {

    /**
     * Parent fragment, set in onAttach and cleared in onDetach; its only use here is in
     * onViewCreated, which runs while attached.
     */
    private IAlgorithmSettings callback;
    /**
     * Set true by any edit that reaches the manager and not reset anywhere in this class; rejected
     * input (empty or below 1) leaves it unchanged.
     */
    private boolean hasChanges;

    private EditText etAzimuthDegrees;
    private EditText etMaxRecordTime;
    private EditText etScaleX;
    private EditText etScaleY;
    private Switch swEnableAxisAnalysis;
    private RadioButton rdAccelMagn;
    private RadioButton rdAzGyr;
    private RadioGroup rgBearingOption;
    private RelativeLayout rlAxisAnalysis;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the parent fragment implements
        // IAlgorithmSettings, so this fragment must be hosted as a child of such a fragment.
        callback = (IAlgorithmSettings) getParentFragment();
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_inertial_settings, container, false);
        rgBearingOption = (RadioGroup) view.findViewById(R.id.rgBearingOption);
        rdAccelMagn = (RadioButton) view.findViewById(R.id.rdAccelMagn);
        rdAzGyr = (RadioButton) view.findViewById(R.id.rdAzGyr);
        etAzimuthDegrees = (EditText) view.findViewById(R.id.etAzimuthDegrees);
        etMaxRecordTime = (EditText) view.findViewById(R.id.etMaxRecordTime);
        etScaleX = (EditText) view.findViewById(R.id.etScaleX);
        etScaleY = (EditText) view.findViewById(R.id.etScaleY);
        swEnableAxisAnalysis = (Switch) view.findViewById(R.id.swEnableAxisAnalysis);
        rlAxisAnalysis = (RelativeLayout) view.findViewById(R.id.rlAxisAnalysis);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored value is applied before the listener is attached, so this initial setChecked
        // neither marks a change nor posts an event.
        swEnableAxisAnalysis.setChecked(AlgorithmSettingsManager.get().inertial().isUseDefaultSettingsEnabled());
        swEnableAxisAnalysis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChanges = true;
                AlgorithmSettingsManager.get().inertial().setUseDefaultSettingsEnabled(isChecked);
                // The axis-analysis panel is editable only while the switch is off; turning it on
                // disables the panel and all its children.
                changeState(rlAxisAnalysis, !isChecked);
                // Only this toggle posts an event on the shared bus, tagged TYPE_AXIS_ANALYSIS;
                // the other settings edited here post none.
                CApplication.BUS.post(new AlgorithmSettingsChanged(AlgorithmSettingsChanged.TYPE_AXIS_ANALYSIS));
            }
        });
        // The initial panel state is derived from the loaded switch value, because the listener
        // only fires on later toggles.
        changeState(rlAxisAnalysis, !swEnableAxisAnalysis.isChecked());
        // Reports the global inertial flag to the parent once all widgets are bound.
        callback.onViewCreated(AlgorithmSettingsManager.get().global().isInertialEnabled());


        // Both buttons are set from stored flags before the group listener exists, so loading them
        // does not count as an edit.
        rdAccelMagn.setChecked(AlgorithmSettingsManager.get().inertial().isUseComputedHeadingEnabled());
        rdAzGyr.setChecked(AlgorithmSettingsManager.get().inertial().isUseAzimuthEnabled());
        rgBearingOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hasChanges = true;
                // The two flags are always written as a pair, keeping computed heading and azimuth
                // mutually exclusive. Any other id, such as -1 when the group is cleared, changes
                // no flag but still sets hasChanges.
                if (checkedId == R.id.rdAccelMagn) {
                    AlgorithmSettingsManager.get().inertial().setUseComputedHeadingEnabled(true);
                    AlgorithmSettingsManager.get().inertial().setUseAzimuthEnabled(false);
                } else if (checkedId == R.id.rdAzGyr) {
                    AlgorithmSettingsManager.get().inertial().setUseComputedHeadingEnabled(false);
                    AlgorithmSettingsManager.get().inertial().setUseAzimuthEnabled(true);
                }
            }
        });

        // Text is set before the watcher is added, so the stored value is not re-parsed and saved
        // as an edit.
        etAzimuthDegrees.setText(String.valueOf(AlgorithmSettingsManager.get().inertial().getAzimuthRotation()));
        etAzimuthDegrees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so clearing the field to type a new number shows the
                // error toast and keeps the previous stored value.
                if(TextUtils.isEmpty(s)) {
                    Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                } else {
                    // parseInput truncates: "12.9" stores 12, while "0.4" or "abc" give 0 and are
                    // rejected. Only values of 1 or more reach the manager.
                    int val = parseInput(s);
                    if(val == 0 || val <= 0)
                        Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                    else {
                        hasChanges = true;
                        AlgorithmSettingsManager.get().inertial().setAzimuthRotation(val);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Record time, scale X and scale Y below follow the same load-then-watch pattern and the
        // same rule of accepting only whole values of 1 or more.
        etMaxRecordTime.setText(String.valueOf(AlgorithmSettingsManager.get().inertial().getRecordTime()));
        etMaxRecordTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)) {
                    Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                } else {
                    int val = parseInput(s);
                    if(val == 0 || val <= 0)
                        Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                    else {
                        hasChanges = true;
                        AlgorithmSettingsManager.get().inertial().setRecordTime(val);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Scale values are stored as ints, so typing "1.5" saves 1.
        etScaleX.setText(String.valueOf(AlgorithmSettingsManager.get().inertial().getScaleX()));
        etScaleX.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)) {
                    Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                } else {
                    int val = parseInput(s);
                    if(val == 0 || val <= 0)
                        Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                    else {
                        hasChanges = true;
                        AlgorithmSettingsManager.get().inertial().setScaleX(val);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etScaleY.setText(String.valueOf(AlgorithmSettingsManager.get().inertial().getScaleY()));
        etScaleY.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)) {
                    Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                } else {
                    int val = parseInput(s);
                    if(val == 0 || val <= 0)
                        Toast.makeText(getActivity(), getString(R.string.error_input_data), Toast.LENGTH_SHORT).show();
                    else {
                        hasChanges = true;
                        AlgorithmSettingsManager.get().inertial().setScaleY(val);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void algorithmStateChanged(boolean isEnabled) {
        // Enables or disables the entire form recursively; before onCreateView getView() is null
        // and changeState does nothing.
        changeState(getView(), isEnabled);

        // The panel needs both conditions, overriding the blanket enable above. For example, with
        // the algorithm enabled but the switch on, it stays disabled. The null check covers calls
        // made before the widgets are bound.
        if(rlAxisAnalysis != null && swEnableAxisAnalysis != null)
            changeState(rlAxisAnalysis, !swEnableAxisAnalysis.isChecked() && isEnabled);
    }

    @Override
    public boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Parses the text and truncates it to an int; text that is not a number gives 0.
     */
    private int parseInput(CharSequence s) {
        try {
            // Parsing through Double accepts decimal and exponent forms, e.g. "2.5e1" gives 25.
            // intValue truncates toward zero and clamps values beyond the int range to its limits.
            return Double.valueOf(s.toString()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Applies the flag to v and, depth first, to every descendant, since setEnabled on a ViewGroup
     * does not reach its children; a null view is ignored.
     */
    private void changeState(View v, boolean isEnabled) {
        if(v != null) {
            v.setEnabled(isEnabled);

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0, l = vg.getChildCount(); i < l; i++) {
                    changeState(vg.getChildAt(i), isEnabled);
                }
            }
        }
    }
}
