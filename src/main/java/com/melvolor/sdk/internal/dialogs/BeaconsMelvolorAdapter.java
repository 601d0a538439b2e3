/*
 * Supplies list rows for beacons, each showing manufacturer, major and minor with the UUID, MAC
 * address and signal strength, greyed out when the beacon is marked unavailable. The base adapter
 * holds the full list and re-sorts it strongest RSSI first on every add. A text filter builds a
 * separate filtered list, and the isFiltered flag decides whether getCount and getItem read that
 * list or the base one. Filtering also writes each scanned beacon's availability, which getView
 * reads for the text colour, so row colours change only after a filter pass over a selected
 * building.
 */
package com.melvolor.sdk.internal.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class BeaconsMelvolorAdapter extends BaseMelvolorAdapter<CBeacon> {

    /**
     * Matches from the last filter pass; read only while isFiltered is true, and cleared and
     * refilled as a whole in publishResults.
     */
    private final List<CBeacon> filtered = new ArrayList<>();
    private final Filter filter = new BeaconsFilter();
    /**
     * True when the last filter pass returned a list, even an empty one; false when the constraint
     * was empty or no building was selected, which shows the full list again.
     */
    private boolean isFiltered;

    BeaconsMelvolorAdapter(final Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return isFiltered ? filtered.size() : super.getCount();
    }

    @Override
    public CBeacon getItem(int position) {
        return isFiltered ? filtered.get(position) : super.getItem(position);
    }

    /**
     * These reach the unfiltered base list, which the filter must scan even while getCount and
     * getItem are redirected to the filtered results.
     */
    private int getSuperCount() {
        return super.getCount();
    }
    private CBeacon getSuperItem(final int position) {
        return super.getItem(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A recycled row already carries its Holder as tag; a new row gets one attached by the
        // Holder constructor.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_beacon, parent, false);
            holder = new Holder(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final CBeacon beacon = getItem(position);

        if (beacon != null) {

            // Both branches set all four colours, because a recycled row may still carry the
            // colours of a different beacon.
            if(!beacon.isAvailable()){
                holder.title.setTextColor(Color.GRAY);
                holder.uuid.setTextColor(Color.GRAY);
                holder.address.setTextColor(Color.GRAY);
                holder.rssi.setTextColor(Color.GRAY);
            } else {
                holder.title.setTextColor(Color.BLACK);
                holder.uuid.setTextColor(Color.BLACK);
                holder.address.setTextColor(Color.BLACK);
                holder.rssi.setTextColor(Color.BLACK);
            }
            holder.title.setText(TextUtils.isEmpty(beacon.getManufacturer()) ? "Unknown" : beacon.getManufacturer());
            // For major 12 and minor 7 this renders "[12, 7] " followed by the UUID, with the
            // minor value in bold red.
            holder.uuid.setText(Html.fromHtml("["+ beacon.getMajorValue()+",<b><font color='#FF0000'> "+ beacon.getMinorValue()+"</font></b>] " +  beacon.getUuid(), Html.FROM_HTML_MODE_COMPACT));
            holder.address.setText("MAC :" +  beacon.getMacAddress());
            holder.rssi.setText("RSSI: " + beacon.getRssi() + " dBm");

        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorts filtered matches by RSSI descending before the refresh, so a beacon at -50 dBm is
        // listed above one at -80, the same order the base list keeps.
        filtered.sort(new Comparator<CBeacon>() {
            @Override
            public int compare(CBeacon o1, CBeacon o2) {
                return Integer.compare(o2.getRssi(), o1.getRssi());
            }
        });
        super.notifyDataSetChanged();
    }

    @Override
    public void add(CBeacon object) {
        super.add(object);
        // The whole base list is re-sorted after each insertion, keeping the strongest signal at
        // position 0.
        sort(new Comparator<CBeacon>() {
            @Override
            public int compare(CBeacon o1, CBeacon o2) {
                return Integer.compare(o2.getRssi(), o1.getRssi());
            }
        });
    }

    /**
     * Caches the four row views so getView skips findViewById on recycled rows.
     */
    private static final class Holder {
        private TextView title;
        private TextView uuid;
        private TextView address;
        private TextView rssi;

        public Holder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            uuid = (TextView) view.findViewById(R.id.uuid);
            address = (TextView) view.findViewById(R.id.address);
            rssi = (TextView) view.findViewById(R.id.rssi);
            view.setTag(this);
        }
    }

    private final class BeaconsFilter extends Filter {

        /**
         * Read once when the adapter and its filter are created, so a building selected later is
         * not seen by this filter.
         */
        private CBuilding selectedBuilding = CApplication.state().selectedBuilding();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();

            // An empty constraint yields null values, which publishResults turns into isFiltered
            // false and the full list.
            if (TextUtils.isEmpty(constraint)) {
                results.values = null;
                results.count = 0;
            } else {
                // When no building is selected, the results returned early still hold null values,
                // so the full list is shown and no availability flag is written.
                final int totalCount = getSuperCount();
                final List<CBeacon> filteredResults = new ArrayList<>();

                // the selected building is null when the user hasn't selected one
                if(selectedBuilding == null)
                    return results;

                for (int index = 0; index < totalCount; index++) {

                    // Lowercases the query and strips "-" and ":", so "AA:BB" becomes "aabb" and
                    // matches a MAC stored as "aa-bb-…"; a query of only "-" or ":" becomes empty
                    // and matches every beacon.
                    final String value = constraint.toString().toLowerCase().replace("-", "").replace(":", "");
                    final CBeacon currentBeacon = getSuperItem(index);
                    final String major = String.valueOf(currentBeacon.getMajorValue());
                    final String minor = String.valueOf(currentBeacon.getMinorValue());
                    String mac = currentBeacon.getMacAddress();
                    String manufacturer = currentBeacon.getManufacturer();

                    // A missing MAC or manufacturer becomes "", which matches only that empty
                    // normalized query.
                    if(!TextUtils.isEmpty(mac)){
                        mac = mac.toLowerCase().replace("-", "").replace(":", "");
                    } else {
                        mac = "";
                    }

                    if(!TextUtils.isEmpty(manufacturer)){
                        manufacturer = manufacturer.toLowerCase();
                    } else {
                        manufacturer = "";
                    }


                    // we check, if the beacon is contained inside selected building
                    currentBeacon.setIsAvailable(!selectedBuilding.isContainsBeacon(currentBeacon));

                    // Substring match on any field: query "12" matches major 120 as well as minor
                    // 312.
                    if (major.contains(value) || minor.contains(value) || mac.contains(value) || manufacturer.contains(value) ) {
                        filteredResults.add(currentBeacon);
                    }
                }

                results.count = filteredResults.size();
                results.values = filteredResults;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filtered.clear();

            // The assignment inside the condition sets isFiltered from whether the filter produced
            // a list.
            if (isFiltered = results.values != null) {
                filtered.addAll((List<CBeacon>) results.values);
            }

            // Goes through the override above, so the new filtered list is sorted by RSSI before
            // the rows refresh.
            notifyDataSetChanged();
        }

    }

}
