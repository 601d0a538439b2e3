/*
 * Shows a searchable list of BLE beacons found while the dialog is open and hands the chosen one
 * back to the target fragment. PositioningModule delivers scan events through the Observer
 * callback. Each event is parsed, checked against stored beacons to decide whether it can still be
 * added, and then merged on the UI thread into a list keyed by the beacon's unique combination.
 * onAttach must run before onCreateDialog and onViewCreated because both use the cached activity.
 * The observer is registered in onViewCreated and removed in onDestroyView, and the lists are
 * cleared on dismiss.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.LeScanEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AddBeaconsDialogFragment extends DialogFragment implements Observer {
    private Toolbar toolbar;
    private ListView list;
    private MenuItem search;
    /**
     * Set in onAttach and cleared in onDetach. It serves as the context for the dialog, the status
     * bar colour and the adapter.
     */
    private FragmentActivity activity;
    private BeaconsMelvolorAdapter beaconsAdapter;
    /**
     * Mirrors the adapter's rows so repeated scan hits can be matched. It is touched only inside
     * the UI-thread runnable in update.
     */
    private final List<CBeacon> beacons = new ArrayList<>();

    /**
     * Captured once in onViewCreated. While it is null, every scan event is dropped in update.
     */
    private CBuilding selectedBuilding;

    public AddBeaconsDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                // Back press first collapses an expanded search field and only closes the dialog
                // when search is not expanded.
                if (search != null && search.isActionViewExpanded()) {
                    search.collapseActionView();
                } else {
                    super.onBackPressed();
                }
            }
        };
        final Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before the dialog's content view is set, which
            // DialogFragment does later. That is why it sits here, on the fresh dialog.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar colour takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
            // which the line above adds.
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color_accent));
        }
        return dialog;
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
        final View view = inflater.inflate(R.layout.dialog_fragment_add_beacon, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle("Beacons Scan");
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
                // Filters live on every keystroke. Submit returns false so SearchView keeps its
                // default handling.
                beaconsAdapter.getFilter().filter(newText);
                return true;
            }
        });
        beaconsAdapter = new BeaconsMelvolorAdapter(activity);
        list.setAdapter(beaconsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current, possibly filtered, rows, so the
                // item comes from the adapter rather than the beacons list.
                final CBeacon beacon = beaconsAdapter.getItem(position);
                if (beacon != null && beacon.isAvailable()) {
                    final Intent intent = new Intent();
                    intent.putExtra("com.melvolor.sdk.EXTRA_BEACON", beacon);
                    // The result goes straight to the target fragment's onActivityResult under its
                    // request code. Without a target, the dialog still dismisses and the choice is
                    // lost.
                    final Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                    AddBeaconsDialogFragment.this.dismiss();
                } else {
                    CApplication.BUS.post(new ToastEvent("Beacon already added to building", Toast.LENGTH_SHORT));
                }
            }
        });
        list.setEmptyView(view.findViewById(R.id.empty_view));

        // Without BLE support no observer is registered, so the list stays empty and the empty
        // view shows.
        if (!PositioningModule.get().isBLESupported(activity)) {
            return;
        }
        selectedBuilding = CApplication.state().selectedBuilding();
        PositioningModule.get().addBluetoothEventsObserver(this);
        // Drops any rows left over from an earlier view of this fragment, so each showing starts
        // from an empty scan.
        beacons.clear();
        beaconsAdapter.clear();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away so later scan events stop reaching this fragment
        // and its adapter.
        PositioningModule.get().deleteBluetoothEventsObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears both lists so a reopened dialog starts empty.
        beacons.clear();
        beaconsAdapter.clear();
        super.onDismiss(dialog);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof LeScanEvent) {
            final LeScanEvent event = (LeScanEvent) data;
            // Records that do not parse into a beacon come back null and are ignored, as is every
            // event while no building is selected.
            final CBeacon finalBeacon = CBeacon.parseIBeaconByteArray(event.getDevice(), event.getRssi(), event.getScanRecord());
            if (finalBeacon == null || selectedBuilding == null) {
                return;
            }
            // A stored beacon with the same uuid, minor and major marks this one unavailable.
            // Unavailable rows stay listed, but picking one only shows a toast.
            final CBeacon loadedBeacon = CBeacon.loadBeacon(finalBeacon.getUuid(), finalBeacon.getMinorValue(), finalBeacon.getMajorValue());
            if (loadedBeacon != null) {
                finalBeacon.setIsAvailable(false);
            } else {
                finalBeacon.setIsAvailable(true);
            }
            // Scan events arrive on the observer's thread, so the list and adapter are changed
            // only on the UI thread and need no locking.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A repeated beacon updates only the RSSI of its existing row. For example, a
                    // second hit at -70 dBm changes the shown value without adding a row, and the
                    // first entry keeps its availability flag.
                    for (CBeacon beacon : beacons) {
                        if (TextUtils.equals(beacon.getUniqueCombination(), finalBeacon.getUniqueCombination())) {
                            beacon.setRssi(finalBeacon.getRssi());
                            beaconsAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    beacons.add(finalBeacon);
                    beaconsAdapter.add(finalBeacon);
                }
            });
        }
    }
}
