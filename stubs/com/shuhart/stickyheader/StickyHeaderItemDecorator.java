package com.shuhart.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sticky-header library's decoration (not served by the package registry): it
 * draws the header of the first visible item over the top of the list, built once by the
 * adapter and bound again whenever that header changes.
 */
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {

    private final StickyAdapter adapter;
    private RecyclerView.ViewHolder header;
    private int boundPosition = RecyclerView.NO_POSITION;

    public StickyHeaderItemDecorator(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
        recyclerView.addItemDecoration(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        View top = parent.getChildAt(0);
        if (top == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = adapter.getHeaderPositionForItem(position);
        if (headerPosition == RecyclerView.NO_POSITION || headerPosition < 0) {
            return;
        }
        if (header == null) {
            header = adapter.onCreateHeaderViewHolder(parent);
        }
        View view = header.itemView;
        if (headerPosition != boundPosition) {
            adapter.onBindHeaderViewHolder(header, headerPosition);
            boundPosition = headerPosition;
        }
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(width, height);
        // Here the header is always laid out and drawn flush with the list's top edge, while the
        // library's own decorator pushes it up as the next header reaches it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
