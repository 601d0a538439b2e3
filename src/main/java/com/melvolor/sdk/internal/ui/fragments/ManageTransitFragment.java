/*
 * Lets a user place, save and delete transits between the floors of a building on a map, driven by
 * a flower menu whose mode and type decide what a tap does. A tap in mode 0 is snapped to the
 * nearest waypoint and stored as the pending fromTransit or toTransit, and a single marker shows
 * the latest point. Choosing leaf mode 3 links the pair, or builds a same-point pair for types 3
 * and 4, and sends it to the network module; on success it stores the server ids in the database
 * and in the floor lists. In mode 1, clicking a transit marker asks to delete it and, for types 3
 * and 4, its matching counterpart. Floor and building events from the shared bus keep the marker
 * in step with the shown floor, and clear() resets the pending pair after a save, a type change or
 * a back press.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleTransits;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ItemDeletedEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.ui.widgets.TransitFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ManageTransitFragment extends BaseManageFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Host activity, set on attach and reset to null on detach; the toolbar and the dialogs use
     * it, so they expect the fragment to be attached.
     */
    private FragmentActivity activity;
    /**
     * The one marker drawn for the pending transit point; each new point or floor change removes
     * it before adding a new one, so at most one is shown.
     */
    private Marker transitMarker;
    /**
     * Menu whose getMode() picks what a tap or leaf does (0 places a point, 1 deletes on marker
     * click, 3 saves) and whose getType() is the transit type sent on save and used for the marker
     * icon.
     */
    private TransitFlowerMenu wfmTransitMenu;
    /**
     * Pending first point, set by the first tap or by any later tap on the same floor object.
     */
    private CTransit fromTransit;
    /**
     * Pending second point, set by a tap on a floor other than fromTransit's; for types 3 and 4,
     * saveTransits builds it from fromTransit.
     */
    private CTransit toTransit;

    public ManageTransitFragment() {
        // Required empty public constructor
    }

    /**
     * Registers for bus events only while attached, matching the unregister in onDetach; the
     * activity is cached for the dialogs and the toolbar.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        CApplication.BUS.register(this);
    }

    /**
     * Unregisters before dropping the activity, and resets the shared IS_MODIFY flag to false on
     * the way out.
     */
    @Override
    public void onDetach() {
        CApplication.BUS.unregister(this);
        MelvolorFragment.IS_MODIFY = false;
        activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transit_manage, container, false);
    }

    /**
     * Sets up the toolbar, routes touches on the root view through onTouch, and opens the menu in
     * leaf mode 2 once its show animation ends.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);

        wfmTransitMenu = view.findViewById(R.id.wfmTransitMenu);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.manage_transits);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        View shadow = view.findViewById(R.id.shadow);

        // Asks other views on the bus to change which map elements are shown while this screen is
        // up.
        CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, false, false));

        showHideToolbar(true, toolbar, shadow);

        wfmTransitMenu.reInit();

        wfmTransitMenu.switchLeaf(2);
        wfmTransitMenu.setVisibility(View.VISIBLE);
        // The bottom margin is taken from the inherited paddingBottom so the menu sits above that
        // space; invalidate redraws the menu with the new margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wfmTransitMenu.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, paddingBottom);
        wfmTransitMenu.invalidate();
        // openMenu waits for the show animation to end, so the menu expands only once it is
        // visible.
        showHideMenu(false, wfmTransitMenu, new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                wfmTransitMenu.openMenu();
            }
        });

        // A pending pair was picked for the old type, so switching type drops it and its marker.
        wfmTransitMenu.setListener(new TransitFlowerMenu.TransitFlowerMenuListener() {
            @Override
            public void onTypeChanged(int type) {
                clear();
            }
        });
        wfmTransitMenu.setOnLeafClickListener(new FlowerMenu.OnLeafClickListener() {
            @Override
            public void onLeafClick(int mode) {
                // Only mode 3 leads to a save; the other modes only change the leaf that is shown.
                wfmTransitMenu.switchLeaf(mode);
                if (wfmTransitMenu.getMode() == 3) {
                    // Types 0, 1 and 2 link two separate points, so a save without toTransit is
                    // refused with a dialog; types 3 and 4 skip this check because saveTransits
                    // builds their second point itself.
                    if (toTransit == null &&
                            (wfmTransitMenu.getType() == 1 || wfmTransitMenu.getType() == 2 || wfmTransitMenu.getType() == 0)) {
                        new AlertDialogPaddedBuilder(getActivity()).setTitle("Missing second transit point").
                                setMessage("You have set a \"from\" transit without setting a \"to\" transit.").
                                setNeutralButton(R.string.ok, null).show();
                    } else if (fromTransit != null && fromTransit.getEntranceName() == null) {
                        //if no name, show alert dialog about entrance name
                        AlertDialog.Builder builder = new AlertDialogPaddedBuilder(activity);
                        // Reached when fromTransit has no entrance name: the typed text is passed
                        // to saveTransits as the name, while Cancel closes the dialog and keeps
                        // the pending pair.
                        builder.setTitle("Name of transit");

                        // Set up the input
                        final EditText input = new EditText(activity);
                        // Specify the type of input expected
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // save transits
                                saveTransits(input.getText().toString());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    } else {
                        // save transits
                        saveTransits(null);
                    }
                }
            }
        });
    }

    /**
     * Redraws the pending marker for the newly shown floor: fromTransit wins if it lies on the
     * selected floor, otherwise toTransit; if neither does, the old marker is only removed. Floors
     * are compared as object references, not by id.
     */
    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event) {
        if (mainDeepZoomListener == null) return;

        if (transitMarker != null) {
            mainDeepZoomListener.removeCustomMarker(transitMarker);
            transitMarker = null;
        }

        int[] position = null;
        if (building != null) {
            if (fromTransit != null && fromTransit.getFromFloor() == building.getSelectedFloor()) {
                position = new int[2];
                position[0] = fromTransit.getFromWaypointRow();
                position[1] = fromTransit.getFromWaypointColumn();
            } else if (toTransit != null && toTransit.getFromFloor() == building.getSelectedFloor()) {
                position = new int[2];
                position[0] = toTransit.getFromWaypointRow();
                position[1] = toTransit.getFromWaypointColumn();
            }
        }

        // Without a menu type for the icon or loaded position data the marker cannot be built, so
        // none is drawn.
        if (position == null || wfmTransitMenu == null || floorIdPositionDataMap == null) return;

        CFloor cFloor = building.getSelectedFloor();
        if (cFloor == null) return;
        PositionData positionData = null;
        // The loop keeps the last entry whose floor id equals the floor's server id.
        for (PositionData floorIdPositionData : floorIdPositionDataMap) {
            if (floorIdPositionData.getFloorId() == cFloor.getServerId()) {
                positionData = floorIdPositionData;
            }
        }
        if (positionData == null) {
            return;
        }

        // Converts the stored row and column back to a map point using the rotated top-left corner
        // and the floor rotation; toggleTransit makes the same call with 0.75f, so the marker
        // lands where the point was placed.
        LatLng point = WaypointUtils.getWaypointPoint(position[0], position[1],
                positionData.getLeftTopWithRotation(), building.getSelectedFloor().getRotation(),
                positionData.getWaypointsHolder().getWaypoints(), 0.75f);

        transitMarker = mainDeepZoomListener.addCustomMarker(createMarkerOptionsByTransitType(wfmTransitMenu.getType(), point));
    }

    /**
     * Removes the pending marker when a floor is selected; onFloorChangedEvent may draw it again
     * for the new floor.
     */
    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event) {
        if (transitMarker != null && mainDeepZoomListener != null) {
            mainDeepZoomListener.removeCustomMarker(transitMarker);
            transitMarker = null;
        }
    }

    @Override
    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        super.onBuildingSelectedEvent(event);
    }

    /**
     * Consumes clicks on any marker that maps to a transit, whatever the mode, and deletes only in
     * mode 1; other markers return false so default handling goes on.
     */
    public boolean onMarkerClick(Marker marker) {
        if (mainDeepZoomListener != null && mainDeepZoomListener.getTransit(marker) != null) {
            if(wfmTransitMenu.getMode() == 1){ //delete mode
                Log.e(TAG, "onMarkerClick DELETE");
                deleteTransit(marker);
            }

            Log.e(TAG, "onMarkerClick" + wfmTransitMenu.getMode());
            return true;
        }

        return false;
    }

    /**
     * Drops both pending points and the marker; the points are not stored anywhere else, so a
     * half-built pair is lost.
     */
    private void clear() {
        fromTransit = null;
        toTransit = null;
        if (transitMarker != null && mainDeepZoomListener != null) {
            mainDeepZoomListener.removeCustomMarker(transitMarker);
            transitMarker = null;
        }
    }

    /**
     * A back press with a pending point only cancels it and returns true; with nothing pending it
     * returns false so the host can go back.
     */
    @Override
    public boolean onBackPressed() {
        if (fromTransit != null || toTransit != null) {
            clear();
            return true;
        }
        return false;
    }


    /**
     * Asks for confirmation, then deletes the clicked transit on the server and in the local
     * database, together with its paired transit for types 3 and 4.
     */
    private void deleteTransit(final Marker marker) {
        if (mainDeepZoomListener == null) return;

        final CTransit transit = mainDeepZoomListener.getTransit(marker);
        if (transit == null) return;

        final List<CTransit> list = new ArrayList<>();
        list.add(transit);

        // entrances and parking transits have a counterpart leading to the same floor
        if (transit.getType() == 3 || transit.getType() == 4) {
            // A counterpart must go to the same floor id, have a different server id and the same
            // type, and share the row and column at both ends; only the first match is added.
            for (CTransit transit1 : MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .transitDao().getTo(transit.getToFloorId())) {
                if (transit.getServerId() != transit1.getServerId() &&
                        (transit.getToWaypointColumn() == transit1.getToWaypointColumn()) &&
                        (transit.getFromWaypointColumn() == transit1.getFromWaypointColumn()) &&
                        (transit.getToWaypointRow() == transit1.getToWaypointRow()) &&
                        (transit.getFromWaypointRow() == transit1.getFromWaypointRow()) &&
                        (transit.getType() == transit1.getType())) {
                    list.add(transit1);
                    break;
                }
            }
        }

        // The name part is "to " plus the entrance name, or an empty string when there is none,
        // passed as the format argument of the string resource.
        String message = String.format(getString(R.string.dialog_text_remove_transit_text),
                transit.getEntranceName() == null ? "" : "to " + transit.getEntranceName());
        new AlertDialogPaddedBuilder(activity).setTitle(R.string.dialog_text_remove_transit_title).setMessage(message).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ModuleTransits transits = NetworkModule.v1().transits();
                        // All ids go into one delete request, so the transit and its counterpart
                        // are sent together; for example, ids 12 and 13 become {12, 13}.
                        long[] serverIds = new long[list.size()];
                        for (int index = 0; index < list.size(); index++) {
                            serverIds[index] = list.get(index).getServerId();
                        }
                        transits.delete(serverIds, new Callback<Void>() {
                            @Override
                            public void success(Void response) {

                                // Each deleted transit is removed from the database and announced
                                // with ItemDeletedEvent; clear and the progress hide run once per
                                // item.
                                for (CTransit transit : list) {
                                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                            .transitDao().clear(transit);
                                    CApplication.BUS.post(new ItemDeletedEvent(transit));
                                    clear();
                                    CApplication.BUS.post(ProgressDialogEvent.hide());
                                    Log.e("Transit", "Delete transit normal");
                                }
                            }

                            // On failure the local copies stay in place, and the error message is
                            // shown as a toast.
                            @Override
                            public void failure(Throwable error) {
                                Log.e("Transit", "Cant delete transit");
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                CApplication.BUS.post(new ToastEvent(error.getMessage(), Toast.LENGTH_SHORT));
                            }
                        });
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Returns true for every action, so the root view consumes all touches; only ACTION_DOWN is
     * passed to the inherited gestureDetector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return gestureDetector.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // performClick keeps click handling and accessibility in step with the touch
                // listener.
                v.performClick();
                return true;
        }
        return true;
    }

    /**
     * Places a point only in mode 0; the returned value tells the detector whether the tap was
     * used.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (wfmTransitMenu.getMode() == 0) {
            return toggleTransit(new Point((int) e.getX(), (int) e.getY()));
        }
        return false;
    }

    /**
     * Snaps a screen tap to the nearest waypoint of the selected floor, stores it as fromTransit
     * or toTransit, then moves the marker there. Returns false when data is missing or when both
     * points are already on other floors.
     */
    private boolean toggleTransit(Point point) {
        if (mainDeepZoomListener == null) return false;

        // Position data is loaded lazily for the current building on the first tap, or again
        // whenever the list is empty.
        if (floorIdPositionDataMap == null || floorIdPositionDataMap.size() == 0) {
            floorIdPositionDataMap = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        }

        if (floorIdPositionDataMap == null) return false;

        final Projection projection = CApplication.state().getProjection(mainDeepZoomListener.getGoogleMap());
        // The floor is read from application state here, while the assignment below uses
        // building.getSelectedFloor().
        final CFloor cFloor = CApplication.getInstance().getSelectedFloor();
        // sanity check
        if (cFloor == null) return false;

        PositionData positionData = null;
        // search for the correct position data
        for (PositionData floorIdPositionData : floorIdPositionDataMap) {
            if (cFloor.getServerId() == floorIdPositionData.getFloorId()) {
                positionData = floorIdPositionData;
                break;
            }
        }

        // sanity check
        if (positionData == null) return false;

        int zoomMode = CApplication.state().getZoomMode();
        // The floor is drawn rotated around its position, so the tap is rotated back by the
        // negative floor rotation around that point's screen location before being turned into a
        // LatLng.
        LatLng latLng = projection.fromScreenLocation(MapUtils.rotate(point, projection.toScreenLocation(cFloor.getPosition()),
                -cFloor.getRotation()));

        // In deep zoom mode, the map is shown scaled, so the point is first brought back to
        // unscaled coordinates.
        int[] nearestWaypoint = WaypointUtils.getNearestWaypoint(zoomMode == DeepZoomListener.MODE_DEEP ?
                        MapUtils.getPositionAfterScale(cFloor.getPosition(), latLng, DeepZoomListener.REVERSE_SCALE_FACTOR) : latLng,
                positionData.getLeftTopNoRotation(), positionData.getWaypointsHolder().getWaypoints(), true);
        // The third value marks a closed waypoint; the user is warned but the point is still used.
        if (nearestWaypoint[2] != 0) {
            CApplication.BUS.post(new ToastEvent("You are attempting to place a transit on a closed waypoint. Please ensure this waypoint is open." +
                    " If you are trying to switch floors, please change modes to move.", Toast.LENGTH_SHORT));
        }

        // The snapped waypoint is turned back into the map point where the marker is drawn.
        LatLng destLocation = WaypointUtils.getWaypointPoint(nearestWaypoint[0], nearestWaypoint[1],
                positionData.getLeftTopWithRotation(), cFloor.getRotation(),
                positionData.getWaypointsHolder().getWaypoints(), 0.75f);

        if (building != null) {
            CFloor cFloor1 = building.getSelectedFloor();
            if (cFloor1 != null) {
                // Floors are compared by reference. The first tap, or a tap on fromTransit's
                // floor, replaces fromTransit; a tap on another floor sets or replaces toTransit.
                // For example, with from on floor A, a tap on floor B sets to, and another tap on
                // B moves it; a tap on floor C then returns false without drawing.
                if (fromTransit == null || fromTransit.getFromFloor() == cFloor1) {
                    fromTransit = new CTransit();
                    fromTransit.setFromFloor(cFloor1);
                    fromTransit.setFromFloorId(cFloor1.getServerId());
                    fromTransit.setFromWaypointRow(nearestWaypoint[0]);
                    fromTransit.setFromWaypointColumn(nearestWaypoint[1]);
                } else if (toTransit == null || toTransit.getFromFloor() == cFloor1) {
                    toTransit = new CTransit();
                    toTransit.setFromFloor(cFloor1);
                    toTransit.setFromFloorId(cFloor1.getServerId());
                    toTransit.setFromWaypointRow(nearestWaypoint[0]);
                    toTransit.setFromWaypointColumn(nearestWaypoint[1]);
                } else {
                    return false;
                }
            }
        }

        // Only the latest point gets a marker, so the previous one is removed first. If building
        // is null no point is stored, but the marker is still drawn.
        if (transitMarker != null) {
            mainDeepZoomListener.removeCustomMarker(transitMarker);
            transitMarker = null;
        }

        transitMarker = mainDeepZoomListener.addCustomMarker(createMarkerOptionsByTransitType(wfmTransitMenu.getType(), destLocation), true);
        return true;
    }

    /**
     * Links fromTransit and toTransit so that each one's to-fields point at the other's
     * from-point, and sets the menu type on both. Both go in one create call, and on success they
     * are stored with their server ids. A null name copies the entrance name already on
     * fromTransit to toTransit; a given name is set on both.
     */
    @SuppressWarnings("ConstantConditions") // fromTransit and/or toTransit may be null
    private void saveTransits(final String name) {
        if (fromTransit == null && toTransit == null) return;

        // Types 3 and 4 are single-point transits. toTransit becomes a separate transit at the
        // same point as fromTransit, so the "to" fields copied below are the same "from" fields. For example, a
        // point at row 4, column 7 on floor F gets a "to" of F, row 4, column 7.
        if ((wfmTransitMenu != null && wfmTransitMenu.getType() == 3) ||
                wfmTransitMenu.getType() == 4) {
            toTransit = new CTransit();
            toTransit.setFromFloor(fromTransit.getFromFloor());
            toTransit.setFromFloorId(fromTransit.getFromFloorId());
            toTransit.setFromWaypointRow(fromTransit.getFromWaypointRow());
            toTransit.setFromWaypointColumn(fromTransit.getFromWaypointColumn());
            // Type 3 keeps the name as an entrance name on fromTransit only; type 4 sets the
            // garage name and parking flag 1 on both points.
            if (wfmTransitMenu.getType() == 3) {
               fromTransit.setEntranceName(name);
            } else if(wfmTransitMenu.getType() == 4) {
                fromTransit.setGarageName(name);
                fromTransit.setIsParkingGarage(1);
                toTransit.setGarageName(name);
                toTransit.setIsParkingGarage(1);
            }
        }
        // Example for type 0 with from on floor A at row 2, column 3 and to on floor B at row 5,
        // column 1: fromTransit gets a to of B, 5, 1 and toTransit gets a to of A, 2, 3, both
        // typed 0.
        if (fromTransit != null && toTransit != null && name == null) {
            fromTransit.setToFloor(toTransit.getFromFloor());
            fromTransit.setToFloorId(toTransit.getFromFloorId());
            fromTransit.setToWaypointRow(toTransit.getFromWaypointRow());
            fromTransit.setToWaypointColumn(toTransit.getFromWaypointColumn());
            fromTransit.setType(wfmTransitMenu.getType());

            toTransit.setToFloor(fromTransit.getFromFloor());
            toTransit.setToFloorId(fromTransit.getFromFloorId());
            toTransit.setToWaypointRow(fromTransit.getFromWaypointRow());
            toTransit.setToWaypointColumn(fromTransit.getFromWaypointColumn());
            toTransit.setType(wfmTransitMenu.getType());

            toTransit.setEntranceName(fromTransit.getEntranceName());
        } else {
            fromTransit.setEntranceName(name);
            fromTransit.setToFloor(toTransit.getFromFloor());
            fromTransit.setToFloorId(toTransit.getFromFloorId());
            fromTransit.setToWaypointRow(toTransit.getFromWaypointRow());
            fromTransit.setToWaypointColumn(toTransit.getFromWaypointColumn());
            fromTransit.setType(wfmTransitMenu.getType());

            toTransit.setToFloor(fromTransit.getFromFloor());
            toTransit.setToFloorId(fromTransit.getFromFloorId());
            toTransit.setToWaypointRow(fromTransit.getFromWaypointRow());
            toTransit.setToWaypointColumn(fromTransit.getFromWaypointColumn());
            toTransit.setType(wfmTransitMenu.getType());

            toTransit.setEntranceName(name);
        }

        // The progress dialog is shown before the request and hidden in both callbacks.
        CApplication.BUS.post(ProgressDialogEvent.show());

        // Sends the from-points of both transits, the menu type, and fromTransit's names and
        // parking flag; the reply is read as two ids.
        NetworkModule.v1().transits().create(fromTransit.getFromFloor().getServerId(),
                toTransit.getFromFloor().getServerId(),
                fromTransit.getFromWaypointRow(),
                fromTransit.getFromWaypointColumn(), // from
                toTransit.getFromWaypointRow(),
                toTransit.getFromWaypointColumn(), // to
                wfmTransitMenu.getType(),
                fromTransit.getEntranceName(),
                fromTransit.getGarageName(),
                fromTransit.isParkingGarage(),
                new Callback<long[]>() {
            @Override
            public void success(long[] response) {
                // response[0] is taken as fromTransit's server id and response[1] as toTransit's,
                // so the reply must hold at least two ids in that order.
                fromTransit.setServerId(response[0]);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .transitDao().add(fromTransit); // persist it in db
                toTransit.setServerId(response[1]);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .transitDao().add(toTransit); // persist it in db

                // Each transit is also added to its floors' in-memory from and to lists, so the
                // loaded floor objects hold it as well as the database.
                fromTransit.getFromFloor().getFromTransits().add(fromTransit);
                fromTransit.getToFloor().getToTransits().add(fromTransit);
                toTransit.getFromFloor().getFromTransits().add(toTransit);
                toTransit.getToFloor().getToTransits().add(toTransit);

                // Only fromTransit's server id is announced in AddItemEvent.
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.TRANSIT, fromTransit.getServerId()));

                // clear runs after the event is built from fromTransit's id; after it, the pending
                // pair and the marker are gone.
                clear();
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }

            // On failure the pending pair and marker stay, so the user can try the save again.
            @Override
            public void failure(Throwable error) {
                CApplication.BUS.post(ProgressDialogEvent.hide());
                CApplication.BUS.post(new ToastEvent(error.getMessage(), Toast.LENGTH_SHORT));
            }
        });
    }

    /**
     * Picks the icon by type: 0 stairway, 1 escalator, 2 elevator, 3 entrance, 4 car, and any
     * other value falls back to the entrance icon. The anchor centres the icon on the waypoint.
     */
    private MarkerOptions createMarkerOptionsByTransitType(int type, LatLng point) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(.5f, .5f);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(type == 0 ?
                        R.drawable.ic_transit_stairway_grey_18dp : type == 1 ?
                        R.drawable.ic_transit_escalator_grey_18dp : type == 2 ?
                        R.drawable.ic_transit_elevator_grey_18dp : type == 3 ?
                        R.drawable.ic_transit_entrance_grey_18dp : type == 4 ?
                                R.drawable.ic_car_side_grey_24dp : R.drawable.ic_transit_entrance_grey_18dp
                )
        );
        markerOptions.position(point);
        return markerOptions;
    }
}
