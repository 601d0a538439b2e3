/*
 * Adapts the flower menu to tour editing. It sets the icon and long-press hint on the centre item
 * and the icons on four leaves, whose positions 0 to 3 match the MODE constants add, move, done
 * and remove. switchLeaf records the chosen mode and moves the selection highlight between leaves.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenuItem;

public class TourFlowerMenu extends FlowerMenu {
    /**
     * Each mode value equals the position of its leaf in initTourLeaf, which is what lets
     * switchLeaf compare a mode against a leaf index.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_DONE = 2;
    public static final int MODE_REMOVE = 3;
    private FlowerMenuItem centerItem;
    /**
     * Starts in add mode, matching leaf 0, which initTourLeaf marks as selected.
     */
    private int mode = MODE_ADD;

    public TourFlowerMenu(Context context) {
        super(context);
    }

    public TourFlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TourFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TourFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initCenter(final FlowerMenuItem centerLeaf) {
        centerItem = centerLeaf;
        centerLeaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_white_24dp));
        // A long press only posts a short toast hint on the application event bus; returning true
        // consumes the press.
        centerItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CApplication.BUS.post(new ToastEvent("Delete tours.", Toast.LENGTH_SHORT));
                return true;
            }
        });
    }

    @Override
    protected boolean openCloseMenuOnCenterClick() {
        return false;
    }

    @Override
    protected void initLeaf(final FlowerMenuItem leaf, int position) {
        initTourLeaf(leaf, position);
    }

    public int getMode() {
        return mode;
    }

    /**
     * The mode is always stored. For add or move, the leaf whose index equals the mode is selected
     * and every other leaf is cleared. Remove and done leave the highlight as it was.
     */
    public void switchLeaf(int mode) {
        this.mode = mode;
        for (int i = 0; i < leaves.length; i++) {
            if (mode != MODE_REMOVE && mode != MODE_DONE) {
                leaves[i].setSelected(mode == i);
            }
        }
    }

    /***********
     * helper methods
     ********************/
    @SuppressWarnings("deprecation")
    private void initTourLeaf(final FlowerMenuItem leaf, int position) {
        // Done and remove also get green and red round backgrounds. Positions outside 0 to 3 keep
        // their defaults, but every leaf is still enabled and shown.
        switch (position) {
            case 0:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                leaf.setSelected(true);
                break;
            case 1:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_with_white_24dp));
                break;
            case 2:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                leaf.setBackground(getResources().getDrawable(R.drawable.round_button_green_small));
                break;
            case 3:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
                leaf.setBackground(getResources().getDrawable(R.drawable.round_button_red_small));
                break;
            default:
                break;
        }
        leaf.setEnabled(true);
        leaf.setVisibility(View.VISIBLE);
    }
}
