/*
 * Supplies a RecyclerView with a menu built from sticky-header sections, where each section is one
 * header followed by rows of home-menu actions. buildSections turns a list of MenuGroup objects
 * into sections, and each group serves directly as its own section's header data.
 * announceSearchResults replaces everything shown with a single section whose heading gives the
 * result count, and that heading is also spoken through TalkBack. Every section carries the
 * listener and person given to the adapter constructor. Tapping a row logs a MENU_SELECTED audit
 * event and then asks the listener to open that row's feature.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.stickyheader.StickyHeaderAdapter;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuSearchItem;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuAdapter extends StickyHeaderAdapter {

    /**
     * Maps the integer ids used by the base adapter's view-type methods back to header or row
     * views in onCreateViewHolder.
     */
    private enum ViewType {
        UNKNOWN(-1),
        HEADER(0),
        ROW(1);

        private int _viewId;

        ViewType(int viewId) {
            _viewId = viewId;
        }

        public int getViewId() {
            return _viewId;
        }

        /**
         * Linear scan over the three constants, so 1 gives ROW and an unlisted id such as 7 gives
         * UNKNOWN.
         */
        public static ViewType fromViewId(int viewId) {
            for (ViewType value : ViewType.values()) {
                if (value.getViewId() == viewId) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Holds no state of its own; each section's bind methods check the itemView's class before
     * binding.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        MenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * auditSource is copied into every audit event raised by a tap on one of this section's rows.
     */
    public static class MenuSection extends StickyHeaderAdapter.Section {
        private MenuHeaderView.MenuHeaderData headerData;
        private List<MenuRowView.MenuRowItem> rows;
        private FeatureSelectionListener featureListener;
        private IPEPerson person;
        private String auditSource;

        MenuSection(@NonNull MenuHeaderView.MenuHeaderData headerData,
                    @Nullable List<MenuRowView.MenuRowItem> rows,
                    @NonNull FeatureSelectionListener listener,
                    IPEPerson person) {
            // Both places in the adapter that build sections use this four-argument form, so their
            // audit events carry an empty origin.
            this(headerData, rows, listener, person, "");
        }

        MenuSection(@NonNull MenuHeaderView.MenuHeaderData headerData,
                    @Nullable List<MenuRowView.MenuRowItem> rows,
                    @NonNull FeatureSelectionListener listener,
                    IPEPerson person,
                    String origin) {
            this.headerData = headerData;
            this.rows = rows;
            this.featureListener = listener;
            this.person = person;
            this.auditSource = origin;
        }

        @Override
        public boolean includeSectionHeader() {
            return true;
        }

        @Override
        public boolean includeEmptySectionHeader() {
            // Keeps the header even when rows is null or empty, so a search with no results still
            // shows and keeps its heading.
            return true;
        }

        @Override
        public void bindStickyHeaderData(View view) {
            // The sticky copy of the header is bound with the same data and person as the in-list
            // header, so the two stay identical.
            super.bindStickyHeaderData(view);
            if (view instanceof MenuHeaderView) {
                ((MenuHeaderView) view).bind(headerData, person);
            }
        }

        @Override
        public int getHeaderViewType() {
            return ViewType.HEADER.getViewId();
        }

        @Override
        public int getRowCount() {
            // Null rows count as zero; announceSearchResults passes null when nothing matched.
            if (rows != null) {
                return rows.size();
            }
            return 0;
        }

        @Override
        public int getRowViewType(int rowPosition) {
            return ViewType.ROW.getViewId();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindHeaderViewHolder(holder);
            if (holder.itemView instanceof MenuHeaderView) {
                ((MenuHeaderView) holder.itemView).bind(headerData, person);
            }
        }

        @Override
        public void onBindRowViewHolder(RecyclerView.ViewHolder holder, int rowPosition) {
            if (holder.itemView instanceof MenuRowView) {
                final MenuRowView.MenuRowItem rowItem = rows.get(rowPosition);
                ((MenuRowView) holder.itemView).bind(rowItem, rowPosition == getRowCount() - 1, person);
                // The listener is replaced on every bind, so a recycled view always opens the
                // feature of the row it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the feature id and the row's matched description; rows made by
                        // buildSections report null for the description.
                        HomePageMenuSearchItem searchItem = new HomePageMenuSearchItem(rowItem.getFeature().getId(), rowItem.getMatchedDescription());
                        HomePageMenuAuditEvent event = new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SELECTED, auditSource, searchItem);
                        HomePageMenuAuditEventUtils.INSTANCE.logEvent(event);
                        featureListener.openMenuAction(v.getContext(), null, rowItem.getFeature());
                    }
                });
            }
        }
    }

    /**
     * Leaves featureListener and person null; only the package-private constructor below sets
     * them.
     */
    @Deprecated
    public MenuAdapter(){}

    private FeatureSelectionListener featureListener;
    private IPEPerson person;

    MenuAdapter(Context context, FeatureSelectionListener featureListener, IPEPerson person){
        super(context);
        this.featureListener = featureListener;
        this.person = person;
    }

    @Override
    protected View getStickyHeaderView(Context context) {
        // Inflated with no parent, so the floating header uses the same layout as HEADER rows but
        // without parent layout params.
        return LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_header, null, false);
    }

    @Override
    protected void stickyHeaderTapped(int headerPosition, View headerView) {
        // intentional no-op
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        ViewType type = ViewType.fromViewId(viewType);

        // Only HEADER and ROW ids produce views; UNKNOWN or any other id throws.
        switch (type) {
            case HEADER: {
                View headerView = inflater.inflate(R.layout.wp_hmp_menu_header, parent, false);
                return new MenuAdapter.MenuViewHolder(headerView);
            }
            case ROW: {
                View rowView = inflater.inflate(R.layout.wp_hmp_menu_row, parent, false);
                return new MenuAdapter.MenuViewHolder(rowView);
            }
            default:
                //this should never happen
                throw new RuntimeException("Invalid Menu View Type");
        }
    }

    /**
     * Builds the complete new section list first and then swaps it in with one setSections call,
     * keeping the group order.
     */
    void buildSections(List<MenuGroup> menuGroups){
        List<Section> newSections = new ArrayList<>();
        for (final MenuGroup group : menuGroups) {
            List<MenuRowView.MenuRowItem> rows = new ArrayList<>();
            for (final HomeMenuAction feature : group.getMenuItems()) {
                // Each row wraps one feature: text and icon come from the feature, while sub-text
                // and matched description are always null.
                rows.add(new MenuRowView.MenuRowItem() {
                    @Override
                    public CharSequence getDisplayText() {
                        return getFeature().getDisplayText();
                    }

                    @Override
                    public CharSequence getSubDisplayText() {
                        return null;
                    }

                    @Override
                    public HomeMenuAction getFeature() {
                        return feature;
                    }

                    @NonNull
                    @Override
                    public IImageDataSource getIcon(@Nullable Context context) {
                        return getFeature().getIcon(context);
                    }

                    @Override
                    public String getMatchedDescription() {
                        return null;
                    }
                });
            }
            newSections.add(new MenuSection(group, rows, featureListener, person));
        }
        setSections(newSections);
    }

    /**
     * Replaces whatever sections were shown with one section whose rows are the search results.
     */
    public void announceSearchResults(Context context, @Nullable List<MenuRowView.MenuRowItem> rowItems, String searchDescription){
        String heading;
        List<MenuRowView.MenuRowItem> items = null;
        // Null or empty input gives the no-results heading and leaves items null, so the section
        // has a header and no rows.
        if (rowItems == null || rowItems.size() == 0) {
            heading = context.getResources().getString(R.string.wp_home_menu_search_no_results_found);
            AccessibilityUtil.announceWithTalkBack(context, heading);
        } else {
            // The count is used both to pick the plural form and as the format argument, e.g. 3
            // results select the plural text for 3 and insert 3.
            heading = context.getResources().getQuantityString(R.plurals.wp_home_menu_search_results_found, rowItems.size(), rowItems.size()); //$NON-NLS-1$
            AccessibilityUtil.announceWithTalkBack(context, heading);
            // Copies the list so that later changes to the caller's list don't alter the rows
            // being displayed.
            items = new ArrayList<>(rowItems);
        }

        MenuHeaderView.MenuHeaderData header = new MenuHeaderView.MenuHeaderData() {
            @Override
            public CharSequence getHeadingText() {
                return heading;
            }
        };
        // Rows from a search keep their own getMatchedDescription, which the tap handler records
        // in the audit event.
        setSections(Collections.singletonList((MenuSection) new MenuSection(header,items,featureListener, person)));
    }
}
