/*
 * Shows a platform time picker in a dialog fragment and reports the picked time to the hosting
 * activity when that activity implements TimeSetCallback. newInstance sets the starting time and
 * which times are allowed, and the setters fill in the title, message and button texts. All of
 * these values pass through the saved-state bundle, so a recreated fragment builds the same
 * dialog. onCreateDialog builds the picker and pulls future times back in Past mode. onDismiss
 * tells the host whether a time was set and then asks it to reload.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A time picker dialog that tells the activity hosting it (a {@link TimeSetCallback}) the time
 * picked, and whether one was, when it goes away. Negative hour or minute start it on the current
 * time; a past-only picker turns a time later than now back to now.
 */
public class TimePickerFragment extends DialogFragment {

    /** Which times may be picked. */
    public enum AllowedTimeType { All, Past }

    /** The host is told the time picked. */
    public interface TimeSetCallback {
        /**
         * Called from the picker's time-set callback with an hour from 0 to 23 and a minute, after
         * any Past clamping. This fragment ignores the returned value.
         */
        boolean onTimeSet(TimePickerFragment timePickerFragment, int hour, int minute);

        /** The picker went away; the screen restores what it changed for it. */
        default void onReloadRequested() {
        }
    }

    /**
     * If either hour or minute is -1, onCreateDialog starts the picker at the current time instead
     * of the given time.
     */
    private int hour = -1;
    private int minute = -1;
    private AllowedTimeType allowed = AllowedTimeType.All;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Becomes true once the picker reports a time. onDismiss hands it to the host, and it survives
     * recreation through STATE_TIME_SET.
     */
    private boolean timeSet;

    private static final String STATE_HOUR = "TimePickerFragment.hour";
    private static final String STATE_MINUTE = "TimePickerFragment.minute";
    private static final String STATE_ALLOWED = "TimePickerFragment.allowed";
    private static final String STATE_TITLE = "TimePickerFragment.title";
    private static final String STATE_MESSAGE = "TimePickerFragment.message";
    private static final String STATE_POSITIVE = "TimePickerFragment.positiveText";
    private static final String STATE_NEGATIVE = "TimePickerFragment.negativeText";
    private static final String STATE_TIME_SET = "TimePickerFragment.timeSet";

    /**
     * arguments is attached only when it is non-null. The fields set here would be lost on
     * recreation, which is why onSaveInstanceState writes each of them out.
     */
    public static TimePickerFragment newInstance(int hour, int minute, AllowedTimeType allowed, @Nullable Bundle arguments) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.hour = hour;
        fragment.minute = minute;
        fragment.allowed = allowed;
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text) {
        positiveText = text;
    }

    public void setNegativeButton(String text) {
        negativeText = text;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is built without newInstance, so its fields start at their
        // defaults. Reading the bundle here, before onCreateDialog runs, restores them. Missing
        // keys fall back to -1 (current time), null texts and not set.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt(STATE_HOUR, -1);
            minute = savedInstanceState.getInt(STATE_MINUTE, -1);
            String allowedName = savedInstanceState.getString(STATE_ALLOWED);
            if (allowedName != null) {
                // valueOf throws for a name that is not an AllowedTimeType constant. The names
                // written by onSaveInstanceState come from allowed.name(), so they match.
                allowed = AllowedTimeType.valueOf(allowedName);
            }
            title = savedInstanceState.getString(STATE_TITLE);
            message = savedInstanceState.getString(STATE_MESSAGE);
            positiveText = savedInstanceState.getString(STATE_POSITIVE);
            negativeText = savedInstanceState.getString(STATE_NEGATIVE);
            timeSet = savedInstanceState.getBoolean(STATE_TIME_SET, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_HOUR, hour);
        outState.putInt(STATE_MINUTE, minute);
        outState.putString(STATE_ALLOWED, allowed.name());
        outState.putString(STATE_TITLE, title);
        outState.putString(STATE_MESSAGE, message);
        outState.putString(STATE_POSITIVE, positiveText);
        outState.putString(STATE_NEGATIVE, negativeText);
        outState.putBoolean(STATE_TIME_SET, timeSet);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Both values must be non-negative for the given time to be used. For example, hour 9 with
        // minute -1 starts the picker at the current time.
        boolean given = hour >= 0 && minute >= 0;
        TimePickerDialog dialog = new TimePickerDialog(requireContext(), (view, h, m) -> {
            // Minutes since midnight are compared with the time captured when the dialog was
            // built, within a single day. With now at 14:30 (870), a pick of 15:00 (900) becomes
            // 14:30, while 14:00 (840) is kept.
            if (allowed == AllowedTimeType.Past && h * 60 + m > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) {
                h = now.get(Calendar.HOUR_OF_DAY);
                m = now.get(Calendar.MINUTE);
            }
            timeSet = true;
            TimeSetCallback callback = callback();
            if (callback != null) {
                callback.onTimeSet(this, h, m);
            }
        }, given ? hour : now.get(Calendar.HOUR_OF_DAY), given ? minute : now.get(Calendar.MINUTE), false);
        if (title != null) {
            // TimePickerDialog has only a title, so a message goes on a second line of it. A
            // message without a title is not shown at all.
            dialog.setTitle(message == null ? title : title + "\n" + message);
        }
        if (positiveText != null) {
            // The dialog is passed as its own click listener, so the platform's handling stays in
            // place: the positive button reports the picked time and the negative one cancels.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, dialog);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, dialog);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // First the host learns whether a time was set, through setLoadingState when it is a
        // DatePickerListener. Then it is asked to reload. A cancelled picker passes false.
        Context context = getActivity();
        if (context instanceof DatePickerFragment.DatePickerListener) {
            ((DatePickerFragment.DatePickerListener) context).setLoadingState(timeSet);
        }
        TimeSetCallback callback = callback();
        if (callback != null) {
            callback.onReloadRequested();
        }
    }

    @Nullable
    private TimeSetCallback callback() {
        Context context = getActivity();
        // Only the hosting activity is consulted; a parent fragment that implements
        // TimeSetCallback is never told.
        return context instanceof TimeSetCallback ? (TimeSetCallback) context : null;
    }
}
