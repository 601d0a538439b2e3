/*
 * A flower menu whose two leaves choose a color mode. The chosen leaf is shown at full alpha and
 * every other leaf is dimmed to 0.7. Clicking the center does not open or close the menu.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenuItem;

public class WaypointColorFlowerMenu extends FlowerMenu {
    private FlowerMenuItem centerItem;
    private int colorMode = 0;

    public WaypointColorFlowerMenu(Context context) {
        super(context);
    }

    public WaypointColorFlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaypointColorFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WaypointColorFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void initCenter(FlowerMenuItem item) {
        // Keeps the center item, which receives no extra styling.
        centerItem = item;
    }

    @Override
    protected void initLeaf(FlowerMenuItem item, int number) {
        // Leaf 0 is green and fully opaque, and leaf 1 is red, deselected and dimmed. colorMode is
        // reset to 0 so it matches the highlighted leaf 0. Other leaf numbers are left unstyled.
        switch (number) {
            case 0:
                item.setBackground(getResources().getDrawable(R.drawable.round_button_green_small));
                item.setAlpha(1.0f);
                break;
            case 1:
                item.setBackground(getResources().getDrawable(R.drawable.round_button_red_small));
                item.setSelected(false);
                colorMode = 0;
                item.setAlpha(0.7f);
                break;
        }
    }

    @Override
    protected boolean openCloseMenuOnCenterClick() {
        return false;
    }

    /**
     * Stores i and gives full alpha only to the leaf at that index. An i outside the leaves array
     * dims every leaf but is still stored.
     */
    public void switchLeaf(int i) {
        colorMode = i;
        for (int j = 0; j < leaves.length; j++) {
            if (i == j) {
                leaves[j].setAlpha(1.0f);
            } else {
                leaves[j].setAlpha(0.7f);
            }
        }
    }
    public int getColorMode() {
        return colorMode;
    }
    /**
     * Changes only the stored value. Leaf alphas keep showing the previous choice until switchLeaf
     * runs.
     */
    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }
}
