/*
 * Lists the selected building's regular fingerprints sorted by floor number, with a long-press
 * menu to delete one. onCreateView sets up the list, the adapter and the building taken from app
 * state. onViewCreated then starts an AsyncTask that hides the list behind a progress bar, reads
 * the fingerprints and fills the adapter. A delete first goes to the server; only after it
 * succeeds is the fingerprint removed from local storage, from the building's list and from the
 * adapter.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.melvolor.sdk.models.CBuildingFingerprint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RegularFingerprintsFragment extends TrackableFragment {
    private FragmentActivity activity;
    private ListView lvRegularFingerprints;
    private ProgressBar progressBar;
    private TextView emptyView;
    private CBuilding selectedBuilding;
    private RegularFingerprintsAdapter fingerprintsAdapter;
    /**
     * Replaced each time the view is created; a running instance is cancelled first.
     */
    private RegularFingerprintsLoader regularFingerprintsLoader;

    /**
     * Shared by the delete entry of every context menu. The menu info's position picks the
     * fingerprint in the adapter.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                final CBuildingFingerprint current = fingerprintsAdapter.getItem(info.position);
                if (current != null) {
                    // The progress indicator is shown before the request, and both callbacks hide
                    // it.
                    CApplication.BUS.post(ProgressDialogEvent.show());
                    NetworkModule.v1().buildings().deleteFingerprint(current.getServerId(), new Callback<Void>() {
                        @Override
                        public void success(Void object) {
                            // The adapter keeps its own list apart from the building's list, so
                            // both removals are needed. The empty view is attached once the last
                            // row is gone.
                            removeLocal(current);
                            fingerprintsAdapter.remove(current);
                            fingerprintsAdapter.notifyDataSetChanged();
                            if (fingerprintsAdapter.isEmpty()) {
                                lvRegularFingerprints.setEmptyView(emptyView);
                            }
                            CApplication.BUS.post(ProgressDialogEvent.hide());
                        }

                        @Override
                        public void failure(Throwable throwable) {
                            // On failure only a toast is shown, and the list is left unchanged.
                            CApplication.BUS.post(ToastEvent.from(throwable));
                            CApplication.BUS.post(ProgressDialogEvent.hide());
                        }
                    });
                }
            }

            return true;
        }
    };

    private void removeLocal(CBuildingFingerprint fingerprint) {
        // The stored copy is reloaded by server id and deleted if present. Removal from the
        // building's list relies on fingerprint equality.
        CBuildingFingerprint result = CBuildingFingerprint.load(fingerprint.getServerId());
        if (result != null) {
            result.delete();
        }

        selectedBuilding.getRegularFingerprints().remove(fingerprint);
    }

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
        View view = inflater.inflate(R.layout.fragment_regular_fingerprints, container, false);

        emptyView = view.findViewById(R.id.empty_view);
        // Uses the activity cached in onAttach, so this must run after attach.
        fingerprintsAdapter = new RegularFingerprintsAdapter(activity);
        lvRegularFingerprints = view.findViewById(R.id.lvBuildingFingerprints);
        lvRegularFingerprints.setAdapter(fingerprintsAdapter);
        progressBar = view.findViewById(R.id.loading_view);
        // Read once per view; a null building makes the loader return null, which shows the empty
        // view.
        selectedBuilding = CApplication.state().selectedBuilding();

        registerForContextMenu(lvRegularFingerprints);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.building_fingerprints_context, menu);
        menu.findItem(R.id.action_delete).setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A cancelled AsyncTask does not reach onPostExecute, so a recreated view cannot receive
        // results twice.
        if (regularFingerprintsLoader != null && !regularFingerprintsLoader.isCancelled()) {
            regularFingerprintsLoader.cancel(true);
        }

        regularFingerprintsLoader = new RegularFingerprintsLoader();
        regularFingerprintsLoader.execute();
    }

    @Override
    protected String getScreenName() {
        return "Regular Fingerprints Screen";
    }

    private class RegularFingerprintsLoader extends AsyncTask<Void, Void, List<CBuildingFingerprint>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            lvRegularFingerprints.setVisibility(View.GONE);
        }

        @Override
        protected List<CBuildingFingerprint> doInBackground(Void... voids) {
            // Runs on a background thread and hands the building's list straight to onPostExecute.
            if (selectedBuilding != null) {
                return selectedBuilding.getRegularFingerprints();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CBuildingFingerprint> result) {
            super.onPostExecute(result);

            // A null or empty result shows the empty view. Otherwise rows sort ascending by floor
            // with Integer.compare, so floors 3, -1, 0 become -1, 0, 3, and Collections.sort keeps
            // ties in their order.
            if (result != null && !result.isEmpty()) {
                Collections.sort(result, new Comparator<CBuildingFingerprint>() {
                    @Override
                    public int compare(CBuildingFingerprint lhs, CBuildingFingerprint rhs) {
                        return Integer.compare(lhs.getFloorNo(), rhs.getFloorNo());
                    }
                });
                fingerprintsAdapter.addAll(result);
                fingerprintsAdapter.notifyDataSetChanged();
            } else {
                lvRegularFingerprints.setEmptyView(emptyView);
            }

            // Runs in both branches, so the spinner never stays visible after loading.
            progressBar.setVisibility(View.GONE);
            lvRegularFingerprints.setVisibility(View.VISIBLE);
        }
    }

    private class RegularFingerprintsAdapter extends ArrayAdapter<CBuildingFingerprint> {
        private LayoutInflater inflater;

        RegularFingerprintsAdapter(Context context) {
            // The resource id 0 is never used, because getView inflates its own row layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created only for a newly inflated row; recycled rows reuse the tagged
            // one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_regular_fingerprint_detail, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.txtTitle);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            CBuildingFingerprint fingerprint = getItem(position);
            if (fingerprint != null) {
                // Each row shows only the fingerprint's server id.
                viewHolder.title.setText("id: " + fingerprint.getServerId());
            }

            return convertView;
        }

        class ViewHolder {
            public TextView title;
        }
    }
}
