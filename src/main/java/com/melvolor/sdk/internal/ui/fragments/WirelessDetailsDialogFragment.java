/*
 * Shows the details of one CWifiAccessPoint in a dialog with a back-arrow toolbar that dismisses
 * it. newInstance stores the access point in the argument bundle, and initView reads it back and
 * builds header/value rows for the MAC address, manufacturer, SSID and description, skipping any
 * that are null or empty. The rows go to a private list adapter that inflates one two-text row per
 * item and reuses recycled rows through a view holder.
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

import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.internal.models.HeaderStringItem;
import com.melvolor.sdk.internal.ui.widgets.ObservableListView;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CWifiAccessPoint;

import java.util.ArrayList;
import java.util.List;

public class WirelessDetailsDialogFragment extends BaseDialogFragment {

    /**
     * Argument key under which newInstance stores the access point and initView reads it.
     */
    public static final String BUNDLE_KEY_WIRELESS = "BUNDLE_KEY_WIRELESS";

    private Toolbar toolbar;

    /**
     * Use this factory rather than the constructor: without arguments initView sets up the toolbar
     * but no title and no list.
     */
    public static WirelessDetailsDialogFragment newInstance(CWifiAccessPoint datum) {
        WirelessDetailsDialogFragment fragment = new WirelessDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_WIRELESS, datum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Wireless Details Screen";
    }

    @Override
    protected Toolbar getToolbar() {
        // Null until initView has run.
        return toolbar;
    }

    @Override
    protected void initView(Dialog dialog) {
        toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            toolbar.setTitle(R.string.wireless_details);

            ObservableListView listView = (ObservableListView) dialog.findViewById(R.id.list);

            final View footer = new View(getActivity());
            // A blank 16 px wide, 16 dp high footer that leaves space below the last row; it is
            // added as not selectable, so taps on it are ignored.
            footer.setLayoutParams(new AbsListView.LayoutParams(16, (int) ImageUtils.convertDpToPixel(16)));
            listView.addFooterView(footer, "footer", false);

            CWifiAccessPoint wireless = (CWifiAccessPoint) bundle.getSerializable(BUNDLE_KEY_WIRELESS);

            // A null access point leaves the list with no adapter, showing nothing but the footer.
            if(wireless != null) {
                List<HeaderStringItem> items = new ArrayList<>();
                // Rows appear in this fixed order; TextUtils.isEmpty is true for both null and "",
                // so such fields produce no row.
                if(!TextUtils.isEmpty(wireless.getMacAddress())) {
                    items.add(new HeaderStringItem(getString(R.string.et_hint_mac_address), wireless.getMacAddress()));
                }
                if(!TextUtils.isEmpty(wireless.getManufacturer())) {
                    items.add(new HeaderStringItem(getString(R.string.manufacturer), wireless.getManufacturer()));
                }
                if(!TextUtils.isEmpty(wireless.getSsid())) {
                    items.add(new HeaderStringItem(getString(R.string.et_hint_ssid), wireless.getSsid()));
                }
                if(!TextUtils.isEmpty(wireless.getDescription())) {
                    items.add(new HeaderStringItem(getString(R.string.et_hint_description), wireless.getDescription()));
                }

                listView.setAdapter(new WifiAccessPointDialogMelvolorAdapter(getActivity(), items));
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_wireless_detail;
    }

    /**
     * Static nested so the adapter keeps no reference to the enclosing fragment.
     */
    private static class WifiAccessPointDialogMelvolorAdapter extends BaseMelvolorAdapter<HeaderStringItem> {
        WifiAccessPointDialogMelvolorAdapter(Context context, List<HeaderStringItem> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row is inflated and its holder built only when there is no recycled view; recycled
            // views carry their holder in the tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.dialog_header_item, parent, false);


                holder = new Holder();
                holder.headerView = (TextView) convertView.findViewById(R.id.header);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                // Lets links in the value text be tapped; set once here because the setting stays
                // on the view when it is recycled.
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
