/*
 * Shows a flowsheet's detail fragment in a generic container, titled with the flowsheet's name,
 * and forwards date, period and reload events to it. onCreate reads the flowsheet from the extra
 * written by createIntent. initContent reads that flowsheet for the title, reuses a fragment
 * already in the container or creates one, and adds it only if it is not attached. While the app
 * bar scrolls, the container's bottom margin follows the visible header height, and the fragment
 * is removed when the activity finishes.
 */
package epic.mychart.android.library.trackmyhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DateSelectionCallbacks;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * An Activity to invoke the FlowsheetDetailFragment
 */
public class FlowsheetDetailActivity extends TitledMyChartActivity implements DateSelectionCallbacks.DateSelectionListener, DatePickerFragment.DatePickerListener {

    /**
     * Set in initContent and resized in onOffsetChanged, which skips the resize while this field
     * is still null.
     */
    private FrameLayout fragmentContainer;
    private Flowsheet flowsheet;
    private FlowsheetDetailFragment detailFragment;

    @Override
    protected void initContent() {
        fragmentContainer = findViewById(R.id.wp_general_fragment_container);

        // The flowsheet must be non-null here; createIntent is the only writer of its extra in
        // this file.
        setTitle(flowsheet.getName());

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container, for example after recreation, instead of
        // adding a duplicate.
        detailFragment = (FlowsheetDetailFragment)fm.findFragmentById(R.id.wp_general_fragment_container);
        if (detailFragment == null) {
            detailFragment = FlowsheetDetailFragment.newInstance(flowsheet, false);
        }

        if (!detailFragment.isAdded()) {
            fm.beginTransaction().add(R.id.wp_general_fragment_container, detailFragment).commit();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Null when the activity is started without the extra written by createIntent.
        flowsheet = intent.getParcelableExtra(MAKE_INTENT);
    }

    @Override
    protected boolean isSaveEnabled(Object o) {
        return false;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean isNavigationVisible() {
        return false;
    }

    @Override
    protected void onLoadContent() {
    }

    @Override
    protected void onShowContent() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (fragmentContainer != null && appBarLayout != null) {
            // Adjust the fragment container bottom margin so the fragment stays in the visible area below the header.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)fragmentContainer.getLayoutParams();
            // The margin is the measured header height plus verticalOffset, which AppBarLayout
            // reports as 0 when fully expanded and negative while collapsing. Example: a 200 px
            // bar scrolled to -150 leaves a 50 px bottom margin.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragmentContainer.requestLayout();
        }
    }

    @Override
    protected void onPreCreateHook(Bundle savedInstanceState) {

    }

    @Override
    protected Object getRootModel() {
        return null;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day) {
        // Computed once so that both the date update and the reload depend on the same attachment
        // check.
        boolean fragmentGood = (detailFragment != null && detailFragment.isAdded());
        // Months are zero-based for Calendar, so month 0 passes. The date fields are set on the
        // current moment, which keeps the current time of day.
        if (year > 0 && month >= 0 && day > 0 && fragmentGood) {
            Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            cal.set(year, month, day);
            Date date = cal.getTime();
            detailFragment.onDateSelected(date);
        }
        if (fragmentGood) {
            // The reload runs whenever the fragment is attached, even when the picked date failed
            // the checks above.
            detailFragment.reloadData();
        }
        return true;
    }

    @Override
    public void onPeriodChanged(DayWeekMonthYear period) {
        if (detailFragment != null && detailFragment.isAdded()) {
            // The period change is dropped if the fragment is absent or detached.
            detailFragment.onPeriodChanged(period);
        }
    }

    @Override
    public void onReloadRequested() {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, the fragment is removed from the manager.
        if (isFinishing() && detailFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(detailFragment).commit();
        }
    }

    /**
     * Private key, so only createIntent in this class can supply the flowsheet.
     */
    private static final String MAKE_INTENT = "epic.mychart.android.library.trackmyhealth.activities.FlowsheetDetailActivity#MakeIntent";

    /**
     * Gets the Intent used to invoke this Activity.
     * @param context The context that called this Activity.
     * @param flowsheet The Flowsheet to show.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet) {
        Intent intent = new Intent(context, FlowsheetDetailActivity.class);
        intent.putExtra(MAKE_INTENT, flowsheet);
        return intent;
    }
}
