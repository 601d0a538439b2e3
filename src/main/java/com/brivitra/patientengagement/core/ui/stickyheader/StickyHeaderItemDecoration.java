/*
 * Draws the top section's header over a RecyclerView after its rows are drawn. It finds the
 * adapter position of the first visible child, asks the delegate for that section's header view,
 * binds it, lays it out at the list's width and draws it at the top. On every pass the delegate is
 * told either that nothing was drawn or how much of which section's header is showing. The header
 * view is never added to the list; it is only measured, laid out and drawn onto the canvas.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the section at the top of a list over the list, pushed up by the next section's first row.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final IStickyHeaderDelegate _delegate;

    public StickyHeaderItemDecoration(IStickyHeaderDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View topChild = parent.getChildAt(0);
        // The first child may have no adapter position, for example while it is being removed;
        // then no header is drawn.
        int topPosition = topChild == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(topChild);
        if (topPosition == RecyclerView.NO_POSITION) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }
        int section = _delegate.getSectionForItem(topPosition);
        // The delegate is asked for a view only when the section has a sticky header.
        View header = _delegate.sectionIncludesStickyHeader(section) ? _delegate.getStickyHeaderView(parent.getContext(), section) : null;
        if (header == null) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }
        _delegate.bindStickyHeaderData(header, section);
        layoutHeader(parent, header);

        // The first row of the next section pushes the header up as it reaches it.
        int offset = 0;
        // Starts at 1 because child 0 defines the section, and stops at the first row whose
        // position maps to another section.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && _delegate.getSectionForItem(position) != section) {
                // Only negative offsets apply: with a 60 px header and the next section's row at
                // top 40, the header moves up 20 px; at top 80 it stays put.
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
        // The visible height is 60 + (-20) = 40 px in the example above.
        _delegate.stickyHeaderDrawnOverSection(section, header.getHeight() + offset, header);
    }

    private static void layoutHeader(RecyclerView parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // A positive fixed height in the layout params is used exactly; otherwise, such as for
        // wrap_content or match_parent, the header takes its natural height.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // Laid out at the origin; where it appears on screen comes only from the canvas
        // translation.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
