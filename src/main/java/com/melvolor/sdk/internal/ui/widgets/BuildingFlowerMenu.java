/*
 * Flower menu for the selected building whose center icon and open state follow the building's
 * edit permission and the lock state of its floor. Otto events for building selection, floor
 * selection and floor locking each call reloadMenu, which reads the application state and sets the
 * center icon before opening or closing the menu. A long click on the center only posts a toast
 * naming the action its icon stands for and changes no state.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorLockedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenuItem;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.squareup.otto.Subscribe;

public class BuildingFlowerMenu extends FlowerMenu {

    private FlowerMenuItem centerItem;

    /**
     * Set only by onBuildingSelectedEvent; the long-click null check reads it, while permission
     * and floor lookups read the application state.
     */
    private CBuilding selectedBuilding;

    public BuildingFlowerMenu(Context context) {
        super(context);
    }

    public BuildingFlowerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuildingFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BuildingFlowerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initCenter(FlowerMenuItem centerLeaf) {
        centerItem = centerLeaf;
        centerItem.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_location_city_white_24dp));
        centerLeaf.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (selectedBuilding == null) {
                    CApplication.BUS.post(new ToastEvent("Add new building", Toast.LENGTH_SHORT));
                } else {
                    CUser user = CUser.current();
                    // Editing is allowed when the current user may edit the selected building or
                    // the SDK is built with ADMIN access; reloadMenu gates the menu with the same
                    // test.
                    if ((user != null && CApplication.state().selectedBuilding().canEdit(user.getServerId()))
                            || BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                                CFloor floor = CApplication.state().selectedFloor();
                                // With no selected floor there is nothing to lock or unlock, so
                                // the long click is consumed without a toast.
                                if(floor == null)
                                    return true;
                                CApplication.BUS.post(new ToastEvent(floor.isLocked() ? "Unlock" : "Lock", Toast.LENGTH_SHORT));
                    } else {
                        CApplication.BUS.post(new ToastEvent("You don't have permissions to edit this building.", Toast.LENGTH_SHORT));
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void initLeaf(FlowerMenuItem leaf, int position) {
        // Leaf 0 shows the add icon and leaf 1 the edit icon; other positions keep their default
        // image.
        switch (position) {
            case 0:
                leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                break;
            case 1:
                leaf.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_edit_white_24dp));
                break;
        }
    }

    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        // Reselecting the current building returns without a reload. A deselect clears the field
        // only when it names the stored building, but the menu is reloaded in either case.
        if (event.isSelected()) {
            if (event.getBuilding().equals(selectedBuilding)) {
                return;
            }
            selectedBuilding = event.getBuilding();
        } else {
            if (event.getBuilding().equals(selectedBuilding)) {
                selectedBuilding = null;
            }
        }
        reloadMenu();
    }

    @Subscribe
    public void onFloorLockedEvent(FloorLockedEvent event) {
        reloadMenu();
    }


    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event) {
        reloadMenu();
    }

    public void reloadMenu() {
        if (CApplication.state().selectedBuilding() == null) {
            // closeMenuForce is the fallback when closeMenu returns false.
            if (!closeMenu()) {
                closeMenuForce();
            }
            centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
        } else {
            CUser user = CUser.current();
            if ((user != null && CApplication.state().selectedBuilding().canEdit(user.getServerId()))
                    || BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                CFloor floor = CApplication.state().selectedFloor();
                if (floor == null) {
                    // Without a selected floor, getFloor(-1L) on the selected building is tried.
                    floor = CApplication.state().selectedBuilding().getFloor(-1L);
                }
                // No floor at all: the building icon is shown and the menu is opened.
                if(floor == null){
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_location_city_white_24dp));
                    openMenu();
                    return;
                }
                // An unlocked floor shows the lock-outline icon, matching the Lock toast, and
                // opens the menu; a locked floor shows the open-lock icon, matching Unlock, and
                // closes it.
                if (!floor.isLocked()) {
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp));
                    openMenu();
                } else {
                    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_open_white_24dp));
                    if (!closeMenu()) {
                        closeMenuForce();
                    }
                }
            } else {
                // Without edit rights the closed lock icon is shown and the menu is closed.
                centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_white_24dp));
                if (!closeMenu()) {
                    closeMenuForce();
                }
            }
        }
    }

    @Override
    protected boolean openCloseMenuOnCenterClick() {
        return false;
    }
}
