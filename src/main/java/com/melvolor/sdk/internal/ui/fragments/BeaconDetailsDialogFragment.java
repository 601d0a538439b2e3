/*
 * Shows a dialog that lists one beacon's stored attributes as header and value rows. newInstance
 * stores the beacon's server id in the arguments bundle. initView is invoked by the base dialog
 * class; it reads the id back, sets up the toolbar and list, and queries the local database for
 * the beacon on an IO thread. The rows are then built on the main thread and handed to a private
 * view-recycling adapter. The query's subscription is kept in beaconDisposable and disposed in
 * onDestroyView, so a result that arrives later is not delivered to the torn-down views.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.models.HeaderStringItem;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.MelvolorDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BeaconDetailsDialogFragment extends BaseDialogFragment {

    /**
     * Arguments key for the beacon's server id. setBeaconId writes it and initView reads it back.
     */
    public static final String BUNDLE_KEY_BEACON = "BUNDLE_KEY_BEACON";
    private Toolbar toolbar;
    /**
     * Working copy of the id. initView reloads it from the arguments, so the value is restored
     * whenever the fragment is rebuilt from its retained arguments bundle.
     */
    private long beaconId;
    private Disposable beaconDisposable;

    /**
     * The empty Bundle must be attached before setBeaconId, because setBeaconId only writes into
     * arguments that already exist. Passing a null beacon throws here.
     */
    public static BeaconDetailsDialogFragment newInstance(CBeacon beacon) {
        BeaconDetailsDialogFragment dialogFragment = new BeaconDetailsDialogFragment();
        dialogFragment.setArguments(new Bundle());
        dialogFragment.setBeaconId(beacon.getServerId());
        return dialogFragment;

    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initView(Dialog dialog) {
        // If the key is absent, beaconId keeps whatever it already holds, which is 0 for a
        // fragment created without newInstance.
        Bundle args = getArguments();
        if (args != null && args.containsKey(BUNDLE_KEY_BEACON)) {
            beaconId = args.getLong(BUNDLE_KEY_BEACON);
        }
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.setTitle(R.string.beacon_details);

        final ObservableListView listView = (ObservableListView) dialog.findViewById(R.id.list);
        // Adds a blank, non-selectable footer row as bottom spacing. Its height is 16dp converted
        // to pixels by ImageUtils, while its width is the raw value 16.
        View footer = new View(getActivity());
        int height = (int) ImageUtils.convertDpToPixel(16);// in pixels
        footer.setLayoutParams(new AbsListView.LayoutParams(16, height));
        listView.addFooterView(footer, "footer", false);

        // The DAO query runs on the IO scheduler and its result is observed on the main thread,
        // because the adapter and list view may only be touched from the UI thread.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().getWithRx(beaconId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<CBeacon>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onDestroyView can cancel the query if the dialog goes away
                        // first.
                        beaconDisposable = disposable;
                    }

                    @Override
                    public void onSuccess(CBeacon beacon) {
                        if (beacon != null) {
                            // Text fields become rows only when non-empty, so the row count
                            // varies. The numeric fields are always added, turned into strings by
                            // concatenation, so a weight of 3 shows as "3". A null label text
                            // would show as "null".
                            List<HeaderStringItem> beaconParams = new ArrayList<>();
                            if (!TextUtils.isEmpty(beacon.getMacAddress())) {
                                beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_mac_address), beacon.getMacAddress()));
                            }

                            if (!TextUtils.isEmpty(beacon.getManufacturer())) {
                                beaconParams.add(new HeaderStringItem(getString(R.string.manufacturer), beacon.getManufacturer()));
                            }

                            if (!TextUtils.isEmpty(beacon.getUuid())) {
                                beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_uuid), beacon.getUuid()));
                            }

                            if (!TextUtils.isEmpty(beacon.getDescription())) {
                                beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_description), beacon.getDescription()));
                            }

                            beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_weight), beacon.getWeight() + ""));
                            beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_minor_value), beacon.getMinorValue() + ""));
                            beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_major_value), beacon.getMajorValue() + ""));
                            beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_power), beacon.getPower() + ""));
                            beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_labelText), beacon.getLabelText() + ""));
                            beaconParams.add(new HeaderStringItem(getString(R.string.et_hint_advertising_interval), beacon.getAdvertisingInterval() + ""));
                            BeaconDialogMelvolorAdapter adapter = new BeaconDialogMelvolorAdapter(getActivity(), beaconParams);
                            listView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });

    }

    @Override
    public void onDestroyView() {
        // Disposing stops onSuccess from running after the views are destroyed. Setting the field
        // to null makes a second onDestroyView call a no-op.
        if (beaconDisposable != null) {
            beaconDisposable.dispose();
            beaconDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_beacon_detail;
    }

    @Override
    protected String getScreenName() {
        return "Beacon Details Screen";
    }

    public long getBeaconId() {
        return beaconId;
    }

    /**
     * Keeps the field and the arguments in step. Called before setArguments, only the field
     * changes, and the id is lost if the fragment is recreated.
     */
    public void setBeaconId(long beaconId) {
        this.beaconId = beaconId;
        Bundle args = getArguments();
        if (args != null) {
            args.putLong(BUNDLE_KEY_BEACON, beaconId);
        }
    }

    /**
     * List adapter that renders each HeaderStringItem as a header line above a value line, reusing
     * row views through the Holder tag.
     */
    private static class BeaconDialogMelvolorAdapter extends BaseMelvolorAdapter<HeaderStringItem> {

        BeaconDialogMelvolorAdapter(Context context, List<HeaderStringItem> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when the list offers no recycled view. The holder caches
            // both TextViews, so later binds skip findViewById.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.dialog_header_item,
                        parent, false);
                holder = new Holder();
                holder.headerView = (TextView) convertView.findViewById(R.id.header);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                // Makes links inside the value text clickable.
                holder.valueView.setMovementMethod(LinkMovementMethod.getInstance());
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();

            }
            HeaderStringItem item = getItem(position);
            // A null item leaves a recycled row showing its previous text.
            if (item != null) {
                holder.headerView.setText(item.getHeader());
                holder.valueView.setText(item.getValue());
            }
            return convertView;
        }

        private static class Holder {
            TextView headerView;
            TextView valueView;
        }
    }
}
