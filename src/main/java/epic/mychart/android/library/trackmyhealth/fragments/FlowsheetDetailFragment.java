/*
 * Shows one flowsheet's rows with the readings taken over a span ending at endDate and reaching
 * back one period (day, week, month or year). A flowsheet with no name carries only its episode
 * id; it is loaded through FlowsheetDataLoader before anything is shown. reloadData starts a paged
 * load. Each page arriving in loadPage is put in front of the readings already gathered, and the
 * next page is requested up to the page's nextDate. pendingReadings marks the newest load so that
 * pages from an older one are dropped. showReadings writes the rows and readings into
 * EpisodeReadingCache, which the row-detail and add-readings screens read, then builds one view
 * per row.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DateSelectionCallbacks;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.activities.FlowsheetRowDetailActivity;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetListener;
import epic.mychart.android.library.trackmyhealth.listeners.ReadingsListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetDataLoader;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One flowsheet's trend: each row with its latest value and the readings taken over the chosen
 * span (a day, week, month or year up to the chosen date). A row opens its readings; the button
 * adds readings.
 */
public class FlowsheetDetailFragment extends MyChartFragment {
    /**
     * Argument key for the flowsheet passed to newInstance.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment#EXTRA_FLOWSHEET";
    /**
     * Argument key for whether the user declined to connect the data source again; read once in
     * onCreate.
     */
    private static final String EXTRA_DECLINED = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment#EXTRA_DECLINED";
    /**
     * Matched in onActivityResult to recognize the add-readings screen's result.
     */
    private static final int REQUEST_ADD_READINGS = 2;

    private Flowsheet flowsheet;
    /**
     * Only a starting value; onCreate replaces it with the saved period.
     */
    private DayWeekMonthYear period = DayWeekMonthYear.MONTH;
    /**
     * End of today, so readings from later in the day still fall inside the span.
     */
    private Date endDate = DateUtil.getEndOfDay(new Date());

    private TextView rangeText;
    private TextView loadingView;
    private LinearLayout rowsContainer;
    private Button addButton;
    /**
     * Identity of the newest load's list. Callbacks compare with == to tell a current load from a
     * superseded one.
     */
    private List<FlowsheetReading> pendingReadings;

    public static FlowsheetDetailFragment newInstance(Flowsheet flowsheet, boolean wasConnectionDeclined) {
        FlowsheetDetailFragment fragment = new FlowsheetDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putBoolean(EXTRA_DECLINED, wasConnectionDeclined);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flowsheet = requireArguments().getParcelable(EXTRA_FLOWSHEET);
        // Uses the same saved period as FlowsheetRowDetailFragment, so both screens open on the
        // same span; onPeriodChanged writes it.
        period = DayWeekMonthYear.get(FlowsheetHelper.getSavedPeriod(false), false);
        // The user declined to connect the data source again: the disconnect workflow follows, once.
        if (savedInstanceState == null && requireArguments().getBoolean(EXTRA_DECLINED)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("sourceWorkflow", HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT.getValue());
            Intent intent = DeepLinkManager.getDeepLinkIntent(DeepLinkManager.createDeepLinkWithParameters("epichttp://",
                    DeepLinkFeatureIdentifier.HEALTH_LINKS, params), getContext());
            // When no intent can be built for the deep link, nothing is started.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);
        rangeText = v.findViewById(R.id.wp_flowsheet_detail_range);
        loadingView = v.findViewById(R.id.wp_flowsheet_detail_loading);
        rowsContainer = v.findViewById(R.id.wp_flowsheet_detail_rows);
        LinearLayout tabs = v.findViewById(R.id.wp_flowsheet_detail_periods);
        // Label order must match the positions DayWeekMonthYear.get uses. Index i picks both the
        // label and the period, so for example i = 3 gives the year label and the year period.
        int[] labels = {R.string.wp_day_week_month_year_tab_day_lite, R.string.wp_day_week_month_year_tab_week_lite,
                R.string.wp_day_week_month_year_tab_month_lite, R.string.wp_day_week_month_year_tab_year_lite};
        for (int i = 0; i < labels.length; i++) {
            Button tab = new Button(inflater.getContext());
            tab.setText(labels[i]);
            // Copied into a final local so each tab's listener keeps its own period.
            final DayWeekMonthYear tabPeriod = DayWeekMonthYear.get(i, false);
            tab.setOnClickListener(b -> {
                // The tab changes nothing here. It hands the period to the host activity, if that
                // activity implements the listener, which decides what to do with it.
                Activity activity = getActivity();
                if (activity instanceof DateSelectionCallbacks.DateSelectionListener) {
                    ((DateSelectionCallbacks.DateSelectionListener) activity).onPeriodSelected(tabPeriod);
                }
            });
            // Zero width with weight 1 gives the four tabs equal widths.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        v.findViewById(R.id.wp_flowsheet_detail_pick_date).setOnClickListener(b -> {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the current end date and allows only past dates.
            calendar.setTime(endDate);
            new DatePickerFragment(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    DatePickerFragment.AllowedDateType.Past, null).show(getParentFragmentManager(), "FlowsheetDetailFragment#DatePicker");
        });
        addButton = v.findViewById(R.id.wp_flowsheet_detail_add);
        // The result comes back to onActivityResult under REQUEST_ADD_READINGS.
        addButton.setOnClickListener(b -> startActivityForResult(AddFlowsheetReadingsActivity.createIntent(requireContext(), flowsheet), REQUEST_ADD_READINGS));
        // A missing name means the flowsheet came with only its episode id, so it must be loaded
        // before its rows can be shown.
        if (flowsheet.getName() == null) {
            loadFlowsheet();
        } else {
            showFlowsheet();
        }
        return v;
    }

    /** A flowsheet known only by its episode (from a link) is loaded first. */
    private void loadFlowsheet() {
        FlowsheetDataLoader.loadFlowsheet(flowsheet.getEpisodeId(), new FlowsheetListener() {
            @Override
            public void onFlowsheetLoaded(Flowsheet loaded) {
                // The loaded flowsheet is kept even when the fragment is detached; only the title
                // and view work wait until it is attached.
                flowsheet = loaded;
                if (isAdded()) {
                    requireActivity().setTitle(loaded.getName());
                    showFlowsheet();
                }
            }

            @Override
            public void onLoadFailed(ErrorInfo errorInfo) {
                if (isAdded()) {
                    onWebServiceTaskFailed(errorInfo, true);
                }
            }
        });
    }

    private void showFlowsheet() {
        // Inactive flowsheets hide the add button.
        addButton.setVisibility(flowsheet.isActive() ? View.VISIBLE : View.GONE);
        reloadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_READINGS && resultCode == Activity.RESULT_OK) {
            // Clears cached readings so the reload repopulates the cache with the newly added
            // readings.
            EpisodeReadingCache.clear();
            reloadData();
        }
    }

    /** Shows the span that ends on the given day. */
    public void selectDate(Date date) {
        // Unlike onDateSelected, this also reloads.
        endDate = DateUtil.getEndOfDay(date);
        reloadData();
    }

    public void onDateSelected(Date date) {
        // Only stores the date, as the end of that day; nothing is reloaded until reloadData runs.
        endDate = DateUtil.getEndOfDay(date);
    }

    public void selectPeriod(DayWeekMonthYear period) {
        onPeriodChanged(period);
        reloadData();
    }

    public void onPeriodChanged(DayWeekMonthYear period) {
        this.period = period;
        // The position is saved so the next time this screen or the row screen opens, it starts on
        // this period.
        FlowsheetHelper.saveSelectedPeriod(period.getPosition(false));
    }

    /** Loads the readings of the span again, page by page, and shows them. */
    public void reloadData() {
        // Does nothing before the view exists or while the flowsheet is still being loaded by
        // name.
        if (rowsContainer == null || flowsheet.getName() == null) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(endDate);
        // Goes back one unit of the period's calendar field. For a month ending on the 15th at end
        // of day, the span starts on the 15th of the previous month at the same time.
        start.add(period.getCalendarField(), -1);
        Context context = requireContext();
        rangeText.setText(context.getString(R.string.wp_flowsheet_detail_range, DateUtil.formatDate(context, start.getTime(), DateUtil.DateFormatType.MEDIUM),
                DateUtil.formatDate(context, endDate, DateUtil.DateFormatType.MEDIUM)));
        loadingView.setVisibility(View.VISIBLE);
        List<FlowsheetReading> readings = new ArrayList<>();
        // A new list per reload makes any earlier load's callbacks stale.
        pendingReadings = readings;
        loadPage(start.getTime(), endDate, readings);
    }

    private void loadPage(Date from, Date to, List<FlowsheetReading> readings) {
        FlowsheetDataLoader.loadReadings(flowsheet.getEpisodeId(), from, to, new ReadingsListener() {
            @Override
            public void onReadingsLoaded(GetReadingsResponse response) {
                // Drops pages that belong to a superseded reload.
                if (readings != pendingReadings) {
                    return;
                }
                // Each later page covers up to nextDate and is placed in front of what is already
                // held; showReadings takes a row's last reading as its latest.
                readings.addAll(0, response.getReadings());
                // Paging stops when the server reports no more readings or gives no next date, so
                // a missing date cannot loop.
                if (response.hasMore() && response.getNextDate() != null) {
                    loadPage(from, response.getNextDate(), readings);
                } else if (isAdded()) {
                    showReadings(readings);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Errors from stale loads, or while detached, are ignored.
                if (isAdded() && readings == pendingReadings) {
                    loadingView.setVisibility(View.GONE);
                    onWebServiceTaskFailed(errorInfo, false);
                }
            }
        });
    }

    private void showReadings(List<FlowsheetReading> readings) {
        String episodeId = flowsheet.getEpisodeId();
        // The cache keeps its map object, so it is cleared and refilled in place rather than
        // replaced.
        EpisodeReadingCache.setReadings(episodeId, readings);
        @SuppressWarnings("unchecked")
        HashMap<String, FlowsheetRowWithReadings> readingMap = (HashMap<String, FlowsheetRowWithReadings>) EpisodeReadingCache.getReadingMap(episodeId);
        readingMap.clear();
        // The rows, with their readings, are what the add-readings page lists.
        EpisodeReadingCache.getRowList(episodeId).clear();
        rowsContainer.removeAllViews();
        loadingView.setVisibility(View.GONE);
        // Each row of the flowsheet gets a view, even with no readings. Readings are matched to
        // rows by row id, so a reading whose row id matches no row is left out.
        for (FlowsheetRow row : flowsheet.getRows()) {
            FlowsheetRowWithReadings rowWithReadings = new FlowsheetRowWithReadings(row);
            for (FlowsheetReading reading : readings) {
                if (row.getRowId().equals(reading.getRowId())) {
                    rowWithReadings.getReadings().add(reading);
                }
            }
            readingMap.put(row.getRowId(), rowWithReadings);
            EpisodeReadingCache.addRow(episodeId, rowWithReadings);
            List<FlowsheetReading> rowReadings = rowWithReadings.getReadings();
            // The last reading gives the latest value, with the unit after a space. For example,
            // "120" with unit "mmHg" shows "120 mmHg"; a row without readings shows the
            // no-readings text.
            String latest = rowReadings.isEmpty() ? getString(R.string.wp_flowsheet_no_readings)
                    : rowReadings.get(rowReadings.size() - 1).getValueString() + (row.getUnit() == null ? "" : " " + row.getUnit());
            TextView rowView = (TextView) getLayoutInflater().inflate(R.layout.wp_tmh_flowsheet_row_item, rowsContainer, false);
            rowView.setText(getString(R.string.wp_flowsheet_detail_row, row.getName(), latest, rowReadings.size()));
            // The row screen reads this row from the cache filled above.
            rowView.setOnClickListener(b -> startActivity(FlowsheetRowDetailActivity.createIntent(requireContext(), flowsheet, row.getRowId())));
            rowsContainer.addView(rowView);
        }
    }
}
