/*
 * Adds schedule-text helpers for label rows on top of BaseMelvolorAdapter. The time and date
 * formatters are set up once from the device settings. appendDays writes a time range and the
 * chosen weekdays for ILabelModel items, and getItemSuper and getCountSuper give subclasses access
 * to the base getItem and getCount.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.interfaces.ILabelModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseLabelMelvolorAdapter<T> extends BaseMelvolorAdapter<T> {

    protected boolean isFiltered;

    protected Calendar calendar = Calendar.getInstance();
    protected DateFormat timeFormat;
    protected DateFormat dateFormat;

    protected String[] weekDays;

    public BaseLabelMelvolorAdapter(Context context) {
        super(context);
        init(context);
    }

    /**
     * The date format follows the device locale, and times use 12-hour with AM/PM or 24-hour to
     * match the device setting. Each character of a days bitmask indexes into weekDays by its
     * position.
     */
    private void init(Context context) {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = new SimpleDateFormat("hh:mm a");
        } else {
            timeFormat = new SimpleDateFormat("HH:mm");
        }

        weekDays = context.getResources().getStringArray(R.array.week_days);
    }

    protected void appendDays(IViewHolder holder, T t) {
        if (t instanceof ILabelModel) {
            ILabelModel item = (ILabelModel) t;


            // Each call starts a new line when the schedule already has text, so calling it for
            // several items builds one line per item.
            if (holder.getSchedule().getText().length() > 0) {
                holder.getSchedule().append("\r\n");
            }

            // Start and end times are in seconds and are scaled to milliseconds for Date.
            Date date = new Date(item.getStartTimeDays() * 1000L);
            holder.getSchedule().append(timeFormat.format(date));
            holder.getSchedule().append(" to ");
            date = new Date(item.getEndTimeDays() * 1000L);
            holder.getSchedule().append(timeFormat.format(date));
            holder.getSchedule().append(", ");

            char[] days = item.getDaysBitmask().toCharArray();
            List<String> daysList = new ArrayList<>();
            boolean everyDay = true;
            int day = 0;
            // A '1' at index i adds weekDays[i]. Any other character at an index above 0 marks the
            // set as not every day, but index 0 can be off without doing so.
            for (Character ch : days) {
                if (ch == '1') {
                    daysList.add(weekDays[day]);
                } else if (day != 0) {
                    everyDay = false;
                }
                day++;
            }
            // With a Monday-first calendar, weekDays[0], if it was selected, moves from the front
            // of the list to the end.
            if(calendar.getFirstDayOfWeek() == Calendar.MONDAY && daysList.indexOf(weekDays[0]) == 0){
                daysList.remove(weekDays[0]);
                daysList.add(weekDays[0]);
            }
            // A full run of more than two days prints as a range: for example, "0111111" gives
            // weekDays[1] to weekDays[6], while "0111110" is joined with commas instead.
            if(everyDay && daysList.size() > 2){
                holder.getSchedule().append(daysList.get(0) + " to " + daysList.get(daysList.size() - 1));
            }
            else {
                holder.getSchedule().append(TextUtils.join(", ", daysList));
            }
        }
    }

    protected String getTime(long time){
        // Values above one day in seconds are halved first; for example, 90000 becomes 45000,
        // giving hour 12 and minute 30, while 5400 gives 1:30.
        if(time > 3600 * 24){
            time /= 2;
        }
        int hour = (int) (time / 3600);
        int minutes = (int) ((time % 3600) / 60);

        // Only the hour and minute matter here; the fixed date just gives the formatter a full
        // instant in the calendar's time zone.
        calendar.set(2015, 1, 1, hour, minutes);

        return timeFormat.format(new Date(calendar.getTimeInMillis()));
    }

    protected interface IViewHolder {
        TextView getSchedule();
    }

    public class ViewHolder implements IViewHolder {
        TextView title;
        TextView schedule;

        public ViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.text);
            schedule = v.findViewById(R.id.schedule);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getSchedule() {
            return schedule;
        }
    }


    /**
     * Calls the base getItem directly, bypassing any override a subclass adds, such as one that
     * serves a filtered list.
     */
    protected T getItemSuper(int position) {
        return super.getItem(position);
    }

    protected int getCountSuper() {
        return super.getCount();
    }

    protected class HeaderViewHolder {
        public HeaderViewHolder(View view) {
            // Looks up the platform text1 id, so this holder fits layouts that use that standard
            // id.
            text = (TextView) view.findViewById(android.R.id.text1);
        }

        TextView text;

        public TextView getText() {
            return text;
        }
    }
}
