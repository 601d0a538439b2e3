/*
 * Backs a building list with a text filter. Each row shows a building's name, category and
 * address, and a search string narrows the list by name or address. The ArrayAdapter keeps the
 * full list; BuildingsFilter scans it through getCountSuper and getItemSuper, then fills
 * filteredList and sets isFiltered. While isFiltered is true, getCount and getItem read from
 * filteredList, and otherwise from the full list.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.ArrayList;
import java.util.List;

public class BuildingsAdapter extends ArrayAdapter<CBuilding> {

    private final BuildingsFilter filter;
    private boolean isFiltered;
    /**
     * Reused across queries: publishResults clears and refills it each time.
     */
    private final List<CBuilding> filteredList = new ArrayList<>();

    public BuildingsAdapter(Context context) {
        super(context, 0);
        filter = new BuildingsFilter();
    }

    @Override
    public int getCount() {
        if (isFiltered) {
            return filteredList.size();
        }
        return super.getCount();
    }

    @Override
    public CBuilding getItem(int position) {
        if (isFiltered) {
            return filteredList.get(position);
        }
        return super.getItem(position);
    }

    /**
     * Reads the full list and skips the filtered override of getCount, so every filtering pass
     * starts from all buildings.
     */
    private int getCountSuper() {
        return super.getCount();
    }

    private CBuilding getItemSuper(int position) {
        return super.getItem(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder holder;
        // Each row is inflated once and its views are cached in a Holder stored as the view's tag
        // for reuse.
        if (convertView == null) {
            holder = new Holder();
            v = LayoutInflater.from(getContext()).inflate(R.layout.plans_text_item, parent, false);
            holder.text = v.findViewById(R.id.text);
            holder.address = v.findViewById(R.id.tvAddress);
            holder.category = v.findViewById(R.id.category);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (Holder) v.getTag();
        }

        CBuilding item = getItem(position);
        if (item != null) {
            // Only the text before the first colon is shown; for example, "Hall A:West" becomes
            // "Hall A".
            holder.text.setText(item.getName().split(":")[0]);
            // A category id of 0 clears the label, which a recycled row may still hold. Any other
            // id is looked up by name through the database DAO while the row is drawn.
            if(item.getCategoryId() == 0){
                holder.category.setText("");
            }
            else{
                holder.category.setText(
                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .buildingsCategoryDao()
                        .get(item.getCategoryId())
                        .getName());
            }
            final String address = item.getAddress();
            // Hides the address line when it is empty and shows it again otherwise, because the
            // row may be recycled.
            if (TextUtils.isEmpty(address)||address.length()==0) {
                holder.address.setVisibility(View.GONE);
            } else {
                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText(item.getAddress());
            }
        }


        return v;
    }

    public boolean isFiltered(){
        return isFiltered;
    }

    private static class Holder {
        TextView text;
        TextView address;
        TextView category;
    }

    private class BuildingsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filter) {
            // Every query builds its result from the full list into a new list.
            List<CBuilding> matches = new ArrayList<>();
            // An empty query returns null results, which publishResults turns into isFiltered
            // false, so the full list shows again.
            if (TextUtils.isEmpty(filter)) {
                return null;
            }

            String filterString = filter.toString().toLowerCase();
            CBuilding item;
            int count = getCountSuper();
            String name;
            String address;
            for (int i = 0; i < count; i++) {
                item = getItemSuper(i);
                // Matching is a case-insensitive substring test on name or address, and a missing
                // address counts as empty; for example, "lib" matches a building named "Main
                // Library".
                name = item.getName().toLowerCase();
                address = TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress().toLowerCase();
                if (name.contains(filterString) || address.contains(filterString)) {
                    matches.add(item);
                }
            }

            // The matches are handed to publishResults, which applies them on the UI thread.
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filteredList.clear();
            // Null results or null values mean no filter. Otherwise filteredList takes the
            // matches, which may be empty, leaving no rows shown.
            isFiltered = filterResults != null && filterResults.values != null;
            if (isFiltered) {
                filteredList.addAll((List<CBuilding>) filterResults.values);
            }
            notifyDataSetChanged();
        }
    }
}
