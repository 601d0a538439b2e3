/*
 * Base for RecyclerView adapters that keep their rows in a plain list and hold a Context for
 * inflating them; subclasses supply the view holders.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlertDialogAdapter<U extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<U> {

    protected Context context;
    protected List<V> items;

    public BaseAlertDialogAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Stores the given list itself, which may be null; in that case getItemCount returns 0 and
     * getItem returns null.
     */
    public BaseAlertDialogAdapter(Context context, List<V> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public V getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves in the list.
        return position;
    }

}
