/*
 * Forwards each scroll position change to one IOnScrollChanged listener, after ScrollView has
 * handled it. ObservableListView reports its estimated offset through the same interface.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports each scroll change to a listener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * l and t are the new left and top scroll positions; oldl and oldt are the previous ones.
     */
    public interface IOnScrollChanged {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private IOnScrollChanged onScrollChanged;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChanged(IOnScrollChanged onScrollChanged) {
        this.onScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, only ScrollView handles the change.
        if (onScrollChanged != null) {
            onScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
