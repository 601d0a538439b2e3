/*
 * Hosts the Track My Health screens in one fragment container. It starts with the flowsheet list
 * and swaps in a flowsheet's detail fragment when the list reports a selection through
 * showFlowsheet. Both fragments are found again by their string tags after the activity is
 * recreated, so the list is added only when neither fragment is already attached. Date picker and
 * period callbacks reach the activity and are passed to the detail fragment only while it is
 * added. When the activity is finishing, it removes its fragments on pause and clears the shared
 * episode reading cache on destroy.
 */
package epic.mychart.android.library.trackmyhealth.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DateSelectionCallbacks;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetListFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * A custom activity implementation for Track My Health
 *
 */

public class TrackMyHealthActivity extends TitledMyChartActivity implements FlowsheetListFragment.FlowsheetSelectionListener, DateSelectionCallbacks.DateSelectionListener, DatePickerFragment.DatePickerListener {

    //
    // Private Member Variables
    //

    private FrameLayout mFlowsheetFragmentContainer;

    /**
     * Kept so onPause can remove it when finishing; set to null once a detail fragment replaces it
     * in the container.
     */
    private FlowsheetListFragment mFlowsheetListFragment;
    /**
     * Detail fragment currently shown, if any; date and period callbacks are forwarded only while
     * this is non-null and added.
     */
    private FlowsheetDetailFragment mFlowsheetDetailFragment;

    //
    // TitledMyChartActivity Overrides
    //

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected boolean supportsRefresh() {
        return false;
    }

    @Override
    protected void initializeViews() {
        // Kept so onOffsetChanged can change its bottom margin as the app bar scrolls.
        mFlowsheetFragmentContainer = findViewById(R.id.wp_general_fragment_container);
        setTitle(BaseFeatureType.TRACK_MY_HEALTH.getName(this));

        // Make sure one of the flowsheet lists/details is shown
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup recovers a list fragment the FragmentManager restored after recreation,
        // so a second copy is not created.
        mFlowsheetListFragment = (FlowsheetListFragment) fragmentManager.findFragmentByTag("TrackMyHealthActivity#TAG_FLOWSHEET_LIST");
        if (mFlowsheetListFragment == null) {
            mFlowsheetListFragment = FlowsheetListFragment.newInstance();
        }
        // When the list is not attached but a restored detail fragment is, nothing is added and
        // the detail screen stays as the visible content.
        if (!mFlowsheetListFragment.isAdded()) {
            mFlowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag("TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL");
            if (mFlowsheetDetailFragment == null || !mFlowsheetDetailFragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, mFlowsheetListFragment, "TrackMyHealthActivity#TAG_FLOWSHEET_LIST").commit();
            }
        }
    }

    /**
     * The activity keeps no state of its own to save or restore; its fragments are looked up again
     * by tag in initializeViews.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean restoreRetainedObject(Object bindingInfo) {
        return false;
    }

    @Override
    protected void prepareContent() {
    }

    @Override
    protected void refreshContent() {
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cache is dropped only on a real finish, so a configuration change keeps the cached
        // episode readings.
        if (isFinishing()) {
            EpisodeReadingCache.clear();
        }
    }

    @Override
    protected Object getRetainedObject() {
        return null;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        View frame = mFlowsheetFragmentContainer;
        if (frame != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
            // The bottom margin tracks the app bar's visible height: with a 168px bar and an
            // offset of -56, the margin is 112, and it reaches 0 once the offset is -168 and the
            // bar is fully collapsed.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            frame.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove any fragments
        if (isFinishing()) {
            if (mFlowsheetListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mFlowsheetListFragment).commit();
            }

            if (mFlowsheetDetailFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mFlowsheetDetailFragment).commit();
            }
        }
    }

    //
    // FlowsheetSelectionListener
    //

    @Override
    public void showFlowsheet(Flowsheet flowsheet, boolean wasConnectionDeclined) {
        // For the detail flowsheet pages, replace any fragments
        setTitle(flowsheet.getDisplayName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing tagged detail fragment is kept as is, so the flowsheet and flag passed in
        // here are used only when no such fragment exists.
        mFlowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag("TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL");
        if (mFlowsheetDetailFragment == null) {
            mFlowsheetDetailFragment = FlowsheetDetailFragment.newInstance(flowsheet, wasConnectionDeclined);
        }
        if (!mFlowsheetDetailFragment.isAdded()) {
            // replace takes the list fragment out of the container, which is why the list
            // reference is cleared below.
            fragmentManager.beginTransaction().replace(R.id.wp_general_fragment_container, mFlowsheetDetailFragment, "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL").commit();
        }

        mFlowsheetListFragment = null;
    }

    //
    // DatePickerListener
    //

    @Override
    public boolean onDatePicked(DatePickerFragment datePickerDialogFragment, int year, int month, int day) {
        // Month is zero-based as in Calendar, so 0 is accepted, while year and day must be
        // positive; any other input is ignored.
        if (year > 0 && month >= 0 && day > 0) {
            if (mFlowsheetDetailFragment != null && mFlowsheetDetailFragment.isAdded()) {
                // Calendar.set changes only year, month and day, so the time-of-day fields keep
                // the current time.
                Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                cal.set(year, month, day);

                mFlowsheetDetailFragment.selectDate(cal.getTime());
            }
        }

        // Reports the pick as handled whether or not a detail fragment received it.
        return true;
    }

    //
    // DateSelectionCallbacks
    //

    @Override
    public void onPeriodSelected(DayWeekMonthYear startDay) {
        // Period selections are dropped when no detail fragment is attached.
        if (mFlowsheetDetailFragment != null && mFlowsheetDetailFragment.isAdded()) {
            mFlowsheetDetailFragment.selectPeriod(startDay);
        }
    }
}
