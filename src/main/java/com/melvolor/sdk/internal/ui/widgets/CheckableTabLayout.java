/*
 * TabLayout that lets taps reach its tabs only while the callback's checkData() returns true.
 * Otherwise, and whenever no callback is set, it intercepts and consumes every touch, so the
 * selected tab cannot change.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melvolor.sdk.internal.ui.fragments.AddHeatmarkerFragment;
import com.google.android.material.tabs.TabLayout;

public class CheckableTabLayout extends TabLayout {

    private AddHeatmarkerFragment.IAddHeatmarkerCallback callback;

    public CheckableTabLayout(Context context) {
        super(context);
    }

    public CheckableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false when the check passes leaves the event to the tab views.
        if (callback != null)
            return !callback.checkData();
        else
            return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callback != null)
            return !callback.checkData();
        else
            return true;
    }

    public void setCallback(AddHeatmarkerFragment.IAddHeatmarkerCallback callback) {
        this.callback = callback;
    }
}
