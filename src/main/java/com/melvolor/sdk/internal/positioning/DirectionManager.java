/*
 * Builds navigation routes that mix indoor paths from an inner direction module with outdoor paths
 * from an outer module, under one of five modes. Each createWay overload sets the mode, checks its
 * input, starts path requests on one or both modules and records the endpoints. Both modules
 * notify this class as an observer, and update turns their reports into a single notification to
 * its own observers; in mixed modes it waits for both halves. Callers then read getDirectionPath,
 * which joins the finished frames into one Route by merging frames, turning outdoor maneuvers into
 * statuses and placing exit, outdoor and entrance legs in order.
 */
package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GDistance;
import com.melvolor.sdk.api.modules.v1_1.googleDirections.GPathFrame;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

/**
 * Observes both direction modules and is observed by callers; the current mode decides which
 * module reports count and how frames are combined.
 */
public class DirectionManager extends Observable implements Observer {

    private InnerDirection innerDirection;
    private OuterDirection outerDirection;
    /**
     * Readiness flags are used only in the two mixed modes; update resets both once it has sent
     * the combined notification.
     */
    private boolean isInnerPathReady;
    private boolean isOuterPathReady;
    private LatLng startPosition;
    private LatLng destinationPosition;
    private CFloor startFloor;
    private CFloor destinationFloor;
    private CBuilding startBuilding;
    private CBuilding destinationBuilding;
    /**
     * Null after clearData or after a building-to-building request is rejected; getDirectionPath
     * then returns an empty route and update ignores module reports.
     */
    private DirectionMode mode;
    /**
     * Static, so all instances share it. Each building-to-building request replaces it and first
     * counts down the previous latch, which lets any waiting background task go ahead. It is
     * exposed through synhronizer(); within this class it is counted down only when the next
     * request replaces it.
     */
    private static CountDownLatch synchronizer;
    /**
     * Compared with the summed getValueInMeters of the outdoor frames, so it is in meters: a total
     * under 50 becomes a single transit frame.
     */
    private static final int MIN_DISTANCE_BETWEEN_BUILDINGS = 50;

    public enum DirectionMode {
        OUTER_BETWEEN_TWO_GEO_POINTS,
        OUTER_INNER_FROM_GEO_POINT_TO_BUILDING,
        INNER_BETWEEN_TWO_POINTS,
        INNER_BETWEEN_FEW_POINTS,
        INNER_OUTER_BETWEEN_TWO_BUILDINGS
    }

    /**
     * Each module is registered on the bus and subscribed to here; update depends on these
     * subscriptions to learn when a path is ready.
     */
    public DirectionManager() {
        isInnerPathReady = false;
        isOuterPathReady = false;

        innerDirection = new DirectionModule();
        outerDirection = new OuterDirectionModule();

        CApplication.BUS.register(innerDirection);
        CApplication.BUS.register(outerDirection);

        innerDirection.addObserver(this);
        outerDirection.addObserver(this);
    }

    /**
     * Unregisters the inner module from the bus when the manager is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        CApplication.BUS.unregister(innerDirection);
    }

    /**
     * Indoor route between two points. The mode is set on this manager and on the inner module
     * before validation, so a rejected request still changes the mode but leaves the stored
     * endpoints as they were.
     */
    public void createWay(CFloor startFloor, CFloor destinationFloor, LatLng startPosition, LatLng destinationPosition) {
        mode = DirectionMode.INNER_BETWEEN_TWO_POINTS;

        innerDirection.mode(mode);

        // Both floors must exist and belong to the same building; a route across buildings has to
        // use the building-to-building overload.
        if (startFloor == null || destinationFloor == null || startFloor.getBuildingId() != destinationFloor.getBuildingId())
            return;

        innerDirection.createPath(startFloor, destinationFloor, startPosition, destinationPosition);

        this.startPosition = startPosition;
        this.destinationPosition = destinationPosition;
    }

    // Path through several indoor locations
    public void createWay(final LinkedList<Pair<CFloor, LatLng>> pairFloorsAndPositions) {
        mode = DirectionMode.INNER_BETWEEN_FEW_POINTS;

        innerDirection.mode(mode);

        if (pairFloorsAndPositions == null || pairFloorsAndPositions.size() < 2)
            return;

        for (Pair<CFloor, LatLng> pair : pairFloorsAndPositions) {
            if (pair.first == null) {
                return;
            }
        }

        innerDirection.createPath(pairFloorsAndPositions);

        this.startPosition = pairFloorsAndPositions.getFirst().second;
        this.destinationPosition = pairFloorsAndPositions.getLast().second;
    }

    // Path between two outdoor locations
    public void createWay(LatLng startPosition, LatLng destinationPosition, IGoogleDirectionsModule.TravelMode mode) {
        this.mode = DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS;

        outerDirection.createPath(startPosition, destinationPosition, mode);

        this.startPosition = startPosition;
        this.destinationPosition = destinationPosition;
        this.startBuilding = null;
        this.destinationBuilding = null;
    }

    // Path between two locations from different buildings
    public void createWay(final LatLng startPosition, final CFloor startFloor, CBuilding startBuilding, final LatLng destinationPosition, final CFloor destinationFloor, final CBuilding destinationBuilding, IGoogleDirectionsModule.TravelMode outerTravelMode) {
        // Route from a point in one building to a point in another: indoor to an exit, outdoor to
        // the other building's entrance, then indoor to the destination.
        mode = DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS;

        innerDirection.mode(mode);

        ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        ArrayList<PositionData> floorIdPositionDataMapAnotherBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapAnotherBuilding();

        // Without both buildings and their entrances the mode is cleared, so later notifications
        // and getDirectionPath ignore this request.
        if (startBuilding == null || !startBuilding.hasEntrances() || destinationBuilding == null || !destinationBuilding.hasEntrances()) {
            mode = null;
            return;
        }

        // The second entrance is searched from the first entrance's rotated position, which
        // findNearestEntrance may have recomputed. This picks the destination building's entrance
        // closest to where the walker leaves the first building.
        final CTransit firstEntrance = findNearestEntrance(startPosition, startFloor, startBuilding, floorIdPositionDataMapCurrentBuilding);
        final CTransit secondEntrance = firstEntrance != null ?
                findNearestEntrance(firstEntrance.getRotatedPosition(), destinationFloor, destinationBuilding, floorIdPositionDataMapAnotherBuilding)
                : null;

        if (firstEntrance == null || secondEntrance == null) {
            mode = null;
            return;
        }

        // The previous latch is counted down before being replaced, so an older background task
        // stops waiting and runs instead of blocking forever.
        final CountDownLatch latch = new CountDownLatch(1);
        if (synchronizer != null) {
            synchronizer.countDown();
        }
        synchronizer = latch;
        // First indoor leg: from the start point to the exit entrance on that entrance's toFloor.
        innerDirection.createPath(startFloor, firstEntrance.getToFloor(), startPosition, firstEntrance.getPosition());

        // Outdoor leg joins the two entrance positions, using the travel mode the caller passed
        // in.
        outerDirection.createPath(firstEntrance.getPosition(), secondEntrance.getPosition(), outerTravelMode);

        // The destination building's path is built only after the synchronizer is released
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                innerDirection.createPath(secondEntrance.getFromFloor(), destinationFloor, secondEntrance.getPosition(), destinationPosition, destinationBuilding);
            }
        });

        // Endpoints are stored only after the requests have started; the early returns above leave
        // the old values in place.
        this.startPosition = startPosition;
        this.destinationPosition = destinationPosition;
        this.startFloor = startFloor;
        this.destinationFloor = destinationFloor;
        this.startBuilding = startBuilding;
        this.destinationBuilding = destinationBuilding;
    }

    /**
     * Route from an outdoor point into a building. Without a building that has entrances it
     * returns after setting the mode. If no entrance is found, no path is requested, yet the
     * endpoints are still stored.
     */
    public void createWay(LatLng startPosition, LatLng destinationPosition, CFloor floor, CBuilding destinationBuilding, IGoogleDirectionsModule.TravelMode travelMode) {
        this.mode = DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING;

        innerDirection.mode(mode);

        ArrayList<PositionData> floorIdPositionDataMapAnotherBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapAnotherBuilding();

        if (destinationBuilding == null || !destinationBuilding.hasEntrances())
            return;

        // The entrance is chosen relative to the destination inside the building, not the outdoor
        // start.
        final CTransit entrance = findNearestEntrance(destinationPosition, floor, destinationBuilding, floorIdPositionDataMapAnotherBuilding);

        if (entrance != null) {
            outerDirection.createPath(startPosition, entrance.getPosition(), travelMode);
            // Indoor leg from the entrance's fromFloor to the destination floor, tagged with the
            // destination building.
            innerDirection.createPath(entrance.getFromFloor(), floor, entrance.getPosition(), destinationPosition, destinationBuilding);
        }

        this.startPosition = startPosition;
        this.destinationPosition = destinationPosition;
        this.destinationFloor = floor;
        this.destinationBuilding = destinationBuilding;
    }

    /**
     * Returns null when no position data is given. Otherwise it asks the building for the nearest
     * transit (argument 3 passed as is). It then moves that transit's position onto the waypoint
     * grid of its target floor. Any exception inside is rethrown as IllegalArgumentException, so
     * callers get an exception instead of null.
     */
    private CTransit findNearestEntrance(LatLng startPosition, CFloor floorToBuildPathFrom, CBuilding building, ArrayList<PositionData> floorIdPositionDataMapBuilding) {
        PositionData entrancePositionData = null;

        if (floorIdPositionDataMapBuilding == null)
            return null;

        try {
            CTransit entrance = building.findNearestTransit(startPosition, floorToBuildPathFrom, floorIdPositionDataMapBuilding, 3);
            // Finds the position data of the transit's target floor; if several entries match, the
            // last one wins.
            for (PositionData data : floorIdPositionDataMapBuilding) {
                if (data.getFloorId() == entrance.getToFloorId()) {
                    entrancePositionData = data;
                }
            }
            if (entrancePositionData != null) {
                LatLng leftTopEntranceWithRotation = entrancePositionData.getLeftTopWithRotation();
                CWaypointsHolder entranceWaypointsHolder = entrancePositionData.getWaypointsHolder();
                // Converts the transit's target row and column into a map point, using the floor's
                // rotated top-left corner, its rotation and waypoints (factor 0.75 passed as is).
                LatLng newInPosition = WaypointUtils.getWaypointPoint(entrance.getToWaypointRow(), entrance.getToWaypointColumn(), leftTopEntranceWithRotation, entrance.getToFloor().getRotation(), entranceWaypointsHolder.getWaypoints(), 0.75F);
                if (newInPosition != null) {
                    entrance.setPosition(newInPosition);
                    // The rotated position is the new point rotated about the floor's position by
                    // the negated floor rotation; createWay uses it to search for the second
                    // building's entrance.
                    entrance.setRotatedPosition(MapUtils.rotateMercator(newInPosition, entrance.getToFloor().getPosition(), -entrance.getToFloor().getRotation()));
                }
            }
            return entrance;

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Synchronized so assembly does not interleave with another call. Returns an empty route when
     * mode is null or the required parts are empty.
     */
    public synchronized Route getDirectionPath() {
        Route path = new Route(new LinkedList<PathFrame>());

        if (mode == DirectionMode.INNER_BETWEEN_TWO_POINTS || mode == DirectionMode.INNER_BETWEEN_FEW_POINTS) {
            LinkedList<PathFrame> innerPath = innerDirection.getPath();
            List<Integer> framesWithTheSameFloorAndIsPointsFrames = new ArrayList<>();
            // Folds a lone frame into the frame before it whenever the frame is the only one
            // before a floor change. Trace with floors [A, A, B, C]: at index 2, B differs from C
            // and is alone, so frame 1 takes B's status and toTransit, frame 2 is removed, and the
            // index steps back. Result: [A, A, C]. A lone frame at index 0 is never merged, and
            // frames are removed from the list that getPath returned.
            for (int outer = 0; outer < innerPath.size() - 1; outer++) {
                framesWithTheSameFloorAndIsPointsFrames.add(outer);
                // the floor changes after the current frame
                if (innerPath.get(outer).getFloorId() != innerPath.get(outer + 1).getFloorId()) {
                    if (framesWithTheSameFloorAndIsPointsFrames.size() == 1 && (outer - 1) >= 0) {
                        // merge a lone frame on its floor into the previous frame and step back
                        innerPath.get(outer - 1).setStatusFromText(innerPath.get(outer).getStatus());
                        innerPath.get(outer - 1).setToTransit(innerPath.get(outer).getToTransit());
                        innerPath.remove(outer);
                        outer--;
                        framesWithTheSameFloorAndIsPointsFrames.clear();

                    } else {
                        framesWithTheSameFloorAndIsPointsFrames.clear();
                    }
                }
            }
            path = new Route(innerPath);
        } else if (mode == DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS) {
            LinkedList<PathFrame> path1 = processOuterPathFrames(outerDirection.getPath());

            path = new Route(path1);
        } else if (mode == DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS) {
            // Inner frames from both legs come back in one list; they are split by whether their
            // building ID matches the start building's server ID.
            LinkedList<PathFrame> innerFramesFrom = innerDirection.getPath();
            LinkedList<PathFrame> outerFrames = processOuterPathFrames(outerDirection.getPath());
            long currentBuildingId = startBuilding.getServerId();
            LinkedList<PathFrame> framesFromStartBuilding = new LinkedList<>();
            LinkedList<PathFrame> framesFromDestinationBuilding = new LinkedList<>();
            LinkedList<PathFrame> resultPathFrames = new LinkedList<>();

            for (PathFrame frame : innerFramesFrom) {
                if (frame.getBuildingId() == currentBuildingId) {
                    framesFromStartBuilding.add(frame);
                } else {
                    framesFromDestinationBuilding.add(frame);
                }
            }
            // All three parts must be present, otherwise the result is an empty route.
            if (!framesFromStartBuilding.isEmpty() && !outerFrames.isEmpty() && !framesFromDestinationBuilding.isEmpty()) {
                if (outerFrames.size() == 1) {
                    PathFrame outerPathFrame = outerFrames.getFirst();
                    // When the single outdoor frame reports itself as short, it gets two points:
                    // the last indoor point of the start building and the first of the destination
                    // building. This lets it span the gap between exit and entrance.
                    if (outerPathFrame.isShortOuterFrame()) {
                        outerPathFrame.getPositions().add(framesFromStartBuilding.getLast().getPositions().getLast());
                        outerPathFrame.getPositions().add(framesFromDestinationBuilding.getFirst().getPositions().getFirst());
                    }

                }
                resultPathFrames.addAll(framesFromStartBuilding);
                PathFrame framesFromStartBuildingLast = framesFromStartBuilding.getLast();
                PathFrame outerFramesFirst = outerFrames.getFirst();
                // A connector frame goes between the indoor exit and the outdoor leg only when
                // getConnector returns one.
                PathFrame connector = PathFrame.getConnector(framesFromStartBuildingLast, outerFramesFirst);
                if (connector != null) {
                    resultPathFrames.add(connector);
                }
                resultPathFrames.addAll(outerFrames);
                resultPathFrames.addAll(framesFromDestinationBuilding);
            }
            path = new Route(resultPathFrames);
        } else if (mode == DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
            LinkedList<PathFrame> innerFrames = innerDirection.getPath();
            LinkedList<PathFrame> outerFrames = processOuterPathFrames(outerDirection.getPath());
            LinkedList<PathFrame> resultPathFrames = new LinkedList<>();
            // Outdoor frames come first, then indoor ones, and only when both lists are non-empty.
            if (!innerFrames.isEmpty() && !outerFrames.isEmpty()) {
                resultPathFrames.addAll(outerFrames);
                resultPathFrames.addAll(innerFrames);
            }
            path = new Route(resultPathFrames);
        }

        return path;
    }

    /**
     * Wraps each outdoor frame in a PathFrame with a status. First it totals the distance: frames
     * of 20 m and 25 m give 45, which is below 50 in building-to-building mode. In that case one
     * "Transit" frame with no positions and the 45 m total replaces the whole outdoor path,
     * pointing to the destination building's nearest entrance.
     */
    private LinkedList<PathFrame> processOuterPathFrames(LinkedList<GPathFrame> googlePathFrames) {
        LinkedList<PathFrame> outerFrames = new LinkedList<>();
        // total outdoor distance
        int distance = 0;
        for (GPathFrame gPathFrame : googlePathFrames) {
            distance += gPathFrame.getDistance().getValueInMeters();
        }
        // buildings too close to each other: a single transit frame replaces the outdoor path
        if (mode == DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS && distance < MIN_DISTANCE_BETWEEN_BUILDINGS) {
            GDistance existedDistance = new GDistance(null, distance);
            GPathFrame shortPathFrame = new GPathFrame(new LinkedList<LatLng>(), existedDistance);
            shortPathFrame.setPathInstructions(getPathInstructionsForEntrance(destinationBuilding));
            PathFrame frame = new PathFrame(shortPathFrame);
            frame.setBuildingId(startBuilding.getNearestEntrance().getFromFloor().getBuildingId());
            frame.setFloorId(startBuilding.getNearestEntrance().getFromFloor().getServerId());
            frame.setStatus("Transit");
            frame.setToTransit(destinationBuilding.getNearestEntrance());
            outerFrames.add(frame);

            return outerFrames;
        }

        for (int index = 0; index < googlePathFrames.size(); index++) {
            GPathFrame googlePath = googlePathFrames.get(index);
            PathFrame path = new PathFrame(googlePath);
            // startBuilding is null in outdoor-only mode, so those frames keep no building or
            // floor ID.
            if (startBuilding != null) {
                path.setBuildingId(startBuilding.getNearestEntrance().getFromFloor().getBuildingId());
                path.setFloorId(startBuilding.getNearestEntrance().getFromFloor().getServerId());
            }
            // Every frame except the last gets a turn status from its maneuver text.
            // "turn-slight-right" gives "Turn slight right"; null, "straight" or "ahead" give "Go
            // forward". Text matching none of these leaves the status unset. "right" is tested
            // before "left".
            if (index != googlePathFrames.size() - 1) {
                String maneuver = googlePathFrames.get(index).getManeuver();
                if (maneuver == null || maneuver.contains("straight") || maneuver.contains("ahead")) {
                    path.setStatus("Go forward");
                } else if (maneuver.contains("right")) {
                    if (maneuver.contains("slight")) {
                        path.setStatus("Turn slight right");
                    } else {
                        path.setStatus("Turn right");
                    }
                } else if (maneuver.contains("left")) {
                    if (maneuver.contains("slight")) {
                        path.setStatus("Turn slight left");
                    } else {
                        path.setStatus("Turn left");
                    }
                }
            } else if (destinationBuilding != null) {
                path.setStatus("Transit");
                googlePath.setPathInstructions(getPathInstructionsForEntrance(destinationBuilding));
                path.setToTransit(destinationBuilding.getNearestEntrance());
            } else {
                path.setStatus("Finish");
            }
            outerFrames.add(path);
        }
        return outerFrames;
    }

    /**
     * Gives the building name and the full name of the entrance's target floor, joined as "name,
     * floor."; the fixed text is used when no building is given.
     */
    private String getPathInstructionsForEntrance(CBuilding building) {
        if (building == null) {
            return "Use the entrance";
        }
        CFloorWrapper floorWrapper = new CFloorWrapper(building.getNearestEntrance().getToFloor(), false);
        return building.getName() + ", " + floorWrapper.getFloorNameFull(CApplication.instance()) + ".";
    }

    /**
     * clear and refresh reset this manager's state the same way; they differ only in which module
     * method they call.
     */
    public void clear() {
        innerDirection.clear();
        outerDirection.clear();
        clearData();
    }

    public void refresh() {
        innerDirection.refresh();
        outerDirection.refresh();
        clearData();
    }

    /**
     * Resetting the flags keeps a half-finished mixed request from pairing with a module report
     * from a later one.
     */
    private void clearData() {
        isInnerPathReady = false;
        isOuterPathReady = false;
        startPosition = null;
        startFloor = null;
        startBuilding = null;
        destinationPosition = null;
        destinationFloor = null;
        destinationBuilding = null;
        mode = null;
    }

    /**
     * In single-module modes, a report from the matching module is forwarded at once. In mixed
     * modes, the first report only sets its flag, for example the inner one; when the outer report
     * arrives, one notification is sent and both flags are reset. Reports that do not fit the
     * current mode, such as an outer report in an indoor mode, are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof InnerDirection) {
            if (mode == DirectionMode.INNER_BETWEEN_TWO_POINTS || mode == DirectionMode.INNER_BETWEEN_FEW_POINTS) {
                setChanged();
                notifyObservers();
            } else if (mode == DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS || mode == DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
                isInnerPathReady = true;

                if (isOuterPathReady) {
                    setChanged();
                    notifyObservers();
                    isInnerPathReady = false;
                    isOuterPathReady = false;
                }
            }
        } else if (observable instanceof OuterDirection) {
            if (mode == DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS) {
                setChanged();
                notifyObservers();
            } else if (mode == DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS || mode == DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
                isOuterPathReady = true;

                if (isInnerPathReady) {
                    setChanged();
                    notifyObservers();
                    isInnerPathReady = false;
                    isOuterPathReady = false;
                }
            }
        }
    }

    /**
     * INNER_BETWEEN_FEW_POINTS and a null mode fall through to the stored endpoints. In
     * building-to-building mode the start is returned only for a non-zero ID equal to the start
     * floor's server ID; any other floor gets a null start.
     */
    public Pair<LatLng, LatLng> getStartAndEndPositions(long startFloorId) {
        if (mode == DirectionMode.INNER_BETWEEN_TWO_POINTS) {
            return innerDirection.getStartAndEndPositions(startFloorId);
        } else if (mode == DirectionMode.OUTER_BETWEEN_TWO_GEO_POINTS || mode == DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) {
            return new Pair<>(startPosition, destinationPosition);
        } else if (mode == DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS) {
            if (startFloorId != 0 && startFloor.getServerId() == startFloorId) {
                return new Pair<>(startPosition, destinationPosition);
            } else {
                return new Pair<>(null, destinationPosition);
            }
        } else {
            return new Pair<>(startPosition, destinationPosition);
        }
    }

    /**
     * Forwarded to the inner module, which is the only one that uses transit filtering here.
     */
    public void setTransitsFilter(TransitsFilter transitsFilter) {
        if (innerDirection != null) {
            innerDirection.setTransitsFilter(transitsFilter);
        }
    }

    public void setFloorIdPositionDataMap(ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding) {
        if (innerDirection != null) {
            innerDirection.setFloorIdPositionDataMapCurrentBuilding(floorIdPositionDataMapCurrentBuilding);
        }
    }

    /**
     * The latch of the latest building-to-building request, or null before the first one.
     */
    public static CountDownLatch synhronizer() {
        return synchronizer;
    }

    public DirectionMode getMode() {
        return mode;
    }

    public LatLng getStartPosition() {
        return startPosition;
    }

    public LatLng getDestinationPosition() {
        return destinationPosition;
    }

    public CFloor getStartFloor() {
        return startFloor;
    }

    public CFloor getDestinationFloor() {
        return destinationFloor;
    }

    public CBuilding getStartBuilding() {
        return startBuilding;
    }

    public CBuilding getDestinationBuilding() {
        return destinationBuilding;
    }
}
