/*
 * Lets the user build an indoor tour by tapping waypoints on the map, and saves or deletes tours
 * through the tours network module and the local database. Each tap in mode 0 snaps to the nearest
 * waypoint of the selected floor and is appended to touchPathDataList. From the second tap on,
 * DirectionManager.createWay computes the leg from the previous tap, and the result comes back
 * through update(), which stores the leg's frames on the newest tap and redraws the polylines and
 * the start and finish markers. Map drawing is always posted to the UI thread, and floor events
 * redraw or clear what is shown.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleTours;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.positioning.DirectionManager;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.Route;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.ui.widgets.TourFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the touch listener of its own root view, as the observer of its DirectionManager, and as
 * the listener of the add and delete tour dialogs, whose results arrive in saveTour(CTour) and
 * deleteTour(List).
 */
public class ManageTourFragment extends BaseManageFragment implements View.OnTouchListener, Observer, AddNewTourDialogFragment.AddNewTourDialogFragmentListener, DeleteTourDialogFragment.DeleteTourDialogFragmentListener {

    /**
     * Set in onAttach and set to null in onDetach, so the toolbar's back handler relies on the
     * fragment being attached.
     */
    private FragmentActivity activity;
    private TourFlowerMenu wfmTourMenu;
    /**
     * Made anew on each attach. It reports finished routes back through update().
     */
    private DirectionManager directionManager;
    /**
     * Map markers for the first tap and for the last tap, replaced on each redraw and set to null
     * by clearGuide.
     */
    private Marker startMarker, endMarker;
    /**
     * One entry per accepted tap, in tap order. The first entry is the tour start and the last is
     * the tour end, and every entry after the first carries the route frames that lead to it.
     */
    private final LinkedList<TourDataWrapper> touchPathDataList = new LinkedList<>();
    /**
     * Every position of the frames drawn for the current floor, rebuilt on each drawPath and
     * passed to PositioningModule when its indoor module is active.
     */
    private final List<LatLng> listOfWaypointPositionsOnRoute = new ArrayList<>();
    /**
     * Holds two polylines per drawn segment, a wide blue one and a thin white one on top, so all
     * of them can be removed together.
     */
    private final List<Polyline> polylines = new ArrayList<>();

    /* BEGIN LIFECYCLE */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        directionManager = new DirectionManager();
        // The matching deleteObserver and BUS unregister calls are in onDetach, which keeps
        // observer and bus registration tied to attachment.
        directionManager.addObserver(this);
        // Position data may not be loaded yet. In that case toggleTour loads it on the first tap
        // instead.
        if(floorIdPositionDataMap != null) {
            directionManager.setFloorIdPositionDataMap(floorIdPositionDataMap);
        }

        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        activity = null;
        directionManager.deleteObserver(this);

        CApplication.BUS.unregister(this);

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.manage_tours);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        View shadow = view.findViewById(R.id.shadow);
        wfmTourMenu = view.findViewById(R.id.wfmTourMenu);

        view.setOnTouchListener(this);

        // Posted before the menu is shown so that other parts of the screen can adjust for tour
        // editing. The meaning of each flag is defined by ShowHideElementsEvent.
        CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, false, false));

        showHideToolbar(true, toolbar, shadow);

        // Starts on leaf 1, then lifts the menu above the inherited paddingBottom before it
        // animates in. openMenu runs only when the show animation has ended.
        wfmTourMenu.switchLeaf(1);
        wfmTourMenu.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) wfmTourMenu.getLayoutParams();
        rl.setMargins(rl.leftMargin, rl.topMargin, rl.rightMargin, paddingBottom);
        wfmTourMenu.invalidate();

        showHideMenu(false, wfmTourMenu, new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                wfmTourMenu.openMenu();
            }
        });

        // Modes 2 and 3 act as one-shot commands. Mode 3 wipes the route, taps and markers, and
        // mode 2 opens the save dialog. Both return to leaf 0, the only mode in which onDown adds
        // taps.
        wfmTourMenu.setOnLeafClickListener(new FlowerMenu.OnLeafClickListener() {
            @Override
            public void onLeafClick(int newMode) {
                wfmTourMenu.switchLeaf(newMode);
                if (wfmTourMenu.getMode() == 3) {
                    clear();
                    clearGuide();
                    wfmTourMenu.switchLeaf(0);
                } else if (wfmTourMenu.getMode() == 2) {
                    saveTour();
                    wfmTourMenu.switchLeaf(0);
                }
            }
        });

        // A center click opens the delete dialog. The dialog's confirmed list comes back through
        // deleteTour(List).
        wfmTourMenu.addOnCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTour();
            }
        });
    }

    /* END LIFECYCLE */

    /* BEGIN INHERITED */

    @Override
    public boolean onDown(MotionEvent e) {
        // Runs on ACTION_DOWN, which onTouch forwards to gestureDetector. Taps in any other menu
        // mode are ignored.
        if (wfmTourMenu.getMode() == 0) {
            return toggleTour(new Point((int) e.getX(), (int) e.getY()));
        }

        return false;
    }

    /* END INHERITED */

    /* BEGIN PUBLIC */

    public void saveTour() {
        // The tour details entered in this dialog come back through saveTour(CTour).
        AddNewTourDialogFragment dialog = new AddNewTourDialogFragment();
        dialog.show(getChildFragmentManager(), "AddTour");
    }

    public void deleteTour() {
        if (building != null) {
            // Needs the building's server id to offer its tours. With no building loaded, nothing
            // happens.
            DeleteTourDialogFragment dialog = DeleteTourDialogFragment.getInstance(building.getServerId());
            dialog.show(getChildFragmentManager(), "DeleteTour");
        }
    }

    @Override
    public void deleteTour(List<CTour> list) {
        // A null or empty selection returns before any progress dialog is shown.
        if (list == null || list.size() == 0) {
            return;
        }

        CApplication.BUS.post(ProgressDialogEvent.show());
        ModuleTours tm = NetworkModule.v1().tours();
        // Sends one delete request per tour. Each request hides the progress dialog on its own
        // success or failure, and only a failure shows a toast with the error message.
        for (final CTour item : list) {
            tm.delete(item.getServerId(), new Callback<Void>() {
                @Override
                public void success(Void aVoid) {
                    // The building is reloaded by server id before the deleted tour is removed
                    // from its tour list, and the tour row is then removed from the local
                    // database.
                    CBuilding building = CBuilding.load(item.getBuilding().getServerId());
                    if (building != null) {
                        building.getTours().remove(item);
                    }
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourDao().delete(item);

                    CApplication.BUS.post(ProgressDialogEvent.hide());
                }

                @Override
                public void failure(Throwable error) {
                    CApplication.BUS.post(ProgressDialogEvent.hide());
                    CApplication.BUS.post(new ToastEvent(error.getMessage(), Toast.LENGTH_SHORT));
                }
            });
        }
    }

    @Override
    public void saveTour(final CTour tour) {
        // No taps or no position data means there is nothing to save.
        if (touchPathDataList.size() == 0 || floorIdPositionDataMap == null) {
            return;
        }

        // Turns each tap into a waypoint record whose id joins the floor server id with the first
        // two entries of the tap's wayPointCircle, separated by commas. For example, floor 12 with
        // circle {3, 7, 0} gives "12,3,7".
        final LinkedList<CTourWaypoint> list = new LinkedList<>();
        for (TourDataWrapper data : touchPathDataList) {
            int[] wayPointCircle = data.getWayPointCircle();
            if (wayPointCircle != null) {
                CTourWaypoint wp = new CTourWaypoint();
                wp.setCurrentWaypointId(data.getFloor().getServerId() + "," + wayPointCircle[0] + "," + wayPointCircle[1]);
                list.add(wp);
            }
        }
        // Links the records into a doubly linked chain. For ids a, b, c this gives a.next=b,
        // b.previous=a, b.next=c and c.previous=b, while the ends keep null neighbours.
        for (int i = 0; i < list.size(); i++) {
            CTourWaypoint current = list.get(i);
            CTourWaypoint previous = null;
            if (i != 0) {
                previous = list.get(i - 1);
            }
            if (previous != null) {
                previous.setNextWaypointId(current.getCurrentWaypointId());
                current.setPreviousWaypointId(previous.getCurrentWaypointId());
            }
        }

        // The creator is set only when a user is logged in. Building, start and end are always set
        // from the current building and the first and last records.
        CUser user = CUser.current();
        if (user != null) {
            tour.setCreatedBy(user.getServerId());
        }
        tour.setBuilding(building);
        tour.setStartWaypointId(list.getFirst().getCurrentWaypointId());
        tour.setEndWaypointId(list.getLast().getCurrentWaypointId());

        CApplication.BUS.post(ProgressDialogEvent.show());
        ModuleTours m = NetworkModule.v1().tours();
        // Two-step save. The tour is created first to obtain its server id, and then the
        // waypoints, each pointing at that tour, are added in a second call.
        m.create(tour, new Callback<Long>() {
            @Override
            public void success(Long id) {
                tour.setServerId(id);
                for (CTourWaypoint t : list) {
                    t.setTour(tour);
                }
                NetworkModule.v1().tours().addWaypoints(list, new Callback<List<CTourWaypoint>>() {
                    @Override
                    public void success(List<CTourWaypoint> cTourWaypoints) {
                        // The tour and the waypoints returned by the server are written to the
                        // local database, and the tour is then added to the in-memory building, so
                        // later reads see the saved tour.
                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourDao().add(tour);
                        for (CTourWaypoint wp : cTourWaypoints) {
                            wp.setTour(tour);
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourWaypointDao().add(wp);
                        }

                        tour.loadItemsForce();
                        if (building != null) {
                            building.getTours().add(tour);
                        }
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                        // The drawn tour is cleared only after a full save. On either failure the
                        // dialog is hidden and the taps stay for another try.
                        clear();
                        clearGuide();
                    }

                    @Override
                    public void failure(Throwable error) {
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                        CApplication.BUS.post(new ToastEvent(error.getMessage(), Toast.LENGTH_SHORT));
                        // The tour without waypoints is removed from the server so another try starts afresh.
                        NetworkModule.v1().tours().delete(tour.getServerId(), new Callback<Void>() {
                            @Override
                            public void success(Void aVoid) {
                            }

                            @Override
                            public void failure(Throwable deleteError) {
                            }
                        });
                    }
                });
            }

            @Override
            public void failure(Throwable error) {
                // A failed create only hides the progress dialog. It shows no toast, and the taps
                // and route are kept.
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }
        });
    }

    /* END PUBLIC */

    /* BEGIN EVENTS */

    @Override
    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        super.onBuildingSelectedEvent(event);
    }

    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event) {
        // Nothing to redraw without a map listener or before the first tap.
        if (mainDeepZoomListener == null || touchPathDataList.size() <= 0) {
            return;
        }

        // Redraws the markers and the route for the floor just changed to. Taps and routes on
        // other floors stay in the list and are filtered out by floor id.
        drawGuide(event.getFloor().getServerId());
        drawPath(event.getFloor().getServerId());
    }

    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event) {
        // Removes what is drawn but keeps the taps, and resets the direction state for the newly
        // selected floor.
        clearGuide();
        clearPath();

        directionManager.refresh();
    }

    /* END EVENTS */

    /* BEGIN PRIVATE */

    private boolean toggleTour(final Point point) {
        // Each early return of false leaves the tap list unchanged. The method also returns false
        // when a tap is added.
        if (mainDeepZoomListener == null) {
            return false;
        }

        // Loads the current building's position data on the first tap if onAttach had none, and
        // keeps it for later taps.
        if (floorIdPositionDataMap == null || floorIdPositionDataMap.size() == 0) {
            floorIdPositionDataMap = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        }

        if (floorIdPositionDataMap == null) {
            return false;
        }

        Projection projection = CApplication.state().getProjection(mainDeepZoomListener.getGoogleMap());
        CFloor cFloor = CApplication.state().selectedFloor();
        if (cFloor == null) {
            return false;
        }

        PositionData positionData = null;

        // Picks the position data whose floor id equals the selected floor's server id. If several
        // match, the last one wins.
        for (PositionData pd : floorIdPositionDataMap) {
            if (cFloor.getServerId() == pd.getFloorId()) {
                positionData = pd;
            }
        }

        if (positionData == null) {
            return false;
        }

        // Screen touches are on a rotated map, so the point is rotated about the floor anchor's
        // screen location by minus the floor rotation before it is turned into a LatLng.
        LatLng positionLatLng = projection.fromScreenLocation(MapUtils.rotate(point, projection.toScreenLocation(cFloor.getPosition()), -cFloor.getRotation()));

        // In zoom mode 1 the map is drawn scaled, so the position is scaled back about the floor
        // anchor by REVERSE_SCALE_FACTOR.
        if(CApplication.state().getZoomMode() == 1) {
            positionLatLng = MapUtils.getPositionAfterScale(cFloor.getPosition(), positionLatLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
        }

        // Taps outside the main ground overlay are ignored.
        if(!mainDeepZoomListener.getMainGroundOverlay().getBounds().contains(positionLatLng)) {
            return false;
        }

        // The result holds at least three entries. The first two identify the nearest waypoint and
        // are reused in the saved waypoint id, and a third entry of 1 is refused with a toast.
        int[] wayPointCircle = WaypointUtils.getNearestWaypoint(positionLatLng, positionData.getLeftTopNoRotation(), positionData.getWaypointsHolder().getWaypoints(), true);
        if(wayPointCircle[2] == 1) {
            CApplication.BUS.post(new ToastEvent(getString(R.string.error_direction_cant_create_path_between_two_inner_points), Toast.LENGTH_SHORT));
            return false;
        }

        LatLng wp = WaypointUtils.getWaypointPoint(wayPointCircle[0], wayPointCircle[1], positionData.getLeftTopWithRotation(), cFloor.getRotation(), positionData.getWaypointsHolder().getWaypoints(), 0.75f);

        // From the second tap on, a route is requested from the previous tap's floor and point to
        // this one. It arrives later in update(). The first tap only places the start marker.
        if (touchPathDataList.size() > 0 && wp != null) {
            directionManager.createWay(touchPathDataList.getLast().getFloor(), cFloor, touchPathDataList.getLast().getPosition(), wp);
        } else if(wp != null) {
            if (startMarker != null && !mainDeepZoomListener.removeCustomMarker(startMarker)) {
                startMarker.remove();
            }

            startMarker = mainDeepZoomListener.addCustomMarker(new MarkerOptions().position(wp)
                    .anchor(0.7826087f, 0.6875f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start)), true);
        }

        // The tap is appended even when wp is null, so its entry then has a null position.
        touchPathDataList.add(new TourDataWrapper(cFloor, wp, wayPointCircle));
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back first undoes the last tap and is consumed. Only with no taps left is the direction
        // state cleared and back passed on.
        if (removeLastStep()) {
            return true;
        }

        if (directionManager != null) {
            directionManager.clear();
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The UP event is forwarded as a click. The DOWN event goes to gestureDetector, and its
        // result decides whether the touch is consumed.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            v.performClick();
        } else if (action == MotionEvent.ACTION_DOWN) {
            return gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Updated by: DirectionManager
     */
    @Override
    public void update(Observable o, Object arg) {
        // Hides the progress dialog, copies the route into the newest tap, and then redraws for
        // the selected floor, using 0 when no floor is selected.
        if (o instanceof DirectionManager) {
            CApplication.BUS.post(ProgressDialogEvent.hide());
            DirectionManager dm = (DirectionManager) o;
            Route pathPoints = dm.getDirectionPath();
            // Calls refresh after getDirectionPath has been read and before drawing.
            dm.refresh();
            CFloor selectedFloor = CApplication.state().selectedFloor();
            long floorId = selectedFloor == null ? 0 : selectedFloor.getServerId();
            // The leg is stored on the tap that ends it, so removing that tap with removeLastStep
            // also drops the leg from the next drawPath.
            touchPathDataList.getLast().setPathFrames(pathPoints.getRoute());
            drawPath(floorId);
            clearGuide();
            drawGuide(floorId);
        }
    }

    private void drawGuide(final long selectedFloorId) {
        // A null floor counts as floor id 0. An end floor id exists only from the second tap on,
        // so a single tap never gets a finish marker.
        long firstFloorId = touchPathDataList.size() > 0 ? touchPathDataList.getFirst().getFloor() != null ? touchPathDataList.getFirst().getFloor().getServerId() : 0 : 0;
        long lastRouteFloorId = touchPathDataList.size() > 1 ? touchPathDataList.getLast().getFloor() != null ? touchPathDataList.getLast().getFloor().getServerId() : 0 : 0;

        LatLng startDataPoint = null;
        LatLng endDataPoint = null;

        // Floor ids match when both are 0, or when both are non-zero and equal. A selected floor 5
        // therefore never shows a start point tapped with floor id 0.
        if (touchPathDataList.size() > 0 && (selectedFloorId == 0 && firstFloorId == 0 || selectedFloorId != 0 && firstFloorId != 0 && selectedFloorId == firstFloorId)) {
            startDataPoint = touchPathDataList.getFirst().getPosition();
        }

        if (touchPathDataList.size() > 1 && (selectedFloorId == 0 && lastRouteFloorId == 0 || selectedFloorId != 0 && lastRouteFloorId != 0 && selectedFloorId == lastRouteFloorId)) {
            endDataPoint = touchPathDataList.getLast().getPosition();
        }

        if (mainDeepZoomListener == null) {
            return;
        }

        final LatLng startPointFinal = startDataPoint;
        final LatLng endPointFinal = endDataPoint;

        // Both markers are placed on the UI thread. If the listener does not remove an old marker,
        // which it reports by returning false, the marker is removed directly before a new one
        // replaces it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startPointFinal != null) {
                    if (startMarker != null && !mainDeepZoomListener.removeCustomMarker(startMarker)) {
                        startMarker.remove();
                    }

                    startMarker = mainDeepZoomListener.addCustomMarker(new MarkerOptions().position(startPointFinal)
                            .zIndex(100)
                            .anchor(0.7826087f, 0.6875f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start)), true);
                }

                if (endPointFinal != null) {
                    if (endMarker != null && !mainDeepZoomListener.removeCustomMarker(endMarker)) {
                        endMarker.remove();
                    }

                    endMarker = mainDeepZoomListener.addCustomMarker(new MarkerOptions().position(endPointFinal)
                            .zIndex(100)
                            .anchor(0.71875f, 0.8f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_finish)), true);
                }
            }
        });
    }

    /**
     * Collects, in tap order, the route frames of every tap that lie on the given floor, with the
     * same floor id rule as drawGuide, and then draws them on the UI thread.
     */
    private void drawPath(final long floorId) {
        final List<PathFrame> frames = new ArrayList<>();
        if (touchPathDataList.size() == 0) {
            return;
        }
        for (TourDataWrapper tdw : touchPathDataList) {
            if (tdw.getPathFrames() == null) {
                continue;
            }
            for (PathFrame df : tdw.getPathFrames()) {
                if ((df.getFloorId() == 0 && floorId == 0)
                        || (df.getFloorId() != 0 && floorId != 0 && df.getFloorId() == floorId)) {
                    frames.add(df);
                }
            }
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainDeepZoomListener != null) {
                    List<List<LatLng>> segmentList = new ArrayList<>();
                    List<LatLng> segment = new ArrayList<>();

                    listOfWaypointPositionsOnRoute.clear();

                    // A frame whose toTransit is set ends its segment, and the next frame starts a
                    // new one. For frames A (no transit), B (transit) and C, this gives the
                    // segments [A, B] and [C], so no line is drawn across a transit.
                    boolean onNewSegment = false;

                    for(PathFrame frame : frames) {
                        if(onNewSegment) {
                            segmentList.add(segment);
                            segment = new ArrayList<>();
                        }

                        if(frame.getToTransit() != null) {
                            onNewSegment = true;
                        } else {
                            onNewSegment = false;
                        }

                        segment.addAll(frame.getPositions());
                        listOfWaypointPositionsOnRoute.addAll(frame.getPositions());
                    }

                    // The last segment is always added, so an empty frame list still yields one
                    // empty segment.
                    segmentList.add(segment);

                    // All earlier polylines are removed before drawing, so each call fully
                    // replaces the drawn route.
                    for (Polyline polyline : polylines) {
                        if (mainDeepZoomListener != null) {
                            mainDeepZoomListener.removePolyline(polyline);
                        }
                    }

                    polylines.clear();

                    for (List<LatLng> list : segmentList) {
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.addAll(list);
                        polylineOptions.color(Color.BLUE);
                        polylineOptions.width(20.0f);
                        polylineOptions.zIndex(5);
                        polylineOptions.geodesic(true);
                        polylines.add(mainDeepZoomListener.addPolyline(polylineOptions));

                        PolylineOptions polylineOptionsWhite = new PolylineOptions();
                        polylineOptionsWhite.addAll(list);
                        polylineOptionsWhite.color(Color.WHITE);
                        polylineOptionsWhite.width(4.0f);
                        polylineOptionsWhite.zIndex(6);
                        polylineOptionsWhite.geodesic(true);
                        polylines.add(mainDeepZoomListener.addPolyline(polylineOptionsWhite));
                    }

                    // The flattened route positions are handed to positioning only while its
                    // indoor module is active.
                    if(PositioningModule.get().isIndoorModuleActive()) {
                        PositioningModule.get().setListOfWaypointPositionsOnRoute(listOfWaypointPositionsOnRoute);
                    }
                }
            }
        });
    }

    /**
     * Removes both markers on the UI thread without checking the listener's result, and sets the
     * marker fields to null so drawGuide starts afresh.
     */
    private void clearGuide() {
        if (mainDeepZoomListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (startMarker != null) {
                        mainDeepZoomListener.removeCustomMarker(startMarker);
                        startMarker = null;
                    }

                    if (endMarker != null) {
                        mainDeepZoomListener.removeCustomMarker(endMarker);
                        endMarker = null;
                    }
                }
            });
        }
    }

    /**
     * Removes the route, the taps and the direction state. Runs only when some polyline or tap exists.
     */
    private void clear() {
        if (polylines.size() > 0 || touchPathDataList.size() > 0) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Polyline polyline : polylines) {
                        if (mainDeepZoomListener != null) {
                            mainDeepZoomListener.removePolyline(polyline);
                        }
                    }

                    polylines.clear();

                    if(PositioningModule.get().isIndoorModuleActive()) {
                        PositioningModule.get().setListOfWaypointPositionsOnRoute(null);
                    }

                    touchPathDataList.clear();
                    directionManager.refresh();
                    touchPathDataList.clear();
                }
            });
        }
    }

    /**
     * Removes only the drawn route and the positioning route list. The taps and markers stay.
     */
    private void clearPath() {
        if (polylines.size() > 0) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Polyline polyline : polylines) {
                        if (mainDeepZoomListener != null) {
                            mainDeepZoomListener.removePolyline(polyline);
                        }
                    }

                    polylines.clear();

                    if(PositioningModule.get().isIndoorModuleActive()) {
                        PositioningModule.get().setListOfWaypointPositionsOnRoute(null);
                    }
                }
            });
        }
    }

    /**
     * Drops the newest tap, if any, and always redraws the route and markers for the building's
     * selected floor. The result reports whether a tap was removed.
     */
    private boolean removeLastStep() {
        boolean moved = false;
        if (touchPathDataList.size() > 0) {
            touchPathDataList.removeLast();
            moved = true;
        }
        CFloor floor = building == null ? null : building.getSelectedFloor();
        long floorId = floor == null ? 0 : floor.getServerId();
        clearGuide();
        drawPath(floorId);
        drawGuide(floorId);
        return moved;
    }

    /* END PRIVATE */

    public class TourDataWrapper {
        /**
         * One accepted tap. It holds the floor it was made on, the snapped map position, the
         * waypoint array from getNearestWaypoint, and the route frames that lead to it.
         */
        private LatLng position;
        private CFloor floor;
        private int[] wayPointCircle;
        private LinkedList<PathFrame> pathFrames;

        TourDataWrapper(CFloor floor, LatLng position, int[] wayPointCircle) {
            this.floor = floor;
            this.position = position;
            this.wayPointCircle = wayPointCircle;
        }

        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

        int[] getWayPointCircle() {
            return wayPointCircle;
        }

        public void setWayPointCircle(int[] wayPointCircle) {
            this.wayPointCircle = wayPointCircle;
        }

        public CFloor getFloor() {
            return floor;
        }

        public void setFloor(CFloor floor) {
            this.floor = floor;
        }

        LinkedList<PathFrame> getPathFrames() {
            return pathFrames;
        }

        /**
         * Set by update() when the route to this tap arrives. It stays null for the first tap,
         * which drawPath then skips.
         */
        void setPathFrames(LinkedList<PathFrame> pathFrames) {
            this.pathFrames = pathFrames;
        }
    }
}
