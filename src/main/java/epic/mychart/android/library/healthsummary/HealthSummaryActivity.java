/*
 * Hosts the health summary screen: a tab bar with one tab per enabled HealthSummaryType, above a
 * locked pager of section fragments. onCreate reads default colors, the right-to-left flag and an
 * optional "tab" launch parameter into selectedType, and registers a local receiver that refreshes
 * the fragments; onDestroy unregisters it. setupContent builds the tabs, then the pager and its
 * start page, then the title, and hides the tab bar when the pager has a single page. The tab
 * listener moves the pager and the pager's page listener selects tabs, so both stay in step. Most
 * IComponentHost callbacks do nothing.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AccountColorUtils;
import epic.mychart.android.library.utilities.ColorUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

public class HealthSummaryActivity extends TitledMyChartActivity implements IComponentHost {

    @Override
    protected Object getCustomTitleView() {
        return null;
    }

    @Override
    protected boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void handleExtras(Bundle extras) {
    }

    @Override
    protected void saveState(Bundle state) {
        // Nothing to do here
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onRestoreState() {
        // Nothing to do here
    }

    /**
     * Picks the start type and turns it into a position in left-to-right tab order, counting only
     * enabled tabs. The launch type wins when it is enabled. Otherwise the first enabled of
     * Allergies and then Immunizations is used, and HealthIssues is the last resort even if it is
     * disabled.
     */
    private int getStartTabIndex() {
        int selectedIndex = 0;
        HealthSummaryType startTab = selectedType;
        if (startTab != null && startTab.isEnabled()) {
            selectedIndex = startTab.ordinal(); // Default to landing tab if defined
        } else if (HealthSummaryType.Allergies.isEnabled()) {
            selectedIndex = HealthSummaryType.Allergies.ordinal();
        } else if (HealthSummaryType.Immunizations.isEnabled()) {
            selectedIndex = HealthSummaryType.Immunizations.ordinal();
        } else {
            selectedIndex = HealthSummaryType.HealthIssues.ordinal();
        }

        // Positions follow the enum order Allergies, Immunizations, HealthIssues with disabled
        // types skipped. So Allergies is always 0, and each later type moves one place right for
        // every enabled type before it. Example: with Allergies disabled, Immunizations enabled
        // and start type HealthIssues, the result is 1.
        if (selectedIndex == HealthSummaryType.Allergies.ordinal()) {
            return 0;
        }

        if (selectedIndex == HealthSummaryType.Immunizations.ordinal()) {
            if (HealthSummaryType.Allergies.isEnabled()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (HealthSummaryType.Allergies.isEnabled()) {
                if (HealthSummaryType.Immunizations.isEnabled()) {
                    return 2;
                }
                return 1;
            } else if (HealthSummaryType.Immunizations.isEnabled()) {
                return 1; // only immunization & health issues
            }
        }
        return 0;
    }

    /**
     * Refreshes the pages whenever the community connection update action arrives. The intent's
     * action is read through BroadcastGlobalsKt.unwrapAction before the comparison, and onCreate
     * registers this receiver for the same action string.
     */
    private final BroadcastReceiver communityConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = BroadcastGlobalsKt.unwrapAction(intent);
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE".equals(broadcastAction)) {
                refreshFragments();
            }
        }
    };

    /**
     * Asks every fragment that implements HealthSummaryRefreshable to reload. Fragments without a
     * context are skipped because they are not attached to the activity.
     */
    private void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof HealthSummaryRefreshable && fragment.getContext() != null) {
                    ((HealthSummaryRefreshable) fragment).refresh();
                }
            }
        }
    }

    private HealthSummaryPagerAdapter pagerAdapter;
    private LockingViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Colors for the selected and unselected tab. onCreate sets resource defaults, and setupTabs
     * replaces both with theme colors when the current organization has a theme.
     */
    private int activeColor;
    private int inactiveColor;
    /**
     * Read from a boolean resource; when true, the tab order and the pager start position are
     * mirrored.
     */
    private boolean rightToLeft;
    /**
     * Start tab requested by the "tab" launch query parameter. It is null when the parameter is
     * absent or unrecognized, and getStartTabIndex then falls back to another tab.
     */
    private HealthSummaryType selectedType;
    /**
     * Layout whose bottom margin onOffsetChanged keeps in step with the app bar; it is null until
     * setupContent looks it up.
     */
    private LinearLayout container;

    /**
     * Builds one tab per enabled type in the order given by getOrderedValues, each with an
     * inflated custom view holding an icon and text. It then installs the listener that recolors
     * tabs and moves the pager.
     */
    private void setupTabs() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            inactiveColor = theme
                    .getTextStyle(FontRamp.Subtle)
                    .fontColor(false);
            activeColor = theme
                    .getBrandedColor(this, IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        tabLayout = (TabLayout) findViewById(R.id.wp_healthsummary_tab_layout);
        tabLayout.setBackground(AccountColorUtils.getHeaderBackground(this));
        tabLayout.setSelectedTabIndicatorColor(activeColor);

        HealthSummaryType[] healthSummaryTypes = HealthSummaryType.getOrderedValues(rightToLeft);

        // tabAddCount starts at 0, or at the last index when right to left, and moves by one past
        // each disabled type. Left to right, it equals the loop index only at the first enabled
        // tab, which is drawn in the active color: with Allergies disabled it becomes 1 and
        // Immunizations is highlighted.
        int tabAddCount = rightToLeft ? healthSummaryTypes.length - 1 : 0;

        for (int i = 0; i < healthSummaryTypes.length; i++) {
            if (!healthSummaryTypes[i].isEnabled()) {
                tabAddCount = rightToLeft ? tabAddCount - 1 : tabAddCount + 1;
                continue;
            }
            final TabLayout.Tab tab = tabLayout.newTab();
            View tabRoot = LayoutInflater.from(this).inflate(R.layout.wp_hsu_tab_bar, null);
            MyChartTextView tabText = (MyChartTextView) tabRoot.findViewById(R.id.wp_healthsumamry_tabbar_textview);
            ImageView tabIcon = (ImageView) tabRoot.findViewById(R.id.wp_healthsumamry_tabbar_icon);
            tabText.setText(healthSummaryTypes[i].getText(this));
            tabIcon.setImageResource(healthSummaryTypes[i].getIcon());
            tab.setCustomView(tabRoot);

            if (i == tabAddCount) {
                UiUtil.colorifyDrawable(tabIcon.getDrawable(), activeColor);
                tabText.setTextColor(activeColor);
            } else {
                UiUtil.colorifyDrawable(tabIcon.getDrawable(), inactiveColor);
                tabText.setTextColor(inactiveColor);
            }

            tabLayout.addTab(tab);
        }

        // Selecting a tab recolors it to the active color and moves the pager to the tab's
        // position; unselecting returns it to the inactive color. Reselecting does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab got a custom view in the loop above, so these lookups find the icon
                // and text created there.
                View tabCustomView = tab.getCustomView();
                ImageView tabIcon = (ImageView) tabCustomView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                MyChartTextView tabText = (MyChartTextView) tabCustomView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
                UiUtil.colorifyDrawable(tabIcon.getDrawable(), activeColor);
                tabText.setTextColor(activeColor);
                int position = tab.getPosition();
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabCustomView = tab.getCustomView();
                ImageView tabIcon = (ImageView) tabCustomView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                MyChartTextView tabText = (MyChartTextView) tabCustomView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
                UiUtil.colorifyDrawable(tabIcon.getDrawable(), inactiveColor);
                tabText.setTextColor(inactiveColor);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Creates the pager over HealthSummaryPagerAdapter, links its page changes back to the tab
     * bar, locks it and opens it at the start tab.
     */
    private void setupViewPager() {
        pagerAdapter = new HealthSummaryPagerAdapter(this, getSupportFragmentManager(), rightToLeft);

        viewPager = (LockingViewPager) findViewById(R.id.wp_healthsummary_pager);
        viewPager.setAdapter(pagerAdapter);
        // Pages within two positions of the current one are kept alive rather than destroyed when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        // Page changes, including the setCurrentItem call below, select the matching tab. That
        // selection in turn triggers onTabSelected, which recolors the tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setLocked(true);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            viewPager.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // select start tab
        int startTab = getStartTabIndex();
        // getStartTabIndex counts from the left, so in right-to-left layouts the index is mirrored
        // against the page count: with 3 pages, start index 0 opens position 2.
        viewPager.setCurrentItem(rightToLeft ? pagerAdapter.getCount() - 1 - startTab : startTab);

    }

    @Override
    protected void setupContent() {
        // setupTabs must run first because setupViewPager passes tabLayout to the page change
        // listener, and the title logic below reads pagerAdapter.
        setupTabs();
        setupViewPager();

        container = (LinearLayout) findViewById(R.id.wp_health_summary_container);

        String title = BaseFeatureType.HEALTH_SUMMARY.getName(this);
        // if hsu only contains 1 tab, use the title of included tab, and hide the tab bar
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
            String tabTitle = "";
            // Takes the text of the first enabled type in declaration order. If no type is
            // enabled, or its text is empty, the feature name stays as the title.
            for (HealthSummaryType healthSummaryType : HealthSummaryType.values()) {
                if (healthSummaryType.isEnabled()) {
                    tabTitle = healthSummaryType.getText(this);
                    break;
                }
            }
            if (!StringUtil.isNullOrEmpty(tabTitle)) {
                title = tabTitle;
            }
        }
        setTitle(title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_hsu_health_summary;
    }

    @Override
    protected void setupStatusAndActionBars() {
        super.setupStatusAndActionBars();

        View statusBar = findViewById(R.id.wp_sudo_status_bar);
        View actionBar = findViewById(R.id.wp_sudo_action_bar);
        View rootView = findViewById(R.id.wp_root_component_view);
        View coordinatorLayout = findViewById(R.id.wp_health_summary_coordinator);
        View bottomBar = findViewById(R.id.wp_health_summary_container);
        ActivityLayoutHelper.applyLayout(this, statusBar, actionBar, rootView, coordinatorLayout, bottomBar);
    }

    // Refresh the tabs when request code 1 comes back with RESULT_OK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshFragments();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resource defaults, used when setupTabs finds no organization theme.
        inactiveColor = ColorUtil.getColor(this, R.color.wp_TabBarItemColor);
        activeColor = ColorUtil.getColor(this, R.color.wp_Black);
        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        List<Parameter> launchQueryParameters = getIntent().getParcelableArrayListExtra("queryparameters");

        if (launchQueryParameters != null) {
            for (Parameter parameter : launchQueryParameters) {
                // Parameter names are matched ignoring case. If several "tab" parameters are
                // present the last one wins, and an unknown value sets selectedType to null.
                if (parameter != null && "tab".equalsIgnoreCase(parameter.getName())) {
                    selectedType = HealthSummaryType.getFromQueryParameter(parameter.getValue());
                }
            }
        }

        // Register for community connection update broadcasts.
        BroadcastManager.registerLocalReceiver(this, communityConnectionReceiver,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the community connection receiver
        BroadcastManager.unregisterReceiver(this, communityConnectionReceiver);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        // Keep the container's bottom margin in step with the visible height of the app bar.
        if (container != null && appBarLayout != null) {
            // The cast requires the container's layout params to be margin params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // verticalOffset is 0 when the app bar is fully shown and grows more negative as it
            // scrolls away, so the margin equals the bar's visible height. With a 200 px bar,
            // offset 0 gives 200 and offset -200 gives 0.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            container.requestLayout();
        }
    }

    @Override
    public void setToolBarExpanded(boolean expand) {
        // Acts only when the requested state differs from expanded and no expansion is pending.
        // pendingExpand blocks further calls while it stays set, and the bar is made visible
        // before it animates.
        if (appBarLayout != null && expand != expanded && !pendingExpand) {
            pendingExpand = true;
            setToolBarVisibility(true);
            appBarLayout.setExpanded(expand, true);
        }
    }

    @Override
    public void setToolBarVisibility(boolean visible) {
        if (appBarLayout != null) {
            if (visible) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType nav) {
        // Only DRILLDOWN opens the fragment, inside a new ComponentActivity; every other
        // navigation type is ignored.
        switch (nav) {
            case DRILLDOWN:
                Intent intent = ComponentActivity.makeIntent(this, fragment);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType nav, Pair[] args) {
        // Do nothing.
    }

    @Override
    public void closeComponentFragment(int result) {
        // Do nothing.

    }

    @Override
    public void onRefresh() {
        // Do nothing.
    }

    @Override
    public void setComponentTitle(String title) {
        // Do nothing.
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowed) {
        // Do nothing.
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException ex) {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex) {
        return false;
    }
}
