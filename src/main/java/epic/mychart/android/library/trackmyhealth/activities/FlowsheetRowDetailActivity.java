/*
 * Shows the readings of one flowsheet row in a hosted fragment, with four action-bar period tabs
 * labelled from the day, week, month and year strings. onCreate reads the flowsheet and row id
 * from the intent and looks the row up in EpisodeReadingCache by flowsheet id. initContent uses
 * that row for the title and the fragment, and setUpActionBarButtons builds the tabs only for a
 * fully authenticated user. A tab tap goes through onPeriodChanged, which updates the fragment,
 * saves the choice through FlowsheetHelper and restyles the buttons. The tabs are visible only in
 * landscape on a phone layout for rows that support them, and in right-to-left locales the button
 * order and period lookups are mirrored.
 */
package epic.mychart.android.library.trackmyhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DateSelectionCallbacks;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetRowDetailFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.AccountColorUtils;
import epic.mychart.android.library.utilities.DeviceUtil;

import java.util.Calendar;
import java.util.Date;

public class FlowsheetRowDetailActivity extends TitledMyChartActivity implements DateSelectionCallbacks.DateSelectionListener, DatePickerFragment.DatePickerListener {

    /**
     * Holds four buttons indexed by display position, which is reversed from label order when
     * isRightToLeft is set.
     */
    private final Button[] periodButtons = new Button[4];
    /**
     * Stays null unless setUpActionBarButtons builds the tabs, and updatePeriodTabVisibility does
     * nothing while it is null.
     */
    private LinearLayout periodTabContainer;

    private FlowsheetRowDetailFragment readingsFragment;
    private FlowsheetRowWithReadings rowWithReadings;
    private boolean isLandscape;
    /**
     * Computed once in onCreate and used both for the button order and for converting between tab
     * index and period.
     */
    private boolean isRightToLeft;
    private FrameLayout fragmentContainer;
    private Flowsheet flowsheet;
    private String rowId;

    @Override
    protected void initContent() {
        fragmentContainer = findViewById(R.id.wp_general_fragment_container);

        // Once the app bar is available, set the fragment container bottom margin to its measured height.
        fragmentContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Wait until the appBarLayout is available before proceeding
                if (appBarLayout == null) {
                    // Returning true lets the draw go ahead while the listener stays registered,
                    // so it keeps checking on later passes until the bar appears.
                    return true;
                }

                // Remove the listener so this method is only called once
                fragmentContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                // Adjust the fragment container bottom margin so the fragment stays in the visible area below the header.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)fragmentContainer.getLayoutParams();
                // The margin is set once to the full bar height here; later scrolling adjusts it
                // in onOffsetChanged.
                params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight());
                fragmentContainer.requestLayout();

                return true;
            }
        });

        String title = rowWithReadings.getName();
        String unit = rowWithReadings.getUnit();

        // For insulin rows, the generic units label is shown instead of the row's unit
        if (rowWithReadings.getClass() == FlowsheetInsulinRowWithReadings.class) {
            unit = getString(R.string.wp_trackmyhealth_units);
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, unit);
        }
        // If there is a unit, then show it along with the name
        else if (!StringUtils.isNullOrWhiteSpace(unit)) {
            // Example: a row with a non-blank unit gets a title formatted from its name and unit,
            // while a blank or null unit leaves only the name.
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, unit);
        }

        setTitle(title);

        FragmentManager fm = getSupportFragmentManager();
        readingsFragment = (FlowsheetRowDetailFragment)fm.findFragmentById(R.id.wp_general_fragment_container);
        if (readingsFragment == null) {
            readingsFragment = FlowsheetRowDetailFragment.newInstance(flowsheet, rowId);
        }

        if (!readingsFragment.isAdded()) {
            fm.beginTransaction().add(R.id.wp_general_fragment_container, readingsFragment).commit();
        }

        // Called here in case the tabs were already built; it returns early while the container is
        // null.
        updatePeriodTabVisibility();
    }

    @Override
    protected Object getRootModel() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read again in onConfigurationChanged so that tab visibility follows rotation.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
        rowId = getIntent().getStringExtra(EXTRA_FLOWSHEET_ROW_ID);
        // The flowsheet must be non-null here because its id is read right away, and the row id
        // has to key into the cached map for that flowsheet.
        rowWithReadings = (FlowsheetRowWithReadings) EpisodeReadingCache.getReadingMap(flowsheet.getId()).get(rowId);

        isRightToLeft = LocaleUtil.isRightToLeft(getBaseContext());
    }

    /**
     * Highlights the selected period tab and stores the selection
     */
    private void selectPeriod(int period) {
        // Only the matching index is saved and highlighted, and every other button is styled as
        // unselected. A period outside 0 to 3 leaves all four unselected and saves nothing.
        for (int i = 0; i < periodButtons.length; i++) {
            if (period == i) {
                FlowsheetHelper.saveSelectedPeriod(i);
                styleSelectedTab(i);
            } else {
                styleUnselectedTab(i);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setUpActionBarButtons() {
        // Tabs are built only when an action bar exists and the user is fully authenticated.
        // Otherwise periodTabContainer stays null and the tabs never appear.
        if (actionBar != null && WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
        {
            actionBar.setBackgroundDrawable(AccountColorUtils.getActionBarDrawable(this));

            View view = actionBar.getCustomView();

            // Time period tabs
            periodTabContainer = view.findViewById(R.id.wp_actionbar_right_container);

            int[] tabLabel = getPeriodTabLabels();

            for (int i = 0; i < periodButtons.length; i++) {
                Button button = createPeriodButton(tabLabel[i]);
                // Example with four labels in a right-to-left locale: the first label (i = 0) goes
                // to position 3 and the last to position 0. Left-to-right keeps each label at its
                // own index.
                final int position = isRightToLeft ? tabLabel.length - i - 1 : i;
                periodButtons[position] = button;
                periodTabContainer.addView(button);
            }

            for(int i = 0; i < periodButtons.length; i++) {
                final int period = i;
                // Each listener captures its own array index and passes it, together with
                // isRightToLeft, to the period lookup, so the mirrored button order maps back to
                // the intended period.
                periodButtons[i].setOnClickListener((View v) -> onPeriodChanged(DayWeekMonthYear.get(period, isRightToLeft)));
            }

            // Restores the period saved by an earlier selection, converted to a tab index with the
            // same right-to-left flag.
            selectPeriod(FlowsheetHelper.getSavedPeriod(isRightToLeft));
        }
    }

    private Button createPeriodButton(int textResId) {
        // The button is inflated against the container for its layout params but not attached,
        // because the loop adds it to the container itself.
        Button button = (Button)getLayoutInflater().inflate(R.layout.wp_day_week_month_year_button, periodTabContainer, false);
        button.setText(textResId);
        return button;
    }

    private int[] getPeriodTabLabels() {
        return new int[]{R.string.wp_day_week_month_year_tab_day_lite,
                R.string.wp_day_week_month_year_tab_week_lite,
                R.string.wp_day_week_month_year_tab_month_lite,
                R.string.wp_day_week_month_year_tab_year_lite};
    }

    private void styleSelectedTab(int index) {
        // If no theme is available, the text colour is left as it was and only the white
        // background is applied.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            periodButtons[index].setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }
        periodButtons[index].setBackgroundResource(R.color.wp_White);
    }

    private void styleUnselectedTab(int index) {
        periodButtons[index].setTextColor(getResources().getColor(R.color.wp_White, null));
        periodButtons[index].setBackgroundResource(R.drawable.wp_day_week_month_year_background);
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
    protected boolean isSaveEnabled(Object o) {
        return false;
    }

    @Override
    public void onPeriodChanged(DayWeekMonthYear period) {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onPeriodChanged(period);
        }
        // The period is converted back to a tab index with the right-to-left flag, so the
        // highlighted button and the saved index match the mirrored layout.
        selectPeriod(period.getPosition(isRightToLeft));
    }

    @Override
    public boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day) {
        // This check accepts day 0. Calendar is lenient by default, so month 2 with day 0 becomes
        // the last day of month 1.
        if (year > 0 && month >= 0 && day >= 0 && readingsFragment != null && readingsFragment.isAdded()) {
            Calendar cal = Calendar.getInstance(epic.mychart.android.library.utilities.LocaleUtil.getAndroidFormatterLocale());
            cal.set(year, month, day);
            Date date = cal.getTime();
            readingsFragment.onDateSelected(date);
        }

        // The data reloads whenever the fragment is attached, even when the date failed the checks
        // above.
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.reloadData();
        }

        return true;
    }

    @Override
    public void onReloadRequested() {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.reloadData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tab visibility is recomputed on every orientation change reported here.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updatePeriodTabVisibility();
    }

    private void updatePeriodTabVisibility() {
        // Tabs show only when the screen is landscape, DeviceUtil.isPhoneLayout is true and the row supports
        // period tabs.
        if (periodTabContainer == null) {
            return;
        }
        // All three conditions must hold for the tabs to show. rowWithReadings must be non-null at
        // this point, because it is asked whether it supports tabs.
        if (isLandscape && DeviceUtil.isPhoneLayout(this) && rowWithReadings.supportsPeriodTabs()) {
            periodTabContainer.setVisibility(View.VISIBLE);
        } else {
            periodTabContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPreCreateHook(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (fragmentContainer != null && appBarLayout != null) {
            // Adjust the fragment container bottom margin so the fragment stays in the visible area below the header.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)fragmentContainer.getLayoutParams();
            // The margin follows the bar as it collapses: the measured height plus a zero or
            // negative verticalOffset.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragmentContainer.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, the fragment is removed from the manager.
        if (isFinishing() && readingsFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(readingsFragment).commit();
        }
    }

    /**
     * These keys are package-private, so classes in the same package can write these extras
     * directly.
     */
    static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.activities.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET";
    static final String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.activities.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET_ROW_ID";

    /**
     * Gets the Intent used to invoke this Activity.
     * @param context The context that called this Activity.
     * @return The Intent used to invoke this Activity.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet, String rowId) {
        // The flowsheet and row id written here must match an entry in EpisodeReadingCache,
        // because onCreate reads the row from that cache and not from the intent.
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_FLOWSHEET_ROW_ID, rowId);
        return intent;
    }
}
