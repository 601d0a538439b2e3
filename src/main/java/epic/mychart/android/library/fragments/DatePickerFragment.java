/*
 * Shows a platform DatePickerDialog and reports the chosen date to the hosting activity, but only
 * when that activity implements DatePickerListener. The start date, allowed range, title, message
 * and button texts come from the constructor and setters. They are saved in onSaveInstanceState
 * and restored in onCreate, so onCreateDialog can rebuild the same dialog after the fragment is
 * recreated. The host is looked up again at each callback rather than kept in a field. When the
 * dialog closes, the host gets setLoadingState with whether a date was picked.
 */
package epic.mychart.android.library.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog that tells the activity hosting it (a {@link DatePickerListener}) the
 * date picked. Negative year, month or day start the picker on today.
 */
public class DatePickerFragment extends DialogFragment {

    /** Which dates may be picked. */
    public enum AllowedDateType { All, Past, Future }

    /**
     * The host is told the date picked; the two names are the ones hosts implement.
     */
    public interface DatePickerListener {
        /**
         * The dialog calls this name. It forwards to onDatePicked, so a host may implement either
         * one. The fragment ignores the returned boolean.
         */
        default boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day) {
            return onDatePicked(datePickerFragment, year, month, day);
        }

        default boolean onDatePicked(DatePickerFragment datePickerFragment, int year, int month, int day) {
            return false;
        }

        /** The picker went away; true when a value was picked. */
        default void setLoadingState(boolean showProgressView) {
        }

    }

    /**
     * A negative year, month or day means none was given. Month uses Calendar's zero-based months.
     */
    private int year;
    private int month;
    private int day;
    /**
     * All sets no bound. Past caps the picker at the current moment, and Future floors it there.
     */
    private AllowedDateType allowed = AllowedDateType.All;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Set when the dialog reports a date, and passed to the host in onDismiss.
     */
    private boolean dateSet;

    /**
     * The framework recreates fragments through this constructor; the fields are then filled from
     * the saved state in onCreate.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(int year, int month, int day, AllowedDateType allowed, @Nullable Bundle arguments) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.allowed = allowed;
        if (arguments != null) {
            setArguments(arguments);
        }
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
        if (savedInstanceState != null) {
            // A missing key gives -1, which makes onCreateDialog start the picker on today.
            year = savedInstanceState.getInt("year", -1);
            month = savedInstanceState.getInt("month", -1);
            day = savedInstanceState.getInt("day", -1);
            // A missing key gives null, which matches neither Past nor Future, so no bound is set.
            allowed = (AllowedDateType) savedInstanceState.getSerializable("allowed");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveText = savedInstanceState.getString("positiveText");
            negativeText = savedInstanceState.getString("negativeText");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
        outState.putSerializable("allowed", allowed);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positiveText", positiveText);
        outState.putString("negativeText", negativeText);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Only a fully given date is used. For example, year 2020, month -1, day 5 starts the
        // picker on today instead.
        boolean given = year >= 0 && month >= 0 && day >= 0;
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, y, m, d) -> {
            dateSet = true;
            DatePickerListener listener = listener();
            if (listener != null) {
                listener.onDateSet(this, y, m, d);
            }
        }, given ? year : today.get(Calendar.YEAR), given ? month : today.get(Calendar.MONTH), given ? day : today.get(Calendar.DAY_OF_MONTH));
        if (allowed == AllowedDateType.Past) {
            // The bound includes the current time of day, not just today's date.
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        } else if (allowed == AllowedDateType.Future) {
            dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        }
        if (title != null) {
            // The message shows only when there is a title. Title "A" with message "B" gives
            // "A\nB".
            dialog.setTitle(message == null ? title : title + "\n" + message);
        }
        if (positiveText != null) {
            // The dialog itself handles the button; its positive button reports the picked date
            // through the listener above.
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
        DatePickerListener listener = listener();
        if (listener != null) {
            // This is false when the dialog was cancelled or dismissed before any date was
            // reported.
            listener.setLoadingState(dateSet);
        }
    }

    @Nullable
    private DatePickerListener listener() {
        Context context = getActivity();
        // Only the hosting activity is checked, so a parent fragment that implements the interface
        // is not told.
        return context instanceof DatePickerListener ? (DatePickerListener) context : null;
    }
}
