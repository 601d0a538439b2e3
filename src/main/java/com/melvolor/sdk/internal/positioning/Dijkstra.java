/*
 * Finds a walking route through a multi-floor building by turning each floor's byte grid of
 * waypoints into a graph and running Dijkstra's algorithm over it. createVertices makes one vertex
 * per zero cell and links it to its up to eight walkable neighbours on the same floor, then
 * createTransitInGraph adds one-way edges between floors from the building's transits, optionally
 * filtered by type. computePath runs these steps in a background task and snaps the start and end
 * coordinates to their nearest waypoints. computePaths labels each reachable vertex with a
 * distance and predecessor, and getShortestPathTo walks those links back from the end vertex. The
 * path and both endpoint vertices are stored in fields that getPathAndClear and
 * getStartAndEndVertexes read after the task posts its redraw event.
 */
package com.melvolor.sdk.internal.positioning;

import android.util.LongSparseArray;
import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ReadyReDrawPathEvent;
import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.utils.TimerLog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

/**
 * An Dijkstra's pathfinding algorithm implementation.
 * */
class Dijkstra extends PositioningAlgorithm {

    /** cost (weight) of each graph edge between two neighbour vertexes in same/different floor.*/
    private static final int GRAPH_EDGE_COST_STRAIGHT = 1; /** the same floor straight + direction edges */
    /**
     * Square root of 1*1 + 1*1, about 1.414, so a diagonal step costs the Euclidean length of one
     * grid cell's diagonal.
     */
    private static final float GRAPH_EDGE_COST_DIAGONAL = (float) Math.sqrt(GRAPH_EDGE_COST_STRAIGHT * GRAPH_EDGE_COST_STRAIGHT + GRAPH_EDGE_COST_STRAIGHT * GRAPH_EDGE_COST_STRAIGHT); /** the same floor diagonal edges */
    /**
     * One floor change costs as much as five straight steps, so the search only switches floors
     * when that saves more than five units of walking.
     */
    private static final int GRAPH_EDGE_COST_TRANSIT = 5; /** the transit edge between the differenet floors*/

    /**
     * Written by the background task and read by getPathAndClear; it keeps the previous result
     * when a run cannot find both floors.
     */
    private List<Vertex> currentPath;
    private Vertex startVertex;
    private Vertex endVertex;

    /**
     * Needs every vertex's distance preset to Double.MAX_VALUE, which createVertices does, so each
     * call must run on a freshly built graph. On a null source nothing is labelled, and every
     * vertex stays unreachable.
     */
    static void computePaths(Vertex source) {
        if(source == null) return;

        // The source is the only vertex with distance 0; getShortestPathTo relies on this to know
        // where the backward walk ends.
        source.setMinDistance(0.);
        PriorityQueue<Vertex> vertexQueue = new PriorityQueue<>();
        vertexQueue.add(source);

        while (!vertexQueue.isEmpty()) {
            Vertex u = vertexQueue.poll();
            if(u == null) break;
            if(u.getAdjacencies() == null) continue;
            // Visit each edge exiting u
            for (Edge e : u.getAdjacencies()) {
                Vertex v = e.target;
                double weight = e.weight;
                // Edge weights are all positive (1, about 1.414, about 2.83 or 5), so a path back
                // to an already settled vertex is never shorter.
                double distanceThroughU = u.getMinDistance() + weight + 0;
                // Ties also replace the predecessor, so among equal-length routes the last one
                // relaxed wins.
                if (Double.compare(distanceThroughU, v.getMinDistance()) <= 0) {
                    // A PriorityQueue does not reorder an element whose fields change, so v is
                    // taken out and re-added after its distance is lowered.
                    vertexQueue.remove(v);
                    v.setMinDistance(distanceThroughU);
                    v.setPrevious(u);
                    vertexQueue.add(v);
                }
            }
        }
    }

    /**
     * Returns the vertices from source to target, or an empty list when the target is null or was
     * never reached, because an unreached vertex still holds Double.MAX_VALUE.
     */
    static List<Vertex> getShortestPathTo(Vertex target) {
        List<Vertex> path = new ArrayList<>();
        while (target != null && target.getMinDistance() != Double.MAX_VALUE) {
            path.add(target);
            // Stops at the source, the only vertex with distance 0. For example, with end E whose
            // previous is M whose previous is the source S, the list is E, M, S before reversing.
            if(Double.compare(target.getMinDistance(), 0) == 0)
                break;
            target = target.getPrevious();
        }
        // Reversal turns the backward walk into start-to-end order, e.g. S, M, E.
        Collections.reverse(path);
        return path;
    }

    /**
     * Returns one vertex grid per floor id, indexed [row][column] like the waypoint bytes, with
     * null for blocked cells. Vertices are created for every floor first, because edges reference
     * neighbour vertices in the same grid.
     */
    private LongSparseArray<Vertex[][]> createVertices(ArrayList<PositionData> floorsInBuildingDataArray) {
        TimerLog timer = new TimerLog("createVertices()");
        LongSparseArray<Vertex[][]> returnMap = new LongSparseArray<>();

        //Create vertex objects.
        for (int curFloorNumber = 0; curFloorNumber < floorsInBuildingDataArray.size(); curFloorNumber++) {
            final long floorId = floorsInBuildingDataArray.get(curFloorNumber).getFloorId();
            byte[][] orinigalArray = floorsInBuildingDataArray.get(curFloorNumber).getWaypointsHolder().getWaypoints();
            // Rows are allocated one by one, so rows of different lengths are copied as they
            // stand.
            Vertex[][] returnVertexedArray = new Vertex[orinigalArray.length][];

            int countRows = 0;
            for (byte[] orinigalArrayRows : orinigalArray) {
                returnVertexedArray[countRows] = new Vertex[orinigalArrayRows.length];
                int countCells = 0;
                for (byte originalArrayCell : orinigalArrayRows) {
                    // Any non-zero byte is treated as blocked; only cells holding 0 become
                    // vertices, so every vertex's waypoint value is 0.
                    if (originalArrayCell != 0) {
                        //out of the current floor area
                        returnVertexedArray[countRows][countCells] = null;
                    } else {
                        //walkable cell
                        Vertex tempWaypoint = new Vertex();
                        tempWaypoint.setWaypoint(countRows, countCells, originalArrayCell);
                        tempWaypoint.setFloorId(floorId);
                        returnVertexedArray[countRows][countCells] = tempWaypoint;
                    }
                    countCells++;
                }
                countRows++;
            }
            returnMap.put(floorId, returnVertexedArray);
        }

        //Create edges objects.
        for (int curFloorNumber = 0; curFloorNumber < floorsInBuildingDataArray.size(); curFloorNumber++) {
            // Second pass: every vertex now exists, so neighbours can be looked up directly. Edges
            // created here stay within one floor.
            final long floorId = floorsInBuildingDataArray.get(curFloorNumber).getFloorId();
            byte[][] orinigalArray = floorsInBuildingDataArray.get(curFloorNumber).getWaypointsHolder().getWaypoints();

            for (int curRow = 0; curRow < orinigalArray.length; curRow++) {
                for (int curCell = 0; curCell < orinigalArray[curRow].length; curCell++) {
                    //we add edges only when the vertex is 'active' - not a wall (out of range)
                    Vertex curVertex = returnMap.get(floorId)[curRow][curCell];
                    // Blocked cells get no adjacency array and keep whatever distance they had;
                    // they are never reached because no edge points to a null.
                    if (curVertex != null) {
                        //here we add edges objects
                        List<Edge> tempList = new ArrayList<>();
                        //for now it is bruteforce search for obtaining a neighbours
                        //check all the neighbours points (if the point is not outside the map)
                        //check the range here
                        for (int innerRow = curRow - 1; innerRow <= curRow + 1; innerRow++) {
                            for (int innerCell = curCell - 1; innerCell <= curCell + 1; innerCell++) {
                                if (
                                        //check if the adjacent cell is inside the border
                                        (
                                                (innerRow >= 0 && innerRow < orinigalArray.length) &&
                                                        (innerCell >= 0 && innerCell < orinigalArray[innerRow].length)
                                        ) &&
                                                //don't add the current cell to itself
                                                (!(innerRow == curRow && innerCell == curCell))
                                        ) {

                                    // null here means that neighbour is wall
                                    Vertex neighbour = returnMap.get(floorId)[innerRow][innerCell];
                                    if (neighbour == null) continue;

                                    // A zero row or column difference means an orthogonal
                                    // neighbour. For example, from (2,3) to (2,4) the row
                                    // difference is 0, so the cost is 1.
                                    if(curRow - innerRow == 0 || curCell - innerCell == 0) {
                                        //it is either direction change only when we went up or down or left or right
                                        tempList.add(new Edge(neighbour, GRAPH_EDGE_COST_STRAIGHT));
                                    }
                                    else {
                                        //it is diagonal
                                        Vertex v00 = returnMap.get(floorId)[innerRow][curCell];
                                        Vertex v10 = returnMap.get(floorId)[curRow][innerCell];
                                        float curCost;

                                        // Diagonal cost depends on the two orthogonal cells shared
                                        // with the neighbour: both free gives about 1.414, one or
                                        // both blocked gives about 2.83.
                                        if(v00 != null && v10 != null) {
                                            //2 ground adjacent cells are 'free' path to the diagonal is fair not twise longer
                                            curCost = GRAPH_EDGE_COST_DIAGONAL;
                                        }else if (v00 == null && v10 == null) {
                                            //2 ground adjacent cells are 'occupied', the diagonal is never cheaper than an open one
                                            curCost = 2.f * GRAPH_EDGE_COST_DIAGONAL;
                                        }else {
                                            //1 ground adjacent cell is occupied we need to make way around the wall
                                            curCost = 2.f * GRAPH_EDGE_COST_DIAGONAL;
                                        }

                                        tempList.add(new Edge(neighbour, curCost));
                                    }
                                }
                            }
                        }
                        // Every walkable vertex gets an array here, possibly of length zero, so
                        // createTransitInGraph can always read its adjacencies.
                        curVertex.setAdjacencies(new Edge[tempList.size()]);
                        // Resets the distance Dijkstra relaxes from, and marks the vertex as
                        // unreached for getShortestPathTo.
                        curVertex.setMinDistance(Double.MAX_VALUE);      //Initial max values
                        for (int countAdj = 0; countAdj < tempList.size(); countAdj++) {
                            curVertex.getAdjacencies()[countAdj] = tempList.get(countAdj);
                        }
                    }
                }
            }
        }
        timer.done();

        return returnMap;
    }

    /**
     * Returns null for a null grid, a row or column past the end, or a blocked cell, which the
     * grid holds as null. Only upper bounds are checked, so callers must pass non-negative
     * indexes.
     */
    private static Vertex getVertexByWaypoint(int row, int column, Vertex[][] source) {
        //row first, column last
        if (source == null) {
            return null;
        }

        if (source.length > row) {
            if (source[row].length > column) {
                return source[row][column];
            }
        }
        return null;
    }

    private void createTransitInGraph(LongSparseArray<Vertex[][]> floorIdAndVertexListMap, List<CTransit> transitAndDirectionList) {
        // Without transits the floors stay separate graphs, so a route between different floors
        // comes back empty.
        if (transitAndDirectionList == null || transitAndDirectionList.size() == 0) return;

        // A transit is skipped when either floor is not in the graph or either end is outside the
        // grid or on a blocked cell.
        for (CTransit curRelation : transitAndDirectionList) {
            //** Get FROM **//
            Vertex[][] tempMap = floorIdAndVertexListMap.get(curRelation.getFromFloorId());
            if (tempMap == null) continue;
            Vertex from = getVertexByWaypoint(curRelation.getFromWaypointRow(), curRelation.getFromWaypointColumn(), tempMap);
            if (from == null) continue;

            //** Get END **//
            tempMap = floorIdAndVertexListMap.get(curRelation.getToFloorId());
            if (tempMap == null) continue;
            Vertex to = getVertexByWaypoint(curRelation.getToWaypointRow(), curRelation.getToWaypointColumn(), tempMap);
            if (to == null) continue;

            //** Create transit edge **//
            List<Edge> tempList = new ArrayList<>();
            // Existing edges are copied so that several transits leaving the same waypoint all
            // accumulate on it.
            if (from.getAdjacencies() != null && from.getAdjacencies().length > 0) {
                tempList.addAll(Arrays.asList(from.getAdjacencies()));
            }
            //some magic number that express this is transit
            //always direct
            tempList.add(new Edge(to, GRAPH_EDGE_COST_TRANSIT));

            // The list is always one longer than the current array, so toArray allocates a new
            // array rather than filling the old one. Only from gets the edge; a return trip needs
            // its own transit entry.
            from.setAdjacencies(tempList.toArray(from.getAdjacencies()));
        }
    }

    /**
     * Returns immediately; the result arrives later through the stored fields, observer
     * notification and the redraw event.
     */
    @Override
    public void computePath(final ArrayList<PositionData> floorIdPositionDataMap,
                            final CBuilding building,
                            final CFloor from,
                            final CFloor to,
                            final LatLng startPoint,
                            final LatLng endPoint,
                            final TransitsFilter transitsFilter) {
        AsyncTaskEx<Void, Void, Void> calculatePathTask = new AsyncTaskEx<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows progress before the graph is built; the matching completion signal is
                // posted in onPostExecute.
                CApplication.BUS.post(ProgressDialogEvent.show());
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The graph is rebuilt on every call, which also gives Dijkstra fresh
                // Double.MAX_VALUE distances.
                LongSparseArray<Vertex[][]> verticesList = createVertices(floorIdPositionDataMap);
                List<CTransit> transitList = filterTransits(building.getTransits(), transitsFilter);
                createTransitInGraph(verticesList, transitList);
                // Cancellation is checked only between the heavy steps, so a step that has started
                // runs to its end.
                if(isCancelled()) return null;
                PositionData startPositionData = null;
                PositionData endPositionData = null;
                // Matches each floor's data to the start and end floors by server id; if several
                // entries match, the last one wins. Start and end may be the same entry.
                for(PositionData floorPositionData : floorIdPositionDataMap) {
                    if(floorPositionData.getFloorId() == from.getServerId()) {
                        startPositionData = floorPositionData;
                    }
                    if(floorPositionData.getFloorId() == to.getServerId()) {
                        endPositionData = floorPositionData;
                    }
                }
                // When either floor has no data, no path is computed and the fields keep their
                // previous values.
                if (startPositionData != null && endPositionData != null){
                    LatLng currentCenterPosition = startPositionData.getLeftTopNoRotation();
                    // The result is read as row at index 0 and column at index 1, matching the
                    // grid's [row][column] order.
                    int[] nearestWaypoint = WaypointUtils.getNearestWaypoint(startPoint, currentCenterPosition, startPositionData.getWaypointsHolder().getWaypoints(), true);

                    startVertex = getVertexByWaypoint(nearestWaypoint[0], nearestWaypoint[1], verticesList.get(from.getServerId()));
                    // If the start waypoint is blocked or out of range, startVertex is null,
                    // nothing is labelled, and the resulting path is empty.
                    computePaths(startVertex);
                    currentCenterPosition = endPositionData.getLeftTopNoRotation();

                    if(isCancelled()) return null;
                    nearestWaypoint = WaypointUtils.getNearestWaypoint(endPoint, currentCenterPosition, endPositionData.getWaypointsHolder().getWaypoints(), true);
                    endVertex = getVertexByWaypoint(nearestWaypoint[0], nearestWaypoint[1], verticesList.get(to.getServerId()));
                    // An end on a floor that no transit chain reaches still has distance
                    // Double.MAX_VALUE, which also gives an empty path.
                    currentPath = getShortestPathTo(endVertex);
                }
                return null;
            }

            private List<CTransit> filterTransits(List<CTransit> originalTransits, TransitsFilter filter) {
                // A null or empty filter passes every transit through unchanged.
                if(filter == null || filter.isEmpty()) return originalTransits;
                List<CTransit> result = new ArrayList<>();
                for(CTransit curTransit : originalTransits) {
                    // A transit is added once per matching allowed type, so a repeated allowed
                    // type creates duplicate transit edges of equal cost.
                    for(Integer allowedTransit : filter.getAllowedTransitTypes()) {
                        if(curTransit.getType() == allowedTransit) result.add(curTransit);
                    }
                }
                return result;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Observers are told to read the new path before the redraw event is posted.
                setChanged();
                notifyObservers();
                CApplication.BUS.post(new ReadyReDrawPathEvent(true));
                // Counts the synchroniser down once, only when it exists and its count is still
                // above zero.
                if(DirectionManager.synhronizer() == null);
                else if(DirectionManager.synhronizer().getCount() == 0);
                else DirectionManager.synhronizer().countDown();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        calculatePathTask.executeEx();
    }

    @Override
    public List<Vertex> getPathAndClear() {
        // A null path gives an empty list rather than null.
        List<Vertex> result = new ArrayList<>(currentPath == null? 0 : currentPath.size());
        if(currentPath != null) {
            result.addAll(currentPath);
            // Clearing the stored list makes a second call return empty until the next computation
            // stores a new path.
            currentPath.clear();
        }
        return result;
    }

    @Override
    public Pair<Vertex, Vertex> getStartAndEndVertexes() {
        // Either vertex may be null before any computation, when a waypoint is blocked, or when
        // its floor grid is missing.
        return new Pair<>(startVertex, endVertex);
    }
}
