/*
 * Turns a floor-map tap into a radial action menu centred on the tapped spot. The menu picks its
 * leaf count and angle span from the kind of tapped item. It learns of taps through an Otto
 * FloorItemClickedEvent delivered to onFloorItemClickedEvent, which stores the item, places the
 * view, sets the leaf count and angles, then rebuilds and opens the menu. initLeaf reads the same
 * stored item to give each leaf position its icon. So the icon branches there must agree, type by
 * type, with the leaf counts chosen in the event handler.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.internal.events.FloorItemClickedEvent;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenuItem;
import com.melvolor.sdk.models.CBaseFloorItem;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CProductCategory;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.squareup.otto.Subscribe;

/**
 * Radial menu whose leaves depend on the last map item delivered by a FloorItemClickedEvent.
 */
public class MarkerFlowerMenu extends FlowerMenu {

    /**
     * Last tapped map item, replaced on every FloorItemClickedEvent. It stays null until the first
     * event, and initLeaf then matches no branch.
     */
    private CMapItem item;

    public MarkerFlowerMenu(Context context) {
        super(context);
    }

    public MarkerFlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkerFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Installs a long-click listener that returns false for every leaf position.
        setOnLeafLongClickListener(position -> false);
    }

    public CMapItem getItem() {
        return item;
    }

    @Override
    protected void initCenter(FlowerMenuItem centerLeaf) {
        // The centre leaf always shows the same replay icon, whatever the item type.
        centerLeaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_replay_white_24dp));
    }

    /**
     * Gives a leaf its icon by item type and position. Positions past the last branch for a type,
     * and item types not listed here, leave the leaf's image untouched. Positions only reach as
     * high as the leaf count that onFloorItemClickedEvent set for the same type.
     */
    @Override
    protected void initLeaf(FlowerMenuItem leaf, int position) {
        // Labels have up to five icons in this order: view, turn-left, edit, copy, delete. With
        // the two-leaf non-admin layout only view and turn-left are reached.
        if (item instanceof CLabel) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_direction_turn_left_white_24dp));
            } else if (position == 2) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 3) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_content_copy_white_24dp));
            } else if (position == 4) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CIcon) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 2) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CBeacon) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 2) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CWifiAccessPoint) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 2) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CImage360Degree) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 2) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CHeatmarker) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 2) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CEmployee) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CContainer) {
            // The category is looked up by the container's text, just as onFloorItemClickedEvent
            // does, so both reach the same hasChildes answer. With subcategories the four leaves
            // are view, add, edit, delete; without them the three leaves are view, edit, delete.
            CProductCategory productCategory = CProductCategory.loadByName(((CContainer) item).getText());
            boolean hasChildes = productCategory != null && !productCategory.getSubCategories().isEmpty();
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_red_eye_white_24dp));
            } else if (position == 1) {
                if (hasChildes) {
                    leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                } else {
                    leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
                }
            } else if (position == 2) {
                if (hasChildes) {
                    leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
                } else {
                    leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
                }
            } else if (position == 3) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        } else if (item instanceof CRegion) {
            if (position == 0) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            } else if (position == 1) {
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
            }
        }
    }

    @Override
    protected boolean openCloseMenuOnCenterClick() {
        // Answers true, so a tap on the centre leaf toggles the menu.
        return true;
    }

    /**
     * Otto subscriber that moves the menu to the tapped position and reshapes it for the tapped
     * item. For item types not listed, and for a null item, the previous leaf count and angles
     * stay in place.
     */
    @Subscribe
    public void onFloorItemClickedEvent(FloorItemClickedEvent event) {
        // Half the view size is subtracted so the menu's centre lands on the tap point. For
        // example, a width of 200 and a tap at x 500 give setX(400). Before layout the size is 0,
        // so the top-left corner lands on the tap instead.
        setX(event.getPosition().x - (getWidth() >> 1));
        setY(event.getPosition().y - (getHeight() >> 1));
        item = event.getMapItem();
        if (item instanceof CLabel) {
            CUser.current();
            CBaseFloorItem floorItem = (CBaseFloorItem) item;

            // Admin builds get all five label actions spread from -200 to 75, a span of 275. Other
            // builds get two leaves from -130 to 30, matching the first two label icons in
            // initLeaf.
            if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                setLeavesCount(5);
                setStartAngle(-200);
                setEndAngle(75);
            } else {
                setLeavesCount(2);
                setStartAngle(-130);
                setEndAngle(30);
            }
        } else if (item instanceof CIcon) {
            setLeavesCount(3);
            setStartAngle(-150);
            setEndAngle(30);
        } else if (item instanceof CEmployee) {
            setLeavesCount(2);
            setStartAngle(-130);
            setEndAngle(30);
        } else if (item instanceof CBeacon) {
            setLeavesCount(3);
            setStartAngle(-150);
            setEndAngle(30);
        } else if (item instanceof CWifiAccessPoint) {
            setLeavesCount(3);
            setStartAngle(-150);
            setEndAngle(30);
        } else if (item instanceof CImage360Degree) {
            setLeavesCount(3);
            setStartAngle(-150);
            setEndAngle(30);
        } else if (item instanceof CHeatmarker) {
            setLeavesCount(3);
            setStartAngle(-150);
            setEndAngle(30);
        } else if (item instanceof CContainer) {
            // A container whose category is missing or has no subcategories gets three leaves
            // (-150 to 30). One with subcategories gets a fourth leaf for the add action and a
            // wider span, from -170 to 40.
            CProductCategory productCategory = CProductCategory.loadByName(((CContainer) item).getText());
            if (productCategory == null || productCategory.getSubCategories().isEmpty()) {
                setLeavesCount(3);
                setStartAngle(-150);
                setEndAngle(30);
            } else {
                setLeavesCount(4);
                setStartAngle(-170);
                setEndAngle(40);
            }
        } else if (item instanceof CRegion) {
            setLeavesCount(2);
            setStartAngle(-130);
            setEndAngle(30);
        }
        // The item and the leaf count are set first, so that rebuilding the leaves and opening the
        // menu both use the new values.
        reInit();
        openMenu();
    }
}
