/*
 * Sets up a four-leaf flower menu for managing waypoints. The leaves are add, move (selected at
 * start), delete (red) and done (green). A long press on the center posts a short toast event on
 * the application bus. switchLeaf keeps at most one leaf selected, but only for leaves 0 and 1.
 * Leaves 2 and 3 act as one-shot actions that never take the selection.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenuItem;

/**
 * Waypoint manager flower menu
 */
public class WaypointFlowerMenu extends FlowerMenu {

    /**
     * Holds the center item handed in by initCenter, so it is null until the base menu calls that
     * hook.
     */
    private FlowerMenuItem centerItem;

    public WaypointFlowerMenu(Context context) {
        super(context);
    }

    public WaypointFlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaypointFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WaypointFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Gives the center a help icon. Its long press posts a toast event instead of showing a Toast
     * directly, so whatever listens on the bus decides how to display it.
     */
    protected void initCenter(FlowerMenuItem centerLeaf) {
        centerItem = centerLeaf;
        centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_white_24dp));
        centerItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CApplication.BUS.post(new ToastEvent("Manage waypoints.", Toast.LENGTH_SHORT));
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    protected void initLeaf(FlowerMenuItem leaf, int position) {
        initWaypointLeaf(leaf, position);
    }

    /**
     * Answers false to this base-class hook. The only center behavior defined in this class is the
     * long-press toast.
     */
    protected boolean openCloseMenuOnCenterClick() {
        return false;
    }

    /**
     * Calling with 2 or 3 leaves every leaf's selection unchanged. Any other value selects only
     * the leaf at that index, so switchLeaf(0) selects leaf 0 and deselects leaf 1. An index
     * outside the array deselects every leaf.
     */
    public void switchLeaf(int leafPosition) {
        for (int i = 0; i < leaves.length; ++i) {
            if (leafPosition != 2 && leafPosition != 3) {
                leaves[i].setSelected(leafPosition == i);
            }
        }
    }

    /**
     * Any position other than 0 to 3 gets no icon or background but is still enabled and shown
     * below.
     */
    private void initWaypointLeaf(final FlowerMenuItem leaf, int position) {
        switch (position) {
            case 0:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                break;
            case 1:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_with_white_24dp));
                // Leaf 1 starts selected, which matches the state switchLeaf(1) would give.
                leaf.setSelected(true);
                break;
            case 2:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
                leaf.setBackground(getResources().getDrawable(R.drawable.round_button_red_small ));
                break;
            case 3:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                leaf.setBackground(getResources().getDrawable(R.drawable.round_button_green_small));
                break;
        }

        leaf.setEnabled(true);
        leaf.setVisibility(View.VISIBLE);
    }

    /**
     * The index is not range-checked, so a value outside the leaves array throws
     * ArrayIndexOutOfBoundsException.
     */
    public FlowerMenuItem getLeaf(int index) {
        return leaves[index];
    }
}
