/*
 * Base for the health summary tabs. It shows a loading view until a subclass's loadData delivers
 * items, then shows either a list built by createAdapter or an empty message, along with a
 * community refresh banner and an organization error banner. Loading starts only once the fragment
 * is both visible and has its view; onViewCreated and setUserVisibleHint each check this, and
 * whichever happens second triggers the load. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, updates the refresh banner. Subclasses set items, organizations,
 * the banner flag and the item class before calling showContent, and can call sortItemsByStatus to
 * split the items into unchanged, added and removed lists.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.IntentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityRefreshManager;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoPopup;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class HealthSummaryBaseFragment<T> extends MyChartFragment implements HealthSummaryRefreshable,
        CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate {

    /**
     * Filled only by sortItemsByStatus, which clears all three lists first; subclasses build their
     * section adapters from them.
     */
    protected List<IHealthSummaryPatientUpdate> unchangedItems = new ArrayList<>();
    protected List<IHealthSummaryPatientUpdate> addedItems = new ArrayList<>();
    protected List<IHealthSummaryPatientUpdate> removedItems = new ArrayList<>();
    /**
     * Null means nothing has loaded yet, which is how onViewCreated and setUserVisibleHint choose
     * between loading and just redisplaying. refresh clears this same list in place.
     */
    protected List<T> items;
    protected View loadingView;
    protected RecyclerView recyclerView;
    private MyChartTextView emptyView;
    private CommunityDataSourceRefreshView refreshBanner;
    private View errorBannerContainer;
    private MyChartTextView errorBanner;
    /**
     * Stays false until onCreateView has bound the views, so setUserVisibleHint does not touch
     * null views when visibility changes before the view exists.
     */
    private boolean viewCreated;
    private List<OrganizationInfo> organizations = new ArrayList<>();
    /**
     * The subclass sets this once data loads. getItemTypeName, updateBanner and launchRefreshView
     * all call equals on it, so it must be set before showContent or a banner broadcast runs.
     */
    private Class itemClass;
    protected boolean bannerEnabled;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.unwrapAction(intent);
            switch (action) {
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo communityDataRefreshInfo = IntentCompat.getParcelableExtra(intent,
                            "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",
                            CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);

                    // Text updates are dropped when the banner is disabled or the broadcast
                    // carries no info, so a tab with the banner disabled never shows it from a
                    // broadcast.
                    if (communityDataRefreshInfo != null && bannerEnabled) {
                        refreshBanner.updateBannerText(communityDataRefreshInfo);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // After a data refresh the banner is reset, and updateBanner decides again
                    // whether to fetch refresh info or show the banner directly.
                    refreshBanner.resetBanner();
                    updateBanner();
                    break;
            }
        }
    };

    /**
     * Lists exactly the two actions that the receiver's switch handles.
     */
    private IntentFilter createRefreshFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    abstract void loadData();

    abstract int getEmptyMessageResId();

    abstract RecyclerView.Adapter createAdapter();

    final List getItems() {
        return items;
    }

    final void setItems(List items) {
        this.items = items;
    }

    final void setOrganizations(List organizations) {
        this.organizations = organizations;
    }

    final void setItemClass(Class itemClass) {
        this.itemClass = itemClass;
    }

    /**
     * Subclasses may widen this check, for example to count other loaded content; the result
     * decides between the list and the empty message.
     */
    protected boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * Only the allergy, health issue and immunization classes get a name; any other class yields
     * an empty string in the error banner and in the popup title.
     */
    private String getItemTypeName() {
        if (itemClass.equals(Allergy.class)) {
            return getString(R.string.wp_community_hsu_allergy);
        } else if (itemClass.equals(HealthIssue.class)) {
            return getString(R.string.wp_community_hsu_healthissue);
        } else if (itemClass.equals(Immunization.class)) {
            return getString(R.string.wp_community_hsu_immunization);
        } else {
            return "";
        }
    }

    private void updateBanner() {
        // The banner is wired to this fragment as its tap delegate only once, on the first call.
        if (!refreshBanner.isBannerSetup()) {
            refreshBanner.setupBanner(this);
        }

        if (bannerEnabled) {
            // When refresh info must be fetched, the app location is set for the item class before
            // the fetch; for classes other than allergy and health issue, the location is left as
            // it was. Otherwise the banner shows its current text right away.
            if (CommunityUtil.shouldFetchRefreshInfo()) {
                if (itemClass.equals(Allergy.class)) {
                    CommunityRefreshManager.getInstance().setAppLocation("9");
                } else if (itemClass.equals(HealthIssue.class)) {
                    CommunityRefreshManager.getInstance().setAppLocation("37");
                }
                CommunityRefreshManager.fetchRefreshInfo(getContext());
            } else {
                refreshBanner.updateBannerText();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    private void updateErrorBanner() {
        // With no organizations the error banner is hidden.
        if (organizations == null || organizations.size() == 0) {
            errorBannerContainer.setVisibility(View.GONE);
            return;
        }

        // The banner text and the popup title both name the item type. Tapping opens a popup,
        // through the host activity's fragment manager, that lists the same organizations.
        errorBannerContainer.setVisibility(View.VISIBLE);
        errorBanner.setText(getString(R.string.wp_community_hsu_error, getItemTypeName()));
        errorBannerContainer.setOnClickListener(view -> {
            String title = getString(R.string.wp_community_hsu_popup_title, getItemTypeName());
            OrganizationInfoPopup.newInstance(organizations, title)
                    .show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
        });
    }

    @Override
    public void launchRefreshView() {
        Intent intent;
        // Allergies and health issues open their own refresh context, and every other item class
        // falls back to the account management context. A null intent starts nothing.
        if (itemClass.equals(Allergy.class)) {
            intent = CommunityUtil.getRefreshViewIntent(getContext(),
                    IH2GManageMyAccountComponentAPI.CommunityUpdateContext.ALLERGIES);
        } else if (itemClass.equals(HealthIssue.class)) {
            intent = CommunityUtil.getRefreshViewIntent(getContext(),
                    IH2GManageMyAccountComponentAPI.CommunityUpdateContext.HEALTHISSUES);
        } else {
            intent = CommunityUtil.getRefreshViewIntent(getContext(),
                    IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    protected void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    @Override
    public void refresh() {
        // A refresh before the first load does nothing. After that, the list is emptied, the
        // loading view is shown and loadData runs; its callback fills the items again and
        // redisplays them.
        if (items != null) {
            items.clear();
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCreated = false;
        // Registration is skipped when there is no context; onDestroy unregisters the same
        // receiver instance.
        Optional.ofNullable(getContext()).ifPresent(context ->
                BroadcastManager.registerLocalReceiver(context, refreshReceiver, createRefreshFilter()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Pass a flag to indicate that we don't want to automatically attach the rootView to the container.
        View rootView = inflater.inflate(R.layout.wp_hsu_item, container, false);
        loadingView = rootView.findViewById(R.id.wp_healthsummary_loading);
        recyclerView = rootView.findViewById(R.id.wp_HealthSummary_List);
        emptyView = rootView.findViewById(R.id.wp_Healthsummary_EmptyView);
        refreshBanner = rootView.findViewById(R.id.wp_h2g_refresh_banner);
        errorBannerContainer = rootView.findViewById(R.id.wp_hsu_h2g_error_banner_container);
        errorBanner = rootView.findViewById(R.id.wp_hsu_h2g_error_banner);

        // Marks the views as bound before setUserVisibleHint can use them. The theme background is
        // applied only when the current organization has a theme.
        viewCreated = true;
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(context ->
                BroadcastManager.unregisterReceiver(context, refreshReceiver));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Handles the case where the fragment is already visible when its view appears;
        // setUserVisibleHint handles the reverse order.
        if (this.getUserVisibleHint()) {
            if (items == null) {
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadData();
            } else  {
                showContent();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both conditions are required, because without the view the loading view and the list are
        // still null.
        if (isVisibleToUser && viewCreated) {
            if (items == null) {
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadData();
            } else {
                showContent();
            }
        }
    }

    void showContent() {
        loadingView.setVisibility(View.GONE);

        // A new layout manager and a new adapter are created on every call, so each redisplay
        // rebuilds the list from the current item lists.
        if (hasItems()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(createAdapter());
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setText(getEmptyMessageResId());
            emptyView.setVisibility(View.VISIBLE);
        }
        // Both banners are updated after either branch, so they also appear above the empty
        // message.
        updateBanner();
        updateErrorBanner();
    }

    /*
     * Sorts the items into the added, removed and unchanged lists by status.
     */
    protected void sortItemsByStatus () {
        // Start over so that reloading after a refresh doesn't duplicate entries
        unchangedItems.clear();
        addedItems.clear();
        removedItems.clear();
        // Every item must implement IHealthSummaryPatientUpdate or the cast throws. Any status
        // other than ADDED and REMOVED counts as unchanged, so items marked ADDED, REMOVED and
        // ADDED give two added items and one removed item.
        for (Object item : this.getItems()) {
            IHealthSummaryPatientUpdate element = (IHealthSummaryPatientUpdate) item;
            switch (element.getStatus()) {
                case ADDED:
                    addedItems.add(element);
                    break;
                case REMOVED:
                    removedItems.add(element);
                    break;
                default:
                    unchangedItems.add(element);
                    break;
            }
        }
    }
}
