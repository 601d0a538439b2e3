/*
 * Shows the floors of the currently selected building as a list with a header text, and keeps it
 * in step with app state through events on CApplication.BUS. Attaching registers on the bus and
 * resolves the listener from the parent fragment, or from the host context when there is no
 * parent. Detaching unregisters. On building selection the adapter is refilled in one of two ways.
 * For Google buildings it uses the focused indoor building's levels matched against the building's
 * floors. For other buildings it reads the floors from the database. It then sorts the list and
 * slides it in or out. Taps stop automatic position updates and hand the floor to the listener,
 * while floor events update the checked row and the list contents.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.BlockFloorListEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorRemovedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.interfaces.IGoogleMap;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FloorListFragment extends Fragment {
    private FloorListListener listener;
    private Context context;
    private FloorListAdapter adapter;

    private ListView floorList;
    private TextView tvFloors;

    private int paddingBottom;
    private int paddingTop;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        Fragment fragment = getParentFragment();
        // The check looks at the parent fragment when there is one, otherwise at the host context.
        // So a nested fragment whose parent lacks FloorListListener throws, even if the activity
        // implements it.
        if ((fragment == null && !(context instanceof FloorListListener)) ||
                (fragment != null && !(fragment instanceof FloorListListener)))
            throw new ClassCastException(
                    "Activity or parent fragment must implement " + FloorListListener.class.getSimpleName() + " interface");

        if (fragment != null)
            listener = (FloorListListener) fragment;
        else
            listener = (FloorListListener) context;

        // Registering here means bus events can arrive before onViewCreated, while adapter,
        // floorList and tvFloors are still null. The handlers below check for that before touching
        // them.
        CApplication.BUS.register(this);
    }

    @Override public void onDetach() {
        // Unregistering comes before clearing the listener, so no later event reaches handlers
        // that call it.
        CApplication.BUS.unregister(this);
        listener = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_floor_list, container, false);

        floorList = v.findViewById(R.id.floor_list);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        floorList = view.findViewById(R.id.floor_list);
        tvFloors = view.findViewById(R.id.tv_floors);

        setPadding(paddingTop, paddingBottom);

        adapter = new FloorListAdapter(getActivity());
        floorList.setAdapter(adapter);
        floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                CApplication.TRACKER.sendEvent("FLOOR", "FLOOR_VIEWED", "Viewed floor "
                        + adapter.getItem(position).getFloorAbbreviation());

                CFloorWrapper item = adapter.getItem(position);

                // Position updates are switched off on every tap, even when the early return below
                // then skips the selection.
                PositioningModule.get().setAllowPositionUpdates(false);

                // A tap on the floor that is already selected (compared by reference) while a
                // building is selected notifies nobody.
                if (item == null || (CApplication.state().selectedBuilding() != null &&
                        item.getFloor() == CApplication.state().selectedFloor()))
                    return;

                setFloorName(item.getFloorNameFull(context));
                listener.onFloorSelected(item.getFloor(), null, false);
            }
        });

        // Single-choice mode makes setItemChecked keep exactly one row checked, unchecking the
        // previous one.
        floorList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // In case building already selected but floors not loaded yet
        if (CApplication.state().selectedBuilding() != null && adapter.getCount() == 0) {
            onBuildingSelected();
        }

        // Header text auto-sizes between 6 and 100 sp in 1 sp steps to fit its bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvFloors, 6, 100, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * The host calls this with its map. When Google focuses an indoor building while a
     * Google-backed building and a floor are selected, the first level whose short name equals the
     * selected floor's string is activated, so the map shows the app's floor.
     */
    public void subscribe(final GoogleMap googleMap) {

        googleMap.setOnIndoorStateChangeListener(new GoogleMap.OnIndoorStateChangeListener() {
            @Override public void onIndoorBuildingFocused() {
                final IndoorBuilding building = googleMap.getFocusedBuilding();

                if (building != null && CApplication.state().selectedBuilding() != null &&
                        CApplication.state().selectedBuilding().isGoogleBuilding() &&
                        CApplication.state().selectedFloor() != null) {
                    String floorName = CApplication.state().selectedFloor().getFloorStr();

                    for (IndoorLevel level : building.getLevels()) {
                        if (level.getShortName().equals(floorName)) {
                            level.activate();
                            break;
                        }
                    }
                }
            }

            // Levels the user activates on the map itself are ignored, so the app's floor
            // selection does not follow the map.
            @Override public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
            }
        });
    }

    @Subscribe public void onBuildingSelected(BuildingSelectedEvent event) {
        // Deselection clears both header names through the listener. Selection rebuilds the list
        // first and then reports the building name, or an empty string if the state no longer
        // holds a building.
        if (!event.isSelected()) {
            setBuildingName(null);
            setFloorName(null);
        } else {
            onBuildingSelected();

            setBuildingName(CApplication.state().selectedBuilding() == null ? "" : CApplication.state().selectedBuilding().getName());
        }
    }

    @Subscribe public void onBlockFloorListEvent(BlockFloorListEvent e) {
        // Only a visible list changes its enabled state; a hidden list keeps whatever it had.
        if (floorList != null && floorList.getVisibility() == View.VISIBLE) {
            if (e.isBlocked())
                floorList.setEnabled(false);
            else
                floorList.setEnabled(true);
        }
    }

    /**
     * Direct-call counterpart of the bus handler above, with the same visibility rule.
     */
    public void blockFloorList(boolean block) {
        if (floorList != null && floorList.getVisibility() == View.VISIBLE) {
            if (block)
                floorList.setEnabled(false);
            else
                floorList.setEnabled(true);
        }
    }

    @Subscribe public void onShowHideElementsEvent(ShowHideElementsEvent event) {
        showHideFloorList(event.isFloorListShow());
    }

    @Subscribe public void onFloorChangedEvent(FloorChangedEvent event) {
        Log.d("FloorChanged", "changed");
    }

    /**
     * Expects the state to hold a selected building, which it dereferences without a check. It
     * returns before onViewCreated has created the adapter, or while the fragment is not added.
     */
    private void onBuildingSelected() {
        if (adapter == null || !isAdded())
            return;

        // Clearing first makes each rebuild replace the rows instead of appending to them.
        adapter.clear();

        if (CApplication.state().selectedBuilding().isGoogleBuilding()) {

            GoogleMap googleMap = listener.getGoogleMap();
            IndoorBuilding building = googleMap == null ? null : googleMap.getFocusedBuilding();

            // Looks up the building's floor via getFloor(-1L) and activates the first indoor level
            // whose full or short name matches that floor's string.
            CFloor groundFloor = CApplication.state().selectedBuilding().getFloor(-1L);

            if (building != null) {
                List<IndoorLevel> levels = building.getLevels();

                for (IndoorLevel level : levels) {
                    if (TextUtils.equals(level.getName(), groundFloor.getFloorStr())
                            || TextUtils.equals(level.getShortName(), String.valueOf(groundFloor.getFloorStr()))) {
                        level.activate();
                        break;
                    }
                }
            }

            // With change notifications off, the adds below don't each trigger a refresh; one
            // notifyDataSetChanged runs after sorting.
            adapter.setNotifyOnChange(false);
            if (building != null) {
                List<IndoorLevel> levels = building.getLevels();

                // Levels are the outer loop, so a floor matching several levels is added once per
                // match. Only floors the map actually offers appear, and a wrapper is marked
                // selected when its floor's building id is 0.
                for (IndoorLevel level : levels) {
                    for (CFloor floor : CApplication.state().selectedBuilding().getFloors()) {
                        if (TextUtils.equals(level.getName(), floor.getFloorStr())
                                || TextUtils.equals(level.getShortName(), String.valueOf(floor.getFloorStr()))) {
                            adapter.add(new CFloorWrapper(floor, floor.getBuildingId() == 0));
                        }
                    }
                }
            } else {
                // With no focused indoor building, every floor of the building is listed.
                for (CFloor floor : CApplication.state().selectedBuilding().getFloors()) {
                    adapter.add(new CFloorWrapper(floor, floor.getBuildingId() == 0));
                }
            }

            adapter.sort(CFloorWrapper.COMPARATOR);
            adapter.notifyDataSetChanged();

            // The list is shown only with two or more floors. For example, a building with a
            // single matched floor stays hidden.
            showHideFloorList(adapter.getCount() > 1);

        } else {
            adapter.setNotifyOnChange(false);

            // Floors are queried by the selected building's server id, and each one gets the
            // selected building object set on it.
            List<CFloor> floors = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .floorDao().getByBuilding(CApplication.state().selectedBuilding().getServerId());

            for (CFloor floor : floors) {
                floor.setBuilding(CApplication.state().selectedBuilding());
                // The selected flag comes from comparing each floor's server id with the selected
                // floor's server id.
                adapter.add(new CFloorWrapper(floor,
                        CApplication.state().selectedFloor().getServerId() == floor.getServerId()
                ));
            }

            adapter.sort(CFloorWrapper.COMPARATOR);
            adapter.notifyDataSetChanged();

            // After sorting, the first selected row sets the header name and becomes the checked
            // row. The Google branch above sets neither.
            for (int i = 0; i < adapter.getCount(); ++i) {
                boolean selected = adapter.getItem(i).isSelected();

                if (selected) {
                    setFloorName(adapter.getItem(i).getFloorNameFull(context));
                    floorList.setItemChecked(adapter.getPosition(adapter.getItem(i)), true);
                    break;
                }
            }

            showHideFloorList(adapter.getCount() > 1);
        }
    }

    @Subscribe public void onFloorRemovedEvent(FloorRemovedEvent event) {
        CFloor floor = event.getFloor();

        // Only floors of the currently selected building are handled. ArrayAdapter.remove matches
        // the new wrapper against existing rows through CFloorWrapper's equals.
        if (adapter != null && CApplication.state().selectedBuilding() != null && CApplication.state().selectedBuilding().equals(floor.getBuilding())) {
            adapter.remove(new CFloorWrapper(floor, false));

            // Once one floor or none is left, there is nothing to choose between, so the list
            // slides out.
            if (adapter.getCount() <= 1) {
                showHideFloorList(false);
            }
        }
    }

    @Subscribe public void onFloorSelectedEvent(FloorSelectedEvent event) {
        if (CApplication.state().selectedBuilding() != null) {
            Log.d("FloorChanged", "selected");
            CFloor floor = event.getFloor();

            // A floor belongs here when its building id equals the selected building's server id.
            // A linear search by equals then finds its row, and no match leaves the list
            // unchanged.
            if (adapter != null && floor.getBuildingId() == CApplication.state().selectedBuilding().getServerId()) {
                int position = -1;

                int count = adapter.getCount();
                CFloorWrapper item;
                for (int i = 0; i < count; i++) {
                    item = adapter.getItem(i);
                    if (item != null && floor.equals(item.getFloor())) {
                        position = i;
                        break;
                    }
                }
                if (position > -1) {
                    item = adapter.getItem(position);

                    if (item != null) {
                        setFloorName(item.getFloorNameFull(context));
                        floorList.setItemChecked(position, true);
                    }
                }
            }
        }
    }

    private void setBuildingName(final String name) {
        listener.onBuildingNameChanged(name);
    }

    private void setFloorName(final String name) {
        listener.onFloorNameChanged(name);
    }

    /**
     * Stores the values only; nothing in this class applies them to a view.
     */
    public void setPadding(int top, int bottom) {
        this.paddingTop = top;
        this.paddingBottom = bottom;
    }

    /**
     * Header and list slide together along X between 400 px and 0 over 300 ms. Showing animates
     * 400→0 and hiding swaps this to 0→400. Hiding is skipped when translationX is already above
     * 0, and showing is skipped when it is already 0 or fewer than two floors are listed. For
     * example, translationX 400 with three floors animates in. Before the view exists tvFloors is
     * null, and the call does nothing.
     */
    public void showHideFloorList(boolean show) {
        if (tvFloors != null) {
            float from = 400;
            float to = 0;

            if (!show) {
                if (tvFloors.getTranslationX() > 0) {
                    return;
                }
                float temp = from;
                from = to;
                to = temp;
            } else {
                if (tvFloors.getTranslationX() == 0 || adapter.getCount() < 2) {
                    return;
                }
            }

            ObjectAnimator anim1 = ObjectAnimator.ofFloat(tvFloors, "translationX", from, to);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(floorList, "translationX", from, to);

            anim1.setDuration(300);
            anim2.setDuration(300);

            anim2.start();
            anim1.start();
        }
    }

    /**
     * Through IGoogleMap this also supplies getGoogleMap, which the building rebuild uses to find
     * the focused indoor building.
     */
    public interface FloorListListener extends IGoogleMap {
        void onBuildingNameChanged(String name);

        /**
         * This fragment always passes a null event and false for showPoi.
         */
        void onFloorSelected(CFloor floor, ShowPoiEvent event, boolean showPoi);

        void onFloorNameChanged(String name);
    }

    /**
     * Passes resource 0 because getView inflates list_item_floor itself, and it casts that
     * layout's root to TextView.
     */
    public static class FloorListAdapter extends ArrayAdapter<CFloorWrapper> {
        FloorListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled row views are reused as they are; only the text is reset below.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.list_item_floor, parent, false);
            }

            CFloorWrapper wrapper = getItem(position);

            if (wrapper != null) {
                TextView item = ((TextView) v);
                item.setText(wrapper.getFloorAbbreviation());
                // Floor abbreviations auto-size between 6 and 20 sp so longer labels fit the row.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(item, 6, 20, 1, TypedValue.COMPLEX_UNIT_SP);
            }

            return v;
        }
    }
}
