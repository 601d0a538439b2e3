package com.melvolor.sdk.internal.ui.widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * It encapsulates {@code TimePickerDialog} to help with time selection. To get time set by user, each time, override {@code onTimeSet}
 * method.
 */
public abstract class TimePickerListener implements View.OnClickListener {
    private Context context;
    private DateFormat timeFormat;
    private boolean is24Hour;
    private TextView timeView;

    /**
     * Requires {@link Context} and desired {@link DateFormat}. The context will be used as a
     * parent for the {@code TimePickerDialog}.
     *
     * @param context A {@code Context} that will be used to create {@code TimePickerDialog}
     * @param dateFormat Requested date format
     */
    public TimePickerListener(final Context context, final DateFormat dateFormat) {
        this.context = context;
        timeFormat = dateFormat;
        // Read once at construction; later changes to the device setting are not picked up.
        is24Hour = android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * Invoked as a part of {@code OnClickListener} implementation. Shows a {@code TimePickerDialog} initialized
     * with the time returned by {@link #getTime()}.
     */
    @Override
    public void onClick(final View view) {
        // Keep a reference to a view which ask for time picking dialog
        timeView = (TextView) view;

        // The dialog starts at the hour and minute of getTime(); its date part is ignored.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getTime());

        // The clicked view must be a TextView. The label written is that of the most recent click.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                // Today's date is used only to format the label; subclasses receive just the hour
                // and minute.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                timeView.setText(timeFormat.format(calendar.getTime()));
                TimePickerListener.this.onTimeSet(hourOfDay, minute);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), is24Hour).show();
    }

    /**
     * Method is invoked when {@code TimePicker} is shown to get the initial time.
     *
     * @return the time
     */
    protected abstract long getTime();

    /**
     * This method will be invoked each time time is selected by user.
     */
    public abstract void onTimeSet(int hourOfDay, int minute);
}
