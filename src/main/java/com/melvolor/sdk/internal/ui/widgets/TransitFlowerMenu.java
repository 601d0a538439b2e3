/*
 * Adapts the flower menu to editing transit points. Tapping the centre item cycles a transit type
 * through five values, changes its icon, and tells the optional listener. A long press shows the
 * current type's name as a toast. Four leaves at positions 0 to 3 match the MODE constants add,
 * remove, move and done, and switchLeaf records the mode and moves the selection highlight between
 * them.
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

public class TransitFlowerMenu extends FlowerMenu {
    /**
     * Each mode value equals its leaf position in initTransitLeaf, so switchLeaf can compare the
     * mode with the leaf index.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_REMOVE = 1;
    public static final int MODE_MOVE = 2;
    public static final int MODE_DONE = 3;

    private FlowerMenuItem centerItem;
    /**
     * Starts in move mode, matching leaf 2, which initTransitLeaf marks as selected.
     */
    private int mode = MODE_MOVE;
    /**
     * Transit type: 0 stairs, 1 escalator, 2 elevator, 3 entrance, 4 garage, as named in the
     * long-press toast. It begins at stairs, matching the initial centre icon.
     */
    private int type = 0;
    private TransitFlowerMenuListener listener;

    public TransitFlowerMenu(Context context) {
        super(context);
    }

    public TransitFlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TransitFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initCenter(final FlowerMenuItem centerLeaf) {
        centerItem = centerLeaf;
        centerLeaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_transit_stairway_white_24dp));
        centerItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String typeString;
                // Types 0 to 4 map to their names. Any other value falls back to a generic prompt,
                // although the click handler only ever produces 0 to 4.
                if (type == 0) {
                    typeString = "Stairs.";
                } else if (type == 1) {
                    typeString = "Escalator.";
                } else if (type == 2) {
                    typeString = "Elevator.";
                } else if (type == 3) {
                    typeString = "Entrance.";
                } else if (type == 4) {
                    typeString = "Garage.";
                } else {
                    typeString = "Change transit type.";
                }
                CApplication.BUS.post(new ToastEvent(typeString, Toast.LENGTH_SHORT));
                return true;
            }
        });
        centerItem.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Each tap advances the type in the order 0 → 4 → 1 → 2 → 3 → 0 (stairs, garage,
                // escalator, elevator, entrance, back to stairs) and shows the icon for the new
                // type.
                if (type == 4) {
                    type = 1;
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_transit_escalator_white_24dp));
                } else if (type == 1) {
                    type = 2;
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_transit_elevator_white_24dp));
                } else if (type == 2) {
                    type = 3;
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_transit_entrance_white_24dp));
                } else if (type == 3) {
                    type = 0;
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_transit_stairway_white_24dp));
                } else if (type == 0) {
                    type = 4;
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_side_white_24dp));
                }
                // The listener receives the type after it has changed, once per tap.
                if (listener != null) {
                    listener.onTypeChanged(type);
                }
            }
        });
    }

    public void setListener(TransitFlowerMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initLeaf(final FlowerMenuItem leaf, int position) {
        initTransitLeaf(leaf, position);
    }

    public int getMode() {
        return mode;
    }

    public int getType() {
        return type;
    }

    /**
     * The mode is always stored. For every mode except done, the leaf whose index equals the mode
     * is selected and every other leaf is cleared. Done leaves the highlight unchanged.
     */
    public void switchLeaf(int mode) {
        this.mode = mode;
        for (int i = 0; i < leaves.length; i++) {
            if (mode != MODE_DONE) {
                leaves[i].setSelected(mode == i);
            }
        }
    }

    /***********
     * helper methods
     ********************/
    @SuppressWarnings("deprecation")
    private void initTransitLeaf(final FlowerMenuItem leaf, int position) {
        // Only the done leaf gets a coloured (green) background. The move leaf starts selected to
        // match the default mode, and every leaf, including unlisted positions, is enabled and
        // shown.
        switch (position) {
            case 0:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                break;
            case 1:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_white_24dp));
                break;
            case 2:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_with_white_24dp));
                leaf.setSelected(true);
                break;
            case 3:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                leaf.setBackground(getResources().getDrawable(R.drawable.round_button_green_small));
                break;
            default:
                break;
        }
        leaf.setEnabled(true);
        leaf.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean openCloseMenuOnCenterClick() {
        return false;
    }

    /**
     * Receives the new transit type value, 0 to 4, after each tap on the centre item.
     */
    public interface TransitFlowerMenuListener {
        void onTypeChanged(int type);
    }
}
