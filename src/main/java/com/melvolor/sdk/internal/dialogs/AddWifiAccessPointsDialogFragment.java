/*
 * Lists the Wi-Fi access points from a single scan taken when the view is created, and returns the
 * chosen one to the target fragment. Each point is marked available unless the selected building
 * already contains it, and unavailable rows are drawn in grey and can't be picked. The nested
 * adapter keeps the full scan in its base class and a separate filtered copy. A flag picks which
 * one getCount and getItem use, and search text typed in the toolbar drives it through a Filter.
 * The activity cached in onAttach must be present before onCreateDialog and onViewCreated run.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CWifiAccessPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddWifiAccessPointsDialogFragment extends DialogFragment {
    private Toolbar toolbar;
    private ListView list;
    private MenuItem search;
    /**
     * Set in onAttach and cleared in onDetach. It serves as the context for the dialog, the status
     * bar colour and the adapter.
     */
    private FragmentActivity activity;
    private WifiAccessPointMelvolorAdapter wifiAccessPointsAdapter;

    public AddWifiAccessPointsDialogFragment() {
        super();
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(activity) {
        @Override
        public void onBackPressed() {
            // Back press first collapses an expanded search field and only closes the dialog when
            // search is not expanded.
            if (search != null && search.isActionViewExpanded()) {
                search.collapseActionView();
                } else {
                    super.onBackPressed();
                }
            }
        };
        final Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to precede the content view, which DialogFragment sets later. The
            // status bar colour needs the flag added on the next line.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color_accent));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_add_wifi_access_point, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle("Wirelesses Scan");
        toolbar.inflateMenu(R.menu.search);
        search = toolbar.getMenu().findItem(R.id.action_search);
        final SearchView searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                wifiAccessPointsAdapter.getFilter().filter(newText);
                return true;
            }
        });
        // Building the adapter also builds its filter, which captures the building selected at
        // this moment.
        wifiAccessPointsAdapter = new WifiAccessPointMelvolorAdapter(activity);
        list.setAdapter(wifiAccessPointsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current rows, which may be the filtered
                // list.
                final CWifiAccessPoint wifiAccessPoint = wifiAccessPointsAdapter.getItem(position);
                if (wifiAccessPoint != null && wifiAccessPoint.isAvailable()) {
                    final Intent intent = new Intent();
                    intent.putExtra("com.melvolor.sdk.EXTRA_WIRELESS", wifiAccessPoint);
                    // The result goes straight to the target fragment's onActivityResult. Without
                    // a target, the dialog still dismisses and the choice is lost.
                    final Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                    AddWifiAccessPointsDialogFragment.this.dismiss();
                } else {
                    CApplication.BUS.post(new ToastEvent("Wireless already added to building", Toast.LENGTH_SHORT));
                }
            }
        });
        list.setEmptyView(view.findViewById(R.id.empty_view));

        // With Wi-Fi off, nothing is scanned and the empty view shows.
        if (!PositioningModule.get().isWifiEnabled()) {
            return;
        }

        wifiAccessPointsAdapter.clear();
        final CBuilding selectedBuilding = CApplication.state().selectedBuilding();
        // Without a selected building, availability can't be judged, so the list is left empty.
        if (selectedBuilding == null) {
            return;
        }
        // The scan is taken once, and the list does not refresh while the dialog stays open.
        final List<CWifiAccessPoint> wifiAccessPoints = PositioningModule.get().scanWirelesses();
        if (wifiAccessPoints == null || wifiAccessPoints.isEmpty()) {
            return;
        }
        for (CWifiAccessPoint wifiAccessPoint : wifiAccessPoints) {
            // A point already in the building is flagged unavailable but still listed, for example
            // to show it in grey.
            wifiAccessPoint.setIsAvailable(!selectedBuilding.isContainsWifiAccessPoint(wifiAccessPoint));
            wifiAccessPointsAdapter.add(wifiAccessPoint);
        }
        // One refresh after the loop is enough to show all the rows just added.
        wifiAccessPointsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the rows so a reopened dialog starts from a fresh scan.
        wifiAccessPointsAdapter.clear();
        super.onDismiss(dialog);
    }

    /**
     * The base adapter holds every scanned point, and filtered holds the current matches.
     * isFiltered decides which one getCount and getItem expose, which is why the filter reads
     * through getSuperCount and getSuperItem.
     */
    private static final class WifiAccessPointMelvolorAdapter extends BaseMelvolorAdapter<CWifiAccessPoint> {
        private boolean isFiltered;
        private final List<CWifiAccessPoint> filtered = new ArrayList<>();
        private final Filter filter = new WifiAccessPointFilter();

        WifiAccessPointMelvolorAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return isFiltered ? filtered.size() : super.getCount();
        }

        @Override
        public CWifiAccessPoint getItem(int position) {
            return isFiltered ? filtered.get(position) : super.getItem(position);
        }

        /**
         * Bypasses the overrides above so the filter always searches the full, unfiltered list.
         */
        private int getSuperCount() {
            return super.getCount();
        }

        private CWifiAccessPoint getSuperItem(int position) {
            return super.getItem(position);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // A new row creates a Holder, which tags itself onto the view. Recycled rows get it
            // back from the tag instead of looking up the views again.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_item_wifi_access_point, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final CWifiAccessPoint wifiAccessPoint = getItem(position);
            if (wifiAccessPoint != null) {
                // Both branches set a colour because recycled rows keep whatever colour they
                // showed before.
                if (!wifiAccessPoint.isAvailable()) {
                    holder.text1.setTextColor(Color.GRAY);
                    holder.text2.setTextColor(Color.GRAY);
                    holder.text3.setTextColor(Color.GRAY);
                } else {
                    holder.text1.setTextColor(Color.BLACK);
                    holder.text2.setTextColor(Color.BLACK);
                    holder.text3.setTextColor(Color.BLACK);
                }
                // A blank manufacturer shows "Unknown". RSSI is shown as, for example, "RSSI: -60
                // dBm".
                holder.text1.setText(TextUtils.isEmpty(wifiAccessPoint.getManufacturer()) ? "Unknown" : wifiAccessPoint.getManufacturer());
                holder.text2.setText(wifiAccessPoint.getMacAddress());
                holder.text3.setText("RSSI: " + wifiAccessPoint.getRssi() + " dBm");
            }
            return convertView;
        }

        private final class WifiAccessPointFilter extends Filter {
            /**
             * Read once, when the adapter and its filter are created, so a later change of
             * building is not seen.
             */
            private CBuilding selectedBuilding = CApplication.state().selectedBuilding();

            WifiAccessPointFilter() {
                super();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults results = new FilterResults();
                // Null values make publishResults clear isFiltered, so an empty query shows the
                // full list again.
                if (TextUtils.isEmpty(constraint)) {
                    results.values = null;
                    results.count = 0;
                    return results;
                }
                final int superCount = getSuperCount();
                final List<CWifiAccessPoint> filteredWifiAccessPoints = new ArrayList<>();
                // With no building, values stay null, so the result counts as unfiltered and the
                // full list shows.
                if (selectedBuilding == null) {
                    return results;
                }
                for (int i = 0; i < superCount; i++) {
                    // Lower-casing and stripping dashes and colons lets "AA:bb" become "aabb" and
                    // match the MAC "AA-BB-CC-DD-EE-FF". The manufacturer is only lower-cased and
                    // keeps its separators.
                    final String searchKey = constraint.toString().toLowerCase().replace("-", "").replace(":", "");
                    final CWifiAccessPoint wifiAccessPoint = getSuperItem(i);
                    final String ssid = wifiAccessPoint.getSsid();
                    final String macAddress = wifiAccessPoint.getMacAddress();
                    final String manufacturer = wifiAccessPoint.getManufacturer();
                    final String normalizedSsid = (TextUtils.isEmpty(ssid) ? "" : ssid.toLowerCase())
                            .replace("-", "").replace(":", "");
                    final String wifiAccessPointAddress = (TextUtils.isEmpty(macAddress) ? "" : macAddress.toLowerCase())
                            .replace("-", "").replace(":", "");
                    final String normalizedManufacturer = (TextUtils.isEmpty(manufacturer) ? "" : manufacturer.toLowerCase());
                    // Availability is recomputed on every pass, so matched rows use the building's
                    // contents at filtering time.
                    wifiAccessPoint.setIsAvailable(!selectedBuilding.isContainsWifiAccessPoint(wifiAccessPoint));
                    if (normalizedSsid.contains(searchKey)
                            || wifiAccessPointAddress.contains(searchKey)
                            || normalizedManufacturer.contains(searchKey)) {
                        filteredWifiAccessPoints.add(wifiAccessPoint);
                    }
                }
                // A non-null list is returned even when it is empty, so a query with no matches
                // shows an empty filtered list, not the full one.
                results.count = filteredWifiAccessPoints.size();
                results.values = filteredWifiAccessPoints;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered.clear();
                // The assignment sets isFiltered to whether values is non-null. For example, a
                // query "zz" with no matches gives isFiltered true and a count of 0.
                if (isFiltered = results.values != null) {
                    filtered.addAll((Collection<? extends CWifiAccessPoint>) results.values);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Caches the three text views of a row so getView does not look them up again for recycled
         * views.
         */
        private static final class Holder {
            private TextView text1;
            private TextView text2;
            private TextView text3;

            public Holder(View view) {
                text1 = view.findViewById(R.id.title);
                text2 = view.findViewById(R.id.address);
                text3 = view.findViewById(R.id.rssi);
                view.setTag(this);
            }
        }
    }
}
