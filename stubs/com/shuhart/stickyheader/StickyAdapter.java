package com.shuhart.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sticky-header library's adapter base (not served by the package registry):
 * a RecyclerView adapter that also tells which row heads each item and builds and binds the
 * header drawn at the top of the list.
 */
public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Adapter position of the header row for the item at itemPosition (a header returns its own).
     */
    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);
}
