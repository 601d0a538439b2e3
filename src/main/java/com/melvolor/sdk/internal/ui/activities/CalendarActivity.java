/*
 * Shows a calendar of the labelled events of one building, then lets the user drill into a day, a
 * list of events, a movie, or jump to the event on the map. onCreate starts a loader whose
 * background pass loads the building's labels and adds movie showtimes from nearby theatres
 * fetched over the network. It buckets the labels into local-midnight day keys and derives the
 * selectable date range. The results live in this activity's fields. The hosted fragments read
 * them back through the callback methods only after onLoadFinished has set hasResults and notified
 * the CalendarFragment.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.tms.TMovie;
import com.melvolor.sdk.api.modules.v1_1.tms.TMoviesResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TShowTime;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatre;
import com.melvolor.sdk.api.modules.v1_1.tms.TTheatresResponse;
import com.melvolor.sdk.api.modules.v1_1.tms.TmsSearchRequest;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.ui.fragments.CalendarDetailsFragment;
import com.melvolor.sdk.internal.ui.fragments.CalendarEventsFragment;
import com.melvolor.sdk.internal.ui.fragments.CalendarFragment;
import com.melvolor.sdk.internal.ui.fragments.CalendarMovieFragment;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends AbstractMelvolorActivity implements CalendarFragment.CalendarFragmentCallback, CalendarDetailsFragment.ICalendarDetailsCallback, LoaderManager.LoaderCallbacks<Void> {

    /**
     * If the intent lacks this extra, onCreate falls back to -1 as the building id.
     */
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";

    public static void start(final Context context, final long buildingId) {
        final Intent starter = new Intent(context, CalendarActivity.class);
        starter.putExtra(EXTRA_BUILDING_ID, buildingId);
        context.startActivity(starter);
    }

    /**
     * Stays false until the loader finishes, so fragments can tell an empty calendar from one
     * still loading.
     */
    private boolean hasResults;
    /**
     * minDate and maxDate stay null until the loader runs; afterwards maxDate is the day after the
     * last highlighted day, clamped to the load window.
     */
    private Date minDate;
    private Date maxDate;
    private Date current;
    private long buildingId;
    /**
     * Keys are local-midnight epoch millis of a day; each value collects every label shown on that
     * day.
     */
    private final LongSparseArray<List<CLabel>> labelsMap = new LongSparseArray<>();
    /**
     * Gets one Date per labelsMap key, added only when the key is first created, so no day appears
     * twice.
     */
    private final List<Date> highlighted = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_default);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing building makes CBuilding.load return whatever it does for -1; when that is
        // null, no labels are bucketed and the range collapses around today.
        this.buildingId = getIntent().getLongExtra(EXTRA_BUILDING_ID, -1);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root, new CalendarFragment()).commit();
        }
        // restartLoader reruns the load on every creation, refilling the fields of this new
        // instance rather than reusing an earlier loader's result.
        getSupportLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onDateChanged(final Date date) {
        // Replaces the calendar with the details of the picked day; the back stack entry lets Back
        // return to the calendar.
        final CalendarDetailsFragment fragment = CalendarDetailsFragment.newInstance(date.getTime());
        getSupportFragmentManager().beginTransaction().replace(R.id.root, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean hasResults() {
        return hasResults;
    }

    @Override
    public Date getMinDate() {
        return minDate;
    }

    @Override
    public Date getMaxDate() {
        return maxDate;
    }

    @Override
    public Date getCurrentDate() {
        return current;
    }

    @Override
    public Collection<Date> getHighlightedDates() {
        return highlighted;
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<Void>(this) {

            @Override
            public Void loadInBackground() {

                // The window runs from six months before now to six months after. For example,
                // from now on 15 March it spans 15 September of the prior year to 15 September of
                // the next.
                final Calendar instance = Calendar.getInstance();
                final CBuilding building = CBuilding.load(buildingId);
                current = instance.getTime();

                instance.add(Calendar.MONTH, -6);
                final Date startDate = instance.getTime();

                instance.add(Calendar.MONTH, 12);
                final Date endDate = instance.getTime();

                if (building != null) {
                    final List<CLabel> labels = building.getLabels();

                    // Theatre showtimes are appended to labels before the loop, so they get
                    // bucketed like the building's own labels.
                    fillLabelFromTheatres(building, labels);

                    for (final CLabel label : labels) {
                        final Long startTimeL = label.getStartTime();
                        final Long endTimeL = label.getEndTime();

                        // Labels lacking either time, or having a zero time, cannot be placed on a
                        // day and are dropped.
                        if (startTimeL == null || startTimeL == 0 || endTimeL == null || endTimeL == 0) {
                            continue;
                        }

                        // Only the start time is checked against the window. A label starting
                        // before it is dropped even if it ends inside it.
                        if (startTimeL * DateUtils.SECOND_IN_MILLIS < startDate.getTime() || startTimeL * DateUtils.SECOND_IN_MILLIS > endDate.getTime()) {
                            continue;
                        }

                        // Label times are in seconds. The start is floored to local midnight and
                        // the end raised to 23:59:59 of its day, so whole days are compared.
                        instance.setTimeInMillis(startTimeL * DateUtils.SECOND_IN_MILLIS);
                        instance.set(Calendar.HOUR_OF_DAY, 0);
                        instance.set(Calendar.MINUTE, 0);
                        instance.set(Calendar.SECOND, 0);
                        instance.set(Calendar.MILLISECOND, 0);
                        final Date startLabelDate = instance.getTime();

                        instance.setTimeInMillis(endTimeL * DateUtils.SECOND_IN_MILLIS);
                        instance.set(Calendar.HOUR_OF_DAY, 23);
                        instance.set(Calendar.MINUTE, 59);
                        instance.set(Calendar.SECOND, 59);
                        instance.set(Calendar.MILLISECOND, 0);
                        final Date endLabelDate = instance.getTime();

                        // Without any '1' in the weekday mask, a label lands only on its start
                        // day, even when it spans several days.
                        if (TextUtils.isEmpty(label.getDaysBitmask()) || !label.getDaysBitmask().contains("1")) {

                            List<CLabel> currentDayLabels = labelsMap.get(startLabelDate.getTime());
                            if (currentDayLabels == null) {
                                currentDayLabels = new ArrayList<>();
                                labelsMap.put(startLabelDate.getTime(), currentDayLabels);

                                highlighted.add(new Date(startLabelDate.getTime()));
                            }
                            currentDayLabels.add(label);
                            continue;
                        }

                        // Walks one local-midnight day at a time. For example, a label from Monday
                        // 10:00 to Wednesday 18:00 visits Monday, Tuesday and Wednesday, then
                        // stops at Thursday 00:00, which is past Wednesday 23:59:59.
                        Date d = new Date(startLabelDate.getTime());
                        while (d.getTime() < endLabelDate.getTime()) {
                            instance.setTime(d);
                            // Calendar.SUNDAY is 1, so the mask index is 0 for Sunday through 6
                            // for Saturday.
                            final int dayNumberInWeek = instance.get(Calendar.DAY_OF_WEEK) - 1;

                            // d is at midnight with zero millis, so this yields 23:59:59.000 of
                            // the same day.
                            instance.set(Calendar.HOUR_OF_DAY, 23);
                            instance.set(Calendar.MINUTE, 59);
                            instance.set(Calendar.SECOND, 59);
                            final Date dayEnd = instance.getTime();

                            if (isShownOn(label, d, dayEnd, dayNumberInWeek)) {

                                List<CLabel> currentDayLabels = labelsMap.get(d.getTime());
                                if (currentDayLabels == null) {
                                    currentDayLabels = new ArrayList<>();
                                    labelsMap.put(d.getTime(), currentDayLabels);

                                    highlighted.add(new Date(d.getTime()));
                                }
                                currentDayLabels.add(label);
                            }

                            // instance was moved to 23:59:59 above, so it is reset to d before
                            // stepping. Stepping by calendar day rather than by 24 hours keeps d
                            // on local midnight, matching the map keys.
                            instance.setTime(d);
                            instance.add(Calendar.DAY_OF_MONTH, 1);
                            d = instance.getTime();
                        }
                    }

                    // Derives the range from the day keys. For example, keys for 3 March and 10
                    // March give minDate 3 March 00:00 and maxDate 11 March 00:00, the day after
                    // the last key.
                    for (int i = 0; i < labelsMap.size(); i++) {
                        final long dateMillis = labelsMap.keyAt(i);
                        final List<CLabel> dayLabels = labelsMap.get(dateMillis);
                        final Date date = new Date(dateMillis);

                        if (minDate == null || date.getTime() < minDate.getTime()) {
                            minDate = new Date(date.getTime());
                        }

                        instance.setTime(date);
                        instance.add(Calendar.DAY_OF_MONTH, 1);
                        final Date d = instance.getTime();

                        if (maxDate == null || d.getTime() > maxDate.getTime()) {
                            maxDate = new Date(d.getTime());
                        }

                        Log.d("CALENDAR", new Date(dateMillis).toString() + ", " + dayLabels.size());
                    }
                }

                // Stretches the range to include now. For example, if every label lies next week,
                // minDate becomes now; if all are past, maxDate becomes now plus one day.
                if (minDate == null || minDate.getTime() > current.getTime()) {
                    instance.setTime(current);
                    minDate = instance.getTime();
                }

                if (maxDate == null || maxDate.getTime() < current.getTime()) {
                    instance.setTime(current);
                    instance.add(Calendar.DAY_OF_MONTH, 1);
                    maxDate = instance.getTime();
                }

                // Clamping last keeps the range inside the six-month window even after the stretch
                // to include now.
                if (minDate.getTime() < startDate.getTime()) {
                    minDate = startDate;
                }

                if (maxDate.getTime() > endDate.getTime()) {
                    maxDate = endDate;
                }

                // Results travel through the activity's fields, so the loader itself yields
                // nothing.
                return null;
            }

            // Looks up theatres near the building's position and pairs each label with the first
            // theatre whose name equals its text, ignoring case. For each pair it fetches today's
            // movies and appends one new label per showtime to labels.
            private void fillLabelFromTheatres(CBuilding building, List<CLabel> labels) {

                TmsSearchRequest tmsSearchRequest = new TmsSearchRequest.Builder()
                        .setLat(building.getPosition().latitude)
                        .setLng(building.getPosition().longitude)
                        .build();
                try {
                    TTheatresResponse result = NetworkModule.v1_1().tms().getTheatres(tmsSearchRequest);

                    final List<Pair<CLabel, TTheatre>> mList = new ArrayList<>();

                    // An error message or a nonzero code from the theatre lookup means no showtime
                    // labels are added at all.
                    if (!TextUtils.isEmpty(result.getErrorMessage()) || result.getErrorCode() != 0)
                        return;

                    for (final CLabel label : labels) {
                        for (final TTheatre theatre : result.getResult()) {
                            if (label.getText() == null) {
                                continue;
                            }

                            if (label.getText().equalsIgnoreCase(theatre.getName())) {
                                mList.add(new Pair<>(label, theatre));
                                break;
                            }
                        }
                    }


                    // Today's date in the TMS date format, shared by every per-theatre movie
                    // request.
                    final String date = MarkerUtil.TMS_DATE_FORMAT.format(new Date());
                    for (Pair<CLabel, TTheatre> labelTheatreInfo : mList) {
                        tmsSearchRequest = new TmsSearchRequest.Builder(date, labelTheatreInfo.second.getTheatreId())
                                .setNumbers(30)
                                .build();
                        TMoviesResponse tMoviesResponse = NetworkModule.v1_1().tms().getMoviesInLocalTheatres(tmsSearchRequest);
                        // A failing movie request skips only that theatre.
                        if (!TextUtils.isEmpty(tMoviesResponse.getErrorMessage()) || tMoviesResponse.getErrorCode() != 0)
                            continue;

                        for (TMovie movie : tMoviesResponse.getResult()) {
                            List<TShowTime> showTimes = movie.getShowTimes();
                            if (showTimes == null || showTimes.isEmpty()) {
                                continue;
                            }

                            Calendar calendar = null;
                            if (!TextUtils.isEmpty(movie.getRunTime())) {
                                Date d;
                                try {
                                    // The run time arrives as text such as "PT01H45M", which is
                                    // stripped to "01:45" before parsing. Its hour and minute
                                    // fields are then used as the duration. A parse failure leaves
                                    // calendar null.
                                    d = MarkerUtil.TMS_MOVIE_RUN_TIME_DATE_FORMAT.parse(movie.getRunTime().replace("PT", "").replace("H", ":").replace("M", ""));
                                    calendar = Calendar.getInstance();
                                    calendar.setTime(d);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            for (TShowTime showTime : showTimes) {
                                try {
                                    // Each showtime becomes its own label on the matched label's
                                    // floor, carrying the movie so onMovieSelect can open it.
                                    CLabel label = new CLabel(labelTheatreInfo.first.getFloor().getServerId());
                                    label.setFloor(labelTheatreInfo.first.getFloor());
                                    label.setText(movie.getTitle());
                                    label.setMovie(movie);
                                    Date startDate = MarkerUtil.TMS_MOVIE_DATE_FORMAT.parse(showTime.getDateTime());
                                    Calendar endCalendar = Calendar.getInstance();
                                    endCalendar.setTime(startDate);
                                    // Without a parsed run time, a showing is assumed to last two
                                    // hours. For example, a 19:30 start ends at 21:30.
                                    if (calendar == null) {
                                        endCalendar.add(Calendar.HOUR_OF_DAY, 2);
                                    } else {
                                        endCalendar.add(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR));
                                        endCalendar.add(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                                    }
                                    // Stored in seconds to match the building's labels, which the
                                    // loader multiplies back by SECOND_IN_MILLIS.
                                    label.setStartTime(startDate.getTime() / DateUtils.SECOND_IN_MILLIS);
                                    label.setEndTime(endCalendar.getTimeInMillis() / DateUtils.SECOND_IN_MILLIS);
                                    label.setStartTimeDays(startDate.getTime() / DateUtils.SECOND_IN_MILLIS);
                                    label.setEndTimeDays(endCalendar.getTimeInMillis() / DateUtils.SECOND_IN_MILLIS);
                                    labels.add(label);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * True when the label's time span overlaps the day from startDate to endDate and the weekday
     * mask has '1' at dayNumberInWeek. Labels missing either time or the mask never show.
     */
    private static boolean isShownOn(final CLabel label, final Date startDate, final Date endDate, final int dayNumberInWeek) {
        if (label.getStartTime() == null || label.getEndTime() == null || TextUtils.isEmpty(label.getDaysBitmask())) {
            return false;
        }

        final long startTime = label.getStartTime() * DateUtils.SECOND_IN_MILLIS;
        final long endTime = label.getEndTime() * DateUtils.SECOND_IN_MILLIS;

        // Take a label running 5 to 20 June with mask "0100000". For Monday 10 June, its start is
        // before the day's end and its end is after the day's start, and index 1 (Monday) is '1',
        // so it shows.
        return ((startTime >= startDate.getTime() || endTime >= startDate.getTime()) &&
                (startTime <= endDate.getTime() || endTime <= endDate.getTime()) &&
                (label.getDaysBitmask().charAt(dayNumberInWeek) == '1'));
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Notifies the calendar only if it is the fragment currently in root; otherwise fragments
        // read hasResults when they next need it.
        hasResults = true;
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        if (fragment instanceof CalendarFragment) {
            ((CalendarFragment) fragment).onGotResults();
        }
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    @Override
    public List<CLabel> getLabels(final long time) {
        // time must be a local-midnight key as built by the loader; days without labels yield
        // null.
        return labelsMap.get(time);
    }

    @Override
    public void onLabelsSelect(final List<CLabel> labels) {
        // An empty selection does nothing, several labels open a list, and exactly one goes
        // straight to the map.
        if (labels.isEmpty()) {
            return;
        }

        if (labels.size() != 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root, CalendarEventsFragment.newInstance(labels)).addToBackStack(null).commit();
            return;
        }

        showEventOnMap(labels.get(0));
    }

    @Override
    public void onMovieSelect(CLabel label) {
        // Only labels built from theatre showtimes carry a movie.
        getSupportFragmentManager().beginTransaction().replace(R.id.root, CalendarMovieFragment.newInstance(label.getMovie())).addToBackStack(null).commit();
    }

    @Override
    public void showEventOnMap(final CLabel event) {
        // Posts the building, floor and position of the event on the shared bus and closes the
        // calendar, so the map screen handles the display.
        CApplication.BUS.post(new ShowPoiEvent(event.getFloor().getBuilding().getServerId(), event.getFloor().getServerId(), 21 - 0.0001f, event.getPosition()));
        finish();
    }
}
