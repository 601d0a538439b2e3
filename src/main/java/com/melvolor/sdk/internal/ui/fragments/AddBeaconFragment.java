/*
 * Creates or edits one beacon across two pager tabs, General and Notification. The tabs reach this
 * host through IAddBeacon and are driven back through IAddBeaconCallback. onCreate loads the
 * beacon by the id in the arguments and builds a pager over a fixed array of tab fragments. The
 * scan menu action makes sure Bluetooth is on, then opens AddBeaconsDialogFragment targeted back
 * here; the scanned beacon is pushed into every callback tab. The set-size action validates all
 * tabs, copies their fields into the beacon, applies zoom, places the beacon in
 * BaseFloorItemHolder and finishes the activity with RESULT_OK.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.AddBeaconsDialogFragment;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.material.tabs.TabLayout;

public class AddBeaconFragment extends AddFloorItemFragment implements IAddBeacon {
    /**
     * onActivityResult acts only when this request code comes back with RESULT_OK.
     */
    private static final int REQUEST_BEACON = 222;

    /**
     * This key serves two purposes: it holds the beacon id (a long) in the arguments and the
     * scanned CBeacon (a Serializable) in the scan dialog's result.
     */
    public static final String EXTRA_BEACON = "com.melvolor.sdk.EXTRA_BEACON";

    private FragmentActivity  activity;
    private FragmentPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Stays 0 when there are no arguments; becomes -1 when the arguments lack the key.
     */
    private long beaconId = 0;
    /**
     * Set when the user agrees to turn on Bluetooth; onResume reads it after the system screen
     * returns and retries the scan once.
     */
    private boolean startScan;
    /**
     * One dialog instance is reused for every scan; setRetainInstance keeps it across
     * configuration changes.
     */
    private final AddBeaconsDialogFragment addBeaconsDialog = new AddBeaconsDialogFragment();
    /**
     * Tab titles by position; getCount uses fragments.length, so this array must be at least as
     * long.
     */
    private final String[] pages = {"General", "Notification"};

    /**
     * Order must match pages. The pager puts the instances it shows here. promptOnExit reads
     * index 0.
     */
    private final Fragment[] fragments = {
            new AddBeaconInfoFragment(),
            new AddBeaconNotificationFragment()
    };

    /**
     * Loaded or created in onCreate, read by the tabs through getBeacon, and filled by
     * onNextButton.
     */
    private CBeacon beacon;

    /**
     * The presence of arguments puts onCreate on the database path, and an id above 0 makes the
     * title "Edit Beacon".
     */
    public static AddBeaconFragment newInstance(final long beaconId) {
        AddBeaconFragment fragment = new AddBeaconFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_BEACON, beaconId);
        fragment.setArguments(bundle);
        return fragment;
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps beacon, fragments and the dialog across rotation; the
        // options menu flag makes onCreateOptionsMenu run.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            beaconId = getArguments().getLong(EXTRA_BEACON, -1);
            MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
            // The lookup runs inside onCreate on the calling thread. If it finds nothing, beacon
            // stays null and onNextButton creates one later.
            beacon = db.beaconsDao().get(beaconId);
        } else {
            // With no arguments, the tabs start from this blank beacon instead of loading by id.
            beacon = new CBeacon(0);
        }

        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The child manager may return a fragment it restored instead of calling getItem.
                // Writing it back makes onActivityResult, checkData, onNextButton and promptOnExit
                // reach the instances actually on screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return pages[position];
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_beacon, container, false);

        viewPager = layout.findViewById(R.id.view_pager);
        tabLayout = layout.findViewById(R.id.tabs);

        return layout;
    }

    /**
     * The info tab uses this id to load from the database when getBeacon returns null.
     */
    @Override
    public long getBeaconId() {
        return beaconId;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager.setAdapter(adapter);
        // The tab labels come from getPageTitle, that is, from pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getScreenName() {
        return "Add Beacon Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        String title = "Add Beacon";
        // Only a stored id above 0 gives "Edit"; a missing key (-1) or 0 keeps "Add".
        if (getArguments() != null) {
            long beaconId = getArguments().getLong(EXTRA_BEACON, -1);
            if (beaconId > 0) {
                title = "Edit Beacon";
            }
        }

        // The cast requires the host activity to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        inflater.inflate(R.menu.scan_beacon_menu, menu);

        MenuItem itemScan = menu.findItem(R.id.action_bluetooth_scan);
        // The scan item is hidden on devices where PositioningModule reports no BLE support.
        itemScan.setVisible(PositioningModule.get().isBLESupported(activity));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startScan) {
            // The flag is cleared before the scan, so each resume retries at most once; if
            // Bluetooth is still off, the prompt simply appears again.
            startScan = false;
            onBleScan();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bluetooth_scan) {
            onBleScan();
            return true;
        } else if (item.getItemId() == R.id.action_goto_set_size) {
            onNextButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onBleScan() {
        if (!PositioningModule.get().isBluetoothEnabled(activity)) {
            new AlertDialogPaddedBuilder(activity)
                    .setTitle("Bluetooth Scan")
                    .setMessage("It seems that Bluetooth is not enabled yet." +
                            " Do you want to turn it on?")
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The enable screen is started with startActivity, not for a result,
                            // so the pending flag plus onResume is what resumes the scan.
                            startScan = true;
                            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(intent);
                        }
                    })
                    .show();
            return;
        }
        // The target is set before each show so the dialog's result comes back here tagged
        // REQUEST_BEACON.
        addBeaconsDialog.setTargetFragment(this, REQUEST_BEACON);
        addBeaconsDialog.show(activity.getSupportFragmentManager(), "AddBeacon");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BEACON) {
            // Every tab that implements the callback is refilled from the scanned beacon.
            CBeacon beacon = (CBeacon)data.getSerializableExtra(EXTRA_BEACON);
            for (Fragment fragment : fragments) {
                if (fragment instanceof IAddBeaconCallback) {
                    ((IAddBeaconCallback) fragment).fillView(beacon);
                }
            }
        }
    }

    private void onNextButton() {
        // Nothing is written and the screen stays open unless every tab passes its checks.
        if (!checkData()) {
            return;
        }

        // Create a new beacon if none was loaded
        if (beacon == null) {
            beacon = new CBeacon(0);
        }

        // Fill beacon
        for (Fragment fragment : fragments) {
            // Each callback tab copies its own fields into the same beacon object.
            if (fragment instanceof IAddBeaconCallback) {
                ((IAddBeaconCallback) fragment).fillBeacon(beacon);
            }
        }
        beacon.setCustomZoom(isCustomZoom());
        // Without custom zoom, the range is fixed to a minimum of 17 and a maximum of 25.
        if (!isCustomZoom()) {
            beacon.setMinZoom(17.0F);
            beacon.setMaxZoom(25.0F);
        }

        Intent intent = new Intent();
        // The beacon travels through the BaseFloorItemHolder singleton; the result Intent itself
        // carries no extras.
        BaseFloorItemHolder.instance().put(beacon);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private boolean checkData() {
        boolean result = true;
        for (Fragment fragment : fragments) {
            if (fragment instanceof IAddBeaconCallback) {
                // Using &= rather than && runs every tab's checkData, so all tabs show their
                // errors even after one fails.
                result &= ((IAddBeaconCallback) fragment).checkData();
            }
        }
        return result;
    }

    @Override
    protected boolean promptOnExit() {
        // Only the General tab at index 0 decides this; it counts only when it is an
        // AddFloorItemFragment that reports input.
        final Fragment fragment = fragments[0];
        return fragment instanceof AddFloorItemFragment
                && ((AddFloorItemFragment) fragment).promptOnExit();
    }

    @Override
    public CBeacon getBeacon() {
        return beacon;
    }

    @Override
    public void setCustomZoom(CBeacon beacon) {
        // Made public so tabs can call it through IAddBeacon, as fillView in the info tab does.
        super.setCustomZoom(beacon);
    }

    /**
     * Contract for the pager tabs: fillView loads a beacon into the form, fillBeacon writes the
     * form back, and checkData validates and shows errors.
     */
    public interface IAddBeaconCallback {
        void fillView(CBeacon beacon);

        void fillBeacon(CBeacon beacon);

        boolean checkData();
    }
}
