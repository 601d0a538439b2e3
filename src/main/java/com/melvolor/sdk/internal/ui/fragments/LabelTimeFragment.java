/*
 * Lets the user edit a label's schedule: an absolute from/to date-time range, a daily from/to time
 * window, and a seven-character weekday mask. onCreate reads the label from the arguments.
 * onViewCreated attaches date and time picker listeners that write into four millisecond fields,
 * then fills the text views from the label or from defaults; checkbox changes rebuild the mask.
 * The next menu action checks the fields, copies them into the label in seconds, and finish() puts
 * the label into BaseFloorItemHolder and ends the activity with RESULT_OK. The instance is
 * retained, so the fields outlive view recreation, and timesLoaded stops them from being reloaded.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.widgets.DatePickerListener;
import com.melvolor.sdk.internal.ui.widgets.TimePickerListener;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.models.CLabel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class LabelTimeFragment extends TrackableFragment {
    private FragmentActivity activity;
    private CLabel label;
    /**
     * Seven characters with Sunday at index 0 through Saturday at index 6, where '1' marks a
     * selected day; this all-zero default is kept when the label has no valid mask.
     */
    private String bitMask = "0000000";
    /**
     * Start of the absolute range in epoch millis: the from-date picker changes only its year,
     * month and day, and the from-time picker changes only its hour and minute.
     */
    private long fromDateTimeTimestamp;
    /**
     * Start of the daily window, stored as a full instant although its picker edits only the hour
     * and minute; it is saved as seconds like the others.
     */
    private long fromTimeDaysTimestamp;
    private long toDateTimeTimestamp;
    private long toTimeDaysTimestamp;
    /**
     * Set the first time onViewCreated fills the fields, so that later views of the retained
     * instance show the held values instead of reloading them from the label.
     */
    private boolean timesLoaded;
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    private CheckBox cbMon;
    private CheckBox cbTue;
    private CheckBox cbWed;
    private CheckBox cbThu;
    private CheckBox cbFri;
    private CheckBox cbSat;
    private CheckBox cbSun;

    /**
     * The label travels as a Serializable argument and onCreate reads it back; the rest of the
     * fragment reads label, so the fragment is built through this factory.
     */
    public static LabelTimeFragment newInstance(CLabel label) {
        LabelTimeFragment fragment = new LabelTimeFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.melvolor.sdk.EXTRA_LABEL", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the picker listeners and finish(), and cleared on detach, so both rely on the
        // fragment being attached.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the timestamps and mask across configuration changes; the
        // options menu flag makes onCreateOptionsMenu run.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Both formats follow the device locale and its 12/24-hour setting, and they are used for
        // every picker label.
        dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        if (getArguments() != null) {
            label = (CLabel) this.getArguments().getSerializable("com.melvolor.sdk.EXTRA_LABEL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_label_time, container, false);
        cbMon = view.findViewById(R.id.mon_checkbox);
        cbTue = view.findViewById(R.id.tue_checkbox);
        cbWed = view.findViewById(R.id.wed_checkbox);
        cbThu = view.findViewById(R.id.thu_checkbox);
        cbFri = view.findViewById(R.id.fri_checkbox);
        cbSat = view.findViewById(R.id.sat_checkbox);
        cbSun = view.findViewById(R.id.sun_checkbox);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One shared listener rebuilds the whole mask from all seven boxes on any change,
        // including the programmatic setChecked calls made while loading the label.
        cbMon.setOnCheckedChangeListener(checkedChangeListener);
        cbTue.setOnCheckedChangeListener(checkedChangeListener);
        cbWed.setOnCheckedChangeListener(checkedChangeListener);
        cbThu.setOnCheckedChangeListener(checkedChangeListener);
        cbFri.setOnCheckedChangeListener(checkedChangeListener);
        cbSat.setOnCheckedChangeListener(checkedChangeListener);
        cbSun.setOnCheckedChangeListener(checkedChangeListener);

        TextView fromDateTimePicker = (TextView) view.findViewById(R.id.from_date);
        TextView fromTimeTimePicker = (TextView) view.findViewById(R.id.from_time);
        TextView toDateTimePicker = (TextView) view.findViewById(R.id.to_date);
        TextView toTimeTimePicker = (TextView) view.findViewById(R.id.to_time);

        TextView fromTimeDaysTimePicker = (TextView) view.findViewById(R.id.from_time_days);
        TextView toTimeDaysTimePicker = (TextView) view.findViewById(R.id.to_time_days);

        // Shared by the getMaxDate overrides and the initial fill; each use sets the calendar's
        // time before reading it.
        final Calendar calendar = Calendar.getInstance();
        // The from-date can be picked between now and 500 years ahead.
        fromDateTimePicker.setOnClickListener(new DatePickerListener(activity, dateFormat) {
            @Override
            protected long getDate() {
                return fromDateTimeTimestamp;
            }

            @Override
            protected long getMinDate() {
                return System.currentTimeMillis();
            }

            @Override
            protected long getMaxDate() {
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.YEAR, 500);
                return calendar.getTimeInMillis();
            }

            // Keeps the stored hour and minute and replaces only the date, so a 10:30 start moved
            // to another day still starts at 10:30.
            @Override
            public void onDateSet(int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(fromDateTimeTimestamp);
                cal.set(year, month, day);
                fromDateTimeTimestamp = cal.getTimeInMillis();
            }
        });

        fromTimeTimePicker.setOnClickListener(new TimePickerListener(activity, timeFormat) {
            @Override
            protected long getTime() {
                return fromDateTimeTimestamp;
            }

            @Override
            public void onTimeSet(int hour, int minute) {
                // Keeps the stored date and replaces only the hour and minute; seconds and
                // milliseconds carry over from the old value.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(fromDateTimeTimestamp);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                fromDateTimeTimestamp = cal.getTimeInMillis();
            }
        });

        fromTimeDaysTimePicker.setOnClickListener(new TimePickerListener(activity, timeFormat) {
            @Override
            protected long getTime() {
                return fromTimeDaysTimestamp;
            }

            @Override
            public void onTimeSet(int hour, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(fromTimeDaysTimestamp);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                fromTimeDaysTimestamp = cal.getTimeInMillis();
            }
        });

        // The to-date picker's minimum is the current from value and its maximum is 500 years
        // after it, so changing the from value first narrows the choices here.
        toDateTimePicker.setOnClickListener(new DatePickerListener(activity, dateFormat) {
            @Override
            protected long getDate() {
                return toDateTimeTimestamp;
            }

            @Override
            protected long getMinDate() {
                return fromDateTimeTimestamp;
            }

            @Override
            protected long getMaxDate() {
                calendar.setTimeInMillis(fromDateTimeTimestamp);
                calendar.add(Calendar.YEAR, 500);
                return calendar.getTimeInMillis();
            }

            @Override
            public void onDateSet(int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(toDateTimeTimestamp);
                cal.set(year, month, day);
                toDateTimeTimestamp = cal.getTimeInMillis();
            }
        });

        toTimeTimePicker.setOnClickListener(new TimePickerListener(activity, timeFormat) {
            @Override
            protected long getTime() {
                return toDateTimeTimestamp;
            }

            @Override
            public void onTimeSet(int hour, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(toDateTimeTimestamp);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                toDateTimeTimestamp = cal.getTimeInMillis();
            }
        });

        toTimeDaysTimePicker.setOnClickListener(new TimePickerListener(activity, timeFormat) {
            @Override
            protected long getTime() {
                return toTimeDaysTimestamp;
            }

            @Override
            public void onTimeSet(int hour, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(toTimeDaysTimestamp);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                toTimeDaysTimestamp = cal.getTimeInMillis();
            }
        });

        // A recreated view of the retained instance shows the values already held in the fields.
        if (timesLoaded) {
            fromDateTimePicker.setText(dateFormat.format(new Date(fromDateTimeTimestamp)));
            fromTimeTimePicker.setText(timeFormat.format(new Date(fromDateTimeTimestamp)));
            toDateTimePicker.setText(dateFormat.format(new Date(toDateTimeTimestamp)));
            toTimeTimePicker.setText(timeFormat.format(new Date(toDateTimeTimestamp)));
            fromTimeDaysTimePicker.setText(timeFormat.format(new Date(fromTimeDaysTimestamp)));
            toTimeDaysTimePicker.setText(timeFormat.format(new Date(toTimeDaysTimestamp)));
            return;
        }
        // Set before loading so that any later view recreation takes the early-return branch
        // above.
        timesLoaded = true;

        // A negative server id takes the default path: both ranges run from now to one hour later
        // and the day boxes stay unchecked, leaving bitMask at its default.
        if (label.getServerId() < 0) {
            long now = System.currentTimeMillis();
            fromTimeDaysTimestamp = now;
            fromDateTimeTimestamp = now;
            calendar.setTimeInMillis(now);
            Date date = calendar.getTime();

            fromDateTimePicker.setText(dateFormat.format(date));
            fromTimeTimePicker.setText(timeFormat.format(date));
            // The daily window starts at the same instant as the range, so the already formatted
            // text is reused.
            fromTimeDaysTimePicker.setText(fromTimeTimePicker.getText());

            // Adding one hour to 14:20 gives 15:20; from 23:30 it rolls to 00:30 on the next date,
            // which the to-date text then shows.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            toTimeDaysTimestamp = calendar.getTimeInMillis();
            toDateTimeTimestamp = toTimeDaysTimestamp;
            date = calendar.getTime();
            toDateTimePicker.setText(dateFormat.format(date));
            toTimeTimePicker.setText(timeFormat.format(date));
            toTimeDaysTimePicker.setText(toTimeTimePicker.getText());
            return;
        }

        // Label times are in seconds, and null or zero means unset and falls back to now; a start
        // of 1,700,000,000 becomes 1,700,000,000,000 millis.
        long timeMillis = System.currentTimeMillis();
        if (label.getStartTime() != null && label.getStartTime() != 0) {
            timeMillis = label.getStartTime() * 1000L;
        }
        calendar.setTimeInMillis(timeMillis);
        fromDateTimePicker.setText(dateFormat.format(calendar.getTime()));
        fromTimeTimePicker.setText(timeFormat.format(calendar.getTime()));
        fromDateTimeTimestamp = calendar.getTimeInMillis();

        if (label.getEndTime() != null && label.getEndTime() != 0) {
            timeMillis = label.getEndTime() * 1000L;
            calendar.setTimeInMillis(timeMillis);
            toDateTimeTimestamp = calendar.getTimeInMillis();
        } else {
            // Without an end time the calendar still holds the start, so the end becomes start
            // plus one hour.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            toDateTimeTimestamp = calendar.getTimeInMillis();
        }

        // In both branches the calendar now holds the end instant, so one pair of format calls
        // covers them.
        toDateTimePicker.setText(dateFormat.format(calendar.getTime()));
        toTimeTimePicker.setText(timeFormat.format(calendar.getTime()));

        // The daily window gets its own fallback to now, separate from the range start.
        timeMillis = System.currentTimeMillis();

        if (label.getStartTimeDays() != null && label.getStartTimeDays() != 0) {
            timeMillis = label.getStartTimeDays() * 1000L;
        }
        calendar.setTimeInMillis(timeMillis);
        fromTimeDaysTimePicker.setText(timeFormat.format(calendar.getTime()));
        fromTimeDaysTimestamp = calendar.getTimeInMillis();

        if (label.getEndTimeDays() != null && label.getEndTimeDays() != 0) {
            timeMillis = label.getEndTimeDays() * 1000L;
            calendar.setTimeInMillis(timeMillis);
            toTimeDaysTimestamp = calendar.getTimeInMillis();
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            toTimeDaysTimestamp = calendar.getTimeInMillis();
        }

        toTimeDaysTimePicker.setText(timeFormat.format(calendar.getTime()));

        // Only a mask of exactly seven characters is applied, in the same Sunday-first order the
        // listener builds; "0111110" checks Monday through Friday. Each setChecked fires the
        // listener, and the last line then assigns the label's string directly.
        if (!TextUtils.isEmpty(label.getDaysBitmask()) && label.getDaysBitmask().length() == 7) {
            cbSun.setChecked(label.getDaysBitmask().charAt(0) == '1');
            cbMon.setChecked(label.getDaysBitmask().charAt(1) == '1');
            cbTue.setChecked(label.getDaysBitmask().charAt(2) == '1');
            cbWed.setChecked(label.getDaysBitmask().charAt(3) == '1');
            cbThu.setChecked(label.getDaysBitmask().charAt(4) == '1');
            cbFri.setChecked(label.getDaysBitmask().charAt(5) == '1');
            cbSat.setChecked(label.getDaysBitmask().charAt(6) == '1');
            bitMask = label.getDaysBitmask();
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Concatenates in Sunday-first order, so checking only Sunday and Saturday gives
            // "1000001".
            bitMask = toBit(cbSun) + toBit(cbMon) + toBit(cbTue) + toBit(cbWed) +
                    toBit(cbThu) + toBit(cbFri) + toBit(cbSat);
        }
    };

    private String toBit(final CheckBox checkBox) {
        return checkBox.isChecked() ? "1" : "0";
    }

    @Override
    protected String getScreenName() {
        return "Set Schedule to Label Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu provides the next and skip actions; skip is made visible explicitly.
        inflater.inflate(R.menu.add_element, menu);
        MenuItem skipItem = menu.findItem(R.id.action_skip);
        skipItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            // The checks run in order, and the first failure posts a toast and keeps the screen
            // open: the range must be increasing, the range end must be in the future, and the
            // daily start must be before the daily end, comparing full instants rather than only
            // hours and minutes.
            if (fromDateTimeTimestamp >= toDateTimeTimestamp) {
                CApplication.BUS.post(new ToastEvent(R.string.toast_wrong_date, 0));
                return true;
            }

            if (toDateTimeTimestamp <= System.currentTimeMillis()) {
                CApplication.BUS.post(new ToastEvent(R.string.toast_wrong_to_date, 0));
                return true;
            }

            if (fromTimeDaysTimestamp >= toTimeDaysTimestamp) {
                CApplication.BUS.post(new ToastEvent(R.string.toast_wrong_time, 0));
                return true;
            }


            // Integer division drops the milliseconds, so 1,700,000,000,999 ms is stored as
            // 1,700,000,000 s.
            label.setStartTime(fromDateTimeTimestamp / 1000);
            label.setEndTime(toDateTimeTimestamp / 1000);

            label.setDaysBitmask(bitMask);

            label.setStartTimeDays(fromTimeDaysTimestamp / 1000);
            label.setEndTimeDays(toTimeDaysTimestamp / 1000);

            finish();
            return true;
        } else if (item.getItemId() == R.id.action_skip) {
            // Only a label with a negative server id has its schedule cleared to zeros and a null
            // mask; any other label is passed on unchanged.
            if (label.getServerId() < 0) {
                label.setStartTime(0L);
                label.setEndTime(0L);
                label.setDaysBitmask(null);
                label.setStartTimeDays(0L);
                label.setEndTimeDays(0L);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result intent carries no extras; the label reaches the caller through
     * BaseFloorItemHolder, which is filled before the activity finishes.
     */
    private void finish() {
        Intent result = new Intent();
        BaseFloorItemHolder.instance().put(label);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
