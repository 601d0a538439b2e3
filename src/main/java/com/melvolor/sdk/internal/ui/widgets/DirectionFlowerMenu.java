/*
 * Sets up a four-leaf flower menu for directions, with a hidden help centre that posts a toast
 * event on long press. The icons each leaf gets depend on whether directionsMode is set when the
 * leaves are initialised. In that mode leaf 2 starts as walking; otherwise leaves 0 and 2 show add
 * and delete icons. switchLeaf treats positions 2 and 3 as actions: leaf 2 cycles the travel mode
 * and leaf 3 recolours itself from wheelchairMode. Any other position becomes the single selected
 * leaf, recorded in selectedLeaf.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenuItem;

public class DirectionFlowerMenu extends FlowerMenu {

  /**
   * Non-null selects the directions layout of the leaves; null selects the add/delete layout.
   */
  private GetDirectionTopMenu.DirectionMode directionsMode;
  private int selectedLeaf;
  /**
   * Set only in directions mode. Otherwise it stays null, and switchLeaf(2) matches no branch and
   * changes nothing.
   */
  private IGoogleDirectionsModule.TravelMode travelMode;
  private boolean wheelchairMode;
  private FlowerMenuItem centerItem;

  public DirectionFlowerMenu(final Context context) {
    super(context);
  }

  public DirectionFlowerMenu(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public DirectionFlowerMenu(final Context context, final AttributeSet attrs,
      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public DirectionFlowerMenu setDirectionsMode(GetDirectionTopMenu.DirectionMode mode) {
    this.directionsMode = mode;
    return this;
  }

  public DirectionFlowerMenu setWheelchairMode(boolean mode) {
    this.wheelchairMode = mode;
    return this;
  }

  public DirectionFlowerMenu(final Context context, final AttributeSet attrs,
      final int defStyleAttr,
      final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void initCenter(final FlowerMenuItem centerLeaf) {
    centerItem = centerLeaf;
    // centerItem and centerLeaf refer to the same item.
    centerItem.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_white_24dp));
    centerLeaf.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The toast is raised through the application-wide event bus rather than shown directly.
        CApplication.BUS.post(new ToastEvent("Show Help Screen", Toast.LENGTH_SHORT));
        return true;
      }
    });
    centerLeaf.setVisibility(View.GONE);
  }

  @Override
  protected void initLeaf(final FlowerMenuItem leaf, final int position) {
    initDirectionLeaf(leaf, position);
    leaf.setVisibility(View.GONE);
  }

  public void switchLeaf(int position) {
    // For a plain selection, every leaf is marked selected or not, so leaves 2 and 3 are cleared
    // too. For positions 2 and 3 the loop changes nothing.
    for (int i = 0; i < leaves.length; i++) {
      if (position != 2 && position != 3) {
        leaves[i].setSelected(position == i);
      }
    }
    if (position == 2 || position == 3) {
      if (position == 2) {
        // cycle walking -> bicycling -> driving -> walking
        if (travelMode == IGoogleDirectionsModule.TravelMode.WALKING) {
          travelMode = IGoogleDirectionsModule.TravelMode.BICYCLING;
          leaves[position].setImageDrawable(
              getResources().getDrawable(R.drawable.ic_bike_white_24dp));
        } else if (travelMode == IGoogleDirectionsModule.TravelMode.BICYCLING) {
          travelMode = IGoogleDirectionsModule.TravelMode.DRIVING;
          leaves[position].setImageDrawable(
              getResources().getDrawable(R.drawable.ic_car_side_white_24dp));
        } else if (travelMode == IGoogleDirectionsModule.TravelMode.DRIVING) {
          travelMode = IGoogleDirectionsModule.TravelMode.WALKING;
          leaves[position].setImageDrawable(
              getResources().getDrawable(R.drawable.ic_walk_white_24dp));
        }
      } else if (position == 3) {
        // The flag is not toggled here; the background only reflects the current value, so
        // setWheelchairMode must be called first.
        if (wheelchairMode) {
          leaves[position].setBackground(
              getResources().getDrawable(R.drawable.round_button_green_small));
        } else {
          leaves[position].setBackground(
              getResources().getDrawable(R.drawable.round_button_blue_small));
        }
      }
    } else {
      // Leaves 2 and 3 never become selectedLeaf. Its default of 0 matches leaf 0 being marked
      // selected at initialisation.
      selectedLeaf = position;
    }
  }

  
private void initDirectionLeaf(final FlowerMenuItem leaf, final int position) {
    switch (position) {
      case 0:
          // Leaf 0 starts selected, in line with selectedLeaf's default of 0.
          leaf.setImageDrawable(getResources().getDrawable(directionsMode!=null?R.drawable.ic_location_on_white_plus_24dp:R.drawable.ic_add_white_24dp));
        leaf.setSelected(true);
        break;
      case 1:
        leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_with_white_24dp));
        break;
      case 2:
        if (directionsMode != null) {
          travelMode = IGoogleDirectionsModule.TravelMode.WALKING;
          leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_walk_white_24dp));
        } else {
          leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_white_24dp));
          leaf.setBackground(getResources().getDrawable(R.drawable.round_button_red_small));
        }

        break;
      case 3:
        leaf.setImageDrawable(getResources().getDrawable(R.drawable.ic_wheelchair_white_24dp));
        break;
      default:
        break;
    }
    // Every leaf, whatever its position, ends enabled and hidden.
    leaf.setEnabled(true);
    leaf.setVisibility(View.GONE);
  }

  /**
   * The index must be within the leaves array, or the array access throws.
   */
  public FlowerMenuItem getLeaf(int centerLeafId) {
    return leaves[centerLeafId];
  }

  public int getSelectedLeaf() {
    return selectedLeaf;
  }

public void setEnabledTravelMode(boolean b) {
    
  }

  @Override
  protected boolean openCloseMenuOnCenterClick() {
    // Answers false to the base menu's check for opening or closing on a centre click.
    return false;
  }

/**
 * Null unless the leaves were initialised in directions mode.
 */
public IGoogleDirectionsModule.TravelMode getTravelMode() {
    return travelMode;
  }
}
