/*
 * Shows a dialog with two number pickers where the user chooses how often something repeats: once,
 * every 1 to 30 days, or every 1 to 4 weeks. The choice is held as a day count in quantity plus
 * the once flag. The fields are loaded from saved state or from the arguments, mapped to picker
 * positions in updatePickers, and read back in setFromPickers, with weeks stored as multiples of
 * 7. Results go to the target fragment if it implements RepetitionListener. OK sends
 * onRepetitionConfirmed, while Cancel and dismissal send onRepetitionChanged. The static label
 * arrays are filled in onCreate, which runs before onCreateDialog builds the pickers from them.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.todo.R;

import java.text.NumberFormat;

public class RepetitionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Display strings for the quantity picker, where index i shows i + 1. They are filled with
     * locale formatting in onCreate and are static, so every instance shares them.
     */
    private static final String[] dayValues = new String[30];
    /**
     * Indexed by RepeatUnit value. These literals are replaced with localized strings in onCreate
     * when resources exist. The singular set is shown while the quantity picker is at index 0,
     * which means 1.
     */
    private static final String[] unitLabelsSingular = {"Once", "Day", "Week"};
    private static final String[] unitLabelsPlural = {"Once", "Days", "Weeks"};
    /**
     * Single blank entry shown in the disabled quantity picker while ONCE is selected.
     */
    private static final String[] noValueLabel = {" "};
    private final NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Interval in days. For weeks it is a multiple of 7, so 2 weeks is 14. setFromPickers sets it
     * to 1 when once is true.
     */
    private int quantity;
    private boolean once;
    private NumberPicker quantityPicker;
    private NumberPicker unitPicker;

    /**
     * Stores the initial values under the same keys that restoreState reads, so a fresh dialog
     * starts from them.
     */
    public static RepetitionDialog newInstance(int quantity, boolean once) {
        RepetitionDialog dialog = new RepetitionDialog();
        Bundle args = new Bundle();
        args.putInt("RepetitionDialog.Quantity", quantity);
        args.putBoolean("RepetitionDialog.Once", once);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Saved state wins. The arguments are used only when the saved bundle is null or has no
     * quantity key.
     */
    private void loadState(Bundle savedInstanceState) {
        if (!restoreState(savedInstanceState)) {
            restoreState(getArguments());
        }
    }

    /**
     * Copies the picker positions into quantity and once. updateUnitLabels calls this on every
     * change, so the fields follow the pickers as they move.
     */
    private void applySelection() {
        setFromPickers(quantityPicker.getValue(), unitPicker.getValue());
    }

    /**
     * applyUnit resets the quantity picker to index 0, so the quantity value must be set after it.
     * For example, 14 days gives 14 % 7 == 0, so WEEK with index 1 (shows "2"), and 10 gives DAY
     * with index 9 (shows "10"). Any multiple of 7 reopens as weeks, so 7 days shows as 1 week.
     */
    private void updatePickers() {
        if (once) {
            unitPicker.setValue(RepeatUnit.ONCE.getValue());
            applyUnit(RepeatUnit.ONCE);
        } else if (quantity % 7 == 0) {
            applyUnit(RepeatUnit.WEEK);
            quantityPicker.setValue((quantity / 7) - 1);
            unitPicker.setValue(RepeatUnit.WEEK.getValue());
        } else {
            applyUnit(RepeatUnit.DAY);
            quantityPicker.setValue(quantity - 1);
            unitPicker.setValue(RepeatUnit.DAY.getValue());
        }
        // Picks singular or plural unit labels for the chosen index, then writes the pickers back
        // into the fields.
        updateUnitLabels(quantityPicker.getValue());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //The positive button can be seen as "saving" the menu, which is a confirmation.
                applySelection();
                // Nothing is reported when no target fragment implements the listener, although
                // the fields are still updated from the pickers.
                if (getListener() != null) {
                    RepetitionListener listener = getListener();
                    listener.onRepetitionConfirmed(quantity, once);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                //The negative button can be seen as "cancelling" the menu.
                applySelection();
                if (getListener() != null) {
                    RepetitionListener listener = getListener();
                    listener.onRepetitionChanged(quantity, once);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadState(savedInstanceState);
        // The loop runs i = 1..30, so dayValues[0] = "1" and dayValues[29] = "30". It rewrites the
        // shared array on each onCreate.
        for (int i = 1; i <= dayValues.length; ++i) {
            dayValues[i - 1] = numberFormat.format(i);
        }

        Context context = getContext();
        // Replaces the labels with localized resources. The counts 1 and 2 select the singular and
        // plural forms for days and weeks.
        if (context.getResources() != null) {
            unitLabelsSingular[RepeatUnit.ONCE.getValue()] = context.getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            unitLabelsPlural[RepeatUnit.ONCE.getValue()] = context.getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            unitLabelsSingular[RepeatUnit.DAY.getValue()] = context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 1);
            unitLabelsPlural[RepeatUnit.DAY.getValue()] = context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 2);
            unitLabelsSingular[RepeatUnit.WEEK.getValue()] = context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 1);
            unitLabelsPlural[RepeatUnit.WEEK.getValue()] = context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog hosts the view.
        View view = inflater.inflate(R.layout.wp_pct_repetition, null);

        quantityPicker = (NumberPicker) view.findViewById(R.id.pctDetailNumberSpinner);
        unitPicker = (NumberPicker) view.findViewById(R.id.pctDetailUnitSpinner);

        // Ranges, labels and listeners must be in place before updatePickers sets values.
        setupPickers();
        updatePickers();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setPositiveButton(R.string.wp_generic_ok, this);
        alertBuilder.setNegativeButton(R.string.wp_todo_personalize_timepicker_cancel, this);
        // The dismiss listener is this fragment, so onDismiss also runs when the dialog closes
        // after either button.
        alertBuilder.setOnDismissListener(this);
        alertBuilder.setView(view);

        return alertBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The pickers are read again and the result reported as a change only when a listener
        // exists. Without one, the fields are left as they were.
        if (getListener() != null) {
            applySelection();
            RepetitionListener listener = getListener();
            listener.onRepetitionChanged(quantity, once);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same keys as newInstance, so restoreState can read either bundle.
        outState.putInt("RepetitionDialog.Quantity", quantity);
        outState.putBoolean("RepetitionDialog.Once", once);
    }

    private void setupPickers() {
        // Indices 0..29 map to "1".."30". The displayed array is set before the range is widened
        // to match it.
        quantityPicker.setMinValue(0);
        quantityPicker.setDisplayedValues(dayValues);
        quantityPicker.setMaxValue(29);
        quantityPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Returns the same entry as the displayed array, so index 4 formats as "5".
                return dayValues[value];
            }
        });
        quantityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is a picker index, so moving from index 0 to 1 switches the labels to
                // plural and re-reads the selection.
                updateUnitLabels(newVal);
            }
        });

        unitPicker.setMinValue(0);
        // Indices 0..2 match the RepeatUnit values. The formatter reads whichever label array is
        // shown at that moment.
        unitPicker.setMaxValue(2);
        unitPicker.setDisplayedValues(unitLabelsSingular);
        unitPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int index) {
                return unitPicker.getDisplayedValues()[index];
            }
        });
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the unit resets the quantity picker through onUnitChanged.
                onUnitChanged(RepeatUnit.getMode(newVal));
            }
        });
    }

    /**
     * Returns true only when the quantity key is present. once is read only alongside quantity and
     * otherwise keeps its current value.
     */
    private boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        if (savedInstanceState.containsKey("RepetitionDialog.Quantity")) {
            quantity = savedInstanceState.getInt("RepetitionDialog.Quantity");
            if (savedInstanceState.containsKey("RepetitionDialog.Once")) {
                once = savedInstanceState.getBoolean("RepetitionDialog.Once");
            }
            return true;
        }
        return false;
    }

    /**
     * The parameter is a picker index, not a day count, and it shadows the field. Index 0 means 1
     * and gets singular labels. Any higher index gets plural labels.
     */
    private void updateUnitLabels(int quantity) {
        if (quantity > 0) {
            unitPicker.setDisplayedValues(unitLabelsPlural);
        } else {
            unitPicker.setDisplayedValues(unitLabelsSingular);
        }
        applySelection();
    }

    /**
     * DAY allows indices 0..29 (1 to 30 days) and WEEK allows 0..3 (1 to 4 weeks). Both reset the
     * picker to index 0, which means 1. The order of calls in each branch keeps the displayed
     * array at least as long as the range at every step.
     */
    private void applyUnit(RepeatUnit mode) {
        switch (mode) {
            case DAY:
            case WEEK:
                quantityPicker.setDisplayedValues(dayValues);
                quantityPicker.setMinValue(0);
                quantityPicker.setMaxValue(mode == RepeatUnit.DAY ? 29 : 3);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(true);
                break;
            case ONCE:
                // ONCE shrinks the range to one blank entry and disables the picker, so its index
                // no longer matters.
                quantityPicker.setMaxValue(0);
                quantityPicker.setMinValue(0);
                quantityPicker.setDisplayedValues(noValueLabel);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(false);
                break;
        }
    }

    private void onUnitChanged(RepeatUnit mode) {
        applyUnit(mode);
        // After applyUnit the index is 0, so switching to WEEK, for example, leaves quantity at 7.
        updateUnitLabels(quantityPicker.getValue());
    }

    private RepetitionListener getListener() {
        // The target fragment is whatever the caller set. The result is null if it is absent or
        // does not implement RepetitionListener.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof RepetitionListener) {
            return (RepetitionListener) targetFragment;
        }
        return null;
    }

    private void setFromPickers(int inputQuantity, int unit) {
        // For example, index 2 with DAY gives 3 days, and with WEEK gives (2 + 1) * 7 = 21. ONCE
        // ignores the index and stores 1.
        switch (RepeatUnit.getMode(unit)) {
            case ONCE:
                once = true;
                quantity = 1;
                break;
            case DAY:
                once = false;
                quantity = inputQuantity + 1;
                break;
            case WEEK:
                once = false;
                quantity = (inputQuantity + 1) * 7;
                break;
        }
    }

    /**
     * Each value is both a unit picker index and an index into the label arrays.
     */
    private enum RepeatUnit {
        ONCE(0),
        DAY(1),
        WEEK(2);

        private int _value;

        RepeatUnit(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any value other than 0 or 1 maps to WEEK.
         */
        public static RepeatUnit getMode(int value) {
            switch (value) {
                case 0:
                    return ONCE;
                case 1:
                    return DAY;
                case 2:
                default:
                    return WEEK;
            }
        }

    }

    ;

    /**
     * Implemented by the target fragment. quantity is in days (a multiple of 7 for weeks) and is 1
     * when once is true.
     */
    public interface RepetitionListener {
        void onRepetitionChanged(int quantity, boolean once);

        void onRepetitionConfirmed(int quantity, boolean once);
    }
}
