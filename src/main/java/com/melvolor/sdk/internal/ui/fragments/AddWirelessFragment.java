/*
 * Lets the user add or edit one CWifiAccessPoint on a two-tab pager, "General" and "Notification".
 * The point is loaded by the id passed in the arguments, or a new one with id 0 is made if none is
 * found. Each tab implements IAddWirelessCallback, and the parent sends calls to all of them:
 * fillView when a scan result comes back, then checkData and fillWireless on save. A save sets the
 * zoom range, passes the object to BaseFloorItemHolder and finishes the activity with RESULT_OK.
 * Tabs reach this shared object and the zoom setup through IAddWireless.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.AddWifiAccessPointsDialogFragment;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.material.tabs.TabLayout;

public class AddWirelessFragment extends AddFloorItemFragment implements IAddWireless {

    /**
     * Used both as the argument key for the access point id and as the result extra from which
     * onActivityResult reads a serialized CWifiAccessPoint returned by the scan dialog.
     */
    public static final String EXTRA_WIRELESS = "com.melvolor.sdk.EXTRA_WIRELESS";

    /**
     * Set as the scan dialog's target request code; onActivityResult acts only when this code
     * arrives together with RESULT_OK.
     */
    private final static int REQUEST_WIRELESS = 222;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Non-null only between onAttach and onDetach; it supplies the action bar, the dialog's
     * fragment manager, the toast context and the activity that gets finished.
     */
    private FragmentActivity activity;
    private CWifiAccessPoint wifiAccessPoint;

    /**
     * When true at onResume, a scan runs once and the flag is cleared first so it never repeats.
     */
    private boolean startScan;

    /**
     * Tab titles, in the same index order as fragments.
     */
    private final String pages[] = {"General", "Notification"};
    /**
     * The tab instances the parent calls when reading, filling and validating. The pager puts the
     * instances it shows here, restored ones included.
     */
    private final Fragment fragments[] = {new AddWirelessInfoFragment(),
            new AddWirelessNotificationFragment()};

    /**
     * A single dialog instance is reused for every scan.
     */
    private final AddWifiAccessPointsDialogFragment addWifiAccessPointsDialog = new
            AddWifiAccessPointsDialogFragment();

    private FragmentPagerAdapter adapter;

    /**
     * The id decides the menu title later: 5 gives "Edit Wireless", while 0 or a negative value
     * gives "Add Wireless".
     */
    public static AddWirelessFragment newInstance(final long wifiAccessPoint) {
        AddWirelessFragment fragment = new AddWirelessFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_WIRELESS, wifiAccessPoint);
        fragment.setArguments(args);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its fragments array, access point and adapter, across activity
        // recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // With no id stored, -1 is passed to load.
            wifiAccessPoint = CWifiAccessPoint.load(getArguments().getLong(EXTRA_WIRELESS, -1L));
        }
        // Covers both missing arguments and a load that finds nothing, so wifiAccessPoint is
        // non-null from here on.
        if (wifiAccessPoint == null) {
            wifiAccessPoint = new CWifiAccessPoint(0L);
        }
        // Built on the child fragment manager, so each tab's getParentFragment is this fragment;
        // the tabs rely on that to find IAddWireless.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pager can return a fragment that the manager restored instead of calling
                // getItem, so the array is updated to keep the fan-out loops aimed at the
                // instances actually on screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages[position];
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wireless, container, false);

        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter lives as long as the retained instance, but it is attached again to each
        // newly inflated pager.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getScreenName() {
        return "Add Wireless Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        String actionBarTitle = (getArguments() != null &&
                getArguments().getLong(EXTRA_WIRELESS, -1) > 0) ? "Edit Wireless" : "Add Wireless";

        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(actionBarTitle);
        }

        inflater.inflate(R.menu.scan_wireless_menu, menu);

        // Visibility reflects the Wi-Fi state only when the menu is created, so onWifiScan checks
        // it again.
        menu.findItem(R.id.action_wireless_scan).setVisible(PositioningModule.get().isWifiEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_wireless_scan) {
            onWifiScan();
            return true;
        } else if (item.getItemId() == R.id.action_goto_set_size) {
            onNextButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startScan) {
            startScan = false;
            onWifiScan();
        }
    }

    private void onWifiScan() {
        if (PositioningModule.get().isWifiEnabled()) {
            // Targeting this fragment routes the dialog's result back through onActivityResult
            // under REQUEST_WIRELESS.
            addWifiAccessPointsDialog.setTargetFragment(this, REQUEST_WIRELESS);
            addWifiAccessPointsDialog.show(activity.getSupportFragmentManager(), "AddWifiAccessPoint");
        } else {
            Toast.makeText(activity, "Wi-Fi is disabled", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_WIRELESS) {
            // The scanned point only refills the tab views; the held wifiAccessPoint stays
            // unchanged until save copies the views into it.
            CWifiAccessPoint wifiAccessPoint = (CWifiAccessPoint) data.getSerializableExtra
                    (EXTRA_WIRELESS);

            for (Fragment fragment : fragments) {
                if (fragment instanceof IAddWirelessCallback) {
                    ((IAddWirelessCallback) fragment).fillView(wifiAccessPoint);
                }
            }
        }
    }

    private void onNextButton() {
        // Every tab is validated before anything is written, so one failed check leaves the model
        // untouched.
        if (!checkData()) {
            return;
        }

        if (wifiAccessPoint == null) {
            wifiAccessPoint = new CWifiAccessPoint(0L);
        }

        // All tabs write into the same object, in array order.
        for (Fragment fragment : fragments) {
            if (fragment instanceof IAddWirelessCallback) {
                ((IAddWirelessCallback) fragment).fillWireless(wifiAccessPoint);
            }
        }

        wifiAccessPoint.setCustomZoom(isCustomZoom());
        // Without a custom zoom, a fixed range of 17 to 25 replaces whatever range the object
        // held.
        if (!isCustomZoom()) {
            wifiAccessPoint.setMinZoom(17f);
            wifiAccessPoint.setMaxZoom(25f);

        }

        // The access point is not put in the intent; it is handed over through BaseFloorItemHolder
        // before the activity finishes.
        Intent data = new Intent();
        BaseFloorItemHolder.instance().put(wifiAccessPoint);

        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private boolean checkData() {
        boolean valid = true;
        // Uses &= rather than short-circuiting, so every tab runs its check and marks its own
        // errors even after an earlier tab fails.
        for (Fragment fragment : fragments) {
            if (fragment instanceof IAddWirelessCallback) {
                valid &= ((IAddWirelessCallback) fragment).checkData();
            }
        }

        return valid;
    }

    @Override
    protected boolean promptOnExit() {
        // Only the first tab decides whether leaving asks for confirmation; the second is not
        // consulted.
        Fragment fragment = fragments[0];
        return (fragment instanceof AddFloorItemFragment) && ((AddFloorItemFragment) fragment)
                .promptOnExit();
    }

    @Override
    public CWifiAccessPoint getWifiAccessPoint() {
        return wifiAccessPoint;
    }

    @Override
    public void setCustomZoom(CWifiAccessPoint wifiAccessPoint) {
        super.setCustomZoom(wifiAccessPoint);
    }

    /**
     * fillWireless copies view values into the model, fillView copies the model into the views,
     * and checkData validates the fields and shows errors on the invalid ones.
     */
    public interface IAddWirelessCallback {

        void fillWireless(CWifiAccessPoint wifiAccessPoint);

        void fillView(CWifiAccessPoint wifiAccessPoint);

        boolean checkData();

    }

}
