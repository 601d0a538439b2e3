/*
 * Shows every region of the selected floor, including sub-regions, sorted by title. From the list
 * the user can focus one region on the map, start creating a region, delete the checked regions,
 * or change which floor items are bound to one region. initView reads the regions from the local
 * database off the main thread and builds the adapter. The context menu's delete entry switches
 * rows into checkbox mode and reveals the toolbar delete action, which sends the checked regions
 * to the server. The edit entry stores the region in modifyRegion and opens
 * FloorItemSelectListDialogFragment, whose onItemChange and onComplete callbacks gather the picks
 * and apply the new bindings. The adapter field stays null until the database query succeeds.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.ui.activities.AddFloorItemActivity;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemWithRegion;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IDeepZoomCallback gives access to the map through the shared MainDeepZoomListener, and the list
 * listener interface receives the picks made in the child floor-item picker.
 */
public class RegionModifyDialogFragment extends BaseDialogFragment implements IDeepZoomCallback, FloorItemSelectListDialogFragment.FloorItemSelectListListener {
    /**
     * newInstance stores the building id under this key, and initView reads it back with -1 as the
     * default.
     */
    public static final String BUNDLE_KEY_BUILDING_ID = "BUNDLE_KEY_BUILDING_ID";

    private CFloor floor;
    private Toolbar toolbar;
    private FragmentActivity activity;
    private RegionModifyDialogMelvolorAdapter adapter;

    /**
     * Floor items checked and unchecked in the picker during one edit session. onItemChange keeps
     * each item in at most one of these two lists, and both are cleared whenever an edit starts.
     */
    private List<CFloorItemWithRegion> selectedItems = new ArrayList<>();
    private List<CFloorItemWithRegion> deselectedItems = new ArrayList<>();
    /**
     * Region picked through the context menu's edit entry; onComplete does nothing while this is
     * null.
     */
    private CRegion modifyRegion;
    /**
     * Handle for the region query, disposed in onDetach so that a late result does not reach a
     * detached fragment.
     */
    private Disposable regionsDisposable;

    public static RegionModifyDialogFragment newInstance(long buildingId) {
        RegionModifyDialogFragment fragment = new RegionModifyDialogFragment();

        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_BUILDING_ID, buildingId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for building views, menus and alert dialogs, and set back to null in onDetach.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (regionsDisposable != null) {
            regionsDisposable.dispose();
        }
        activity = null;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.edit_region_menu);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without arguments the toolbar click listener is never installed and the floor check is
        // skipped, so the add and delete actions do nothing.
        final Bundle args = getArguments();
        if (args != null) {
            final long buildingId = args.getLong(BUNDLE_KEY_BUILDING_ID, -1);
            // The floor comes from global app state, not from the arguments; the building id is
            // only passed on to AddFloorItemActivity.
            floor = CApplication.state().selectedFloor();
            if (floor == null) {
                dismiss();
                return;
            }

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_add) {
                        // Starts region creation for this building and then closes this dialog.
                        AddFloorItemActivity.startAddRegion(activity, buildingId, -1, false, MelvolorFragment.REQUEST_ADD_FLOOR_ITEM_REGION);
                        dismiss();
                        return true;
                    } else if (item.getItemId() == R.id.action_delete) {
                        // Sends whatever is checked in the adapter; if nothing is checked, the id
                        // array sent to the server is empty.
                        deleteRegions(adapter.getSelectedItems());
                    }
                    return true;
                }
            });
        }
        toolbar.setTitle(R.string.modify_region);

        final ObservableListView listView = dialog.findViewById(R.id.list);
        registerForContextMenu(listView);

        // A spacer footer about 16dp high, with its height converted from dp, added as
        // non-selectable so that taps on it are not treated as region picks.
        View view = new View(activity);
        view.setLayoutParams(new AbsListView.LayoutParams(16, (int) ImageUtils.convertDpToPixel(16)));

        listView.addFooterView(view, "footer", false);

        // The query runs on the IO scheduler and the result is delivered on the main thread,
        // because onSuccess touches views.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao().getByFloorWithRx(CApplication.state().selectedFloor().getServerId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CRegion>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        regionsDisposable = d;
                    }

                    @Override
                    public void onSuccess(List<CRegion> cRegions) {
                        // The HashSet merges duplicates by CRegion equality. For example, if
                        // top-level A has sub-region B and B is also top-level, the list shows A
                        // and B once each.
                        Set<CRegion> items = new HashSet<>();
                        for (CRegion region : cRegions) {
                            items.add(region);
                            items.addAll(region.getAllSubRegions());
                        }
                        ArrayList<CRegion> result = new ArrayList<>(items);
                        // String.compareTo is case-sensitive, so "Zone" sorts before "annex"
                        // because uppercase letters come first.
                        Collections.sort(result, new Comparator<CRegion>() {
                            @Override
                            public int compare(CRegion lhs, CRegion rhs) {
                                return lhs.getTitle().compareTo(rhs.getTitle());
                            }
                        });
                        adapter = new RegionModifyDialogMelvolorAdapter(activity);
                        adapter.addAll(result);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping a row shows the region on the map when a listener exists
                                // and always closes the dialog.
                                MainDeepZoomListener listener = MainDeepZoomListener.get();
                                if (listener != null) {
                                    listener.addRegion(adapter.getItem(position), true);
                                }
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load shows the parsed error and closes the dialog, because
                        // there is nothing to list.
                        new AlertDialogPaddedBuilder(activity)
                                .setMessage(NetworkModule.parseError(e))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        dismiss();
                    }
                });
    }

    @Override
    protected int getContentView() {
        // The layout must contain the toolbar and list ids that initView looks up.
        return R.layout.fragment_beacon_detail;
    }

    /**
     * Binds rows with a title, an optional description and a checkbox that is visible only in
     * delete mode. Its selectedItems holds the checked regions and is separate from the fragment's
     * lists of floor items.
     */
    private static class RegionModifyDialogMelvolorAdapter extends BaseMelvolorAdapter<CRegion> {
        private LayoutInflater inflater;
        private boolean showCheckBox = false;
        private final List<CRegion> selectedItems = new ArrayList<>();

        RegionModifyDialogMelvolorAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        void setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
        }

        List<CRegion> getSelectedItems() {
            return selectedItems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_region_modify, parent, false);

                itemHolder = new ItemHolder();
                itemHolder.tvItemTitle = convertView.findViewById(R.id.tvItemTitle);
                itemHolder.tvItemDescription = convertView.findViewById(R.id.tvItemDescription);
                itemHolder.checkBox = convertView.findViewById(R.id.checkBox);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            final CRegion region = getItem(position);
            if (region != null) {
                if (showCheckBox) {
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.checkBox.setVisibility(View.GONE);
                }
                // Checked state and click listener are reapplied on every bind, because a recycled
                // row would otherwise keep the previous region's state.
                itemHolder.checkBox.setChecked(selectedItems.contains(region));
                itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click fires after the checkbox has toggled, so isChecked already
                        // holds the new state.
                        if (itemHolder.checkBox.isChecked()) {
                            selectedItems.add(region);
                        } else {
                            selectedItems.remove(region);
                        }
                    }
                });

                itemHolder.tvItemTitle.setText(region.getTitle());

                // The description row is hidden when the text is null or empty.
                if (TextUtils.isEmpty(region.getDescription())) {
                    itemHolder.tvItemDescription.setVisibility(View.GONE);
                } else {
                    itemHolder.tvItemDescription.setVisibility(View.VISIBLE);
                    itemHolder.tvItemDescription.setText(region.getDescription());
                }
            }
            return convertView;
        }

        class ItemHolder {
            TextView tvItemTitle;
            TextView tvItemDescription;
            CheckBox checkBox;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = activity.getMenuInflater();

        inflater.inflate(R.menu.edit_region_context_menu, menu);

        MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onContextItemSelected(item);
                return true;
            }
        };
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Delete only enters checkbox mode and reveals the toolbar action; the removal itself runs
        // when that action is tapped.
        if (item.getItemId() == R.id.action_delete) {
            adapter.setShowCheckBox(true);
            adapter.notifyDataSetChanged();
            toolbar.getMenu().findItem(R.id.action_delete).setVisible(true);
        } else if (item.getItemId() == R.id.action_edit) {
            // Edit leaves checkbox mode and drops any checked regions, then resets the session
            // lists before opening the picker with the region's current bindings.
            toolbar.getMenu().findItem(R.id.action_delete).setVisible(false);
            adapter.setShowCheckBox(false);
            adapter.getSelectedItems().clear();
            adapter.notifyDataSetChanged();

            // The footer comes after all the items, so the row position indexes the adapter
            // directly.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CRegion clickedRegion = adapter.getItem(info.position);
            modifyRegion = clickedRegion;
            selectedItems.clear();
            deselectedItems.clear();
            if (clickedRegion != null) {
                List<CFloorItemWithRegion> floorItemWithRegions = clickedRegion.getBindFloorItems();
                FloorItemSelectListDialogFragment.getInstance(floor.getServerId(), floorItemWithRegions, true)
                        .show(getChildFragmentManager(), "FloorItemSelectListDialogFragment");
            }
        }
        return super.onContextItemSelected(item);
    }

    private void deleteRegions(final List<CRegion> regions) {
        CApplication.BUS.post(ProgressDialogEvent.show());
        // The ids are copied into an array, and the success callback walks it for local cleanup.
        final long[] array = new long[regions.size()];
        for (int i = 0; i < regions.size(); i++) {
            array[i] = regions.get(i).getServerId();
        }

        NetworkModule.v1().regions().delete(array, new Callback<Void>() {
            @Override
            public void success(Void object) {
                for (long regionId : array) {
                    // Regions are reloaded by id; any that are no longer stored locally are
                    // skipped.
                    CRegion region = CRegion.load(regionId);
                    if (region != null) {
                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao().delete(region);

                        DeepZoomListener listener = getDeepZoomListener();
                        if (listener != null) {
                            listener.removeRegion(regionId);
                        }
                        // Passing null as the items to bind and all current bindings as the items
                        // to unbind detaches every floor item from the deleted region.
                        RegionUtils.updateRegionItems(null, region.getBindFloorItems(), region);
                    }
                }

                // Floor items are reloaded so that the changed bindings show up, then the progress
                // indicator is hidden and the dialog closes.
                floor.loadItemsForce();
                CApplication.BUS.post(ProgressDialogEvent.hide());
                dismiss();
            }

            @Override
            public void failure(Throwable t) {
                // On failure the dialog stays open with its checkboxes intact, so the user can
                // retry.
                CApplication.BUS.post(ProgressDialogEvent.hide());
                new AlertDialogPaddedBuilder(activity)
                        .setMessage(NetworkModule.parseError(t))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    @Override
    public DeepZoomListener getDeepZoomListener() {
        return MainDeepZoomListener.get();
    }

    @Override
    public GoogleMap getGoogleMap() {
        // Requires a live MainDeepZoomListener, because the result is used without a null check.
        return getDeepZoomListener().getGoogleMap();
    }

    @Override
    public void onItemChange(boolean added, CFloorItemWithRegion item) {
        if (added && !selectedItems.contains(item)) {
            selectedItems.add(item);
            deselectedItems.remove(item);
        } else if (!added && !deselectedItems.contains(item)) {
            selectedItems.remove(item);
            deselectedItems.add(item);
        }
    }

    @Override
    public void onComplete(List<CFloorItemWithRegion> list) {
        if (modifyRegion != null) {
            List<CFloorItemWithRegion> toBind = new ArrayList<>();
            List<CFloorItemWithRegion> toUnbind = new ArrayList<>();
            List<CFloorItemWithRegion> oldBindings = modifyRegion.getBindFloorItems();
            for (CFloorItemWithRegion item : list) {
                if (!oldBindings.contains(item)) {
                    toBind.add(item);
                }
            }
            for (CFloorItemWithRegion item : deselectedItems) {
                if (oldBindings.contains(item)) {
                    toUnbind.add(item);
                }
            }

            DeepZoomListener listener = getDeepZoomListener();
            if (listener != null) {
                // Non-always-on regions are cleared from the map before the bindings change.
                listener.removeNonAlwaysOnRegions();
            }
            RegionUtils.updateRegionItems(toBind, toUnbind, modifyRegion);
        }
    }

    @Override
    protected String getScreenName() {
        return "Modify Regions Screen";
    }
}
