/*
 * Shows a tour as a walking route on the map. showTour parses each tour waypoint's
 * "floor,row,column" id on a background task. Using the building's position data, it turns each id
 * into a floor and LatLng and hands the points to a DirectionManager. When that manager notifies,
 * update() draws the selected floor's part of the route as polylines with start and end flags.
 * Floor events redraw or clear the route, and back press tears it down. The position-data list
 * must arrive from LoadPositionDataHelper before showTour can compute anything, and a Bluetooth
 * menu item toggles indoor positioning through PositioningModule.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.DirectionManager;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.Route;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

public class TourFragment extends BasePathFragment implements
        Toolbar.OnMenuItemClickListener {
    /**
     * Set when the user accepts the Bluetooth prompt; onResume consumes it once to switch
     * positioning on after the user comes back from the system screen.
     */
    private boolean autoCheckBt;
    /**
     * Floor and map point of each tour waypoint in tree order, rebuilt on the showTour background
     * task; drawGuide reads its first and last floors. Waypoints whose floor had no position data
     * are left out, and the floor in a pair is null when CFloor.load found none.
     */
    private LinkedList<Pair<CFloor, LatLng>> floorPositionTourPointsList;
    /**
     * Polylines currently on the map, two per route segment; they are added and removed only
     * inside UI-thread runnables.
     */
    private final List<Polyline> polylines = new ArrayList<>();
    /**
     * Per-floor position data taken from LoadPositionDataHelper notifications; while it is null,
     * showTour stops before computing anything.
     */
    private ArrayList<PositionData> floorIdPositionDataMap;
    private Route route;
    private FragmentActivity activity;
    /**
     * Every position of the frames drawn for the selected floor; drawPath clears and refills this
     * single list and gives it to PositioningModule, and toggleIndoorPositioning hands over the
     * same list.
     */
    private final List<LatLng> listOfWaypointPositionsOnRoute = new ArrayList<>();
    /**
     * Kept so that a new showTour call can cancel a tour still being converted.
     */
    private AsyncTaskEx<CTour, Void, Void> tourDrawerTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // The bus and LoadPositionDataHelper registrations made here are undone in onDetach; each
        // attach creates a new DirectionManager.
        CApplication.BUS.register(this);
        LoadPositionDataHelper.get().addObserver(this);
        directionManager = new DirectionManager();
        directionManager.addObserver(this);
    }

    @Override
    public void onDetach() {
        CApplication.BUS.unregister(this);
        activity = null;
        LoadPositionDataHelper.get().deleteObserver(this);
        // Also drops the PositioningModule observer that toggleIndoorPositioning may have added.
        PositioningModule.get().deleteObserver(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before use so that later resumes do not switch positioning on again.
        if (autoCheckBt) {
            autoCheckBt = false;
            enablePositioning(true);
        }
    }

    public void setFloorIdPositionDataMap(ArrayList<PositionData> floorIdPositionDataMap) {
        // Only forwards to the direction manager; the fragment's own list that showTour uses comes
        // from LoadPositionDataHelper updates instead.
        if (directionManager != null) {
            directionManager.setFloorIdPositionDataMap(floorIdPositionDataMap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view stays hidden until showTour makes it visible; onBackPressed hides it again.
        view.setVisibility(View.GONE);
    }

    @Override
    protected int getTurnByTurnTopMenuId() {
        return R.id.turnByTurnTopMenu;
    }

    @Override
    protected int getDirectionTopMenuId() {
        return R.id.directionTopMenu;
    }

    @Override
    protected void showHidePathTips(final boolean needToShow) {
        turnByTurnTopMenu.showHide(needToShow);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        super.update(observable, data);

        // A DirectionManager notification carries the route built by createWay, so the progress
        // dialog that showTour opened is dismissed here.
        if (observable instanceof DirectionManager) {
            CApplication.BUS.post(ProgressDialogEvent.hide());

            route = directionManager.getDirectionPath();
            // With no selected floor the route is only stored, and onFloorChangedEvent draws it
            // later. getFirst below throws if the route has no frames.
            if (getSelectedFloor() != null) {
                drawPath(getSelectedFloor().getServerId(), route);
                // Flags from an earlier route are removed before drawGuide places the new ones.
                removeStartAndEndFlagMarkers();
                drawGuide(getSelectedFloor().getServerId(), route);
                turnByTurnTopMenu.setVisibility(View.VISIBLE);
                showHidePathTips(true);
                setPathFrame(route.getRoute().getFirst());
                showPathFrame(route.getRoute().getFirst());
            }
        } else if (observable instanceof LoadPositionDataHelper) {
            floorIdPositionDataMap = ((LoadPositionDataHelper) observable).getFloorIdPositionDataMapCurrentBuilding();
        }
    }

    @Override
    public Route getRoute() {
        // Reads the manager's current path rather than the cached route field, which onBackPressed
        // sets to null.
        if (directionManager != null) {
            return directionManager.getDirectionPath();
        }
        return null;
    }

    @Override
    public void onClickTurnByTurnDetails() {
        turnByTurnListDialogFragment = new TurnByTurnListDialogFragment();
        turnByTurnListDialogFragment.show(getChildFragmentManager(), "TurnByTurn");
        turnByTurnListDialogFragment.setActivePathFrame(currentPathFrame);
    }

    @Override
    public IGoogleDirectionsModule.TravelMode getTravelMode() {
        return IGoogleDirectionsModule.TravelMode.WALKING;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when an active route was cleared; otherwise the fragment is disabled
        // and false lets the caller handle the press.
        if (isEnable) {
            if (turnByTurnTopMenu.getVisibility() == View.VISIBLE) {
                showHidePathTips(false);
            }

            if (route != null) {
                removeStartAndEndFlagMarkers();
                clearTourFromMap();
                directionManager.refresh();
                route = null;
                // The elements event that gets sent depends on whether BLE is supported and the
                // indoor module is active.
                if (isIndoorPositioningEnabled()) {
                    CApplication.BUS.post(new ShowHideElementsEvent(true, true, false, true, true));
                } else {
                    CApplication.BUS.post(new ShowHideElementsEvent(true)
                            .setDelayed(true));
                }
                if (getView() != null) {
                    getView().setVisibility(View.GONE);
                }
                turnByTurnTopMenu.showHide(false);
                return true;
            }

            isEnable = false;
        }
        return false;
    }
    @Subscribe
    public void onFloorChangedEvent(final FloorChangedEvent event) {
        // Needs both a selected building and a selected floor; the floor wrapper is refreshed even
        // when no route is shown.
        if (CApplication.state().selectedBuilding() != null && getSelectedFloor() != null) {
            if (route != null) {
                drawPath(getSelectedFloor().getServerId(), route);
                drawGuide(getSelectedFloor().getServerId(), route);
                // With indoor positioning active only the camera moves to the selected frame;
                // otherwise the frame is shown through showPathFrame.
                if (PositioningModule.get().isIndoorModuleActive()) {
                    moveCamera(selectedPathFrame);
                } else {
                    showPathFrame(selectedPathFrame);
                }
            }
            floorWrapper = new CFloorWrapper(getSelectedFloor(), true);
        }
    }
    @Subscribe
    public void onFloorSelectedEvent(final FloorSelectedEvent event) {
        // Selecting a floor removes the drawn route and its flags.
        clearTourFromMap();
        removeStartAndEndFlagMarkers();
    }

    public void clearTourFromMap() {
        // With no polylines drawn nothing happens, including the top-menu reset and the reset of
        // the PositioningModule list below.
        if (polylines.size() > 0) {
            // Map objects and views are changed on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (final Polyline polyline : polylines) {
                        // Checked for each polyline; without a deep-zoom listener the lines stay
                        // on the map, but the list is still cleared.
                        if (listener.getDeepZoomListener() != null) {
                            listener.getDeepZoomListener().removePolyline(polyline);
                        }
                    }
                    polylines.clear();
                    // clear previous data for position on route
                    PositioningModule.get().setListOfWaypointPositionsOnRoute(null);
                    turnByTurnTopMenu.setLocation("");
                    turnByTurnTopMenu.setDirection("", "", null);
                    turnByTurnTopMenu.setDistance(null);
                }
            });
        }
    }

    private void drawPath(final long floorId, final Route route) {
        final List<PathFrame> frames = new ArrayList<>();
        for (final PathFrame frame : route.getRoute()) {
            // Floor id 0 matches only 0, and non-zero ids must be equal. For floorId 12, frames on
            // floor 12 are kept and frames on 0 or 7 are dropped. Filtering runs on the calling
            // thread; only the drawing moves to the UI thread.
            if ((frame.getFloorId() == 0 && floorId == 0)
                    || (frame.getFloorId() != 0 && floorId != 0 && frame.getFloorId() == floorId)) {
                frames.add(frame);
            }
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a deep-zoom listener nothing changes, so the previous polylines and
                // waypoint list stay as they were.
                if (listener.getDeepZoomListener() == null) {
                    return;
                }
                final List<List<LatLng>> summaryFrames = new ArrayList<>();
                List<LatLng> positions = new ArrayList<>();
                boolean needPinTransit = false;
                listOfWaypointPositionsOnRoute.clear();
                for (final PathFrame frame : frames) {
                    // A frame that leads to a transit closes its segment after its own positions
                    // are added. Frames A, B (to transit) and C therefore give segments A+B and C,
                    // drawn as separate lines.
                    if (needPinTransit) {
                        needPinTransit = false;
                        summaryFrames.add(positions);
                        positions = new ArrayList<>();
                    }
                    if (frame.getToTransit() != null) {
                        needPinTransit = true;
                    }
                    positions.addAll(frame.getPositions());
                    listOfWaypointPositionsOnRoute.addAll(frame.getPositions());
                }
                // The last segment is always added, and it is empty when no frame matched the
                // floor.
                summaryFrames.add(positions);
                // Old lines are removed only after the new segments are built, just before the new
                // ones are drawn.
                for (final Polyline polyline : polylines) {
                    listener.getDeepZoomListener().removePolyline(polyline);
                }
                polylines.clear();
                for (final List<LatLng> frameSummary : summaryFrames) {
                    // A wide blue line under a narrow white one at a slightly higher zIndex gives
                    // an outlined route; both go into polylines so that clearTourFromMap removes
                    // them.
                    final PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.addAll(frameSummary);
                    lineOptions.color(Color.BLUE);
                    lineOptions.width(20);
                    lineOptions.zIndex(5);
                    lineOptions.geodesic(true);
                    polylines.add(listener.getDeepZoomListener().addPolyline(lineOptions));

                    final PolylineOptions mapOptions = new PolylineOptions();
                    mapOptions.addAll(frameSummary);
                    mapOptions.color(Color.WHITE);
                    mapOptions.width(8);
                    mapOptions.zIndex(5.0005f);
                    mapOptions.geodesic(true);
                    polylines.add(listener.getDeepZoomListener().addPolyline(mapOptions));
                }
                // set data for position on route
                PositioningModule.get().setListOfWaypointPositionsOnRoute(listOfWaypointPositionsOnRoute);
            }
        });
    }

    public void showTour(final CTour tour) {
        // Nothing happens without a selected building, not even showing the view.
        if (CApplication.state().selectedBuilding() == null) {
            return;
        }
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        isEnable = true;
        CApplication.state().selectedBuilding().applyWaypoints("Default Route", false);

        turnByTurnTopMenu.showHide(false);

        CApplication.BUS.post(ProgressDialogEvent.show());
        // Lines and flags of any earlier tour are removed before the new points are computed.
        clearTourFromMap();
        removeStartAndEndFlagMarkers();
        directionManager.refresh();
        turnByTurnTopMenu.setListener(this);
        CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, false, false));

        // If position data is not loaded yet, the progress dialog is hidden again and no route is
        // computed, leaving the view visible and empty.
        if (floorIdPositionDataMap == null) {
            CApplication.BUS.post(ProgressDialogEvent.hide());
            return;
        }
        // An earlier task that is still running is cancelled; it checks isCancelled between
        // stages, so it stops before reaching createWay.
        if (null != tourDrawerTask) {
            tourDrawerTask.cancel(true);
        }

        tourDrawerTask = new AsyncTaskEx<CTour, Void, Void>() {

            @SuppressWarnings("ConstantConditions")
            @Override
            protected Void doInBackground(CTour... params) {
                // A missing tour cancels the task, so createWay is never called for it.
                if (null == params || null == params[0]) {
                    cancel(true);
                    return null;
                }
                CTour currentTour = params[0];
                List<CTourWaypoint> tourWaypointTree = WaypointUtils.getTourWaypointTree(currentTour.getWaypoints());
                if (isCancelled()) {
                    return null;
                }
                List<TourWaypointWrapper> tourWaypointWrapperList = new ArrayList<>();
                for (CTourWaypoint tourWaypoint : tourWaypointTree) {
                    tourWaypointWrapperList.add(new TourWaypointWrapper(tourWaypoint));
                }
                if (isCancelled()) {
                    return null;
                }
                // Assigned on the background thread; drawGuide reads it once the manager reports a
                // route.
                floorPositionTourPointsList = new LinkedList<>();
                for (TourWaypointWrapper currentTourWaypointWrapper : tourWaypointWrapperList) {
                    Long floorId = currentTourWaypointWrapper.getCurrentFloorId();
                    CFloor currentFloor = CFloor.load(floorId);
                    // A floor missing from storage gives rotation 0 and a null floor in the pair.
                    float currentFloorRotation = currentFloor != null ? currentFloor.getRotation() : 0f;
                    PositionData currentFloorPositionData = null;
                    // There is no break, so when several entries share the floor id the last one
                    // wins. Waypoints with no match are skipped, and a wrapper without a current
                    // id looks up floor -1.
                    for (PositionData positionData : floorIdPositionDataMap) {
                        if (positionData.getFloorId().equals(floorId)) {
                            currentFloorPositionData = positionData;
                        }
                    }
                    if (currentFloorPositionData != null) {
                        // Row and column become a map point through the floor's rotated top-left
                        // corner, its rotation and its waypoint grid.
                        LatLng latLng = WaypointUtils.getWaypointPoint(currentTourWaypointWrapper.getCurrentRow(), currentTourWaypointWrapper.getCurrentColumn(), currentFloorPositionData
                                        .getLeftTopWithRotation(),
                                currentFloorRotation,
                                currentFloorPositionData.getWaypointsHolder().getWaypoints(),
                                0.75f);
                        floorPositionTourPointsList.add(new Pair<>(currentFloor, latLng));
                        if (isCancelled()) {
                            return null;
                        }
                    }
                }
                if (isCancelled()) {
                    return null;
                }
                // createWay receives the points in tour order; the resulting route reaches this
                // fragment through update().
                directionManager.setFloorIdPositionDataMap(floorIdPositionDataMap);
                directionManager.createWay(floorPositionTourPointsList);
                return null;
            }
        };

        tourDrawerTask.executeEx(tour);
    }

    private void drawGuide(final Long currentFloorId, final Route route) {
        final LinkedList<PathFrame> routeSummary = route.getRoute();

        final Long startFloorId;
        // The start floor needs at least one frame and the end floor at least two; with a single
        // frame endFloorId stays null.
        if (routeSummary.size() > 0 && floorPositionTourPointsList.getFirst().first != null) {
            startFloorId = floorPositionTourPointsList.getFirst().first.getServerId();
        } else {
            startFloorId = null;
        }

        final Long endFloorId;
        if (routeSummary.size() > 1 && floorPositionTourPointsList.getLast().first != null) {
            endFloorId = floorPositionTourPointsList.getLast().first.getServerId();
        } else {
            endFloorId = null;
        }
        LatLng pinStart = null;
        // A pin is placed only on the floor where that end of the tour lies. With current floor 12
        // and start floor 12, the start pin is the first position of the first frame; on a
        // different floor it stays null.
        if ((currentFloorId == null && startFloorId == null)
                || (currentFloorId != null && startFloorId != null && currentFloorId.longValue() == startFloorId.longValue())
                ) {
            pinStart = route.getRoute().getFirst().getPositions().getFirst();
        }
        LatLng pinStop = null;
        if ((currentFloorId == null && endFloorId == null)
                || (currentFloorId != null && endFloorId != null && currentFloorId.longValue() == endFloorId.longValue())
                ) {
            pinStop = route.getRoute().getLast().getPositions().getLast();
        }
        if (listener.getDeepZoomListener() == null) {
            return;
        }
        // Either pin may be null here.
        drawFlagMarkers(new Pair<>(pinStart, pinStop));
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.action_bluetooth_scan) {
            // The checkbox state is inverted to get the requested state. Turning off, or turning
            // on with Bluetooth already enabled, goes straight to enablePositioning and falls
            // through to return false.
            boolean newState = !item.isChecked();
            if (!newState || PositioningModule.get().isBluetoothEnabled(activity)) {
                enablePositioning(newState);
            } else {
                new AlertDialogPaddedBuilder(activity)
                        .setTitle(R.string.caption_indoor_positioning)
                        .setMessage(R.string.content_indoor_positioning)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("InlinedApi")
                            public void onClick(DialogInterface dialog, int which) {
                                // onResume completes the change once the user returns from the
                                // system Bluetooth screen.
                                autoCheckBt = true;
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivity(enableBtIntent);
                            }
                        })
                        .show();
                // The click counts as handled only when the prompt is shown.
                return true;
            }
        }
        return false;
    }

    private void enablePositioning(final boolean enable) {
        // A null result means BLE is unsupported, which is reported as a toast.
        if (this.toggleIndoorPositioning(enable) == null) {
            CApplication.BUS.post(
                    new ToastEvent(getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_SHORT));
        }
    }

    public boolean isIndoorPositioningEnabled() {
        return PositioningModule.get().isBLESupported(activity) &&
                PositioningModule.get().isIndoorModuleActive();
    }

    private Boolean toggleIndoorPositioning(final boolean enable) {
        // Returns null without BLE support; otherwise it returns the requested state.
        if (!PositioningModule.get().isBLESupported(activity)) {
            return null;
        }

        if (enable) {
            // Enabling subscribes to position updates and passes along the route positions drawn
            // so far; the path tips are shown.
            PositioningModule.get().addObserver(this);
            PositioningModule.get().setMode(1)
                    // set data for position on route
                    .setListOfWaypointPositionsOnRoute(listOfWaypointPositionsOnRoute);
            listener.getDeepZoomListener().showHideBeacons(true);

            showHidePathTips(true);
        } else {
            // Disabling removes both the GPS observer and the general observer before the mode is
            // changed.
            PositioningModule.get().deleteGpsObserver(this);
            PositioningModule.get().deleteObserver(this);
            PositioningModule.get().setMode(0);

            showHidePathTips(false);
        }

        // Rebuilds the options menu so that the Bluetooth item can reflect the new state.
        activity.invalidateOptionsMenu();

        return enable;
    }

    @SuppressWarnings("unused")
    public static class TourWaypointWrapper {
        private long tourWaypointId = 0L;
        // current coordinates
        private long currentFloorId = -1;
        private int currentRow = -1;
        private int currentColumn = -1;

        // next coordinates
        private long nextFloorId = -1;
        private int nextRow = -1;
        private int nextColumn = -1;

        // previous coordinates
        private long prevFloorId = -1;
        private int prevRow = -1;
        private int prevColumn = -1;

        public TourWaypointWrapper() {

        }

        /**
         * Each id has the form "floor,row,column", so "12,3,4" gives floor 12, row 3, column 4. An
         * id with fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
         * part throws NumberFormatException.
         */
        TourWaypointWrapper(CTourWaypoint tourWaypoint) {
            this.tourWaypointId = tourWaypoint.getServerId();

            if (!TextUtils.isEmpty(tourWaypoint.getCurrentWaypointId())) {
                String[] delim = tourWaypoint.getCurrentWaypointId().split(",");
                this.currentFloorId = Long.parseLong(delim[0]);
                this.currentRow = Integer.parseInt(delim[1]);
                this.currentColumn = Integer.parseInt(delim[2]);
            }

            if (!TextUtils.isEmpty(tourWaypoint.getNextWaypointId())) {
                String[] delim = tourWaypoint.getNextWaypointId().split(",");
                this.nextFloorId = Long.parseLong(delim[0]);
                this.nextRow = Integer.parseInt(delim[1]);
                this.nextColumn = Integer.parseInt(delim[2]);
            }

            if (!TextUtils.isEmpty(tourWaypoint.getPreviousWaypointId())) {
                String[] delim = tourWaypoint.getPreviousWaypointId().split(",");
                this.prevFloorId = Long.parseLong(delim[0]);
                this.prevRow = Integer.parseInt(delim[1]);
                this.prevColumn = Integer.parseInt(delim[2]);
            }
        }

        public long getNextFloorId() {
            return nextFloorId;
        }

        public long getCurrentFloorId() {
            return currentFloorId;
        }

        int getCurrentRow() {
            return currentRow;
        }

        public int getCurrentColumn() {
            return currentColumn;
        }

        public int getNextRow() {
            return nextRow;
        }

        public int getNextColumn() {
            return nextColumn;
        }

        public long getPrevFloorId() {
            return prevFloorId;
        }

    }
}
