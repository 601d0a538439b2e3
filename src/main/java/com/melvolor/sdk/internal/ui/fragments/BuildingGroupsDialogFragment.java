/*
 * Shows a full-screen dialog that lists building groups from the server and lets the user select
 * and delete them in bulk. initView wires the toolbar, search and list, then starts loader 1. The
 * loader fetches the groups over the network, stores them in the local database and hands them to
 * the adapter. The context menu's delete entry turns on selection mode, the toolbar delete action
 * asks for confirmation, and a successful server delete restarts loader 1 to reload the list. The
 * adapter's selection flag and selected list are the shared state that drive the toolbar menu, the
 * checkboxes and the delete request.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.models.CBuildingGroup;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Building groups dialog fragment
 */
public class BuildingGroupsDialogFragment extends BaseDialogFragment
        implements LoaderManager.LoaderCallbacks<List<CBuildingGroup>>, Toolbar.OnMenuItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so code that can run after the dialog is gone, such
     * as the delete callback, must check it for null.
     */
    private FragmentActivity activity;
    private ListView list;
    private View emptyView;
    private View progressView;

    private Toolbar toolbar;
    private MenuItem addGroupItem;
    private MenuItem deleteGroupItem;

    private BuildingGroupsMelvolorAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        list = (ListView) dialog.findViewById(R.id.list);
        emptyView = dialog.findViewById(R.id.empty_view);
        progressView = dialog.findViewById(R.id.empty_progress_view);

        // initView uses this adapter, and it must exist before the search, click and loader
        // callbacks below, because all of them reach it.
        adapter = new BuildingGroupsMelvolorAdapter(activity);
        list.setAdapter(adapter);

        toolbar.setTitle("Groups");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.inflateMenu(R.menu.building_groups);

        addGroupItem = toolbar.getMenu().findItem(R.id.action_add);
        deleteGroupItem = toolbar.getMenu().findItem(R.id.action_delete);

        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, because
                // filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters as the user types, so the list always matches the current query.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        toolbar.setOnMenuItemClickListener(this);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only toggle a row while selection mode is on; otherwise they do nothing.
                if (adapter.isSelection()) {
                    adapter.setChecked(position, view);
                }
            }
        });

        registerForContextMenu(list);

        //Init loader and then connect to server
        activity.getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected boolean onBackPressedImpl() {
        // Back first leaves selection mode and consumes the event. Only a second press reaches the
        // default handling.
        if (adapter.isSelection()) {
            adapter.setSelection(false);
            updateToolbarMenu();
            return true;
        }
        return super.onBackPressedImpl();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        activity.getMenuInflater().inflate(R.menu.building_groups_context, menu);
        menu.findItem(R.id.action_edit).setOnMenuItemClickListener(onMenuItemClickListener);
        menu.findItem(R.id.action_delete).setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Edit is consumed but does nothing.
            if (item.getItemId() == R.id.action_edit) {
                return true;
            }
            if (item.getItemId() == R.id.action_delete) {
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // Long-pressing a row and choosing delete turns on selection mode with that row
                // already checked, so the user can add more rows before confirming.
                adapter.setSelection(true);
                adapter.setChecked(menuInfo.position, menuInfo.targetView);

                updateToolbarMenu();
                return true;
            }

            return false;
        }
    };

    private void updateToolbarMenu() {
        // The add and delete actions are shown one at a time: add outside selection mode, delete
        // inside it.
        addGroupItem.setVisible(!adapter.isSelection());
        deleteGroupItem.setVisible(adapter.isSelection());
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_fragment_building_groups;
    }

    @Override
    protected String getScreenName() {
        return "Building Groups Screen";
    }

    @Override
    public Loader<List<CBuildingGroup>> onCreateLoader(int id, Bundle args) {
        // While loading, the progress view acts as the list's empty view and the real empty view
        // is hidden, so a blank list shows a spinner rather than "no groups".
        list.setEmptyView(progressView);
        emptyView.setVisibility(View.GONE);
        adapter.clear();

        return new BaseAsyncTaskLoader<List<CBuildingGroup>>(activity) {
            @Override
            public List<CBuildingGroup> loadInBackground() {
                // Runs off the main thread. The fetched groups are written to the local database
                // before being returned to onLoadFinished.
                List<CBuildingGroup> groups = NetworkModule.v1_1().buildings().groups();
                MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
                database.buildingGroupDao().addAll(groups);
                return groups;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<CBuildingGroup>> loader, List<CBuildingGroup> data) {
        adapter.clear();
        // A null result is treated as an empty list.
        if (data != null) {
            adapter.addAll(data);
        }
        // Once loading is done, the real empty view takes over, so an empty result now shows as
        // empty instead of in progress.
        list.setEmptyView(emptyView);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<CBuildingGroup>> loader) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            return true;
        }

        if (item.getItemId() == R.id.action_delete) {
            new AlertDialogPaddedBuilder(activity)
                    .setTitle(R.string.title_attention)
                    .setMessage(String.format("Do you really want to remove %d group(s)? This action can't be undone.", adapter.getSelected().size()))
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Server ids are copied out before setSelection(false), because that
                            // call clears the selected list the loop reads.
                            long[] ids = new long[adapter.getSelected().size()];
                            int index = 0;
                            for (CBuildingGroup group : adapter.getSelected()) {
                                ids[index] = group.getServerId();
                                index++;
                            }

                            adapter.setSelection(false);
                            updateToolbarMenu();

                            // The progress dialog is hidden on both success and failure, so it
                            // cannot stay on screen.
                            CApplication.BUS.post(ProgressDialogEvent.show());
                            NetworkModule.v1().buildings().deleteGroup(ids, new Callback<Void>() {
                                @Override
                                public void success(Void response) {
                                    CApplication.BUS.post(ProgressDialogEvent.hide());
                                    if (activity != null) {
                                        // Reloads through the same loader id so the deleted groups
                                        // disappear from the list.
                                        activity.getSupportLoaderManager().restartLoader(1, null, BuildingGroupsDialogFragment.this);
                                    }
                                }

                                @Override
                                public void failure(Throwable error) {
                                    CApplication.BUS.post(ToastEvent.from(error));
                                    CApplication.BUS.post(ProgressDialogEvent.hide());
                                }
                            });
                        }
                    })
                    .show();
            return true;
        }

        return false;
    }

    /**
     * Adds a selection mode to the list adapter. The selected list holds the checked groups and is
     * emptied whenever selection mode is turned off.
     */
    private static class BuildingGroupsMelvolorAdapter extends BaseMelvolorAdapter<CBuildingGroup> {
        private boolean selection;
        private final List<CBuildingGroup> selected = new ArrayList<>();

        BuildingGroupsMelvolorAdapter(Context activity) {
            super(activity);
        }

        /**
         * Turning selection off also drops every checked group. notifyDataSetChanged makes every
         * row rebind, so the checkboxes show or hide.
         */
        public BuildingGroupsMelvolorAdapter setSelection(boolean checkbox) {
            this.selection = checkbox;
            if (!checkbox) {
                selected.clear();
            }

            notifyDataSetChanged();
            return this;
        }

        @Override
        public View getView(final int position, View currentView, ViewGroup parent) {
            final View view;
            Holder holder;
            // Recycled rows reuse the Holder that the Holder constructor stored in the view's tag.
            if (currentView == null) {
                view = getInflater().inflate(R.layout.list_item_building_group, parent, false);
                holder = new Holder(view);
            } else {
                view = currentView;
                holder = (Holder) view.getTag();
            }

            CBuildingGroup group = getItem(position);
            if (group != null) {
                int buildingsCount = group.getBuildings().size();

                holder.text.setText(group.getName());
                // Zero buildings gives "No buildings selected"; four gives "4 build.".
                holder.subtext.setText(buildingsCount == 0 ? "No buildings selected" : buildingsCount + " build.");
                holder.checkBox.setVisibility(selection ? View.VISIBLE : View.GONE);
                // The checked state is rebuilt from the selected list on every bind, so recycled
                // rows never keep another group's tick.
                holder.checkBox.setChecked(selected.contains(group));
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChecked(position, view);
                    }
                });
            }

            return view;
        }

        /**
         * Toggles the group's membership, using contains and equals on the group, and updates only
         * the given row's checkbox, without a full rebind. A null view changes the selection
         * alone.
         */
        public void setChecked(int position, View view) {
            CBuildingGroup group = getItem(position);
            boolean checked = selected.contains(group);

            if (checked) {
                selected.remove(group);
            } else {
                selected.add(group);
            }

            if (view != null) {
                Holder holder = (Holder) view.getTag();
                holder.checkBox.setChecked(!checked);
            }
        }

        boolean isSelection() {
            return selection;
        }

        /**
         * Returns the live list, not a copy, so later selection changes show through it.
         */
        public List<CBuildingGroup> getSelected() {
            return selected;
        }

        private static class Holder {
            private TextView text;
            private TextView subtext;
            private CheckBox checkBox;

            public Holder(View view) {
                this.text = (TextView) view.findViewById(R.id.text);
                this.subtext = (TextView) view.findViewById(R.id.subtext);
                this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

                // getView depends on this tag to recover the holder from a recycled view.
                view.setTag(this);
            }
        }
    }
}
