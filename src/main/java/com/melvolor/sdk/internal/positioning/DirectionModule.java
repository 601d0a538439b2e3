/*
 * Turns a routing request into a list of turn-by-turn path frames. createPath rotates the
 * requested map positions into each floor's frame and passes them to a Dijkstra
 * PositioningAlgorithm that this object observes. update receives the vertex path, thins zigzags
 * and converts it to (floor id, [row, column, color]) entries. It then either starts the next leg
 * of a multi-point route or builds frames. Frame building splits the route at floor changes
 * ("Transit") and grid turns, ends with "Finish", attaches nearby labels to turn frames, merges
 * short back-and-forth turns and then notifies this object's own observers. Route state builds up
 * across legs until clear() or refresh() empties it.
 */
package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class DirectionModule extends InnerDirection implements Observer {
    /**
     * Sets the compression window in update: the loop stops at path.size() - 2 * 2, so each pass
     * looks at five consecutive vertexes (i to i + 4).
     */
    private static final int FILTER_GRID_SIZE = 2;
    /**
     * Output of createPathWithFrames and the list getPath hands out; frames are appended and only
     * emptied by clear() or refresh().
     */
    private final LinkedList<PathFrame> pathFrameList = new LinkedList<>();
    private CBuilding anotherBuilding;
    /**
     * Nearest entrance of the other building; a floor change onto its target floor is tagged with
     * this transit instead of one found on the previous floor.
     */
    private CTransit entranceTransit;
    /**
     * Per-floor position data for the selected building, searched linearly by floor id; where
     * several entries share an id, the last one wins.
     */
    private ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding = new ArrayList<>();
    private ArrayList<PositionData> floorIdPositionDataMapAnotherBuilding = new ArrayList<>();
    /**
     * Route built up across legs, one entry per kept vertex as (floor id, [row, column, color]);
     * every finished leg appends here before frames are built.
     */
    private final LinkedList<Pair<Long, int[]>> allPathInWaypointCircles = new LinkedList<>();
    private PositioningAlgorithm algorithm;

    private DirectionManager.DirectionMode mode;
    /**
     * Remaining stops of a multi-point route; the head is the start of the leg being computed, and
     * update drops it before computing the next leg.
     */
    private LinkedList<Pair<CFloor, LatLng>> floorPositionPairForCreatePath;
    /**
     * Label last attached to a frame; a later turn near a label with the same text gets no label,
     * so the same landmark is not repeated.
     */
    private CLabel lastNearestLabel;
    private TransitsFilter transitsFilter;

    DirectionModule() {
        // Registering as observer is what makes update run when the algorithm publishes a path.
        algorithm = new Dijkstra();
        algorithm.addObserver(this);
    }

    /**
     * Computes one leg inside the selected building. Both floors must have an anchor position,
     * otherwise a toast is posted and nothing is computed. The result arrives later through
     * update.
     */
    @Override
    public void createPath(final CFloor startCFloor, final CFloor endCFloor, final LatLng startPosition, final LatLng endPosition) {
        if (startCFloor.getPosition() == null) {
            CApplication.BUS.post(new ToastEvent(R.string.error_direction_cant_create_path_between_two_inner_points, 0));
            return;
        }
        if (endCFloor.getPosition() == null) {
            CApplication.BUS.post(new ToastEvent(R.string.error_direction_cant_create_path_between_two_inner_points, 0));
            return;
        }

        // Each point is rotated about its floor's anchor by the negated floor rotation before it
        // reaches the algorithm, together with the current-building data and the transits filter.
        LatLng startFloorSpacePosition = MapUtils.rotateMercator(startPosition, startCFloor.getPosition(), -startCFloor.getRotation());
        LatLng endFloorSpacePosition = MapUtils.rotateMercator(endPosition, endCFloor.getPosition(), -endCFloor.getRotation());
        algorithm.computePath(floorIdPositionDataMapCurrentBuilding, CApplication.state().selectedBuilding(), startCFloor, endCFloor, startFloorSpacePosition, endFloorSpacePosition, transitsFilter);
    }

    /**
     * Computes a leg using the other building's position data. It also records that building and
     * its nearest entrance, which createPathWithFrames needs to resolve floors and tag the
     * entrance transit.
     */
    @Override
    protected void createPath(CFloor startCFloor, CFloor endCFloor, LatLng startPosition, LatLng endPosition, CBuilding anotherBuilding) {
        floorIdPositionDataMapAnotherBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapAnotherBuilding();
        // Without data for the other building there is nothing to route on, so a toast is posted
        // and the stored building and entrance stay unchanged.
        if (floorIdPositionDataMapAnotherBuilding == null) {
            CApplication.BUS.post(new ToastEvent(R.string.error_direction_cant_create_path_in_another_building, 0));
            return;
        }
        this.anotherBuilding = anotherBuilding;
        entranceTransit = anotherBuilding.getNearestEntrance();

        LatLng startFloorSpacePosition = MapUtils.rotateMercator(startPosition, startCFloor.getPosition(), -startCFloor.getRotation());
        LatLng endFloorSpacePosition = MapUtils.rotateMercator(endPosition, endCFloor.getPosition(), -endCFloor.getRotation());
        algorithm.computePath(floorIdPositionDataMapAnotherBuilding, this.anotherBuilding, startCFloor, endCFloor, startFloorSpacePosition, endFloorSpacePosition, transitsFilter);
    }

    /**
     * Starts a multi-point route. Lists with fewer than two stops are ignored. Only the first leg
     * is started here; update chains the following legs one at a time. For example, with stops A,
     * B, C: A→B now, then B→C from update, then frames are built.
     */
    @Override
    public void createPath(final List<Pair<CFloor, LatLng>> floorPositionPairForCreatePath) {
        if (floorPositionPairForCreatePath != null && floorPositionPairForCreatePath.size() > 1) {
            // A new route must not append to a previous one, so the accumulated entries are
            // dropped first.
            allPathInWaypointCircles.clear();
            // The stops are copied into a fresh list because update removes the head after each
            // leg, which must not touch the caller's list.
            this.floorPositionPairForCreatePath = new LinkedList<>();
            this.floorPositionPairForCreatePath.addAll(floorPositionPairForCreatePath);

            Pair<CFloor, LatLng> firstPair = this.floorPositionPairForCreatePath.get(0);
            Pair<CFloor, LatLng> secondPair = this.floorPositionPairForCreatePath.get(1);
            createPath(firstPair.first, secondPair.first, firstPair.second, secondPair.second);
        }
    }

    /**
     * Keeps only grid data per vertex: floor id plus row, column and color, in path order.
     */
    private LinkedList<Pair<Long, int[]>> transformVertexPathIntoWaypointCircles(final List<Vertex> vertexPath) {
        LinkedList<Pair<Long, int[]>> result = new LinkedList<>();
        for (Vertex vertex : vertexPath) {
            result.add(new Pair<>(vertex.getFloorId(), new int[]{vertex.getRow(), vertex.getColumn(), vertex.getColor()}));
        }
        return result;
    }

    @Override
    public LinkedList<PathFrame> getPath() {
        return pathFrameList;
    }

    @Subscribe
    public void onBuildingSelected(final BuildingSelectedEvent event) {
        if (!event.isSelected()) {
            // The setter keeps the caller's list rather than a copy, so this empties that same
            // list object.
            floorIdPositionDataMapCurrentBuilding.clear();
            clear();
        }
    }

    @Override
    public void setFloorIdPositionDataMapCurrentBuilding(ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding) {
        // Stores the reference as given; later clear() calls in onBuildingSelected act on this
        // same list.
        this.floorIdPositionDataMapCurrentBuilding = floorIdPositionDataMapCurrentBuilding;
    }

    @Override
    protected void mode(DirectionManager.DirectionMode mode) {
        this.mode = mode;
    }

    @Override
    public void clear() {
        pathFrameList.clear();
        allPathInWaypointCircles.clear();
        lastNearestLabel = null;
        entranceTransit = null;
    }

    @Override
    public void refresh() {
        pathFrameList.clear();
        allPathInWaypointCircles.clear();
        lastNearestLabel = null;
        entranceTransit = null;
    }

    @Override
    public synchronized void update(final Observable observable, final Object data) {
        if (observable instanceof PositioningAlgorithm) {
            PositioningAlgorithm positioningAlgorithm = (PositioningAlgorithm) observable;
            // Reads the algorithm's path; per the method's name the algorithm's copy is also
            // cleared.
            List<Vertex> path = positioningAlgorithm.getPathAndClear();

            // A vertex is added to the compressed path only the first time the set accepts it, so
            // the shared end of one window and start of the next is not repeated.
            Set<Vertex> originalVertexesSet = new HashSet<>();
            List<Vertex> compressedPath = new ArrayList<>();
            int i;
            // Paths with four or fewer vertexes skip this loop; for example, with size 4 the bound
            // is 0 and the tail loop copies all of them.
            for (i = 0; i < path.size() - FILTER_GRID_SIZE * 2; ++i) {
                final Vertex point11 = path.get(i);
                final Vertex point12 = path.get(i + 1);

                final Vertex point21 = path.get(i + 1);
                final Vertex point22 = path.get(i + 2);

                final Vertex point31 = path.get(i + 2);
                final Vertex point32 = path.get(i + 3);

                final Vertex point41 = path.get(i + 3);
                final Vertex point42 = path.get(i + 4);

                // All four flags test row changes on consecutive steps i→i+1, i+1→i+2, i+2→i+3 and
                // i+3→i+4. For example, rows 0,1,1,2,2 give true, false, true, false, which
                // matches the pattern, so vertexes i, i+2 and i+4 are kept.
                final boolean changeRowRanges12 = point12.getRow() - point11.getRow() != 0;
                final boolean changeColRanges12 = point22.getRow() - point21.getRow() != 0;

                final boolean changeRowRanges34 = point32.getRow() - point31.getRow() != 0;
                final boolean changeColRanges34 = point42.getRow() - point41.getRow() != 0;

                // zigzag over four steps: keep only its start, middle and end vertexes
                if (changeRowRanges12 == changeRowRanges34 && changeColRanges12 == changeColRanges34 && changeColRanges12 != changeRowRanges34) {
                    if (originalVertexesSet.add(point11)) {
                        compressedPath.add(point11);
                    }
                    if (originalVertexesSet.add(point31)) {
                        compressedPath.add(point31);
                    }
                    if (originalVertexesSet.add(point42)) {
                        compressedPath.add(point42);
                    }
                    // Together with the loop's ++i this moves i to i + 4, the window's last kept
                    // vertex, so the next window starts there. The largest i reachable is
                    // path.size() - 1, so the tail loop always sees the last vertex.
                    i += 3;
                    continue;
                }

                // Outside a zigzag only the window's first vertex is kept and the window slides by
                // one.
                if (originalVertexesSet.add(point11)) {
                    compressedPath.add(point11);
                }
            }

            // Copies the vertexes the window never reached, which always include the final one.
            if (i < path.size()) {
                for (i = i; i < path.size(); i++) {
                    if (originalVertexesSet.add(path.get(i))) {
                        compressedPath.add(path.get(i));
                    }
                }
            }

            // In the two-building mode the first result only seeds the route and builds no frames;
            // a later result finds the list non-empty and takes the else branch.
            if (mode == DirectionManager.DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS && allPathInWaypointCircles.isEmpty()) {
                allPathInWaypointCircles.addAll(transformVertexPathIntoWaypointCircles(compressedPath));
            } else {
                allPathInWaypointCircles.addAll(transformVertexPathIntoWaypointCircles(compressedPath));
                // With more than two stops left, the finished leg's start is dropped and the next
                // leg is computed. With stops B, C, for example, nothing is dropped and frames are
                // built instead.
                if (floorPositionPairForCreatePath != null && floorPositionPairForCreatePath.size() > 2) {
                    floorPositionPairForCreatePath.removeFirst();

                    Pair<CFloor, LatLng> firstPair = floorPositionPairForCreatePath.get(0);
                    Pair<CFloor, LatLng> secondPair = floorPositionPairForCreatePath.get(1);
                    createPath(firstPair.first, secondPair.first, firstPair.second, secondPair.second);
                } else {
                    // The last leg is done, so the stops are cleared before the whole accumulated
                    // route becomes frames.
                    if (floorPositionPairForCreatePath != null) floorPositionPairForCreatePath.clear();
                    createPathWithFrames(allPathInWaypointCircles);
                }
            }

        }
    }

    /**
     * Walks the route entries and fills the current PathFrame with map points. A frame is closed
     * and a new one started at each floor change and each detected turn. The last entry closes a
     * "Finish" frame. Frames are appended to pathFrameList without clearing it first.
     */
    private void createPathWithFrames(LinkedList<Pair<Long, int[]>> pairList) {
        // Frames closed at a turn are kept only with more than this many positions, which at 0
        // drops only empty frames.
        int minPositionsSize = 0;
        if (!pairList.isEmpty()) {
            PathFrame pathFrame = new PathFrame();
            Pair<Long, int[]> prevIdPositionPair = null;
            String buildingName = "";
            for (int i = 0; i < pairList.size(); i++) {
                Pair<Long, int[]> idPositionPair = pairList.get(i);
                List<PositionData> positionDataMap = null;

                CFloor floor = null;
                // A floor id is looked up in the selected building first and in the other building
                // only if not found there; the matching position data and building name follow
                // that choice.
                if (CApplication.state().selectedBuilding() != null) {
                    floor = CApplication.state().selectedBuilding().getFloor(idPositionPair.first);
                }
                if (floor != null) {
                    positionDataMap = floorIdPositionDataMapCurrentBuilding;
                    // Keeps the text before the first colon, for example "Main:North" becomes
                    // "Main"; a name without a colon is kept whole.
                    buildingName = CApplication.state().selectedBuilding().getName().split(":")[0];
                } else {
                    if (anotherBuilding != null) {
                        floor = anotherBuilding.getFloor(idPositionPair.first);
                        positionDataMap = floorIdPositionDataMapAnotherBuilding;
                        buildingName = anotherBuilding.getName().split(":")[0];
                    }
                }
                // An unresolved floor or missing data ends frame building at once; frames added so
                // far stay in the list, and cleanup and observer notification are skipped.
                if (floor == null || positionDataMap == null) return;
                if (prevIdPositionPair != null) {
                    // The previous entry's floor differs from this one, so the frame built so far
                    // is closed as a "Transit" on the previous floor.
                    if (prevIdPositionPair.first != floor.getServerId()) {
                        // Entering the other building through its nearest entrance: the frame is
                        // labelled with the selected building and uses the stored entrance
                        // transit.
                        if (CApplication.state().selectedBuilding() != null && CApplication.state().selectedBuilding().getServerId() != floor.getBuildingId() && entranceTransit != null && entranceTransit.getToFloor().getServerId() == floor.getServerId()) {
                            pathFrame.setFloorId(prevIdPositionPair.first);
                            pathFrame.setBuildingId(CApplication.state().selectedBuilding().getServerId());
                            pathFrame.setBuildingName(CApplication.state().selectedBuilding().getName());
                            pathFrame.setStatus("Transit");

                            pathFrame.setToTransit(entranceTransit);
                        } else {
                            // Other floor changes take the new floor's building id and name. The
                            // transit is searched on the previous floor, which is resolved the
                            // same way as the current one.
                            pathFrame.setFloorId(prevIdPositionPair.first);
                            pathFrame.setBuildingId(floor.getBuildingId());
                            pathFrame.setBuildingName(buildingName);
                            pathFrame.setStatus("Transit");
                            CFloor prevFloor = null;
                            if (CApplication.state().selectedBuilding() != null) {
                                prevFloor = CApplication.state().selectedBuilding().getFloor(prevIdPositionPair.first);
                            }
                            if (prevFloor == null) {
                                if (anotherBuilding != null) {
                                    prevFloor = anotherBuilding.getFloor(prevIdPositionPair.first);
                                }
                            }

                            if (prevFloor != null) {
                                // The exact transit is the one leaving from the previous entry's
                                // cell, matching column against [1] and row against [0].
                                for (CTransit transit : prevFloor.getFromTransits()) {
                                    if (prevIdPositionPair.second[1] == transit.getFromWaypointColumn() && prevIdPositionPair.second[0] == transit.getFromWaypointRow()) {
                                        pathFrame.setToTransit(transit);
                                        break;
                                    }
                                }
                            }
                            // With no exact match the closest transit by grid distance is used;
                            // with no transits on that floor the frame keeps none.
                            if (pathFrame.getToTransit() == null && prevFloor != null) {
                                CTransit nearestTransit = findNearestTransit(prevIdPositionPair.second[1], prevIdPositionPair.second[0], prevFloor.getFromTransits());
                                pathFrame.setToTransit(nearestTransit);
                            }
                        }
                        // The entry on the new floor is added below, so it becomes the first
                        // position of the next frame.
                        pathFrameList.add(pathFrame);
                        pathFrame = new PathFrame();
                    } else {
                        // Turn checks need the current entry and the two before it, and start only
                        // from the fourth entry (i = 3).
                        if (i > 2) {
                            // A true result has already written the turn into this frame's status,
                            // so the frame is closed at the previous entry and the turning cell
                            // starts the next frame.
                            if (checkTurnAndAddStatusToPathFrame(pairList.get(i), pairList.get(i - 1), pairList.get(i - 2), pathFrame)) {
                                Log.e("DirectionModule", pathFrame.getStatus() + " " + pathFrame.getPositions().size());
                                pathFrame.setFloorId(prevIdPositionPair.first);
                                pathFrame.setBuildingId(floor.getBuildingId());
                                pathFrame.setBuildingName(buildingName);
                                if (pathFrame.getPositions().size() > minPositionsSize) {
                                    pathFrameList.add(pathFrame);
                                }
                                pathFrame = new PathFrame();
                            }
                        }
                    }
                }

                PositionData positionData = null;
                // No break, so when several entries share a floor id the last one is used.
                for (PositionData positionData1 : positionDataMap) {
                    if (floor.getServerId() == positionData1.getFloorId()) {
                        positionData = positionData1;
                    }
                }
                // Without position data the cell cannot be placed on the map, so frame building
                // stops here as for an unresolved floor.
                if (positionData == null) {
                    Log.e(getClass().getSimpleName(), "No position data found.");
                    return;
                }

                LatLng topLeftPosition = positionData.getLeftTopWithRotation();
                final CWaypointsHolder waypointsHolder = positionData.getWaypointsHolder();
                final int[] rowAndClol = idPositionPair.second;
                // Converts the grid cell to a map point from the rotated top-left corner, the
                // floor rotation and the floor's waypoints.
                LatLng waypointPoint = WaypointUtils.getWaypointPoint(rowAndClol[0], rowAndClol[1], topLeftPosition, floor.getRotation(), waypointsHolder.getWaypoints(), 0.75F);
                pathFrame.getPositions().add(waypointPoint);
                // Remembered so the next entry can compare floors and so a closed frame can report
                // the previous floor id.
                prevIdPositionPair = pairList.get(i);
                // The final entry closes the open frame as "Finish"; this is the only place the
                // last frame is added.
                if (i == pairList.size() - 1) {
                    pathFrame.setFloorId(prevIdPositionPair.first);
                    pathFrame.setBuildingId(floor.getBuildingId());
                    pathFrame.setBuildingName(buildingName);
                    pathFrame.setStatus("Finish");
                    pathFrameList.add(pathFrame);
                }
            }

            // Labels are attached before the frames are merged, so a label can sit on a frame that
            // the merge step later removes.
            createNearStatus();
            if (floorPositionPairForCreatePath != null) {
                floorPositionPairForCreatePath.clear();
            }
        }
        // Cleanup and notification also run when the route is empty, so observers still hear about
        // an empty result.
        removeSmallPathFramesByPositionSize(pathFrameList);
        setChanged();
        notifyObservers();
    }

    /**
     * Merges short back-and-forth turns. The first pass slides a four-frame window, marking frames
     * to drop and rewriting statuses. The second pass folds a slight turn followed by a
     * one-position opposite sharp turn.
     */
    private void removeSmallPathFramesByPositionSize(LinkedList<PathFrame> pathFrameList) {
        if (pathFrameList == null || pathFrameList.isEmpty()) {
            return;
        }

        List<PathFrame> pathFramesToRemove = new ArrayList<>();
        // Statuses are rewritten during the scan, so later windows compare the updated values.
        // Removal waits until the end so the indexes stay valid.
        for (int i = 0; i < pathFrameList.size() - 3; i++) {

            final PathFrame pathFrame0 = pathFrameList.get(i);
            final PathFrame pathFrame1 = pathFrameList.get(i + 1);
            final PathFrame pathFrame2 = pathFrameList.get(i + 2);
            final PathFrame pathFrame3 = pathFrameList.get(i + 3);

            // The patterns are slight turn, opposite sharp turn, same slight turn, with frames 1
            // and 2 holding one position each.
            boolean shouldRemoveFrames00 = pathFrame0.getStatus().equals("Turn slight left") && pathFrame1.getStatus().equals("Turn right")
                    && pathFrame2.getStatus().equals("Turn slight left") && pathFrame1.getPositions().size() == 1 && pathFrame2.getPositions().size() == 1;

            boolean shouldRemoveFrames01 = pathFrame0.getStatus().equals("Turn slight right") && pathFrame1.getStatus().equals("Turn left")
                    && pathFrame2.getStatus().equals("Turn slight right") && pathFrame1.getPositions().size() == 1 && pathFrame2.getPositions().size() == 1;

            boolean frame1StatusShouldChange00 = pathFrame0.getStatus().equals("Turn left") && pathFrame1.getStatus().equals("Turn slight right")
                    && pathFrame2.getStatus().equals("Turn slight left") && pathFrame3.getStatus().equals("Turn right") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame1StatusShouldChange01 = pathFrame0.getStatus().equals("Turn left") && pathFrame1.getStatus().equals("Turn slight right")
                    && pathFrame2.getStatus().equals("Turn slight left") && pathFrame3.getStatus().equals("Turn left") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame0StatusShouldChange00 = pathFrame0.getStatus().equals("Turn right") && pathFrame1.getStatus().equals("Turn slight right")
                    && pathFrame2.getStatus().equals("Turn slight left") && pathFrame3.getStatus().equals("Turn right") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame0StatusShouldChange01 = pathFrame0.getStatus().equals("Turn right") && pathFrame1.getStatus().equals("Turn slight right")
                    && pathFrame2.getStatus().equals("Turn slight left") && pathFrame3.getStatus().equals("Turn left") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame0StatusShouldChange02 = pathFrame0.getStatus().equals("Turn right") && pathFrame1.getStatus().equals("Turn slight left")
                    && pathFrame2.getStatus().equals("Turn slight right") && pathFrame3.getStatus().equals("Turn left") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame0StatusShouldChange03 = pathFrame0.getStatus().equals("Turn right") && pathFrame1.getStatus().equals("Turn slight left")
                    && pathFrame2.getStatus().equals("Turn slight right") && pathFrame3.getStatus().equals("Turn right") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame0StatusShouldChange04 = pathFrame0.getStatus().equals("Turn left") && pathFrame1.getStatus().equals("Turn slight left")
                    && pathFrame2.getStatus().equals("Turn slight right") && pathFrame3.getStatus().equals("Turn left") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;

            boolean frame0StatusShouldChange05 = pathFrame0.getStatus().equals("Turn left") && pathFrame1.getStatus().equals("Turn slight left")
                    && pathFrame2.getStatus().equals("Turn slight right") && pathFrame3.getStatus().equals("Turn right") && pathFrame1.getPositions().size() == 1 && pathFrame3.getPositions().size() == 1;


            // Slight turn, opposite sharp turn, same slight turn, with one-position middle frames:
            // frames 1 and 2 are dropped; frame 3 is kept.
            if (shouldRemoveFrames00 || shouldRemoveFrames01) {
                pathFramesToRemove.add(pathFrame1);
                pathFramesToRemove.add(pathFrame2);
            }
            // For example, "Turn left", "Turn slight right" (1 position), "Turn slight left",
            // "Turn right" (1 position): frames 1 and 3 are dropped and the rest become "Turn
            // slight left", "Turn right".
            if (frame1StatusShouldChange00 || frame0StatusShouldChange02 || frame1StatusShouldChange01 || frame0StatusShouldChange03) {
                pathFramesToRemove.add(pathFrame1);
                pathFramesToRemove.add(pathFrame3);
                pathFrame0.setStatus(pathFrame2.getStatus());
                pathFrame2.setStatus(pathFrame3.getStatus());
            }
            // For example, "Turn right", "Turn slight right" (1 position), "Turn slight left",
            // "Turn left" (1 position): frames 1 and 3 are dropped, frame 0 keeps "Turn right" and
            // frame 2 becomes "Turn left".
            if (frame0StatusShouldChange00 || frame0StatusShouldChange04 || frame0StatusShouldChange01 || frame0StatusShouldChange05) {
                pathFramesToRemove.add(pathFrame1);
                pathFramesToRemove.add(pathFrame3);
                pathFrame2.setStatus(pathFrame3.getStatus());
            }
        }

        // Frames marked by overlapping windows are listed more than once.
        pathFrameList.removeAll(pathFramesToRemove);

        List<PathFrame> frameForDeleteWithOneStatus = new ArrayList<>();
        // For example, "Turn slight left" followed by a one-position "Turn right" becomes one
        // frame with status "Turn right"; the second frame is removed.
        for (int i = 0; i < pathFrameList.size() - 1; i++) {

            PathFrame pathFrame0 = pathFrameList.get(i);
            PathFrame pathFrame1 = pathFrameList.get(i + 1);

            boolean oneTurnBeforeOtherLeftRight0 = pathFrame0.getStatus().equals("Turn slight left") && pathFrame1.getStatus().equals("Turn right") && (pathFrame1.getPositions().size() == 1);
            boolean oneTurnBeforeOtherLeftRight1 = pathFrame0.getStatus().equals("Turn slight right") && pathFrame1.getStatus().equals("Turn left") && (pathFrame1.getPositions().size() == 1);
            if (oneTurnBeforeOtherLeftRight0 || oneTurnBeforeOtherLeftRight1) {
                frameForDeleteWithOneStatus.add(pathFrame1);
                pathFrame0.setStatus(pathFrame1.getStatus());
            }
        }

        pathFrameList.removeAll(frameForDeleteWithOneStatus);
    }

    /**
     * Returns the transit whose start cell is closest in straight-line grid distance, with fromX
     * taken as a column and fromY as a row. Ties keep the earlier transit, and an empty list gives
     * null.
     */
    private CTransit findNearestTransit(int fromX, int fromY, List<CTransit> transits) {
        double minDistance = Double.MAX_VALUE;
        CTransit transit = null;

        for (CTransit t : transits) {
            double tmpDistance = Math.sqrt(Math.pow(fromX - t.getFromWaypointColumn(), 2) + Math.pow(fromY - t.getFromWaypointRow(), 2));
            if (tmpDistance < minDistance) {
                minDistance = tmpDistance;
                transit = t;
            }
        }
        return transit;
    }

    /**
     * For each turn frame on a floor of the selected building, collects that floor's labels near
     * the frame's last point and passes them to createNewStatus. Frames are taken in route order,
     * which the label-repeat check relies on.
     */
    private void createNearStatus() {
        if (CApplication.state().selectedBuilding() != null) {
            for (PathFrame pathFrame : pathFrameList) {
                String status = pathFrame.getStatus();

                // "Transit" and "Finish" do not contain "turn", so only turn frames get labels;
                // outer frames are skipped.
                if (status != null && status.toLowerCase().contains("turn") && !pathFrame.isOuterFrame()) {

                    long currentFloorServerId = pathFrame.getFloorId();
                    // The threshold is in miles under the formula below, so 0.01 is about 16
                    // metres.
                    Double distance = 0.01;
                    CFloor currentFloor = CApplication.state().selectedBuilding().getFloor(currentFloorServerId);
                    if (currentFloor != null) {
                        LatLng tmpPosition = pathFrame.getPositions().getLast();
                        List<CLabel> labels = currentFloor.getLabels();
                        LinkedList<Pair<Double, CLabel>> distanceLabels = new LinkedList<>();
                        for (CLabel cLabel : labels) {
                            // Flat-earth distance in miles: 69.1 miles per degree of latitude, and
                            // longitude scaled by the cosine of the latitude, where dividing by
                            // 57.3 converts degrees to radians.
                            double newDistance = Math.sqrt(Math.pow(69.1 * (cLabel.getPosition().latitude - tmpPosition.latitude), 2) +
                                    Math.pow(69.1 * (tmpPosition.longitude - cLabel.getPosition().longitude) * Math.cos(cLabel.getPosition().latitude / 57.3), 2));

                            final LatLng lastPathFramePosition = pathFrameList.getLast().getPositions().getLast();
                            double distanceToEnd = Math.sqrt(Math.pow(69.1 * (cLabel.getPosition().latitude - lastPathFramePosition.latitude), 2) +
                                    Math.pow(69.1 * (cLabel.getPosition().longitude - lastPathFramePosition.longitude) * Math.cos(cLabel.getPosition().latitude / 57.3), 2));
                            // A label counts only if it is near the turn, flagged for turn-by-turn
                            // use and not itself near the route's end, so the destination is not
                            // used as a landmark.
                            if (newDistance < distance && cLabel.getReferencedInTurnByTurnDirections() == 1 && distanceToEnd > distance) {
                                distanceLabels.add(new Pair<Double, CLabel>(newDistance, cLabel));
                            }
                        }
                        if (!distanceLabels.isEmpty()) {
                            createNewStatus(pathFrame, distanceLabels);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts candidates by ascending distance and attaches the nearest one. It is skipped if the
     * nearest has the same text as the label attached last.
     */
    private void createNewStatus(PathFrame pathFrame, LinkedList<Pair<Double, CLabel>> distanceLabels) {
        Collections.sort(distanceLabels, new Comparator<Pair<Double, CLabel>>() {
            @Override
            public int compare(Pair<Double, CLabel> lhs, Pair<Double, CLabel> rhs) {
                if (lhs.first > rhs.first) return 1;
                else if (lhs.first.equals(rhs.first)) return 0;
                else return -1;
            }
        });
        final CLabel closestLabel = distanceLabels.getFirst().second;
        if (closestLabel.getReferencedInTurnByTurnDirections() == 1) {
            // Texts are compared rather than objects, so two labels with equal text count as the
            // same landmark.
            if (lastNearestLabel == null || !lastNearestLabel.getText().equals(closestLabel.getText())) {
                lastNearestLabel = closestLabel;
                pathFrame.setNearestLabel(lastNearestLabel);
            }
        }
    }

    /**
     * Classifies the bend at prev using the steps prevPrev→prev and prev→current. On a match it
     * writes a turn status into pathFrame and returns true. Other cases return false, such as a
     * straight line, a missing entry, different floors or a step longer than one cell.
     */
    private boolean checkTurnAndAddStatusToPathFrame(Pair<Long, int[]> current, Pair<Long, int[]> prev, Pair<Long, int[]> prevPrev, PathFrame pathFrame) {

        if (current != null && prev != null && prevPrev != null && current.first.equals(prev.first) && prev.first.equals(prevPrev.first)) {
            // x is the row (index 0) and y is the column (index 1) of each cell.
            final int xPrevPrev = prevPrev.second[0];
            final int yPrevPrev = prevPrev.second[1];

            final int xPrev = prev.second[0];
            final int yPrev = prev.second[1];

            final int xCurrent = current.second[0];
            final int yCurrent = current.second[1];

            //slight
            if ((xPrevPrev == xPrev || yPrevPrev == yPrev) && (xCurrent != xPrev && yCurrent != yPrev)) {
                // Slight case: the first step moves along a row or column and the second moves
                // diagonally. For example, (0,0)→(0,1)→(1,2) gives "Turn slight right".
                if (yPrev - yPrevPrev == 1) {
                    if (xCurrent - xPrev == 1 && yCurrent - yPrev == 1) {
                        pathFrame.setStatus("Turn slight right");
                        return true;
                    }
                    if (xPrev - xCurrent == 1 && yCurrent - yPrev == 1) {
                        pathFrame.setStatus("Turn slight left");
                        return true;
                    }
                } else if (yPrevPrev - yPrev == 1) {
                    if (xCurrent - xPrev == 1 && yPrev - yCurrent == 1) {
                        pathFrame.setStatus("Turn slight left");
                        return true;
                    }
                    if (xPrev - xCurrent == 1 && yPrev - yCurrent == 1) {
                        pathFrame.setStatus("Turn slight right");
                        return true;
                    }
                } else if (xPrev - xPrevPrev == 1) {
                    // For a first step of +1 in x, a +1 in y means slight left and any other
                    // diagonal means slight right.
                    if (yCurrent - yPrev == 1) {
                        pathFrame.setStatus("Turn slight left");
                        return true;
                    }
                    pathFrame.setStatus("Turn slight right");
                    return true;
                } else if (xPrevPrev - xPrev == 1) {
                    if (yCurrent - yPrev == 1) {
                        pathFrame.setStatus("Turn slight right");
                        return true;
                    }
                    pathFrame.setStatus("Turn slight left");
                    return true;
                }
            }

            //not slight
            if ((xPrevPrev != xPrev || xPrevPrev != xCurrent) && (yPrevPrev != yPrev || yPrevPrev != yCurrent)) {
                // Sharp case: the three cells are not all in one row or column. A first step along
                // y by one cell is followed by a change in x. For example, (0,0)→(0,1)→(1,1) gives
                // "Turn right".
                if (xPrevPrev == xPrev) {
                    if (yPrev - yPrevPrev == 1) {
                        if (xCurrent > xPrev) {
                            pathFrame.setStatus("Turn right");
                            return true;
                        } else {
                            pathFrame.setStatus("Turn left");
                            return true;
                        }
                    } else if (yPrevPrev - yPrev == 1) {
                        if (xCurrent < xPrev) {
                            pathFrame.setStatus("Turn right");
                            return true;
                        } else {
                            pathFrame.setStatus("Turn left");
                            return true;
                        }
                    }
                } else if (yPrevPrev == yPrev) {
                    // For a first step along x by one cell, moving back in y is a right turn. For
                    // example, (0,0)→(1,0)→(1,-1) gives "Turn right".
                    if (xPrev - xPrevPrev == 1) {
                        if (yCurrent < yPrev) {
                            pathFrame.setStatus("Turn right");
                            return true;
                        } else {
                            pathFrame.setStatus("Turn left");
                            return true;
                        }
                    } else if (xPrevPrev - xPrev == 1) {
                        if (yCurrent > yPrev) {
                            pathFrame.setStatus("Turn right");
                            return true;
                        } else {
                            pathFrame.setStatus("Turn left");
                            return true;
                        }
                    }
                } else if (xPrev == xCurrent || yPrev == yCurrent) {
                    // A diagonal first step is followed by an axis step. Both moves are summed
                    // into temp and read by the direction of x. For example, (1,0)→(0,1)→(0,2) has
                    // temp = 1 + 0 = 1, which is "Turn slight right".
                    if (xPrevPrev > xPrev) {
                        int temp = yPrev - yPrevPrev + (xCurrent - xPrev);
                        if (temp == -2 || temp == 1) {
                            pathFrame.setStatus("Turn slight right");
                            return true;
                        } else {
                            pathFrame.setStatus("Turn slight left");
                            return true;
                        }
                    } else {
                        int temp = yPrev - yPrevPrev + (xCurrent - xPrev);
                        if (temp == 2 || temp == -1) {
                            pathFrame.setStatus("Turn slight right");
                            return true;
                        } else {
                            pathFrame.setStatus("Turn slight left");
                            return true;
                        }
                    }
                } else if (xPrevPrev == xCurrent || yPrevPrev == yCurrent) {
                    // Two diagonal steps returning to the first row or column. For example,
                    // (0,0)→(1,1)→(2,0) has temp = 1 + 1 = 2, which is "Turn right";
                    // (0,0)→(1,1)→(0,2) has temp = 0, which is "Turn left".
                    int temp = yPrev - yPrevPrev + (xCurrent - xPrev);
                    if (temp == 2 || temp == -2) {
                        pathFrame.setStatus("Turn right");
                        return true;
                    } else {
                        pathFrame.setStatus("Turn left");
                        return true;
                    }
                }
            }
        }

        // Reached when no branch matched, for example when a one-cell check fails for a longer
        // step.
        return false;
    }

    /**
     * Gives the map points of the algorithm's start and end vertexes when they lie on the
     * requested floor. It uses only the selected building's data. It returns null without vertexes
     * or a selected building; otherwise each side is null when it is on another floor or cannot be
     * resolved.
     */
    @Override
    public Pair<LatLng, LatLng> getStartAndEndPositions(long inFloorId) {
        LatLng firstLatLng = null;
        LatLng secondLatLng = null;


        final Pair<Vertex, Vertex> startAndEndVertexes = algorithm.getStartAndEndVertexes();
        if (startAndEndVertexes == null || CApplication.state().selectedBuilding() == null) {
            return null;
        }

        Vertex startPoint = startAndEndVertexes.first;
        // The floor id is compared by value, so only the requested floor yields a start point.
        if (startPoint != null && startPoint.getFloorId() == inFloorId) {
            CFloor startFloor = CApplication.state().selectedBuilding().getFloor(startPoint.floorId);

            if (startFloor != null) {
                PositionData firstPositionData = null;
                PositionData secondPositionData = null;

                // The top-left corner comes from the entry matching the floor's server id and the
                // waypoints from the entry matching the vertex's floor id; in both the last match
                // wins.
                for (PositionData positionData : floorIdPositionDataMapCurrentBuilding) {
                    if (positionData.getFloorId() == startFloor.getServerId()) {
                        firstPositionData = positionData;
                    }
                    if (positionData.getFloorId() == startPoint.getFloorId()) {
                        secondPositionData = positionData;
                    }
                }
                if (firstPositionData != null && secondPositionData != null) {
                    LatLng topLeftPosition = firstPositionData.getLeftTopWithRotation();
                    final CWaypointsHolder waypointsHolder = secondPositionData.getWaypointsHolder();

                    // Same conversion as in frame building, including the 0.75F argument, so
                    // markers line up with the route.
                    firstLatLng = WaypointUtils.getWaypointPoint(startPoint.getRow(), startPoint.getColumn(), topLeftPosition, startFloor.getRotation(), waypointsHolder.getWaypoints(), 0.75F);
                }
            }
        }
        Vertex endPoint = startAndEndVertexes.second;
        // The end vertex is resolved exactly like the start, but independently, so only one of the
        // two may be found.
        if (endPoint != null && endPoint.getFloorId() == inFloorId) {
            CFloor endFloor = CApplication.state().selectedBuilding().getFloor(endPoint.floorId);

            if (endFloor != null) {
                PositionData firstPositionData = null;
                PositionData secondPositionData = null;

                for (PositionData positionData : floorIdPositionDataMapCurrentBuilding) {
                    if (positionData.getFloorId() == endFloor.getServerId()) {
                        firstPositionData = positionData;
                    }
                    if (positionData.getFloorId() == endPoint.getFloorId()) {
                        secondPositionData = positionData;
                    }
                }
                if (firstPositionData != null && secondPositionData != null) {
                    LatLng topLeftPosition = firstPositionData.getLeftTopWithRotation();
                    final CWaypointsHolder waypointsHolder = secondPositionData.getWaypointsHolder();

                    secondLatLng = WaypointUtils.getWaypointPoint(endPoint.getRow(), endPoint.getColumn(), topLeftPosition, endFloor.getRotation(), waypointsHolder.getWaypoints(), 0.75F);
                }
            }
        }
        // The pair is always returned here, even when both points are null.
        return new Pair<>(firstLatLng, secondLatLng);
    }

    /**
     * Stored and passed to every later computePath call, including the chained legs started from
     * update.
     */
    @Override
    protected void setTransitsFilter(TransitsFilter transitsFilter) {
        this.transitsFilter = transitsFilter;
    }
}
