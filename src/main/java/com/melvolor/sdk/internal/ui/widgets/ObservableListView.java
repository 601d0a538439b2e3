package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List view that reports its vertical scroll offset (the pixels scrolled past its top) to an
 * ObservableScrollView.IOnScrollChanged listener.
 */
public class ObservableListView extends ListView {

    private ObservableScrollView.IOnScrollChanged onScrollChanged;
    private int lastOffset;

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChanged(ObservableScrollView.IOnScrollChanged listener) {
        this.onScrollChanged = listener;
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                int offset = scrollOffset();
                if (offset != lastOffset && onScrollChanged != null) {
                    onScrollChanged.onScrollChanged(0, offset, 0, lastOffset);
                }
                lastOffset = offset;
            }
        });
    }

    /**
     * Offset of the top of the list: exact while the first row shows, otherwise an estimate
     * from the first visible row's height.
     */
    private int scrollOffset() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        return getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }
}
