/*
 * Shows the labels for one day as an hourly timeline list. The day's timestamp comes in through
 * newInstance's arguments and is read in onCreate. In onViewCreated, if the host activity
 * implements ICalendarDetailsCallback, the fragment asks it for that day's labels.
 * TimeLabelAdapter sorts the labels by start hour, groups them into one-hour rows and inserts
 * dashed gap rows between hours that are not adjacent. Tapping a row that has labels hands those
 * labels back to the host through onLabelsSelect. The callback and activity are set on attach and
 * cleared on detach.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.widgets.TimeLineView;
import com.melvolor.sdk.models.CLabel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CalendarDetailsFragment extends TrackableFragment implements View.OnClickListener {
    private static final String EXTRA_DATE = "com.melvolor.sdk.EXTRA_DATE";

    /**
     * Epoch milliseconds for the shown day, read from the arguments. It stays 0 when there are no
     * arguments and is -1 when the arguments lack the key.
     */
    private long date;
    private ListView labels;

    /**
     * Host activity as the callback, kept only between onAttach and onDetach. It is null when the
     * host does not implement the interface, and then onViewCreated sets no adapter.
     */
    private ICalendarDetailsCallback callback;
    private FragmentActivity activity;

    public interface ICalendarDetailsCallback {
        List<CLabel> getLabels(long forTime);

        void showEventOnMap(CLabel cLabel);

        void onLabelsSelect(List<CLabel> labels);

        void onMovieSelect(CLabel cLabel);
    }

    /**
     * Storing the date in the arguments bundle rather than in a field lets the framework restore
     * it when it re-creates the fragment.
     */
    public static CalendarDetailsFragment newInstance(long date) {
        CalendarDetailsFragment f = new CalendarDetailsFragment();
        Bundle b = new Bundle(1);
        b.putLong(EXTRA_DATE, date);
        f.setArguments(b);
        return f;
    }

    public CalendarDetailsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (activity instanceof ICalendarDetailsCallback) {
            callback = (ICalendarDetailsCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        activity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            date = bundle.getLong(EXTRA_DATE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_label_calendar, container, false);
        labels = (ListView) v.findViewById(R.id.lvLabels);
        TextView tvNoLabelMessage = (TextView) v.findViewById(R.id.tvNoLabelMessage);
        // The no-labels message stands in for the list whenever the adapter has no rows.
        labels.setEmptyView(tvNoLabelMessage);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (callback != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);

            // The title is the day formatted in the device's long date format.
            activity.setTitle(DateFormat.getLongDateFormat(activity).format(date));

            TimeLabelAdapter adapter = new TimeLabelAdapter(activity);
            // Calendar splits the timestamp in the default time zone; MONTH is zero-based and is
            // passed on unchanged.
            adapter.setFilterDay(calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR));
            // addLabels ignores a null list from the host, which leaves only the empty message.
            adapter.addLabels(
                    callback.getLabels(date));
            labels.setAdapter(adapter);
            labels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("SuspiciousMethodCalls")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TimeLabelAdapter.Item item = (TimeLabelAdapter.Item) parent.getAdapter().getItem(position);
                    // Gap rows carry null labels, so tapping one does nothing; isEnabled also
                    // keeps them from being clickable.
                    if (item.labels != null) {
                        callback.onLabelsSelect(item.labels);
                    }
                }
            });
        }
    }

    @Override
    protected String getScreenName() {
        return "Schedule Details Screen";
    }

    /**
     * Turns a day's labels into one row per occupied hour, plus gap rows for the empty stretches
     * between them. addLabels builds the rows once and getView then renders them.
     */
    private static class TimeLabelAdapter
            extends ArrayAdapter<TimeLabelAdapter.Item> {
        private final java.text.DateFormat timeFormat;
        private LayoutInflater inflater;
        /**
         * Scratch calendar shared by the comparator, createItems and formatTime. Each use sets the
         * fields whose value it reads, so leftover state between calls does not change results.
         */
        private Calendar tmpCalendar = Calendar.getInstance();
        Calendar filterDay;
        /**
         * Half the time-label width; getView lifts start times up and pushes end times down by
         * this amount.
         */
        private float paddingTimeLabel;

        TimeLabelAdapter(Context context) {
            super(context, 0);
            // Chooses a 12-hour pattern with AM/PM or a 24-hour pattern to match the device
            // setting.
            if (!DateFormat.is24HourFormat(context)) {
                timeFormat = new SimpleDateFormat("hh:mm a");
            } else {
                timeFormat = new SimpleDateFormat("HH:mm");
            }
            inflater = LayoutInflater.from(context);
            filterDay = Calendar.getInstance();
            paddingTimeLabel = context.getResources().getDimension(R.dimen.timeline_time_label_width) / 2;
        }

        /**
         * Sorts the host's list in place by start hour only and ignores minutes. Collections.sort
         * is stable, so labels in the same hour keep the order they arrived in.
         */
        void addLabels(List<CLabel> labelList) {
            if (labelList == null) {
                return;
            }
            Collections.sort(labelList, new Comparator<CLabel>() {
                @Override
                public int compare(CLabel lhs, CLabel rhs) {
                    tmpCalendar.setTime(getStartTime(lhs));
                    int lhsStart = tmpCalendar.get(Calendar.HOUR_OF_DAY);
                    tmpCalendar.setTime(getStartTime(rhs));
                    // Hours lie in 0..23, so the difference cannot overflow.
                    return lhsStart - tmpCalendar.get(Calendar.HOUR_OF_DAY);
                }
            });
            createItems(labelList);
        }

        /**
         * Calendar.set leaves seconds and milliseconds at their current values.
         */
        void setFilterDay(int day, int month, int year) {
            filterDay.set(year, month, day, 0, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the view holder stored as the tag, so child lookups happen only
            // once per inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_label_list, parent, false);
                convertView.setTag(new TimeLabelViewHolder(convertView));
            }

            Item item = getItem(position);

            TimeLabelViewHolder holder = (TimeLabelViewHolder) convertView.getTag();

            // Translations are reapplied on every bind because a recycled view may come from any
            // position.
            holder.tvTimeIntervalStart.setTranslationY(-paddingTimeLabel);
            holder.tvTimeIntervalEnd.setTranslationY(paddingTimeLabel);
            if (item != null) {
                holder.tvTimeIntervalStart.setText(formatTime(item.startHour));
                holder.tvTimeIntervalEnd.setText(formatTime(item.endHour));

                // Gap rows hide the text with INVISIBLE, which keeps its space, and draw the
                // timeline dashed.
                if (item.elementType == Item.INTERVAL_WITHOUT_LABELS_ELEMENT_TYPE) {
                    holder.tvLabelContainer.setVisibility(View.INVISIBLE);
                    holder.timeLine.setIsDashed(true);
                } else {
                    holder.tvLabelContainer.setVisibility(View.VISIBLE);
                    holder.timeLine.setIsDashed(false);
                    // Builds one line per label: bold start and end times followed by the text.
                    // For example, labels A from 09:00 to 09:30 and B from 09:15 to 10:00 give
                    // "<b>09:00 - 09:30</b> A<br/><b>09:15 - 10:00</b> B" once the trailing break
                    // is removed. Label rows always hold at least one label, so there is always a
                    // break to remove.
                    StringBuilder builder = new StringBuilder();
                    // String.valueOf renders a null text as "null", and htmlEncode escapes the
                    // text so it cannot add markup of its own.
                    for (CLabel event : item.labels) {
                        String startDate = timeFormat.format(getStartTime(event));
                        String endDate = timeFormat.format(getEndTime(event));
                        builder.append("<b>")
                                .append(startDate)
                                .append(" - ")
                                .append(endDate)
                                .append("</b> ")
                                .append(TextUtils.htmlEncode(String.valueOf(event.getText())))
                                .append("<br/>");
                    }
                    // drop the trailing "<br/>"
                    builder.delete(builder.length() - 5, builder.length());
                    holder.tvLabelContainer.setText(Html.fromHtml(builder.toString()));
                }

                // The first row also shows a header with its start hour and the last row a footer
                // with its end hour; a single row shows both.
                if (position == 0) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.tvHeaderTimeLabel.setText(formatTime(item.startHour));
                    holder.tvHeaderTimeLabel.setTranslationY(paddingTimeLabel);
                } else {
                    holder.header.setVisibility(View.GONE);
                }

                if (position == getCount() - 1) {
                    holder.footer.setVisibility(View.VISIBLE);
                    holder.tvFooterTimeLabel.setText(formatTime(item.endHour));
                    holder.tvFooterTimeLabel.setTranslationY(-paddingTimeLabel);
                } else {
                    holder.footer.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows that hold labels respond to taps.
            Item item = getItem(position);
            return item != null && item.elementType == Item.INTERVAL_WITH_LABELS_ELEMENT_TYPE;
        }

        /**
         * Uses the day-based start time when the days bitmask contains a '1', and the plain start
         * time otherwise. The value is in seconds and null becomes 0. For example, 3600 gives
         * Date(3,600,000), whose hour of day then depends on the default time zone.
         */
        private Date getStartTime(CLabel label) {
            if (!TextUtils.isEmpty(label.getDaysBitmask()) && label.getDaysBitmask().contains("1")) {
                return new Date((label.getStartTimeDays() != null) ? label.getStartTimeDays() * DateUtils.SECOND_IN_MILLIS : 0);
            } else {
                return new Date((label.getStartTime() != null) ? label.getStartTime() * DateUtils.SECOND_IN_MILLIS : 0);
            }
        }

        /**
         * Makes the same bitmask choice as getStartTime, applied to the end time.
         */
        private Date getEndTime(CLabel label) {
            if (!TextUtils.isEmpty(label.getDaysBitmask()) && label.getDaysBitmask().contains("1")) {
                return new Date((label.getEndTimeDays() != null) ? label.getEndTimeDays() * DateUtils.SECOND_IN_MILLIS : 0);
            } else {
                return new Date((label.getEndTime() != null) ? label.getEndTime() * DateUtils.SECOND_IN_MILLIS : 0);
            }
        }

        /**
         * Only the time part of the scratch calendar is shown, so its date does not matter. An
         * endHour of 24 rolls over on the lenient calendar to midnight and shows as 00:00 or 12:00
         * AM.
         */
        private String formatTime(int hour) {
            tmpCalendar.set(Calendar.HOUR_OF_DAY, hour);
            tmpCalendar.set(Calendar.MINUTE, 0);
            return timeFormat.format(tmpCalendar.getTime());
        }

        /**
         * Walks the sorted labels once. For example, start times 09:10, 09:40 and 12:05 give a
         * 9–10 row with two labels, a 10–12 gap row and a 12–13 row. A label in the hour right
         * after the current row adds no gap, because the difference is 0.
         */
        private void createItems(List<CLabel> sortedlabelList) {
            List<Item> items = new ArrayList<>();

            Item currentItem = null;
            for (CLabel label : sortedlabelList) {
                tmpCalendar.setTime(getStartTime(label));
                int itemTime = tmpCalendar.get(Calendar.HOUR_OF_DAY);

                if (currentItem != null && itemTime - currentItem.endHour > 0) {
                    items.add(new Item(currentItem.endHour, itemTime, null, Item.INTERVAL_WITHOUT_LABELS_ELEMENT_TYPE));
                }

                if (currentItem == null || currentItem.startHour != itemTime) {
                    currentItem = new Item(itemTime, itemTime + 1, new ArrayList<CLabel>(), Item.INTERVAL_WITH_LABELS_ELEMENT_TYPE);
                    items.add(currentItem);
                }

                currentItem.labels.add(label);
            }

            // addAll appends to whatever the adapter already holds and notifies the list.
            addAll(items);
        }

        /**
         * Caches a row's child views so getView does not look them up on every bind.
         */
        class TimeLabelViewHolder {
            private View header;
            private View footer;
            private TextView tvTimeIntervalStart;
            private TextView tvTimeIntervalEnd;
            private TextView tvLabelContainer;
            private TimeLineView timeLine;
            private TextView tvHeaderTimeLabel;
            private TextView tvFooterTimeLabel;

            private TimeLabelViewHolder(View view) {
                header = view.findViewById(R.id.header);
                footer = view.findViewById(R.id.footer);
                tvTimeIntervalStart = (TextView) view.findViewById(R.id.tvTimeIntervalStart);
                tvTimeIntervalEnd = (TextView) view.findViewById(R.id.tvTimeIntervalEnd);
                tvLabelContainer = (TextView) view.findViewById(R.id.tvLabelContainer);
                timeLine = (TimeLineView) view.findViewById(R.id.timeLine);
                tvHeaderTimeLabel = (TextView) view.findViewById(R.id.tvHeaderTimeLabel);
                tvFooterTimeLabel = (TextView) view.findViewById(R.id.tvFooterTimeLabel);
            }
        }

        /**
         * One list row. Label rows span exactly one hour; gap rows run from the previous row's end
         * hour to the next label's hour and have null labels.
         */
        class Item {
            private static final int INTERVAL_WITH_LABELS_ELEMENT_TYPE = 0;
            private static final int INTERVAL_WITHOUT_LABELS_ELEMENT_TYPE = 1;

            private int startHour;
            private int endHour;

            private int elementType;

            private List<CLabel> labels;

            Item(int startHour, int endHour, List<CLabel> labels, int elementType) {
                this.startHour = startHour;
                this.endHour = endHour;
                this.labels = labels;
                this.elementType = elementType;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
