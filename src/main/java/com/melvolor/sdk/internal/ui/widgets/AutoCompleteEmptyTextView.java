/*
 * Autocomplete field that offers suggestions even with no text typed and sizes its dropdown to the
 * number of results, capped by how many rows fit on the screen. init reads the row height and
 * computes the cap, onFilterComplete applies it, and onOrientationChanged recomputes it.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.ImageUtils;

public class AutoCompleteEmptyTextView extends AutoCompleteTextView {

    private int dropdownHeight = 0;
    private int maxCount;

    public AutoCompleteEmptyTextView(Context context) {
        super(context);
        init();
    }

    public AutoCompleteEmptyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoCompleteEmptyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoCompleteEmptyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        dropdownHeight = getResources().getDimensionPixelSize(R.dimen.min_height_label);
        calculateMaxCount(getResources().getConfiguration().orientation);
    }

    private void calculateMaxCount(int orientation){
        Point size = ImageUtils.getDisplaySize(getContext());
        int count = 0;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Row count is the screen's vertical extent divided by twice the row height: a 1920 px
            // long side with 96 px rows gives 10.
            count = (int)(Math.min(size.x, size.y) / (float)(2 * dropdownHeight));
        }else{
            count = (int)(Math.max(size.x, size.y) / (float)(2 * dropdownHeight));
        }
        maxCount = count;
        // Leaves one row of margin but never drops below 1: 10 becomes 9, while 1 and 0 both
        // become 1.
        maxCount = Math.max(Math.min(maxCount, Math.max(maxCount - 1, 1)), 1);
    }

    public void setDropdownHeight(int dropdownHeight) {
        // maxCount is not recomputed here and keeps the value derived from the earlier height
        // until onOrientationChanged.
        this.dropdownHeight = dropdownHeight;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        // Height is row height times rows, with rows clamped to 1..maxCount: 3 results with a cap
        // of 9 give 3 rows, and 0 results still give 1.
        setDropDownHeight(dropdownHeight * Math.min(maxCount, Math.max(getAdapter().getCount(), 1)));
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering and the dropdown run even when the field is empty.
        return true;
    }

    public void onOrientationChanged(int orientation) {
        calculateMaxCount(orientation);
        dismissDropDown();
        if(getAdapter() != null){
            setDropDownHeight(dropdownHeight * Math.min(maxCount, Math.max(getAdapter().getCount(), 1)));
        }
        clearFocus();
    }

}
