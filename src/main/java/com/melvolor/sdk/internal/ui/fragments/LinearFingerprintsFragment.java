/*
 * Lists the selected building's linear fingerprints sorted by first image id and lets the user
 * delete one from a context menu. onCreateView builds the adapter and reads the selected building
 * from application state, and onViewCreated starts an AsyncTask that reads the building's list,
 * sorts it and fills the adapter. A delete calls the server first; only on success is the
 * fingerprint removed from local storage, from the building's list and from the adapter. The
 * progress dialog and toasts are shown by posting events to the application bus.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CLinearBuildingFingerprint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinearFingerprintsFragment extends TrackableFragment {
    private FragmentActivity activity;
    private LinearFingerprintsAdapter fingerprintsAdapter;
    private TextView emptyView;
    private ListView lvLinearFingerprints;
    private ProgressBar progressBar;
    private CBuilding selectedBuilding;

    /**
     * At most one loader is kept; onViewCreated cancels any earlier one that was not cancelled
     * before starting a new one.
     */
    private LinearFingerprintsLoader linearFingerprintsLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_linear_fingerprints, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        // The adapter is created anew with each view, so it starts empty and the loader fills it.
        fingerprintsAdapter = new LinearFingerprintsAdapter(activity);
        lvLinearFingerprints = (ListView) rootView.findViewById(R.id.lvBuildingFingerprints);
        lvLinearFingerprints.setAdapter(fingerprintsAdapter);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_view);

        // May be null; the loader then returns null and the empty view is shown.
        selectedBuilding = CApplication.state().selectedBuilding();

        // A long press on a row opens the context menu whose delete item is handled below.
        registerForContextMenu(lvLinearFingerprints);
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity.getMenuInflater().inflate(R.menu.building_fingerprints_context, menu);
        menu.findItem(R.id.action_delete).setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                // The menu info gives the long-pressed row's position, used as the index into the
                // adapter.
                final AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                final CLinearBuildingFingerprint current = fingerprintsAdapter.getItem(info.position);
                if (current != null) {
                    // The progress dialog is shown before the request and hidden in both
                    // callbacks.
                    CApplication.BUS.post(ProgressDialogEvent.show());
                    NetworkModule.v1().buildings().deleteLinearFingerprint(current.getServerId(), new Callback<Void>() {
                        @Override
                        public void success(Void response) {
                            // Local removal happens only after the server confirms the delete; on
                            // failure the list and storage stay as they were.
                            removeLocal(current);
                            fingerprintsAdapter.remove(current);
                            fingerprintsAdapter.notifyDataSetChanged();
                            // The empty view is attached only once the last row is gone.
                            if (fingerprintsAdapter.isEmpty()) {
                                lvLinearFingerprints.setEmptyView(emptyView);
                            }
                            CApplication.BUS.post(ProgressDialogEvent.hide());
                        }

                        @Override
                        public void failure(Throwable t) {
                            CApplication.BUS.post(ToastEvent.from(t));
                            CApplication.BUS.post(ProgressDialogEvent.hide());
                        }
                    });
                }
            }
            // Returns true for every item, so the click is consumed even when it is not the delete
            // action.
            return true;
        }
    };

    private void removeLocal(CLinearBuildingFingerprint fingerprint) {
        // The stored copy is looked up by server id and deleted if present, then the object is
        // removed from the building's in-memory list.
        CLinearBuildingFingerprint load = CLinearBuildingFingerprint.load(fingerprint.getServerId());
        if (load != null) {
            load.delete();
        }
        selectedBuilding.getLinearFingerprints().remove(fingerprint);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A still-running loader from an earlier view is cancelled with interruption so it does
        // not fill the new adapter.
        if (linearFingerprintsLoader != null && !linearFingerprintsLoader.isCancelled()) {
            linearFingerprintsLoader.cancel(true);
        }
        linearFingerprintsLoader = new LinearFingerprintsLoader();
        linearFingerprintsLoader.execute();
    }

    @Override
    protected String getScreenName() {
        return "Linear Fingerprints Screen";
    }

    private class LinearFingerprintsLoader extends AsyncTask<Void, Void, List<CLinearBuildingFingerprint>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            lvLinearFingerprints.setVisibility(View.GONE);
        }

        @Override
        protected List<CLinearBuildingFingerprint> doInBackground(Void... params) {
            // Without a selected building the result is null, which onPostExecute treats like an
            // empty list.
            if (selectedBuilding != null) {
                return selectedBuilding.getLinearFingerprints();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CLinearBuildingFingerprint> fingerprints) {
            super.onPostExecute(fingerprints);
            if (fingerprints != null && !fingerprints.isEmpty()) {
                // Ascending by getImageId1, so image ids 7, 3, 12 are listed as 3, 7, 12.
                Collections.sort(fingerprints, new Comparator<CLinearBuildingFingerprint>() {
                    @Override
                    public int compare(CLinearBuildingFingerprint lhs, CLinearBuildingFingerprint rhs) {
                        return Long.compare(lhs.getImageId1(), rhs.getImageId1());
                    }
                });
                fingerprintsAdapter.addAll(fingerprints);
                fingerprintsAdapter.notifyDataSetChanged();
            } else {
                // A null or empty result shows the empty view instead of rows.
                lvLinearFingerprints.setEmptyView(emptyView);
            }

            progressBar.setVisibility(View.GONE);
            lvLinearFingerprints.setVisibility(View.VISIBLE);
        }
    }

    private class LinearFingerprintsAdapter extends ArrayAdapter<CLinearBuildingFingerprint> {
        private LayoutInflater inflater;

        LinearFingerprintsAdapter(Context context) {
            // The layout resource is 0 because getView inflates its own row layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CLinearBuildingFingerprint item;

            // New rows get a ViewHolder stored as the tag; recycled rows reuse it to avoid
            // repeated lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_linear_fingerprint_detail, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            item = getItem(position);

            if (item != null) {
                // Each row shows only the server id, for example "id: 42".
                holder.title.setText("id: " + item.getServerId());
            }

            return convertView;
        }

         class ViewHolder {
            public TextView title;
        }
    }
}
