package com.melvolor.sdk.internal.ui.widgets.flowermenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One round button of a FlowerMenu: the centre or a leaf.
 */
public class FlowerMenuItem extends ImageView {

    public FlowerMenuItem(Context context) {
        super(context);
    }

    public FlowerMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
