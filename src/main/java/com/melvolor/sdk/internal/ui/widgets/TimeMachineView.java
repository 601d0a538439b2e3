/*
 * Holds a selected date and time of day as a millisecond timestamp and lets the user change it in
 * two ways: a date picker opened from the date label, and a seek bar that steps through the day in
 * fixed minute intervals. Both paths rewrite the timestamp through one shared Calendar, refresh
 * the labels, and report the new value through the optional TimeMachineListener. updateTime and
 * setTimestamp push a timestamp into the widgets from outside. showOrHide toggles visibility with
 * a slide animation and tracks whether that animation is still running.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvolor.sdk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeMachineView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Milliseconds; this replaces whatever duration the loaded animation resource declares.
     */
    private static final long ANIMATION_DURATION = 300;
    /**
     * Minutes per seek bar step when the layout gives no interval attribute; 10 gives 144 steps
     * per day.
     */
    private static final int DEFAULT_INTERVAL = 10;
    private TextView date, time, timeStart, timeEnd;
    private SeekBar timeSeekBar;
    private long timestamp;
    private DateFormat dateFormat, timeFormat;
    /**
     * Every method that uses this calendar first sets it from a timestamp, so no field values
     * carry over from one call to the next.
     */
    private final Calendar calendar = Calendar.getInstance();
    private TimeMachineListener listener;
    /**
     * Minutes per seek bar step; it is a divisor in init and updateTime, so it must not be zero.
     */
    private int interval;
    /**
     * True from the start of the show/hide animation until its end callback runs.
     */
    private boolean isAnimating;
    /**
     * Selects the left-sliding animations instead of the top-sliding ones in showOrHide.
     */
    boolean isLandscapeOrientation = false;

    public TimeMachineView(Context context) {
        super(context);
        init(context, null);
    }

    public TimeMachineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeMachineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimeMachineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Copies only what is displayed (labels, seek bar position and visibility) from another
     * instance onto this one.
     */
    public void copyFrom(TimeMachineView time) {
        date.setText(time.date.getText());
        this.time.setText(time.time.getText());
        timeStart.setText(time.timeStart.getText());
        timeEnd.setText(time.timeEnd.getText());
        timeSeekBar.setProgress(time.timeSeekBar.getProgress());
        setVisibility(time.getVisibility());
    }

    private void init(final Context context, AttributeSet attrs) {
        // parse specified attribute
        interval = DEFAULT_INTERVAL;
        // The interval attribute is read once here, before the seek bar maximum is derived from
        // it, and the TypedArray is recycled even if the read throws.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TimeMachineView);
        if (arr != null) {
            try {
                interval = arr.getInteger(R.styleable.TimeMachineView_interval, DEFAULT_INTERVAL);
            } finally {
                arr.recycle();
            }
        }

        // The layout is inflated without a parent and only attached by addView at the end of init,
        // after all children are found and wired.
        final View view = LayoutInflater.from(context).inflate(R.layout.widget_time_machine, null);
        // handle hide event for the time machine
        view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHide();
            }
        });
        date = (TextView) view.findViewById(R.id.date);
        timeStart = (TextView) view.findViewById(R.id.time_start);
        timeEnd = (TextView) view.findViewById(R.id.time_end);
        timeSeekBar = (SeekBar) view.findViewById(R.id.time_seekbar);
        time = (TextView) view.findViewById(R.id.time);

        // create date formatter
        if (isInEditMode()) {
            // A fixed pattern is used in the layout editor preview; on a device the user's locale
            // date format is used.
            dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        } else {
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
        // create time formatter
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = new SimpleDateFormat("hh:mm a");
        } else {
            timeFormat = new SimpleDateFormat("HH:mm");
        }

        // handle user's action
        date.setOnClickListener(new DatePickerListener(context, dateFormat) {
            @Override
            protected long getDate() {
                return timestamp;
            }

            @Override
            protected long getMinDate() {
                // The picker's allowed range is 500 years either side of the current timestamp.
                calendar.setTimeInMillis(timestamp);
                calendar.add(Calendar.YEAR, -500);
                return calendar.getTimeInMillis();
            }

            @Override
            protected long getMaxDate() {
                calendar.setTimeInMillis(timestamp);
                calendar.add(Calendar.YEAR, 500);
                return calendar.getTimeInMillis();
            }

            @Override
            public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
                // Keeps the time of day and replaces only the date; monthOfYear is zero-based, as
                // Calendar.set expects. Labels are refreshed, then the listener is told.
                calendar.setTimeInMillis(timestamp);
                calendar.set(year, monthOfYear, dayOfMonth);
                timestamp = calendar.getTimeInMillis();
                updateTime(timestamp);
                applyFilter();
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(this);

        // One step per interval across a day of 1440 minutes; with interval 10 the maximum is 144.
        timeSeekBar.setMax(60 * 24 / interval);
        // Starts at the current moment; the field is assigned before updateTime runs.
        updateTime(timestamp = System.currentTimeMillis());

        addView(view);
    }

    /**
     * Sets the date and time labels, the day's range labels (00:00 and 23:59), and the seek bar
     * position for the given timestamp, without changing the timestamp field itself.
     */
    public void updateTime(final long newtimestamp) {
        calendar.setTimeInMillis(newtimestamp);
        final Date time = new Date(newtimestamp);
        date.setText(dateFormat.format(time));
        this.time.setText(timeFormat.format(time));

        // update time range
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        timeStart.setText(timeFormat.format(new Date(calendar.getTimeInMillis())));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        timeEnd.setText(timeFormat.format(new Date(calendar.getTimeInMillis())));

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Minutes since midnight, then integer steps: 09:37 gives 577 minutes, and 577 / 10 =
        // 57.7, which truncates to progress 57. If the progress changes, the SeekBar calls
        // onProgressChanged, which snaps the timestamp to 09:30 and notifies the listener.
        final int todaysInMinutes = (int) ((newtimestamp - calendar.getTimeInMillis()) / (1000 * 60));
        timeSeekBar.setProgress((int) (todaysInMinutes * 1.0f / interval));
    }

    private void applyFilter() {
        if (listener != null) {
            listener.onTimeSet(timestamp);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps a step back to minutes after midnight: with interval 10, progress 57 gives 570,
        // which is 09:30.
        int minute = progress * interval;
        // avoid switching to the next day
        if (progress == seekBar.getMax()) {
            --minute;
        }
        // Keeps the date from the current timestamp and rebuilds the time of day from midnight
        // plus the step's minutes, with seconds and milliseconds cleared.
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.MINUTE, minute);
        timestamp = calendar.getTimeInMillis();
        time.setText(timeFormat.format(calendar.getTime()));
        // Reports every progress change, whether it came from the user or from code.
        applyFilter();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    public void setListener(TimeMachineListener listener) {
        this.listener = listener;
    }

    public interface TimeMachineListener {
        void onTimeSet(long time);
    }

    public void showOrHide() {
        // Measures the view before its first layout so it has a size before the animation is
        // started.
        if (getMeasuredHeight() == 0) {
            measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT,
                    MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
                    MeasureSpec.AT_MOST));
        }
        // The current visibility decides the direction: GONE means slide in, anything else means
        // slide out.
        final boolean show = getVisibility() == View.GONE;
        Animation anim;
        if (show) {
            anim = isLandscapeOrientation ? AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left)
                    : AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        } else {
            anim = isLandscapeOrientation ? AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left)
                    : AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        }
        anim.setDuration(ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {}

            @Override
            public void onAnimationEnd(final Animation animation) {
                isAnimating = false;
            }
        });
        // Visibility is switched before the animation starts, so a hide animation runs on a view
        // that is already GONE.
        setVisibility(show ? View.VISIBLE : View.GONE);
        startAnimation(anim);
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        updateTime(timestamp);
    }
}
