/*
 * Edits the info part of a heatmarker through a form with two modes set by the swIsRuckus switch.
 * When the switch is checked the form shows venue, zone and zone map fields. When it is unchecked
 * the form shows a query made of a primary table and column, a select type, a join and ten where
 * clauses. Both modes share five numeric thresholds and five threshold messages. The parent
 * fragment supplies the CHeatmarker, which fillView loads into the form; fillHeatmarker copies the
 * form back, and checkData validates it and writes the thresholds to the parent's heatmarker.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.api.modules.IHeatmarkersModule;
import com.melvolor.sdk.models.CHeatmarker;

/**
 * Serves as the add-heatmarker callback, so the enclosing flow can ask it to load (fillView),
 * validate (checkData) and read back (fillHeatmarker) its fields. It also gives
 * AddFloorItemFragment an exit-prompt decision and a screen label.
 */
public class AddHeatmarkerInfoFragment extends AddFloorItemFragment implements AddHeatmarkerFragment.IAddHeatmarkerCallback {

    /**
     * Parent fragment that owns the heatmarker being edited. It stays null when the parent does
     * not implement IAddHeatmarker; fillThresholds checks for null before using it.
     */
    private IAddHeatmarker listener;

    /**
     * Holds the venue, zone and zone map fields; it is visible only while the switch is checked.
     */
    private LinearLayout llRuckusFields;
    /**
     * showRuckusFields always shows or hides this and llRequaredHeatmarkerFields together,
     * opposite to llRuckusFields.
     */
    private LinearLayout llHeatmarkerFields;
    private LinearLayout llRequaredHeatmarkerFields;

    /**
     * Mode switch. Its checked state, read through isRuckus, is the only mode flag used for
     * validation, copying and error clearing. Its change listener, set in initViews, swaps the
     * visible sections.
     */
    private Switch swIsRuckus;
    private Switch swShowOnMap;
    private EditText etVenueId;
    private EditText etZoneName;
    private EditText etZoneMapName;
    /**
     * Five numeric thresholds entered as text. checkData requires each one to be non-empty and
     * numeric, and each must be strictly greater than the one before after truncation to int.
     */
    private EditText etThreshold1Min;
    private EditText etThreshold2;
    private EditText etThreshold3;
    private EditText etThreshold4;
    private EditText etThreshold5max;
    /**
     * Optional message text for each threshold. These are copied as they are in both directions
     * and are never validated.
     */
    private EditText etMessageThreshold1Min;
    private EditText etMessageThreshold2;
    private EditText etMessageThreshold3;
    private EditText etMessageThreshold4;
    private EditText etMessageThreshold5Max;
    /**
     * Query fields used only while the switch is unchecked; only the primary table and column
     * names among them are required.
     */
    private EditText etSelectPrimaryTableName;
    private EditText etSelectPrimaryColumnName;
    /**
     * Select type chooser. Its position is mapped to and from IHeatmarkersModule.SelectType in
     * fillView and fillHeatmarker.
     */
    private Spinner spSelectType;
    private EditText etJoinPrimaryByColumnName;
    private EditText etJoinDependentTableName;
    private EditText etJoinDependentByColumnName;
    /**
     * Ten where clauses, each made of table, column, comparison and value. All are optional and
     * copied verbatim.
     */
    private EditText etWhere1Table;
    private EditText etWhere1Column;
    private EditText etWhere1Comparison;
    private EditText etWhere1Value;
    private EditText etWhere2Table;
    private EditText etWhere2Column;
    private EditText etWhere2Comparison;
    private EditText etWhere2Value;
    private EditText etWhere3Table;
    private EditText etWhere3Column;
    private EditText etWhere3Comparison;
    private EditText etWhere3Value;
    private EditText etWhere4Table;
    private EditText etWhere4Column;
    private EditText etWhere4Comparison;
    private EditText etWhere4Value;
    private EditText etWhere5Table;
    private EditText etWhere5Column;
    private EditText etWhere5Comparison;
    private EditText etWhere5Value;
    private EditText etWhere6Table;
    private EditText etWhere6Column;
    private EditText etWhere6Comparison;
    private EditText etWhere6Value;
    private EditText etWhere7Table;
    private EditText etWhere7Column;
    private EditText etWhere7Comparison;
    private EditText etWhere7Value;
    private EditText etWhere8Table;
    private EditText etWhere8Column;
    private EditText etWhere8Comparison;
    private EditText etWhere8Value;
    private EditText etWhere9Table;
    private EditText etWhere9Column;
    private EditText etWhere9Comparison;
    private EditText etWhere9Value;
    private EditText etWhere10Table;
    private EditText etWhere10Column;
    private EditText etWhere10Comparison;
    private EditText etWhere10Value;

    /**
     * Captures the parent as listener before any view exists, so onViewCreated can read the
     * heatmarker from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getParentFragment rather than the activity, so the callback must come from the
        // enclosing fragment. Any other parent leaves listener null.
        if (getParentFragment() instanceof IAddHeatmarker) {
            listener = (IAddHeatmarker) getParentFragment();
        }
    }

    /**
     * Inflates the layout and binds every field straight away. initViews must run here because
     * onViewCreated and every callback use these fields directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heatmarker_info, container, false);
        initViews(view);
        return view;
    }

    /**
     * Attaches per-field checks on focus change, loads the parent's heatmarker into the form, then
     * sets which sections are visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener, shared by the ten required fields, that dispatches on the view id. Gaining
        // focus clears that field's error so the user can retype; losing focus marks the field if
        // it is empty. Venue, zone and zone map are handled only in Ruckus mode, and the two
        // primary query names only outside it, so a hidden field never gets an error here. The
        // thresholds are handled in both modes.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (v.getId() == R.id.etVenueId && isRuckus()) {
                        etVenueId.setError(null);
                    } else if (v.getId() == R.id.etZoneName && isRuckus()) {
                        etZoneName.setError(null);
                    } else if (v.getId() == R.id.etZoneMapName && isRuckus()) {
                        etZoneMapName.setError(null);
                    } else if (v.getId() == R.id.etSelectPrimaryTableName && !isRuckus()) {
                        etSelectPrimaryTableName.setError(null);
                    } else if (v.getId() == R.id.etSelectPrimaryColumnName && !isRuckus()) {
                        etSelectPrimaryColumnName.setError(null);
                    } else if (v.getId() == R.id.etThreshold1Min) {
                        etThreshold1Min.setError(null);
                    } else if (v.getId() == R.id.etThreshold2) {
                        etThreshold2.setError(null);
                    } else if (v.getId() == R.id.etThreshold3) {
                        etThreshold3.setError(null);
                    } else if (v.getId() == R.id.etThreshold4) {
                        etThreshold4.setError(null);
                    } else if (v.getId() == R.id.etThreshold5max) {
                        etThreshold5max.setError(null);
                    }
                } else {
                    // Only emptiness is checked on focus loss; numeric format and ordering are
                    // left to checkData. For example, leaving an empty etThreshold3 shows the
                    // threshold 3 message, but typing "abc" there shows nothing until checkData
                    // runs.
                    if (v.getId() == R.id.etVenueId && isRuckus()) {
                        String text = etVenueId.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etVenueId.setError(getString(R.string.txt_empty_venue_id));
                        }
                    } else if (v.getId() == R.id.etZoneName && isRuckus()) {
                        String text = etZoneName.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etZoneName.setError(getString(R.string.txt_empty_zone_name));
                        }
                    } else if (v.getId() == R.id.etZoneMapName && isRuckus()) {
                        String text = etZoneMapName.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etZoneMapName.setError(getString(R.string.txt_empty_zone_map_name));
                        }
                    } else if (v.getId() == R.id.etSelectPrimaryTableName && !isRuckus()) {
                        String text = etSelectPrimaryTableName.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etSelectPrimaryTableName.setError(getString(R.string.txt_empty_select_primary_table_name));
                        }
                    } else if (v.getId() == R.id.etSelectPrimaryColumnName && !isRuckus()) {
                        String text = etSelectPrimaryColumnName.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etSelectPrimaryColumnName.setError(getString(R.string.txt_empty_select_primary_column_name));
                        }
                    } else if (v.getId() == R.id.etThreshold1Min) {
                        String text = etThreshold1Min.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etThreshold1Min.setError(getString(R.string.txt_empty_numeric_threshold_1_min_value));
                        }
                    } else if (v.getId() == R.id.etThreshold2) {
                        String text = etThreshold2.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etThreshold2.setError(getString(R.string.txt_empty_numeric_threshold_2));
                        }
                    } else if (v.getId() == R.id.etThreshold3) {
                        String text = etThreshold3.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etThreshold3.setError(getString(R.string.txt_empty_numeric_threshold_3));
                        }
                    } else if (v.getId() == R.id.etThreshold4) {
                        String text = etThreshold4.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etThreshold4.setError(getString(R.string.txt_empty_numeric_threshold_4));
                        }
                    } else if (v.getId() == R.id.etThreshold5max) {
                        String text = etThreshold5max.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            etThreshold5max.setError(getString(R.string.txt_empty_numeric_threshold_5_max_value));
                        }
                    }
                }

            }
        };
        // Only the required fields get this listener; message, join and where fields have no
        // per-field check.
        etVenueId.setOnFocusChangeListener(focusChangeListener);
        etZoneName.setOnFocusChangeListener(focusChangeListener);
        etZoneMapName.setOnFocusChangeListener(focusChangeListener);
        etSelectPrimaryTableName.setOnFocusChangeListener(focusChangeListener);
        etSelectPrimaryColumnName.setOnFocusChangeListener(focusChangeListener);
        etThreshold1Min.setOnFocusChangeListener(focusChangeListener);
        etThreshold2.setOnFocusChangeListener(focusChangeListener);
        etThreshold3.setOnFocusChangeListener(focusChangeListener);
        etThreshold4.setOnFocusChangeListener(focusChangeListener);
        etThreshold5max.setOnFocusChangeListener(focusChangeListener);
        // fillView sets the switch from the heatmarker, which can fire the switch listener. It
        // then clears errors for the resulting mode.
        fillView(listener.getHeatmarker());
        // Called explicitly because the switch listener runs only when setChecked actually changes
        // the state. If the heatmarker's mode matches the switch's initial state, the sections
        // would otherwise keep whatever visibility the layout gave them.
        showRuckusFields(isRuckus());
    }

    /**
     * Decides whether leaving should prompt. It returns true if any required field of the current
     * mode, or any threshold field, is non-empty according to the inherited isEmpty. Message, join
     * and where fields, and the hidden mode's fields, are not consulted.
     */
    @Override
    protected boolean promptOnExit() {
        if (isRuckus()) {
            if (!isEmpty(etVenueId) || !isEmpty(etZoneName) || !isEmpty(etZoneMapName)) {
                return true;
            }
        } else {
            if (!isEmpty(etSelectPrimaryTableName) || !isEmpty(etSelectPrimaryColumnName)) {
                return true;
            }
        }

        // Reached only when the current mode's required fields are all empty; one non-empty
        // threshold is then enough to return true.
        return !isEmpty(etThreshold1Min)
                || !isEmpty(etThreshold2)
                || !isEmpty(etThreshold3)
                || !isEmpty(etThreshold4)
                || !isEmpty(etThreshold5max);
    }

    /**
     * Constant label this screen reports through the AddFloorItemFragment override.
     */
    @Override
    protected String getScreenName() {
        return "Add Heatmarker Screen";
    }

    /**
     * Copies the form into the given heatmarker. Only the current mode's fields are written, so
     * any values the object holds for the other mode stay as they were. checkData should pass
     * first: the thresholds are parsed with Double.valueOf, which throws NumberFormatException on
     * empty or non-numeric text.
     */
    @Override
    public void fillHeatmarker(CHeatmarker heatmarker) {
        if (isRuckus()) {
            heatmarker.setVenueId(etVenueId.getText().toString());
            heatmarker.setZoneName(etZoneName.getText().toString());
            heatmarker.setZoneMapName(etZoneMapName.getText().toString());
        } else {
            heatmarker.setSelectPrimaryTableName(etSelectPrimaryTableName.getText().toString());
            heatmarker.setSelectPrimaryColumnName(etSelectPrimaryColumnName.getText().toString());
            // The selected item's string form goes through SelectType.convertToType, so the
            // spinner entries must be strings that method maps to a type.
            heatmarker.setSelectType(IHeatmarkersModule.SelectType.convertToType(spSelectType.getSelectedItem().toString()));
            heatmarker.setJoinPrimaryByColumnName(etJoinPrimaryByColumnName.getText().toString());
            heatmarker.setJoinDependentTableName(etJoinDependentTableName.getText().toString());
            heatmarker.setJoinDependentByColumnName(etJoinDependentByColumnName.getText().toString());
            // Where clause groups are copied verbatim, including empty strings for unused clauses;
            // nothing checks that a group is complete.
            heatmarker.setWhere1Table(etWhere1Table.getText().toString());
            heatmarker.setWhere1Column(etWhere1Column.getText().toString());
            heatmarker.setWhere1Comparison(etWhere1Comparison.getText().toString());
            heatmarker.setWhere1Value(etWhere1Value.getText().toString());
            heatmarker.setWhere2Table(etWhere2Table.getText().toString());
            heatmarker.setWhere2Column(etWhere2Column.getText().toString());
            heatmarker.setWhere2Comparison(etWhere2Comparison.getText().toString());
            heatmarker.setWhere2Value(etWhere2Value.getText().toString());
            heatmarker.setWhere3Table(etWhere3Table.getText().toString());
            heatmarker.setWhere3Column(etWhere3Column.getText().toString());
            heatmarker.setWhere3Comparison(etWhere3Comparison.getText().toString());
            heatmarker.setWhere3Value(etWhere3Value.getText().toString());
            heatmarker.setWhere4Table(etWhere4Table.getText().toString());
            heatmarker.setWhere4Column(etWhere4Column.getText().toString());
            heatmarker.setWhere4Comparison(etWhere4Comparison.getText().toString());
            heatmarker.setWhere4Value(etWhere4Value.getText().toString());
            heatmarker.setWhere5Table(etWhere5Table.getText().toString());
            heatmarker.setWhere5Column(etWhere5Column.getText().toString());
            heatmarker.setWhere5Comparison(etWhere5Comparison.getText().toString());
            heatmarker.setWhere5Value(etWhere5Value.getText().toString());
            heatmarker.setWhere6Table(etWhere6Table.getText().toString());
            heatmarker.setWhere6Column(etWhere6Column.getText().toString());
            heatmarker.setWhere6Comparison(etWhere6Comparison.getText().toString());
            heatmarker.setWhere6Value(etWhere6Value.getText().toString());
            heatmarker.setWhere7Table(etWhere7Table.getText().toString());
            heatmarker.setWhere7Column(etWhere7Column.getText().toString());
            heatmarker.setWhere7Comparison(etWhere7Comparison.getText().toString());
            heatmarker.setWhere7Value(etWhere7Value.getText().toString());
            heatmarker.setWhere8Table(etWhere8Table.getText().toString());
            heatmarker.setWhere8Column(etWhere8Column.getText().toString());
            heatmarker.setWhere8Comparison(etWhere8Comparison.getText().toString());
            heatmarker.setWhere8Value(etWhere8Value.getText().toString());
            heatmarker.setWhere9Table(etWhere9Table.getText().toString());
            heatmarker.setWhere9Column(etWhere9Column.getText().toString());
            heatmarker.setWhere9Comparison(etWhere9Comparison.getText().toString());
            heatmarker.setWhere9Value(etWhere9Value.getText().toString());
            heatmarker.setWhere10Table(etWhere10Table.getText().toString());
            heatmarker.setWhere10Column(etWhere10Column.getText().toString());
            heatmarker.setWhere10Comparison(etWhere10Comparison.getText().toString());
            heatmarker.setWhere10Value(etWhere10Value.getText().toString());
        }
        // The mode flag is taken from the switch, so it matches the set of fields written above.
        heatmarker.setRuckus(swIsRuckus.isChecked());
        heatmarker.setShowOnMap(swShowOnMap.isChecked());
        // Parsing as a double and then truncating accepts decimal input. For example, "12.7"
        // becomes 12, "-3.9" becomes -3, and "1e10" is clamped to 2147483647.
        heatmarker.setNumericThreshold1MinValue(Double.valueOf(etThreshold1Min.getText().toString()).intValue());
        heatmarker.setNumericThreshold2(Double.valueOf(etThreshold2.getText().toString()).intValue());
        heatmarker.setNumericThreshold3(Double.valueOf(etThreshold3.getText().toString()).intValue());
        heatmarker.setNumericThreshold4(Double.valueOf(etThreshold4.getText().toString()).intValue());
        heatmarker.setNumericThreshold5MaxValue(Double.valueOf(etThreshold5max.getText().toString()).intValue());
        // Message fields are copied without checks and may be empty strings.
        heatmarker.setMessageThreshold1MinValue(etMessageThreshold1Min.getText().toString());
        heatmarker.setMessageThreshold2(etMessageThreshold2.getText().toString());
        heatmarker.setMessageThreshold3(etMessageThreshold3.getText().toString());
        heatmarker.setMessageThreshold4(etMessageThreshold4.getText().toString());
        heatmarker.setMessageThreshold5MaxValue(etMessageThreshold5Max.getText().toString());
    }

    /**
     * Loads a heatmarker into the form. Fields are chosen by the heatmarker's own flag rather than
     * the switch, because the switch is set only afterwards. The other mode's fields keep whatever
     * text they already had.
     */
    @Override
    public void fillView(CHeatmarker heatmarker) {
        if (heatmarker.isRuckus()) {
            etVenueId.setText(heatmarker.getVenueId());
            etZoneName.setText(heatmarker.getZoneName());
            etZoneMapName.setText(heatmarker.getZoneMapName());
        } else {
            etSelectPrimaryTableName.setText(heatmarker.getSelectPrimaryTableName());
            etSelectPrimaryColumnName.setText(heatmarker.getSelectPrimaryColumnName());
            // Selects by enum ordinal, so the spinner entries must be in the same order as
            // SelectType's constants, and getSelectType must return a value here.
            spSelectType.setSelection(heatmarker.getSelectType().ordinal());
            etJoinPrimaryByColumnName.setText(heatmarker.getJoinPrimaryByColumnName());
            etJoinDependentTableName.setText(heatmarker.getJoinDependentTableName());
            etJoinDependentByColumnName.setText(heatmarker.getJoinDependentByColumnName());
            // Every where clause is written, empty or not, replacing any text already in those
            // fields.
            etWhere1Table.setText(heatmarker.getWhere1Table());
            etWhere1Column.setText(heatmarker.getWhere1Column());
            etWhere1Comparison.setText(heatmarker.getWhere1Comparison());
            etWhere1Value.setText(heatmarker.getWhere1Value());
            etWhere2Table.setText(heatmarker.getWhere2Table());
            etWhere2Column.setText(heatmarker.getWhere2Column());
            etWhere2Comparison.setText(heatmarker.getWhere2Comparison());
            etWhere2Value.setText(heatmarker.getWhere2Value());
            etWhere3Table.setText(heatmarker.getWhere3Table());
            etWhere3Column.setText(heatmarker.getWhere3Column());
            etWhere3Comparison.setText(heatmarker.getWhere3Comparison());
            etWhere3Value.setText(heatmarker.getWhere3Value());
            etWhere4Table.setText(heatmarker.getWhere4Table());
            etWhere4Column.setText(heatmarker.getWhere4Column());
            etWhere4Comparison.setText(heatmarker.getWhere4Comparison());
            etWhere4Value.setText(heatmarker.getWhere4Value());
            etWhere5Table.setText(heatmarker.getWhere5Table());
            etWhere5Column.setText(heatmarker.getWhere5Column());
            etWhere5Comparison.setText(heatmarker.getWhere5Comparison());
            etWhere5Value.setText(heatmarker.getWhere5Value());
            etWhere6Table.setText(heatmarker.getWhere6Table());
            etWhere6Column.setText(heatmarker.getWhere6Column());
            etWhere6Comparison.setText(heatmarker.getWhere6Comparison());
            etWhere6Value.setText(heatmarker.getWhere6Value());
            etWhere7Table.setText(heatmarker.getWhere7Table());
            etWhere7Column.setText(heatmarker.getWhere7Column());
            etWhere7Comparison.setText(heatmarker.getWhere7Comparison());
            etWhere7Value.setText(heatmarker.getWhere7Value());
            etWhere8Table.setText(heatmarker.getWhere8Table());
            etWhere8Column.setText(heatmarker.getWhere8Column());
            etWhere8Comparison.setText(heatmarker.getWhere8Comparison());
            etWhere8Value.setText(heatmarker.getWhere8Value());
            etWhere9Table.setText(heatmarker.getWhere9Table());
            etWhere9Column.setText(heatmarker.getWhere9Column());
            etWhere9Comparison.setText(heatmarker.getWhere9Comparison());
            etWhere9Value.setText(heatmarker.getWhere9Value());
            etWhere10Table.setText(heatmarker.getWhere10Table());
            etWhere10Column.setText(heatmarker.getWhere10Column());
            etWhere10Comparison.setText(heatmarker.getWhere10Comparison());
            etWhere10Value.setText(heatmarker.getWhere10Value());
        }
        // The switch must be set after the mode fields and before clearErrors. clearErrors reads
        // the switch to decide which fields to clear, and a change of state also fires
        // showRuckusFields.
        swIsRuckus.setChecked(heatmarker.isRuckus());
        swShowOnMap.setChecked(heatmarker.isShowOnMap());
        // String.valueOf always produces non-empty text, so the threshold fields are filled after
        // loading; a zero, for example, shows as "0".
        etThreshold1Min.setText(String.valueOf(heatmarker.getNumericThreshold1MinValue()));
        etThreshold2.setText(String.valueOf(heatmarker.getNumericThreshold2()));
        etThreshold3.setText(String.valueOf(heatmarker.getNumericThreshold3()));
        etThreshold4.setText(String.valueOf(heatmarker.getNumericThreshold4()));
        etThreshold5max.setText(String.valueOf(heatmarker.getNumericThreshold5MaxValue()));
        etMessageThreshold1Min.setText(heatmarker.getMessageThreshold1MinValue());
        etMessageThreshold2.setText(heatmarker.getMessageThreshold2());
        etMessageThreshold3.setText(heatmarker.getMessageThreshold3());
        etMessageThreshold4.setText(heatmarker.getMessageThreshold4());
        etMessageThreshold5Max.setText(heatmarker.getMessageThreshold5MaxValue());
        // Removes errors left by earlier focus changes or validation, since the loaded values
        // replace the text those errors referred to.
        clearErrors();
    }

    /**
     * Validates in a fixed order and stops at the first failure: it marks only the offending field
     * or pair through showErrors and returns false. The order is the current mode's required
     * fields, the five thresholds for emptiness, all five for numeric parsing, then four strictly
     * increasing comparisons. On success it clears errors and writes the thresholds into the
     * parent's heatmarker.
     */
    @Override
    public boolean checkData() {
        if (isRuckus()) {
            String text = etVenueId.getText().toString();
            // Only a zero-length string counts as empty here, so a field holding only spaces
            // passes this step.
            if (text.isEmpty()) {
                showErrors(R.string.txt_empty_venue_id, etVenueId);
                return false;
            }
            String text1 = etZoneName.getText().toString();
            if (text1.isEmpty()) {
                showErrors(R.string.txt_empty_zone_name, etZoneName);
                return false;
            }
            String text2 = etZoneMapName.getText().toString();
            if (text2.isEmpty()) {
                showErrors(R.string.txt_empty_zone_map_name, etZoneMapName);
                return false;
            }
        } else {
            String text3 = etSelectPrimaryTableName.getText().toString();
            if (text3.isEmpty()) {
                showErrors(R.string.txt_empty_select_primary_table_name, etSelectPrimaryTableName);
                return false;
            }
            String text4 = etSelectPrimaryColumnName.getText().toString();
            if (text4.isEmpty()) {
                showErrors(R.string.txt_empty_select_primary_column_name, etSelectPrimaryColumnName);
                return false;
            }
        }
        // Threshold fields are required in both modes.
        String text5 = etThreshold1Min.getText().toString();
        if (text5.isEmpty()) {
            showErrors(R.string.txt_empty_numeric_threshold_1_min_value, etThreshold1Min);
            return false;
        }
        String text6 = etThreshold2.getText().toString();
        if (text6.isEmpty()) {
            showErrors(R.string.txt_empty_numeric_threshold_2, etThreshold2);
            return false;
        }
        String text7 = etThreshold3.getText().toString();
        if (text7.isEmpty()) {
            showErrors(R.string.txt_empty_numeric_threshold_3, etThreshold3);
            return false;
        }
        String text8 = etThreshold4.getText().toString();
        if (text8.isEmpty()) {
            showErrors(R.string.txt_empty_numeric_threshold_4, etThreshold4);
            return false;
        }
        String text9 = etThreshold5max.getText().toString();
        if (text9.isEmpty()) {
            showErrors(R.string.txt_empty_numeric_threshold_5_max_value, etThreshold5max);
            return false;
        }
        int threshold1Min;
        int threshold2;
        int threshold3;
        int threshold4;
        int threshold5Max;
        // Double.valueOf trims surrounding whitespace, so " 5 " parses as 5, while " " or "abc"
        // throws. One catch covers all five parses, so any bad value marks all five fields with
        // the same message, not just the bad one.
        try {
            threshold1Min = Double.valueOf(etThreshold1Min.getText().toString()).intValue();
            threshold2 = Double.valueOf(etThreshold2.getText().toString()).intValue();
            threshold3 = Double.valueOf(etThreshold3.getText().toString()).intValue();
            threshold4 = Double.valueOf(etThreshold4.getText().toString()).intValue();
            threshold5Max = Double.valueOf(etThreshold5max.getText().toString()).intValue();
        } catch (NumberFormatException e) {
            showErrors(R.string.txt_only_numbers_allowed, etThreshold1Min, etThreshold2, etThreshold3, etThreshold4, etThreshold5max);
            return false;
        }

        // Comparisons use the truncated ints, so two different decimals can collide: "1.2" and
        // "1.8" both become 1, and 1 >= 1 fails. For example, 10, 20, 30, 40, 50 passes every
        // check, while 10, 20, 20, 40, 50 fails at the second comparison and marks thresholds 2
        // and 3.
        if (threshold1Min >= threshold2) {
            showErrors(R.string.txt_wrong_range, etThreshold1Min, etThreshold2);
            return false;
        }

        if (threshold2 >= threshold3) {
            showErrors(R.string.txt_wrong_range, etThreshold2, etThreshold3);
            return false;
        }

        if (threshold3 >= threshold4) {
            showErrors(R.string.txt_wrong_range, etThreshold3, etThreshold4);
            return false;
        }

        if (threshold4 >= threshold5Max) {
            showErrors(R.string.txt_wrong_range, etThreshold4, etThreshold5max);
            return false;
        }
        // fillThresholds parses the text again instead of reusing these locals; that cannot throw,
        // because the same text has just parsed above.
        clearErrors();
        fillThresholds();
        return true;
    }

    /**
     * Writes only the five numeric thresholds into the parent's heatmarker, not the rest of the
     * form, and does nothing without a listener.
     */
    private void fillThresholds() {
        if (listener != null) {
            CHeatmarker heatmarker = listener.getHeatmarker();
            heatmarker.setNumericThreshold1MinValue(Double.valueOf(etThreshold1Min.getText().toString()).intValue());
            heatmarker.setNumericThreshold2(Double.valueOf(etThreshold2.getText().toString()).intValue());
            heatmarker.setNumericThreshold3(Double.valueOf(etThreshold3.getText().toString()).intValue());
            heatmarker.setNumericThreshold4(Double.valueOf(etThreshold4.getText().toString()).intValue());
            heatmarker.setNumericThreshold5MaxValue(Double.valueOf(etThreshold5max.getText().toString()).intValue());
        }
    }

    /**
     * Clears every current-mode error first, so after a failed check only the fields passed here
     * show the message. For example, a range failure between thresholds 3 and 4 leaves exactly
     * those two marked.
     */
    private void showErrors(int resId, EditText... editTexts) {
        clearErrors();
        for (EditText editText : editTexts) {
            editText.setError(getString(resId));
        }
    }

    /**
     * Clears the required fields of the current mode and the five thresholds; errors on the hidden
     * mode's fields are left in place.
     */
    private void clearErrors() {
        if (isRuckus()) {
            etVenueId.setError(null);
            etZoneName.setError(null);
            etZoneMapName.setError(null);
        } else {
            etSelectPrimaryTableName.setError(null);
            etSelectPrimaryColumnName.setError(null);
        }
        etThreshold1Min.setError(null);
        etThreshold2.setError(null);
        etThreshold3.setError(null);
        etThreshold4.setError(null);
        etThreshold5max.setError(null);
    }

    /**
     * Passing true shows only the Ruckus section; passing false hides it and shows both query
     * sections. GONE is used rather than INVISIBLE, so hidden sections take no space.
     */
    private void showRuckusFields(boolean isVisible) {
        if (isVisible) {
            llRequaredHeatmarkerFields.setVisibility(View.GONE);
            llHeatmarkerFields.setVisibility(View.GONE);
            llRuckusFields.setVisibility(View.VISIBLE);
        } else {
            llRuckusFields.setVisibility(View.GONE);
            llRequaredHeatmarkerFields.setVisibility(View.VISIBLE);
            llHeatmarkerFields.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the switch each time it is called, so every caller sees the mode as currently toggled,
     * including changes the user makes mid-edit.
     */
    private boolean isRuckus() {
        return swIsRuckus.isChecked();
    }

    /**
     * Binds every field by id from the inflated view; this must run before any other method here
     * touches a field.
     */
    private void initViews(View view) {
        llRuckusFields = (LinearLayout) view.findViewById(R.id.llRuckusFields);
        llHeatmarkerFields = (LinearLayout) view.findViewById(R.id.llHeatmarkerFields);
        llRequaredHeatmarkerFields = (LinearLayout) view.findViewById(R.id.llRequaredHeatmarkerFields);
        etVenueId = (EditText) view.findViewById(R.id.etVenueId);
        etZoneName = (EditText) view.findViewById(R.id.etZoneName);
        etZoneMapName = (EditText) view.findViewById(R.id.etZoneMapName);
        etThreshold1Min = (EditText) view.findViewById(R.id.etThreshold1Min);
        etThreshold2 = (EditText) view.findViewById(R.id.etThreshold2);
        etThreshold3 = (EditText) view.findViewById(R.id.etThreshold3);
        etThreshold4 = (EditText) view.findViewById(R.id.etThreshold4);
        etThreshold5max = (EditText) view.findViewById(R.id.etThreshold5max);
        etMessageThreshold1Min = (EditText) view.findViewById(R.id.etMessageThreshold1Min);
        etMessageThreshold2 = (EditText) view.findViewById(R.id.etMessageThreshold2);
        etMessageThreshold3 = (EditText) view.findViewById(R.id.etMessageThreshold3);
        etMessageThreshold4 = (EditText) view.findViewById(R.id.etMessageThreshold4);
        etMessageThreshold5Max = (EditText) view.findViewById(R.id.etMessageThreshold5Max);
        etSelectPrimaryTableName = (EditText) view.findViewById(R.id.etSelectPrimaryTableName);
        etSelectPrimaryColumnName = (EditText) view.findViewById(R.id.etSelectPrimaryColumnName);
        spSelectType = (Spinner) view.findViewById(R.id.spSelectType);
        etJoinPrimaryByColumnName = (EditText) view.findViewById(R.id.etJoinPrimaryByColumnName);
        etJoinDependentTableName = (EditText) view.findViewById(R.id.etJoinDependentTableName);
        etJoinDependentByColumnName = (EditText) view.findViewById(R.id.etJoinDependentByColumnName);
        etWhere1Table = (EditText) view.findViewById(R.id.etWhere1Table);
        etWhere1Column = (EditText) view.findViewById(R.id.etWhere1Column);
        etWhere1Comparison = (EditText) view.findViewById(R.id.etWhere1Comparison);
        etWhere1Value = (EditText) view.findViewById(R.id.etWhere1Value);
        etWhere2Table = (EditText) view.findViewById(R.id.etWhere2Table);
        etWhere2Column = (EditText) view.findViewById(R.id.etWhere2Column);
        etWhere2Comparison = (EditText) view.findViewById(R.id.etWhere2Comparison);
        etWhere2Value = (EditText) view.findViewById(R.id.etWhere2Value);
        etWhere3Table = (EditText) view.findViewById(R.id.etWhere3Table);
        etWhere3Column = (EditText) view.findViewById(R.id.etWhere3Column);
        etWhere3Comparison = (EditText) view.findViewById(R.id.etWhere3Comparison);
        etWhere3Value = (EditText) view.findViewById(R.id.etWhere3Value);
        etWhere4Table = (EditText) view.findViewById(R.id.etWhere4Table);
        etWhere4Column = (EditText) view.findViewById(R.id.etWhere4Column);
        etWhere4Comparison = (EditText) view.findViewById(R.id.etWhere4Comparison);
        etWhere4Value = (EditText) view.findViewById(R.id.etWhere4Value);
        etWhere5Table = (EditText) view.findViewById(R.id.etWhere5Table);
        etWhere5Column = (EditText) view.findViewById(R.id.etWhere5Column);
        etWhere5Comparison = (EditText) view.findViewById(R.id.etWhere5Comparison);
        etWhere5Value = (EditText) view.findViewById(R.id.etWhere5Value);
        etWhere6Table = (EditText) view.findViewById(R.id.etWhere6Table);
        etWhere6Column = (EditText) view.findViewById(R.id.etWhere6Column);
        etWhere6Comparison = (EditText) view.findViewById(R.id.etWhere6Comparison);
        etWhere6Value = (EditText) view.findViewById(R.id.etWhere6Value);
        etWhere7Table = (EditText) view.findViewById(R.id.etWhere7Table);
        etWhere7Column = (EditText) view.findViewById(R.id.etWhere7Column);
        etWhere7Comparison = (EditText) view.findViewById(R.id.etWhere7Comparison);
        etWhere7Value = (EditText) view.findViewById(R.id.etWhere7Value);
        etWhere8Table = (EditText) view.findViewById(R.id.etWhere8Table);
        etWhere8Column = (EditText) view.findViewById(R.id.etWhere8Column);
        etWhere8Comparison = (EditText) view.findViewById(R.id.etWhere8Comparison);
        etWhere8Value = (EditText) view.findViewById(R.id.etWhere8Value);
        etWhere9Table = (EditText) view.findViewById(R.id.etWhere9Table);
        etWhere9Column = (EditText) view.findViewById(R.id.etWhere9Column);
        etWhere9Comparison = (EditText) view.findViewById(R.id.etWhere9Comparison);
        etWhere9Value = (EditText) view.findViewById(R.id.etWhere9Value);
        etWhere10Table = (EditText) view.findViewById(R.id.etWhere10Table);
        etWhere10Column = (EditText) view.findViewById(R.id.etWhere10Column);
        etWhere10Comparison = (EditText) view.findViewById(R.id.etWhere10Comparison);
        etWhere10Value = (EditText) view.findViewById(R.id.etWhere10Value);
        swIsRuckus = (Switch) view.findViewById(R.id.swIsRuckus);
        swShowOnMap = (Switch) view.findViewById(R.id.swShowOnMap);
        // Toggling changes only which sections are visible. Text and errors in either section are
        // kept, so switching back shows what was typed before.
        swIsRuckus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRuckusFields(isChecked);
            }
        });
    }

}
