/*
 * Builds a searchable directory dialog of the labels and containers on every floor of one
 * building. initView resolves the building and a privacy role, walks the floors, and keeps labels
 * that are marked for the directory, visible to that role and not yet past their end time, plus
 * visible containers. The combined list goes to ElementsAdapter, which filters it as the user
 * types in the toolbar search. Tapping a row either posts a ShowLabelPopupEvent, when a host
 * implements IDeepZoomCallback, or returns the item to the target fragment; the dialog is then
 * dismissed.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.ShowLabelPopupEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.interfaces.ILabelModel;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LabelListDialogFragment extends BaseDialogFragment {

    /**
     * Argument key for the building id; read only when no building is currently selected in
     * application state.
     */
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    /**
     * Intent extra under which a tapped item is delivered to the target fragment's
     * onActivityResult.
     */
    public static final String EXTRA_LABEL = "com.melvolor.sdk.EXTRA_LABEL";

    private FragmentActivity activity;
    private Toolbar toolbar;
    private TextView txtEmpty;
    /**
     * Set in onAttach and cleared in onDetach; while non-null, a tap posts a bus event instead of
     * returning a result to the target fragment.
     */
    private IDeepZoomCallback listener;

    /**
     * Stores no building id, so unless a building is selected in application state, initView loads
     * id -1L.
     */
    public static LabelListDialogFragment getInstance() {
        LabelListDialogFragment fragment = new LabelListDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Use when no building may be selected; initView still prefers the selected building over this
     * id.
     */
    public static LabelListDialogFragment getInstance(long buildingId) {
        LabelListDialogFragment fragment = new LabelListDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_BUILDING_ID, buildingId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = getActivity();
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof IDeepZoomCallback) {
            this.listener = (IDeepZoomCallback) fragment;
        } else if (activity instanceof IDeepZoomCallback) {
            this.listener = (IDeepZoomCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        this.activity = null;
        this.listener = null;
        super.onDetach();
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.caption_points_of_interest);

        if ("northfield".equals("riverside")) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.inflateMenu(R.menu.label_list);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        if ("northfield".equals("riverside")) {
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.theme_color_primary_text));
            searchEditText.setHintTextColor(getResources().getColor(R.color.theme_color_primary_text));
        }

        txtEmpty = (TextView) dialog.findViewById(R.id.txtEmpty);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvElementsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        List<CFloorItemText> elements = new ArrayList<>();
        CBuilding building;
        final Bundle args = getArguments();
        // Both factory methods always set arguments, so this early return only affects instances
        // created some other way.
        if (args == null) return;

        // The selected building wins even when a building id was passed in the arguments.
        if (CApplication.state().selectedBuilding() != null) {
            building = CApplication.state().selectedBuilding();
        } else {
            building = CBuilding.load(args.getLong(EXTRA_BUILDING_ID, -1L));
        }
        // Neither a selected building nor a loaded one exists, so there is nothing to list and the
        // dialog closes.
        if (building == null) {
            dismiss();
            return;
        }

        String privacy;
        // Admin builds treat the viewer as owner. Otherwise the role comes from the building for
        // the current user's server id, or -1L when no user is signed in, and falls back to
        // CUSTOMER when the value maps to no role.
        if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
            privacy = Roles.OWNER.getValue();
        } else {
            CUser user = CUser.current();
            Roles role = Roles.getByValue(building.getRole(user != null ? user.getServerId() : -1L));
            if (role == null) {
                role = Roles.CUSTOMER;
            }

            privacy = role.getValue();
        }

        // Floors are wrapped, ordered by the wrapper's natural order and then reversed, so items
        // are gathered floor by floor in descending order.
        List<CFloorWrapper> floors = new ArrayList<>();
        for (CFloor floor : building.getFloors()) {
            floors.add(new CFloorWrapper(floor, false));
        }
        Collections.sort(floors);
        Collections.reverse(floors);

        for (CFloorWrapper wrapper : floors) {
            List<CFloorItemText> labels = new ArrayList<>();
            for (CLabel label : wrapper.getFloor().getLabels()) {
                // A label is skipped unless getShownInDirectory is exactly 1, it is not already
                // collected for this floor, and MarkerUtil does not return NOT_SHOW for this role.
                if (label.getShownInDirectory() != 1) continue;
                if (labels.contains(label)) continue;
                if (MarkerUtil.getPrivacy(label, privacy) == MarkerUtil.MarkerPrivacy.NOT_SHOW) continue;
                // The owning floor is attached here so the adapter can later show the floor name
                // beside the label.
                label.setFloor(wrapper.getFloor());
                labels.add(label);
            }
            // Expiry filtering runs before containers are added, so containers never go through
            // the end-time check.
            labels = filter(labels);
            for (CContainer container : wrapper.getFloor().getContainers()) {
                if (MarkerUtil.getPrivacy(container, privacy) == MarkerUtil.MarkerPrivacy.NOT_SHOW) continue;
                if (labels.contains(container)) continue;

                labels.add(container);
            }
            elements.addAll(labels);
        }

        // Collections.sort is stable, so items that compare equal keep the descending floor order
        // built above.
        Collections.sort(elements, new Comparator<CFloorItemText>() {
            @Override
            public int compare(CFloorItemText o1, CFloorItemText o2) {
                return o1.compareTo(o2);
            }
        });

        final ElementsAdapter adapter = new ElementsAdapter(elements);
        // Both submit and each text change run the same filter; only submit sends a tracking event
        // carrying the query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                CApplication.TRACKER.sendEvent("DIRECTORY", "DIRECTORY_SEARCHED", query);
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Non-label items pass through unchanged. A label without valid times, meaning either time is
     * null or not positive, is always kept. Otherwise only its end time matters, and the start
     * time is never compared with now.
     */
    private List<CFloorItemText> filter(List<CFloorItemText> labels) {
        List<CFloorItemText> activeLabels = new ArrayList<>();
        for (CFloorItemText item : labels) {
            if (item instanceof CLabel) {
                CLabel label = (CLabel) item;
                if (label.getStartTime() == null || label.getEndTime() == null ||
                        label.getStartTime() <= 0 || label.getEndTime() <= 0) {
                    activeLabels.add(label);
                    continue;
                }

                Date now = new Date();
                // End time is in seconds and is scaled to milliseconds; an end time of 1000
                // becomes Date(1000000).
                Date endDate = new Date(label.getEndTime() * 1000L);
                // A label is kept up to and including the exact end instant, and is dropped once
                // now is strictly after it.
                if (!now.after(endDate))
                    activeLabels.add(label);

            } else {
                activeLabels.add(item);
            }
        }

        return activeLabels;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_show_label_list;
    }

    @Override
    protected String getScreenName() {
        return "List of Labels Screen";
    }

    private class ElementsAdapter extends RecyclerView.Adapter<ElementsAdapter.ElementsViewHolder> implements Filterable {

        /**
         * allList keeps every element for re-filtering, and filteredList holds what is currently
         * shown; both start as copies of the same input.
         */
        private List<CFloorItemText> filteredList = new LinkedList<>();
        private List<CFloorItemText> allList = new LinkedList<>();
        /**
         * True only when the last filter produced at least one match.
         */
        private boolean isFiltered;

        /**
         * The empty-state text is set here for the unfiltered list; publishResults updates it
         * after each search.
         */
        ElementsAdapter(List<CFloorItemText> elements) {
            filteredList.addAll(elements);
            allList.addAll(elements);

            if (elements.size() == 0) {
                txtEmpty.setVisibility(View.VISIBLE);
            } else {
                txtEmpty.setVisibility(View.GONE);
            }
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Every query starts from the full list. The loop below reads allList, so it
                    // covers all items. An empty query matches everything because contains("")
                    // is true.

                    FilterResults results = new FilterResults();
                    // Matching is a case-insensitive substring test against the item text, and for
                    // labels also against their tags.
                    String query = constraint.toString().toLowerCase();
                    List<CFloorItemText> source = new ArrayList<>(allList);
                    int count = source.size();
                    List<CFloorItemText> newFilteredList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        final CFloorItemText item = source.get(i);
                        String itemName = item.getText().toLowerCase();
                        // Guards against equal items appearing twice in the results, using the
                        // items' equals.
                        if (newFilteredList.contains(item)) continue;

                        if (item instanceof CLabel) {
                            String tags = ((CLabel) item).getTags();
                            // Null tags count as empty, so a label with no tags can still match by
                            // its text.
                            if (tags == null) tags = "";
                            tags = tags.toLowerCase();
                            if (itemName.contains(query) || tags.contains(query)) {
                                newFilteredList.add(item);
                            }
                        } else if (itemName.contains(query)) {
                            newFilteredList.add(item);
                        }
                    }

                    results.count = newFilteredList.size();
                    results.values = newFilteredList;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Zero matches leave filteredList empty and show the empty-state text, so a
                    // search with no hits displays an empty list.
                    isFiltered = results.values != null && results.count > 0;

                    filteredList.clear();
                    if (isFiltered) {
                        filteredList.addAll((List<CFloorItemText>) results.values);
                        txtEmpty.setVisibility(View.GONE);
                    } else {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }

                    // A full refresh is used because the whole visible list is replaced at once.
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Indexes the filtered list, so positions refer to what is currently on screen.
         */
        public CFloorItemText getItem(int position) {
            return filteredList.get(position);
        }

        @Override
        public ElementsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the fragment's activity, which is non-null only between onAttach and
            // onDetach.
            View v = LayoutInflater.from(activity).inflate(R.layout.item_directory, parent, false);
            return new ElementsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ElementsViewHolder holder, final int position) {
            // Every path through this handler dismisses the dialog, including when there is
            // neither a listener nor a target fragment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CFloorItemText element = getItem(position);
                    if (element != null) {

                        if (listener != null) {
                            CApplication.TRACKER.sendEvent("DIRECTORY", "DIRECTORY_LABEL_SELECTED", element.getText());
                            CApplication.BUS.post(new ShowLabelPopupEvent(element));
                        } else if (getTargetFragment() != null) {
                            Intent data = new Intent();
                            data.putExtra(EXTRA_LABEL, element);

                            // The target is called directly with RESULT_OK and the tapped item
                            // under EXTRA_LABEL.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        }
                        dismiss();
                    }
                }
            });

            CFloorItemText element = filteredList.get(position);
            if (element != null) {
                holder.elementName.setText(element.getText());

                // In admin builds, items not shown on the map are drawn in blue and the rest in
                // black; other builds leave the layout's colour as it is.
                if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                    if (!element.showOnMap()) {
                        holder.elementName.setTextColor(Color.BLUE);
                    } else {
                        holder.elementName.setTextColor(Color.BLACK);
                    }
                }

                // Holders are recycled, so the secondary line is cleared before each bind to keep
                // a previous row's floor text from showing.
                holder.associatedName.setVisibility(View.GONE);
                holder.associatedName.setText(R.string.empty_string);
                if (element instanceof ILabelModel) {
                    CLabel label = (CLabel) element;
                    CFloor floor = label.getFloor();
                    String floorName = CFloorWrapper.getFullFloorName(getContext(), floor);
                    // With a non-empty building name, the line reads as the building name, a
                    // comma, and the full floor name; otherwise it shows only the floor name.
                    if (label.getBuildingName() != null && !label.getBuildingName().isEmpty()) {
                        floorName = label.getBuildingName() + ", " + CFloorWrapper.getFullFloorName(getContext(), floor);
                    }
                    holder.associatedName.setText(floorName);
                }

                // Visibility follows the text, so non-label items, which get no floor line, keep
                // it hidden.
                if (holder.associatedName.getText().length() > 0) {
                    holder.associatedName.setVisibility(View.VISIBLE);
                } else {
                    holder.associatedName.setVisibility(View.GONE);
                }

                // An item with empty text hides both lines, leaving the row without visible text.
                if (element.getText().isEmpty()) {
                    holder.elementName.setVisibility(View.GONE);
                    holder.associatedName.setVisibility(View.GONE);
                } else {
                    holder.elementName.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Caches the two text views of a row so binds avoid repeated view lookups.
         */
        class ElementsViewHolder extends RecyclerView.ViewHolder {

            TextView elementName;
            TextView associatedName;

            ElementsViewHolder(View itemView) {
                super(itemView);

                elementName = (TextView) itemView.findViewById(R.id.element_name);
                associatedName = (TextView) itemView.findViewById(R.id.associated_name);

            }
        }
    }
}
