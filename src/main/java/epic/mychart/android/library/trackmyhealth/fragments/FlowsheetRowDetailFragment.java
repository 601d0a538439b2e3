/*
 * Shows one row's readings from EpisodeReadingCache, without any request of its own; the
 * flowsheet's trend screen must have filled the cache first. reloadData looks the row up by
 * flowsheet and row id and walks its readings from last to first. It keeps only readings dated
 * within one period back from endDate up to endDate. The period starts from the saved selection.
 * onPeriodChanged reloads at once, while onDateSelected only stores the new end date.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The readings of one flowsheet row (loaded by the flowsheet's trend), newest first, over the
 * chosen span up to the chosen date.
 */
public class FlowsheetRowDetailFragment extends MyChartFragment {
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_ROW_ID = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetRowDetailFragment#EXTRA_ROW_ID";

    private Flowsheet flowsheet;
    private String rowId;
    private DayWeekMonthYear period;
    /**
     * Starts as the current moment rather than the end of today, until onDateSelected sets it.
     */
    private Date endDate = new Date();
    private LinearLayout readingsContainer;

    public static FlowsheetRowDetailFragment newInstance(Flowsheet flowsheet, String rowId) {
        FlowsheetRowDetailFragment fragment = new FlowsheetRowDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putString(EXTRA_ROW_ID, rowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flowsheet = requireArguments().getParcelable(EXTRA_FLOWSHEET);
        rowId = requireArguments().getString(EXTRA_ROW_ID);
        // The same saved period the trend screen writes, so both open on one span.
        period = DayWeekMonthYear.get(FlowsheetHelper.getSavedPeriod(false), false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_fragment, container, false);
        readingsContainer = v.findViewById(R.id.wp_flowsheet_row_detail_readings);
        reloadData();
        return v;
    }

    public void onPeriodChanged(DayWeekMonthYear period) {
        this.period = period;
        reloadData();
    }

    public void onDateSelected(Date date) {
        endDate = DateUtil.getEndOfDay(date);
    }

    public void reloadData() {
        if (readingsContainer == null) {
            return;
        }
        readingsContainer.removeAllViews();
        // A row not present in the cache leaves the list empty.
        FlowsheetRowWithReadings rowWithReadings = (FlowsheetRowWithReadings) EpisodeReadingCache.getReadingMap(flowsheet.getId()).get(rowId);
        if (rowWithReadings == null) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(endDate);
        start.add(period.getCalendarField(), -1);
        List<FlowsheetReading> readings = rowWithReadings.getReadings();
        String unit = rowWithReadings.getUnit() == null ? "" : " " + rowWithReadings.getUnit();
        // Walks from the end of the list, so readings appear in reverse of the cached order.
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            Date taken = reading.getInstant();
            // Readings without a time are skipped. The bounds are inclusive, because before and
            // after are false for an equal time.
            if (taken == null || taken.before(start.getTime()) || taken.after(endDate)) {
                continue;
            }
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.wp_tmh_flowsheet_row_item, readingsContainer, false);
            // Date-only flowsheets show the date alone; others also show the time.
            view.setText(getString(R.string.wp_flowsheet_row_detail_reading,
                    DateUtil.formatDate(getContext(), taken, flowsheet.isDateOnly() ? DateUtil.DateFormatType.MEDIUM : DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME), reading.getValueString() + unit));
            readingsContainer.addView(view);
        }
    }
}
