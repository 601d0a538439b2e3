/*
 * Lists the adaptive displays of one building in a vertical list and lets the user add, edit or
 * delete them. The building's server id comes in the arguments. onViewCreated builds an empty
 * adapter, then loads the building and fills the adapter with its displays. Add and edit open
 * AdaptiveDisplayChangeFragment. When that dialog reports a change, the display is handed to
 * BaseFloorItemHolder and the hosting activity finishes with RESULT_OK; the list itself is not
 * updated. A delete runs only after the server confirms it, and it then removes the display from
 * the adapter, the local database, its floor's in-memory list and the map marker.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.activities.AdsActivity;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.ArrayList;
import java.util.List;

public class ManageAdaptiveDisplaysFragment extends BaseRecyclerFragment implements AdsActivity.MenuListener, AdaptiveDisplayChangeFragment.OnAdaptiveDisplayChangedListener {

    private TextView emptyView;
    private RecyclerView recyclerView;
    private AdaptiveDisplayAdapter adapter;
    private CBuilding building;
    private FragmentActivity activity;
    private AdaptiveDisplayChangeFragment adaptiveDisplayDialogFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the popup, the adapter and finishing the activity; it is null again after
        // onDetach.
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts with a null list, which its constructor treats as empty; the
        // building's displays are added further down.
        recyclerView.setAdapter(adapter = new AdaptiveDisplayAdapter(activity, null, new OnEditClickListener() {
            @Override
            public void onClick(final View view, final CAdaptiveDisplay display, final int position) {
                PopupMenu popupMenu = new PopupMenu(activity, view, 80);
                popupMenu.inflate(R.menu.edit_ads_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_edit) {
                            // -1 is passed when the building could not be loaded from the
                            // arguments.
                            long buildingId = building != null ? building.getServerId() : -1;
                            showAdaptiveDisplayDialog(display.getServerId(), buildingId);
                            return true;
                        }
                        if (itemId == R.id.action_delete) {
                            CApplication.BUS.post(ProgressDialogEvent.show());
                            // Deletes by server id; nothing local changes until the server
                            // answers.
                            NetworkModule.v1().adaptiveDisplays().delete(display.getServerId(), new Callback<Void>() {
                                @Override
                                public void success(Void response) {
                                    // The index is taken before removal so the removed row can be
                                    // notified; -1 means the display was no longer listed.
                                    int i = adapter.indexOf(display);
                                    adapter.remove(display);
                                    if (i > -1)
                                        adapter.notifyItemRemoved(i);

                                    // The local database copy is removed only after the server
                                    // succeeds; a failure leaves every copy in place.
                                    MelvolorDatabase appDatabase = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
                                    appDatabase.adaptiveDisplayDao().delete(display);
                                    // Also removed from its floor's in-memory list, so code
                                    // holding that floor no longer sees it.
                                    display.getFloor().getAdaptiveDisplays().remove(display);
                                    CApplication.BUS.post(ProgressDialogEvent.hide());

                                    // The marker is removed only when get returns a listener.
                                    MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
                                    if (deepZoomListener != null) {
                                        deepZoomListener.removeMarker(display);
                                    }
                                }

                                @Override
                                public void failure(Throwable e) {
                                    CApplication.BUS.post(ProgressDialogEvent.hide());
                                    CApplication.BUS.post(ToastEvent.from(e));
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        }));
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the adapter is filled only once the base class has
        // set up the view.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as -1.
            this.building = CBuilding.load(arguments.getLong("server_id", -1));
            if (this.building != null) {
                adapter.addAll(building.getAdaptiveDisplays());
                // notifyDataSetChanged is used because the whole list was filled at once.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void add(CBuilding building) {
        // Passes 0 as the display id to create a new display, with the id of the building handed
        // in by the menu.
        showAdaptiveDisplayDialog(0, building.getServerId());
    }

    /**
     * Stores the building id under "server_id", the key onViewCreated reads.
     */
    public static Fragment getInstance(long buildingId) {
        Fragment fragment = new ManageAdaptiveDisplaysFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("server_id", buildingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAdaptiveDisplayChanged(CAdaptiveDisplay display) {
        // The intent carries no extras; the changed display is passed through the
        // BaseFloorItemHolder instance instead.
        Intent intent = new Intent();
        BaseFloorItemHolder itemHolder = BaseFloorItemHolder.instance();
        itemHolder.put(display);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void showAdaptiveDisplayDialog(long id, long buildingId) {
        // Dismisses any open dialog first, so only one change dialog is shown at a time.
        if (adaptiveDisplayDialogFragment != null && adaptiveDisplayDialogFragment.isAdded()) {
            adaptiveDisplayDialogFragment.dismiss();
        }
        adaptiveDisplayDialogFragment = AdaptiveDisplayChangeFragment.instance(id, buildingId);
        // Request code 1 is set as the dialog's target request code.
        adaptiveDisplayDialogFragment.setTargetFragment(this, 1);
        // Shown beside this fragment: a target must be in the dialog's own fragment manager.
        adaptiveDisplayDialogFragment.show(getParentFragmentManager(), "Add NearView Adaptor");
    }

    public interface OnEditClickListener {
        void onClick(View view, CAdaptiveDisplay display, int position);
    }

    private static class AdaptiveDisplayAdapter extends RecyclerView.Adapter<CardHolder> {
        private final List<CAdaptiveDisplay> displays = new ArrayList<>();
        private final OnEditClickListener onEditClickListener;
        private final LayoutInflater inflater;

        AdaptiveDisplayAdapter(Context context, List<CAdaptiveDisplay> displays, OnEditClickListener onEditClickListener) {
            if (displays != null) {
                this.displays.addAll(displays);
            }
            this.onEditClickListener = onEditClickListener;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_adaptive_display, parent, false);
            return new CardHolder(view);
        }

        @Override
        public void onBindViewHolder(final CardHolder holder, int position) {
            final CAdaptiveDisplay display = displays.get(holder.getLayoutPosition());
            holder.getName().setText(display.getName());
            holder.getMode().setText(display.getModeName());
            // Mode 0 shows only the mode name. Any other mode appends the rate; for example, a
            // maximum update rate of 30 adds ", every 30 s".
            if (display.getMode() != 0) {
                holder.getMode().append(String.format(", every %d s", display.getMaximumUpdateRate()));
            }
            holder.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClickListener.onClick(v, display, holder.getLayoutPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return displays.size();
        }

        public void remove(CAdaptiveDisplay adaptiveDisplay) {
            this.displays.remove(adaptiveDisplay);
        }

        public int indexOf(CAdaptiveDisplay adaptiveDisplay) {
            return this.displays.indexOf(adaptiveDisplay);
        }

        /**
         * Copies into the stored object so existing references see the change, and a null slot is
         * skipped.
         */
        public void update(CAdaptiveDisplay adaptiveDisplay, int position) {
            CAdaptiveDisplay ad = this.displays.get(position);
            if (ad != null)
                ad.copyFrom(adaptiveDisplay);
        }

        public void add(CAdaptiveDisplay adaptiveDisplay) {
            this.displays.add(adaptiveDisplay);
        }

        /**
         * Appends one display at a time without notifying; the caller must notify the change
         * afterwards.
         */
        public void addAll(List<CAdaptiveDisplay> displays) {
            for (CAdaptiveDisplay ad : displays) {
                add(ad);
            }
        }
    }

    private static class CardHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView mode;
        private ImageView edit;

        CardHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.mode = itemView.findViewById(R.id.mode);
            this.edit = itemView.findViewById(R.id.edit);
        }

        public TextView getName() {
            return name;
        }

        public ImageView getEdit() {
            return edit;
        }

        public TextView getMode() {
            return mode;
        }
    }
}
