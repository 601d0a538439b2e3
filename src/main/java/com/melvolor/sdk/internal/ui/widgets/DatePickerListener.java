/*
 * Opens a DatePickerDialog when a TextView is clicked, starting at the subclass's date clamped
 * into its minimum and maximum. A chosen date is formatted into the clicked view and then passed
 * on to the abstract onDateSet. A minimum or maximum of zero is not applied to the picker's
 * limits.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

public abstract class DatePickerListener implements View.OnClickListener {
  private TextView timeView;
  private Context context;
  private DateFormat dateFormat;

  public DatePickerListener(Context context, DateFormat dateFormat) {
    this.context = context;
    this.dateFormat = dateFormat;
  }

  @Override
  public void onClick(View v) {
    // The clicked view must be a TextView; it is stored so that the dialog callback can write into
    // it.
    this.timeView = (TextView) v;

    final Calendar calendar = Calendar.getInstance();

    long date = getDate();
    long minDate = getMinDate();
    long maxDate = getMaxDate();

    // The minimum is checked first, so if min exceeds max the date ends up at max.
    if (date < minDate) {
      date = minDate;
    }
    if (date > maxDate) {
      date = maxDate;
    }

    calendar.setTimeInMillis(date);

    int mYear = calendar.get(Calendar.YEAR);
    int mMonth = calendar.get(Calendar.MONTH);
    int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    if (minDate != 0) {
      calendar.setTimeInMillis(minDate);
      int mYearMin = calendar.get(Calendar.YEAR);
      int mMonthMin = calendar.get(Calendar.MONTH);
      int mDayMin = calendar.get(Calendar.DAY_OF_MONTH);
    }
    if (maxDate != 0) {
      calendar.setTimeInMillis(maxDate);
      int mYearMax = calendar.get(Calendar.YEAR);
      int mMonthMax = calendar.get(Calendar.MONTH);
      int mDayMax = calendar.get(Calendar.DAY_OF_MONTH);
    }
    // The final calendar is shared with the callback. set() replaces only the year, month and day,
    // so the time of day is whatever the last setTimeInMillis above left.
    DatePickerDialog datePickerDialog = new DatePickerDialog(this.context,
        new DatePickerDialog.OnDateSetListener() {

          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(year, monthOfYear, dayOfMonth);
            DatePickerListener.this.timeView.setText(dateFormat.format(calendar.getTime()));
            DatePickerListener.this.onDateSet(year, monthOfYear, dayOfMonth);
          }
        }, mYear, mMonth, mDay);
    if (minDate != 0) {
      datePickerDialog.getDatePicker().setMinDate(minDate);
    }
    if (maxDate != 0) {
      datePickerDialog.getDatePicker().setMaxDate(maxDate);
    }
    datePickerDialog.show();
  }

  /**
   * Dates are epoch milliseconds, as fed to Calendar.setTimeInMillis and DatePicker limits.
   */
  protected abstract long getDate();

  protected abstract long getMinDate();

  protected abstract long getMaxDate();

  /**
   * monthOfYear is zero-based, as DatePickerDialog delivers it.
   */
  public abstract void onDateSet(int year, int monthOfYear, int dayOfMonth);

}
