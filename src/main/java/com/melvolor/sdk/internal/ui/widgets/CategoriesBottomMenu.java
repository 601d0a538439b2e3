/*
 * Bottom panel that lists the floor labels passed to updateCategories, narrows them by the
 * category and sub-category chosen in two spinners, and draws the result as numbered pins on the
 * map through its own ClusterManager. fillSpinnersOfCategories builds the category-to-sub-category
 * map that feeds the spinners. updateCategories replaces the in-range list and reruns
 * filterCategories with the current spinner picks. filterCategories renumbers the items, refills
 * the list adapter and re-adds the map items. The static isOpen flag is set by showHide and read
 * by the marker renderer, which hides every marker it draws while the menu is closed. Tapping a
 * list row posts a ShowPoiEvent on the bus for the matching label.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CLabel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the OnItemSelectedListener for both spinners; onItemSelected tells them apart by view
 * id.
 */
public class CategoriesBottomMenu extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private LinearLayout llTopCategories;
    private LinearLayout llSubCategories;
    /**
     * True while llTopCategories sits at translationY 0, showing the whole panel; toggled by
     * ibMore and by the second phase of showHide.
     */
    private boolean visibleFullMenu = false;
    /**
     * True from showHide(true) until showHide(false); isActive and the ibMore handler depend on
     * it.
     */
    private boolean visibleSubMenu = false;
    private View rootView;
    private ImageView ibMore;
    private Spinner spCategory;
    private Spinner spSubCategory;
    private TextView noMatches;
    /**
     * Static, so every instance shares one flag, and CategoryMarkerRenderer reads it whenever a
     * marker is drawn.
     */
    public static boolean isOpen;

    /**
     * Deduplicated, sorted labels from the last updateCategories call; filterCategories always
     * starts from this list, and row taps look items up in it by server id.
     */
    private List<CFloorItemText> categoriesInRange;
    private CategoryAdapter categoryAdapter;

    private ArrayAdapter<String> categoriesAdapter;
    private ArrayAdapter<String> subCategoriesAdapter;
    /**
     * Maps category1 to its sub-categories; LinkedHashMap keeps insertion order, so the "All" key
     * added first stays at the top of the category spinner.
     */
    private Map<String, Set<String>> categoriesWithSubCategories;
    private ListView lvCategories;
    /**
     * Created lazily in the first filterCategories call made while MainDeepZoomListener is
     * available; null until then.
     */
    private ClusterManager<CCategoryIconClusterItem> clusterManager;

    public CategoriesBottomMenu(Context context) {
        super(context);
        init();
    }

    public CategoriesBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoriesBottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CategoriesBottomMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor; it inflates the layout into this view, so every findViewById
     * below searches the inflated children.
     */
    private void init() {
        rootView = inflate(getContext(), R.layout.widget_categories_bottom_menu, this);
        categoriesInRange = new ArrayList<>();
        categoriesWithSubCategories = new LinkedHashMap<>();

        lvCategories = (ListView) findViewById(R.id.lvCategories);
        categoryAdapter = new CategoryAdapter(getContext());
        lvCategories.setAdapter(categoryAdapter);
        noMatches = (TextView) findViewById(R.id.tv_not_found);
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Linear search for the label whose server id matches the tapped row; if none
                // matches, nothing is tracked or posted.
                CFloorItemText item = null;
                for (CFloorItemText t : categoriesInRange) {
                    if (t.getServerId() == ((CCategoryIconClusterItem) lvCategories.getItemAtPosition(position)).getServerId()) {
                        item = t;
                        break;
                    }
                }
                if (item != null) {
                    CApplication.TRACKER.sendEvent("CATEGORIES", "CATEGORIES_LABEL_SELECTED", "Selected label " + item.getText() + " from categories.");
                    // The building id comes from the currently selected floor, while the floor id
                    // and position come from the label itself.
                    ShowPoiEvent event = new ShowPoiEvent(CApplication.state().selectedFloor().getBuildingId(), item.getFloorId(), 20.0F, item.getPosition());
                    CApplication.BUS.post(event);
                }
            }
        });

        ibMore = (ImageView) findViewById(R.id.ibMore);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        categoriesAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_white_item);
        categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(categoriesAdapter);
        spCategory.setOnItemSelectedListener(this);

        spSubCategory = (Spinner) findViewById(R.id.spSubCategory);
        subCategoriesAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_white_item);
        subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSubCategory.setAdapter(subCategoriesAdapter);
        spSubCategory.setOnItemSelectedListener(this);

        ibMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the panel is hidden. The offset, llTopCategories height
                // minus llSubCategories height, leaves only the sub-category strip visible;
                // heights 600 and 150 give 450, so a tap animates 450 to 0 to expand and 0 to 450
                // to collapse.
                if (visibleSubMenu) {
                    float fromY = 0;
                    float toY = 0;
                    if (!visibleFullMenu) {
                        fromY = llTopCategories.getHeight() - llSubCategories.getHeight();
                        visibleFullMenu = true;
                    } else {
                        fromY = 0;
                        toY = llTopCategories.getHeight() - llSubCategories.getHeight();
                        visibleFullMenu = false;
                    }
                    ObjectAnimator anim = ObjectAnimator.ofFloat(llTopCategories, "translationY", fromY, toY);
                    anim.setDuration(300);
                    anim.start();
                }
            }
        });


        // Assigned after the ibMore listener is set; the handler only reads them when tapped,
        // after init has finished.
        llTopCategories = (LinearLayout) findViewById(R.id.llTopCategories);
        llSubCategories = (LinearLayout) findViewById(R.id.llSubCategories);
        noMatches.setVisibility(GONE);
    }

    /**
     * A translationY equal to the full height hides the panel, the height offset shows only the
     * strip, and 0 shows everything.
     */
    public void showHide(boolean show) {

        // Returns early if the layout views are missing or if asked to hide a panel that is
        // already hidden.
        if (llTopCategories == null || llSubCategories == null || (!show && !visibleSubMenu && !visibleFullMenu)) {
            return;
        }
        float fromY = 0;
        float toY = llTopCategories.getHeight();
        if (!show) {
            // Hiding starts from wherever the panel currently is: 0 when fully open, the offset
            // otherwise.
            if (visibleFullMenu) {
                fromY = 0;
                toY = llTopCategories.getHeight();

            } else {
                fromY = llTopCategories.getHeight() - llSubCategories.getHeight();
                toY = llTopCategories.getHeight();
            }
            isOpen = false;
            visibleSubMenu = false;
            visibleFullMenu = false;
            // Hiding also empties the list, the map items and the spinners, so
            // fillSpinnersOfCategories must run again before the spinners have entries.
            clear();
        } else {
            // The first phase slides from fully hidden to the strip; with heights 600 and 150 that
            // is 600 to 450, then the delayed phase below goes 450 to 0.
            fromY = llTopCategories.getHeight();
            toY = llTopCategories.getHeight() - llSubCategories.getHeight();
            visibleSubMenu = true;

        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(llTopCategories, "translationY", fromY, toY);
        anim.setDuration(300);
        anim.start();
        // A second animation on the same property starts once the first has finished. It toggles
        // visibleFullMenu, so it normally runs on to 0 (fully open), but it runs back to the
        // offset if the full menu was already open.
        if (show) {
            if (!visibleFullMenu) {
                fromY = llTopCategories.getHeight() - llSubCategories.getHeight();
                toY = 0;
                visibleFullMenu = true;
            } else {
                fromY = 0;
                toY = llTopCategories.getHeight() - llSubCategories.getHeight();
                visibleFullMenu = false;
            }
            // Set here so the renderer makes markers visible from now on.
            isOpen = true;
            anim = ObjectAnimator.ofFloat(llTopCategories, "translationY", fromY, toY);
            anim.setDuration(300);
            // The delay equals the first animation's duration, so the two run back to back instead
            // of both driving translationY at once.
            anim.setStartDelay(300);
            anim.start();
        }
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * True in either shown state; onItemSelected ignores spinner events otherwise.
     */
    public boolean isActive() {
        return visibleSubMenu || visibleFullMenu;
    }

    /**
     * Resets everything the panel shows, including the category map, not just the list.
     */
    public void clear() {
        if (categoryAdapter != null) {
            categoryAdapter.clear();
        }
        clearMarkers();
        this.categoriesInRange.clear();
        clearSpinnersWithCategories();
    }

    private void clearMarkers() {
        if (clusterManager != null) {
            clusterManager.clearItems();
            // After clearItems, cluster() makes the renderer redraw the now-empty set, so the
            // markers leave the map.
            clusterManager.cluster();
        }
    }

    public void clearSpinnersWithCategories() {
        if (categoriesAdapter != null) {
            this.categoriesAdapter.clear();
        }
        if (subCategoriesAdapter != null) {
            this.subCategoriesAdapter.clear();
        }
        if (categoriesWithSubCategories != null) {
            categoriesWithSubCategories.clear();
        }
    }


    /**
     * Drops duplicates by equals and sorts the rest by the items' natural order; null input yields
     * an empty list.
     */
    public void updateCategories(List<? extends CFloorItemText> appearedCategories) {
        List<CFloorItemText> filteredCategories = new ArrayList<>();
        if (appearedCategories != null) {
            for (CFloorItemText floorItemText : appearedCategories) {
                if (!filteredCategories.contains(floorItemText)) {
                    filteredCategories.add(floorItemText);
                }
            }
            Collections.sort(filteredCategories);
        }
        if (categoryAdapter != null && this.categoriesInRange != null) {
            categoryAdapter.clear();
            clearMarkers();
            this.categoriesInRange.clear();
            this.categoriesInRange.addAll(filteredCategories);
            // Keeps the user's current spinner picks when the in-range set changes.
            Object cat1 = spCategory.getSelectedItem();
            Object cat2 = spSubCategory.getSelectedItem();
            filterCategories(cat1, cat2);
        }
        // The empty-state text reflects the unfiltered input, not what survives the spinner
        // filter.
        if (filteredCategories.isEmpty()) {
            noMatches.setVisibility(VISIBLE);
        } else {
            noMatches.setVisibility(GONE);
        }
    }

    /**
     * A null, empty or "All" choice places no restriction. When both choices are unrestricted
     * every item passes, CLabel or not; otherwise only CLabel items can match.
     */
    private void filterCategories(Object cat1, Object cat2) {
        if (categoryAdapter != null && this.categoriesInRange != null) {
            categoryAdapter.clear();
            clearMarkers();
            String selectedItemCat1 = null;
            if (cat1 != null && !cat1.toString().isEmpty()) {
                selectedItemCat1 = cat1.toString();
            }
            String selectedItemCat2 = null;
            if (cat2 != null && !cat2.toString().isEmpty()) {
                selectedItemCat2 = cat2.toString();
            }
            List<CFloorItemText> filteredCategories = new ArrayList<>();
            if ((selectedItemCat1 == null || TextUtils.equals(selectedItemCat1, "All")) && (selectedItemCat2 == null || TextUtils.equals(selectedItemCat2, "All"))) {
                filteredCategories.addAll(categoriesInRange);
            } else {
                for (CFloorItemText floorItem : categoriesInRange) {
                    if (floorItem instanceof CLabel) {
                        CLabel label = (CLabel) floorItem;
                        // With both spinners set, "All" in the second keeps every label whose
                        // category1 matches, as in Food/All; otherwise category1 and category2
                        // must both match.
                        if (selectedItemCat1 != null && !TextUtils.equals(selectedItemCat1, "All") && selectedItemCat2 != null) {
                            if (TextUtils.equals(selectedItemCat2, "All")) {
                                if (TextUtils.equals(label.getCategory1(), selectedItemCat1)) {
                                    filteredCategories.add(label);
                                }
                            } else if (TextUtils.equals(label.getCategory1(), selectedItemCat1) && TextUtils.equals(label.getCategory2(), selectedItemCat2)) {
                                filteredCategories.add(label);
                            }
                        } else if (selectedItemCat1 != null && !TextUtils.equals(selectedItemCat1, "All")) {
                            if (TextUtils.equals(label.getCategory1(), selectedItemCat1)) {
                                filteredCategories.add(label);
                            }
                        } else if (selectedItemCat2 != null && TextUtils.equals(label.getCategory2(), selectedItemCat2)) {
                            filteredCategories.add(label);
                        }
                    }
                }
            }
            // Numbers are 1-based and written onto the shared label objects; the list rows and the
            // pin icons both show this index.
            for (int index = 0; index < filteredCategories.size(); index++) {
                CFloorItemText item = filteredCategories.get(index);
                item.setIndex(index + 1);
            }
            MainDeepZoomListener listener = MainDeepZoomListener.get();
            if (listener != null) {
                // Built once and shares the marker manager of the listener's main cluster manager.
                // Without a listener no map items are added, but the list is still filled.
                if (clusterManager == null) {
                    GoogleMap googleMap = listener.getGoogleMap();
                    clusterManager = new ClusterManager<CCategoryIconClusterItem>(CApplication.instance(), googleMap, listener.getClusterManager().getMarkerManager()) {
                        @Override
                        public void onCameraIdle() {
                            super.onCameraIdle();
                        }
                    };
                    clusterManager.setRenderer(new CategoryMarkerRenderer(CApplication.instance(), googleMap, clusterManager));
                }
            }

            // Each item copies the title, index, position and server id; a description is taken
            // only from a CLabel.
            List<CCategoryIconClusterItem> labels = new ArrayList<>();
            for (CFloorItemText floorItemLabel : filteredCategories) {
                CCategoryIconClusterItem marker = new CCategoryIconClusterItem();
                marker.setLabelTitle(floorItemLabel.getText());
                marker.setIndex(floorItemLabel.getIndex());
                marker.setPosition(floorItemLabel.getPosition());
                marker.setServerId(floorItemLabel.getServerId());
                if (floorItemLabel instanceof CLabel) {
                    marker.setDescription(((CLabel) floorItemLabel).getDescription());
                }
                labels.add(marker);
            }
            categoryAdapter.addAll(labels);
            categoryAdapter.notifyDataSetChanged();
            if (clusterManager != null) {
                // Map items are read back from the adapter, so the map and the list hold the same
                // objects.
                clusterManager.addItems(categoryAdapter.getItems());
                clusterManager.cluster();
            }
        }
    }

    /**
     * Null until filterCategories has run with a listener present.
     */
    public ClusterManager getClusterManager() {
        return clusterManager;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isActive()) {
            if (parent.getId() == R.id.spCategory) {
                // A new category reloads the sub-category spinner from the map and selects its
                // first entry, which is "All" for any real category; the "All" key has an empty
                // set, so that spinner is left empty.
                subCategoriesAdapter.clear();
                String selectedItemCat1 = spCategory.getSelectedItem().toString();
                Set<String> subCategories = categoriesWithSubCategories.get(selectedItemCat1);
                if (subCategories != null && !subCategories.isEmpty()) {
                    subCategoriesAdapter.addAll(subCategories);
                    spSubCategory.setSelection(0);
                }
                subCategoriesAdapter.notifyDataSetChanged();
            }
            // Runs for either spinner and uses whatever both currently show.
            filterCategories(spCategory.getSelectedItem(), spSubCategory.getSelectedItem());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do here
    }

    private class CategoryMarkerRenderer extends DefaultClusterRenderer<CCategoryIconClusterItem> {

        public CategoryMarkerRenderer(Context context, GoogleMap map, ClusterManager<CCategoryIconClusterItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onClusterItemRendered(CCategoryIconClusterItem clusterItem, Marker marker) {
            // Visibility follows the static isOpen at render time, so markers drawn while the menu
            // is closed stay hidden.
            super.onClusterItemRendered(clusterItem, marker);
            boolean state = isOpen;
            if (state) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
        }

        @Override
        protected void onClusterRendered(Cluster<CCategoryIconClusterItem> cluster, Marker marker) {
            // Applies the same isOpen rule to grouped markers.
            super.onClusterRendered(cluster, marker);
            boolean state = isOpen;
            if (state) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(CCategoryIconClusterItem marker, MarkerOptions markerOptions) {
            // Numbered place pin for the item's position in the list
            String title = String.valueOf(marker.getIndex());
            // A vertical anchor of 1.15 places the icon just above its map point, centred
            // horizontally.
            Bitmap bmp = ImageUtils.createMarkerPlace(CApplication.instance(), title, Color.WHITE, 12, R.drawable.ic_place_category_36dp, false);
            markerOptions.visible(true).alpha(1.0f).icon(BitmapDescriptorFactory.fromBitmap(bmp)).anchor(0.5f, 1.15f);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<CCategoryIconClusterItem> cluster) {
            // Items are grouped only when more than 10 fall together; 10 or fewer are drawn as
            // single pins.
            return cluster.getSize() > 10;
        }
    }

    /**
     * List adapter for the filtered items; it reuses row views through a ViewHolder stored in the
     * view's tag.
     */
    private class CategoryAdapter extends ArrayAdapter<CCategoryIconClusterItem> {

        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category_details, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CCategoryIconClusterItem item = getItem(position);
            holder.tvTitle.setText(item.getLabelTitle());
            // A null description becomes an empty string before HTML conversion.
            holder.tvDescription.setText(Utils.toHtml(item.getDescription() != null ? item.getDescription() : ""));
            holder.tvPosition.setText(String.valueOf(item.getIndex()));
            return convertView;
        }

        /**
         * Copies the adapter contents in display order; this copy is what the cluster manager
         * receives.
         */
        public List<CCategoryIconClusterItem> getItems() {
            List<CCategoryIconClusterItem> list = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                list.add(getItem(i));
            }
            return list;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView tvTitle;
            public TextView tvDescription;
            public TextView tvPosition;
        }
    }

    /**
     * Sorts the caller's list in place. The map is never cleared here, so repeated calls merge
     * into it until clear runs. For example, (Food, Cafe), (Food, Bar) and (Shop, none) give keys
     * All, Food and Shop, with Food mapped to All, Cafe, Bar and Shop mapped to All, in
     * sorted-label order.
     */
    public void fillSpinnersOfCategories(List<CLabel> allCategories) {
        Collections.sort(allCategories);
        for (CLabel label : allCategories) {
            String category1 = label.getCategory1();
            // Labels with no category1 add nothing, not even the "All" entry.
            if (TextUtils.isEmpty(category1)) {
                continue;
            }
            String category2 = label.getCategory2();
            // The "All" key goes in before any real category so it is first in the spinner; its
            // set stays empty.
            if (categoriesWithSubCategories.isEmpty()) {
                categoriesWithSubCategories.put("All", new HashSet<String>());
            }
            // A whitespace-only category1 passes the isEmpty check above but is skipped here.
            if (category1 != null && !category1.trim().isEmpty()) {
                if (!categoriesWithSubCategories.containsKey(category1)) {
                    Set<String> category2Set = new LinkedHashSet<>();
                    category2Set.add("All");
                    if (category2 != null && !category2.trim().isEmpty()) {
                        category2Set.add(category2);
                    }
                    categoriesWithSubCategories.put(category1, category2Set);
                } else {
                    Set<String> category2Set = categoriesWithSubCategories.get(category1);
                    if (category2 != null && !category2.trim().isEmpty()) {
                        // The set drops repeated sub-categories.
                        category2Set.add(category2);
                    }
                }
            }
        }
        // The category spinner is rebuilt from the map keys only when at least one category has
        // been collected.
        if (!categoriesWithSubCategories.isEmpty()) {
            categoriesAdapter.clear();
            categoriesAdapter.addAll(categoriesWithSubCategories.keySet());
            categoriesAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Map-side copy of a label; getTitle, getSnippet and getZIndex return null, so markers get no
     * title or snippet from the item.
     */
    private class CCategoryIconClusterItem implements ClusterItem {
        private String labelTitle;
        private String description;
        private LatLng position;
        private int index;
        private long serverId;

        public CCategoryIconClusterItem() {
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public String getLabelTitle() {
            return labelTitle;
        }

        public void setLabelTitle(String labelTitle) {
            this.labelTitle = labelTitle;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }

        @Override
        public Float getZIndex() {
            return null;
        }

        public long getServerId() {
            return serverId;
        }

        public void setServerId(long serverId) {
            this.serverId = serverId;
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Changes the static flag for every instance; markers pick up the change only when the
     * renderer next draws them.
     */
    public void setOpen(boolean open) {
        CategoriesBottomMenu.isOpen = open;
    }
}
