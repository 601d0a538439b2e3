/*
 * Binds the weighted settings held by AlgorithmSettingsManager to seven seek bars and two
 * switches. onViewCreated turns each stored value into a bar position, and onProgressChanged turns
 * the position back into a label and, for most bars, writes it to the manager only when the user
 * moved it. The parent fragment, cast to IAlgorithmSettings in onAttach, is told whether the
 * weighted algorithm is globally enabled and can later call algorithmStateChanged to enable or
 * grey out the controls. The ebsr row and the limits-number row also depend on their own switches,
 * so onViewCreated and algorithmStateChanged both reapply those rules after changing the whole
 * view. A hasChanges flag records user edits for the caller to query.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.AlgorithmSettingsChanged;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

import java.util.Locale;

public class WeightedAlgorithmSettingsFragment extends BaseAlgorithmSettingsFragment implements SeekBar.OnSeekBarChangeListener {

    private TextView tRemoveBeaconAfter;
    private SeekBar sbRemoveBeaconAfter;

    private TextView tBeaconCount;
    private SeekBar sbBeaconCount;

    private TextView tFormulaVariable;
    private SeekBar sbFormulaVariable;

    private TextView tWeightAlgorithmVariable;
    private SeekBar sbWeightAlgorithm;

    private TextView powerValue;
    private SeekBar powerSeekbar;

    private TextView ebsrValue;
    private SeekBar ebsrSeekbar;

    private TextView tvLimitsNumberValue;
    private SeekBar sbLimitsNumber;

    private View ebsrHolder;

    private View llLimitsNumberHolder;

    private Switch ebsrEnabled;

    private Switch weightsEnabled;

    private IAlgorithmSettings callback;

    /**
     * Set to true by any user move of a bar or any switch toggle, and never set back to false in
     * this class.
     */
    private boolean hasChanges;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be hosted as a child of a fragment implementing IAlgorithmSettings,
        // since the cast fails otherwise and onViewCreated calls this callback unconditionally.
        callback = (IAlgorithmSettings) getParentFragment();
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment holds no reference to its parent once detached.
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weighted_settings, container, false);

        sbRemoveBeaconAfter = (SeekBar) v.findViewById(R.id.sbRemoveBeaconAfter);
        sbBeaconCount = (SeekBar) v.findViewById(R.id.sbBeaconCount);
        sbFormulaVariable = (SeekBar) v.findViewById(R.id.sbFormulaVariable);
        sbWeightAlgorithm = (SeekBar) v.findViewById(R.id.sbWeightAlgorithm);
        powerSeekbar = (SeekBar) v.findViewById(R.id.power_seekbar);
        ebsrSeekbar = (SeekBar) v.findViewById(R.id.ebsr);
        sbLimitsNumber = (SeekBar) v.findViewById(R.id.sbLimitsNumber);

        tRemoveBeaconAfter = (TextView) v.findViewById(R.id.tRemoveBeaconAfter);
        tBeaconCount = (TextView) v.findViewById(R.id.tBeaconCount);
        tFormulaVariable = (TextView) v.findViewById(R.id.tFormulaVariable);
        tWeightAlgorithmVariable = (TextView) v.findViewById(R.id.tWeightAlgorithmVariable);

        powerValue = (TextView) v.findViewById(R.id.power_value);
        ebsrValue = (TextView) v.findViewById(R.id.ebsr_value);
        tvLimitsNumberValue = (TextView) v.findViewById(R.id.tvLimitsNumberValue);

        ebsrHolder = v.findViewById(R.id.ebsr_holder);
        llLimitsNumberHolder = v.findViewById(R.id.llLimitsNumberHolder);

        ebsrEnabled = (Switch) v.findViewById(R.id.ebsr_switch);
        weightsEnabled = (Switch) v.findViewById(R.id.weights_switch);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Listeners are attached before the setProgress calls below, so those calls can reach
        // onProgressChanged with fromUser false, which refreshes labels without counting as a user
        // change.
        sbRemoveBeaconAfter.setOnSeekBarChangeListener(this);
        sbBeaconCount.setOnSeekBarChangeListener(this);
        sbFormulaVariable.setOnSeekBarChangeListener(this);
        sbWeightAlgorithm.setOnSeekBarChangeListener(this);
        powerSeekbar.setOnSeekBarChangeListener(this);
        ebsrSeekbar.setOnSeekBarChangeListener(this);
        sbLimitsNumber.setOnSeekBarChangeListener(this);

        // Remove rate is stored in milliseconds; progress 0 corresponds to 1000 ms
        float interval = AlgorithmSettingsManager.get().weighted().getRemoveRate();
        // Example: a stored rate of 2500 ms gives (2.5 - 1) * 100 = progress 150, and
        // onProgressChanged maps 150 back to 1 + 1.5 = 2.5, stored as 2500 ms.
        sbRemoveBeaconAfter.setProgress((int) ((interval / 1000f - 1) * 100));

        int formula = AlgorithmSettingsManager.get().weighted().getFormulaVariable();
        // The formula variable is 1-based while the bar starts at 0, so a stored 3 becomes
        // progress 2.
        sbFormulaVariable.setProgress(formula - 1);

        float rssiWeight = AlgorithmSettingsManager.get().weighted().getRssiWeight();
        // Example: a weight of 0.35 gives progress 35 and the label "0.35 / 0.65", the second
        // number being the complement used as the triangulation weight.
        sbWeightAlgorithm.setProgress((int) (rssiWeight * 100));
        tWeightAlgorithmVariable.setText(String.format(
                Locale.US, "%.2f / %.2f",
                rssiWeight,
                1 - rssiWeight
        ));

        // The power value is stored as negative dBm and the bar holds its magnitude, so -70
        // becomes progress 70, and onProgressChanged negates it again.
        powerSeekbar.setProgress(Math.abs(AlgorithmSettingsManager.get().weighted().getPowerValue()));
        ebsrSeekbar.setProgress(AlgorithmSettingsManager.get().weighted().getEbsr());
        // Same 1-based to 0-based shift as the formula variable.
        sbLimitsNumber.setProgress(AlgorithmSettingsManager.get().weighted().getLimitsNumber() - 1);
        callback.onViewCreated(AlgorithmSettingsManager.get().global().isWeightedEnabled());

        // The label shows the manager's dBm value for the stored ebsr setting, not the raw bar
        // position.
        ebsrValue.setText(String.format("%d dBm", AlgorithmSettingsManager.get().weighted().getEbsrValue()));

        tvLimitsNumberValue.setText(String.valueOf(AlgorithmSettingsManager.get().weighted().getLimitsNumber()));

        // Set directly so the label is right even if setProgress above did not trigger
        // onProgressChanged.
        tFormulaVariable.setText(String.valueOf(formula));

        // Checked before the listener is attached, so loading the stored state neither writes it
        // back nor marks a change.
        weightsEnabled.setChecked(AlgorithmSettingsManager.get().weighted().isWeightsEnabled());
        weightsEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlgorithmSettingsManager.get().weighted().setWeightsEnabled(isChecked);

                // The limits row works inversely to the weights switch: enabled only while weights
                // are off.
                changeState(llLimitsNumberHolder, !isChecked);
                sbLimitsNumber.setEnabled(!isChecked);
                hasChanges = true;
            }
        });

        ebsrEnabled.setChecked(AlgorithmSettingsManager.get().weighted().isEbsrEnabled());
        ebsrEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlgorithmSettingsManager.get().weighted().setEbsrEnabled(isChecked);

                // The ebsr row follows its switch directly.
                changeState(ebsrHolder, isChecked);
                ebsrSeekbar.setEnabled(isChecked);
                hasChanges = true;
            }
        });

        // The whole view is first enabled or greyed out by the global flag, then the ebsr and
        // limits rows are set again; the ebsr row follows only its switch.
        changeState(view, AlgorithmSettingsManager.get().global().isWeightedEnabled());
        changeState(ebsrHolder, ebsrEnabled.isChecked());
        ebsrSeekbar.setEnabled(ebsrEnabled.isChecked());

        changeState(llLimitsNumberHolder, !weightsEnabled.isChecked()
                && AlgorithmSettingsManager.get().global().isWeightedEnabled());
        // Equivalent to weightsEnabled unchecked and weighted globally enabled, the same rule as
        // the holder above.
        sbLimitsNumber.setEnabled(weightsEnabled.isChecked()
                || !AlgorithmSettingsManager.get().global().isWeightedEnabled() ? false : true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.sbRemoveBeaconAfter) {
            // Example: progress 150 gives 2.5, shown as "2.5" and stored as 2500 ms.
            float value = 1 + (progress / 100f);
            tRemoveBeaconAfter.setText(String.format(
                    Locale.US, "%.1f",
                    value
            ));
            if(fromUser){
                AlgorithmSettingsManager.get().weighted().setRemoveRate((int)(value * 1000f));
            }
        } else if (id == R.id.sbBeaconCount) {
            // Beacon count only updates its label here; it is neither stored nor loaded from the
            // manager in this class.
            tBeaconCount.setText(String.valueOf(progress));
        } else if (id == R.id.sbFormulaVariable) {
            if(fromUser) {
                AlgorithmSettingsManager.get().weighted().setFormulaVariable(progress + 1);
            }
            tFormulaVariable.setText(String.valueOf(progress + 1));
        } else if (id == R.id.sbWeightAlgorithm) {
            // Both weights are written from the same progress so they always add up to 1, e.g.
            // progress 35 stores 0.35 and 0.65.
            float rssiWeight = (float) progress / 100;
            tWeightAlgorithmVariable.setText(String.format(
                        Locale.US, "%.2f / %.2f",
                        rssiWeight,
                        (100f - (float) progress) / 100
                    ));
            if(fromUser) {
                AlgorithmSettingsManager.get().weighted().setRssiWeight(rssiWeight);
                AlgorithmSettingsManager.get().weighted().setTriangulationWeight((100 - progress) / 100f);
            }
        } else if (id == R.id.power_seekbar) {
            powerValue.setText(String.format("%d dBm", -progress));
            if(fromUser) {
                AlgorithmSettingsManager.get().weighted().setPowerValue(-progress);
                // Power is the only setting here that posts AlgorithmSettingsChanged on the bus,
                // once for every user step while dragging.
                CApplication.BUS.post(new AlgorithmSettingsChanged(AlgorithmSettingsChanged.TYPE_DIAGNOSTIC));
            }
        } else if (id == R.id.ebsr) {
            // Unlike the other bars, this stores the value without checking fromUser, then reads
            // the dBm value back from the manager for the label.
            AlgorithmSettingsManager.get().weighted().setEbsr(progress);
            ebsrValue.setText(String.format("%d dBm", AlgorithmSettingsManager.get().weighted().getEbsrValue()));
        } else if (id == R.id.sbLimitsNumber) {
            // The label changes only for user moves; its initial text is set in onViewCreated.
            if(fromUser){
                AlgorithmSettingsManager.get().weighted().setLimitsNumber(progress + 1);
                tvLimitsNumberValue.setText(String.valueOf(progress + 1));
            }
        }
        // Any user move, including the unsaved beacon count, marks the settings as changed.
        if(fromUser) {
            hasChanges = true;
        }
    }

    /**
     * Empty because the interface requires it; all handling happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void algorithmStateChanged(boolean isEnabled) {
        // The view fields stay null until onCreateView runs, hence the checks below; here the
        // limits row follows the passed flag rather than the stored global setting.
        changeState(getView(), isEnabled);
        if(ebsrHolder != null && ebsrEnabled != null && ebsrSeekbar != null){
            changeState(ebsrHolder, ebsrEnabled.isChecked());
            ebsrSeekbar.setEnabled(ebsrEnabled.isChecked());

            if(llLimitsNumberHolder != null && weightsEnabled != null && sbLimitsNumber != null){
                changeState(llLimitsNumberHolder, !weightsEnabled.isChecked() && isEnabled);
                sbLimitsNumber.setEnabled(!weightsEnabled.isChecked() && isEnabled);
            }
        }
    }

    @Override
    public boolean hasChanges() {
        return hasChanges;
    }
}
