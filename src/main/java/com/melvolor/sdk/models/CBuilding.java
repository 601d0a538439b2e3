/*
 * Models a building with its floors, tours, user roles, product categories, positioning
 * fingerprints and named waypoint routes, and serves as a map cluster item. A static load or an
 * explicit loadBuilding call fills these collections from the local database through the
 * MelvolorDatabase DAOs. Most list getters then rebuild building-wide views on each call by
 * concatenating per-floor data. Route strings are parsed into per-floor waypoint grids by
 * applyWaypoints, which then initialises position data. findNearestTransit walks floors outward
 * from a start floor and caches its pick in nearestEntrance. save and clearTable write on a new
 * background thread and return at once.
 */
package com.melvolor.sdk.models;

import android.text.TextUtils;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.models.CRegionWrapper;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.WaypointUtils;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.melvolor.sdk.utils.TimerLog;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CBuilding extends CMapItem<CBuilding> implements ClusterItem, Comparable<CBuilding> {

    /**
     * Sentinel id understood by getFloor as "pick the default floor" rather than a map lookup.
     */
    public static final long DEFAULT_FLOOR = -1L;
    /**
     * getFloor prefers a floor whose floor string equals this before it falls back to floor number
     * 1.
     */
    public static final String DEFAULT_FLOOR_NAME = "1";
    public static final String TABLE_NAME = "buildings";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_GROUP = "building_group";
    public static final String COLUMN_IS_GOOGLE_BUILDING = "is_google_building";
    public static final String COLUMN_BUSINESS_NAME = "business_name";
    public static final String COLUMN_SELECTED_FLOOR = "selected_floor";
    private String name;
    private String address;
    private boolean googleBuilding;
    private long categoryId;
    private long groupId;

    private boolean buildingLoaded;
    /**
     * Set only by findNearestTransit and never reset, so it keeps the last transit chosen there,
     * of whichever type was requested.
     */
    private CTransit nearestEntrance;
    /**
     * Keyed by route name; each list holds one CRoute per floor, whose route string applyWaypoints
     * parses into that floor's waypoints.
     */
    private final Map<String, List<CRoute>> routes = new HashMap<>();
    /**
     * Keyed by floor server id; iteration order follows the hash map, not floor order.
     */
    private final ConcurrentHashMap<Long, CFloor> floors = new ConcurrentHashMap<>();
    private final List<CTour> tours = new ArrayList<>();
    /**
     * Keyed by user id; canEdit, canDelete and getRole read it.
     */
    private final Map<Long, CRole> roles = new HashMap<>();
    private final Set<CProductCategory> categories = new HashSet<>();
    private CBuildingCategory category;
    private CBuildingGroup group;
    private List<CBuildingFingerprint> regularFingerprints = new ArrayList<>();
    private List<CLinearBuildingFingerprint> linearFingerprints = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Fire-and-forget: the DAO write runs on a new thread, so the method returns before the row is
     * stored and successive saves have no guaranteed order.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().add(CBuilding.this);
            }
        }).start();
    }

    public Collection<CFloor> getFloors() {
        return floors.values();
    }

    public void addFloor(CFloor floor) {
        // Ids of zero or below are rejected because the map is keyed by server id and -1 already
        // means DEFAULT_FLOOR in getFloor.
        if (floor.getServerId() <= 0) {
            throw new IllegalArgumentException("Invalid server id of floor: " + floor.getServerId());
        }
        floors.put(floor.getServerId(), floor);
    }

    public void removeFloor(CFloor floor) {
        if (floor.getServerId() <= 0) {
            throw new IllegalArgumentException("Invalid server id of floor: " + floor.getServerId());
        }
        floors.remove(floor.getServerId());
    }

    public boolean isGoogleBuilding() {
        return googleBuilding;
    }

    public void setGoogleBuilding(boolean googleBuilding) {
        this.googleBuilding = googleBuilding;
    }

    /**
     * Returns null when no floors are held; for any other id it is a plain map lookup, which is
     * also null when absent.
     */
    public CFloor getFloor(long serverId) {
        if (floors.size() <= 0) {
            return null;
        }
        if (serverId == DEFAULT_FLOOR) {
            CFloor result = null;
            // The first floor whose string is "1" wins at once; otherwise the last floor seen with
            // number 1 is kept. Example: floors {A: string "G", number 1; B: string "1", number 2}
            // give B whatever the iteration order.
            for (CFloor floor : floors.values()) {
                if (TextUtils.equals(floor.getFloorStr(), DEFAULT_FLOOR_NAME)) {
                    return floor;
                } else if (floor.getFloorNumber() == 1) {
                    result = floor;
                }
            }
            // With no match the fallback is whichever floor the map iterates first, which is not
            // tied to id or floor number.
            return result != null ? result : (CFloor) floors.values().iterator().next();
        } else {
            return floors.get(serverId);
        }
    }

    /**
     * Returns the live map, so callers' changes alter this building's routes directly.
     */
    public Map<String, List<CRoute>> getRoutes() {
        return routes;
    }

    public List<CRoute> getRoutes(String routeName) {
        return routes.get(routeName);
    }

    /**
     * Reads application-wide state, so every building returns the same floor.
     */
    public synchronized CFloor getSelectedFloor() {
        return CApplication.state().selectedFloor();
    }

    public boolean canEdit(long userId) {
        // A user with no role entry is treated as a customer; only owner or leader, compared
        // case-insensitively, may edit.
        String role = roles.containsKey(userId) ? roles.get(userId).getRole() : Roles.CUSTOMER.getValue();
        return role.equalsIgnoreCase(Roles.OWNER.getValue()) || role.equalsIgnoreCase(Roles.LEADER.getValue());
    }

    public boolean canDelete(long userId) {
        String role = roles.containsKey(userId) ? roles.get(userId).getRole() : Roles.CUSTOMER.getValue();
        return role.equalsIgnoreCase(Roles.OWNER.getValue());
    }

    public boolean hasTours() {
        return !tours.isEmpty();
    }

    /**
     * True as soon as any route string of any route contains the character "0".
     */
    public boolean hasWaypoints() {
        String number = String.valueOf(0);
        for (Map.Entry<String, List<CRoute>> entry : routes.entrySet()) {
            for (CRoute route : entry.getValue()) {
                if (route.getRouteString().contains(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns null when no row has this id; otherwise the building is returned with all child
     * collections loaded.
     */
    public static CBuilding load(long id) {
        CBuilding building = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(id);
        if (building != null) {
            building.loadBuilding();
        }
        return building;
    }

    /**
     * Runs once per instance: after a successful pass buildingLoaded makes later calls no-ops, so
     * database changes made afterwards are not picked up. All DAO reads run synchronously on the
     * caller's thread.
     */
    public synchronized void loadBuilding() {
        TimerLog timer = new TimerLog("CBuilding.loadBuilding(" + getServerId() + ")");
        if (buildingLoaded) {
            timer.done();
            return;
        }

        List<CFloor> floors = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().getByBuilding(getServerId());
        // Cleared before refilling, so floors added earlier through addFloor are dropped in favour
        // of the stored ones.
        this.floors.clear();
        for (CFloor floor : floors) {
            floor.loadItems();
            // Each child is linked back to this instance; the same pattern is used below for
            // tours, roles and product categories.
            floor.setBuilding(this);
            this.floors.put(floor.getServerId(), floor);
        }

        List<CTour> tours = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourDao().getByBuilding(getServerId());
        this.tours.clear();
        for (CTour tour : tours) {
            tour.loadItems();
            tour.setBuilding(this);
            this.tours.add(tour);
        }
        List<CRole> roles = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).roleDao().getByBuilding(getServerId());
        this.roles.clear();
        for (CRole role : roles) {
            role.setBuilding(this);
            this.roles.put(role.getUserId(), role);
        }

        List<CBuildingFingerprint> regularFingerprints = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingFingerprintDao().getList(getServerId());
        this.regularFingerprints.clear();
        this.regularFingerprints.addAll(regularFingerprints);

        List<CLinearBuildingFingerprint> linearFingerprints = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).linearBuildingFingerprintDao().getList(getServerId());
        this.linearFingerprints.clear();
        this.linearFingerprints.addAll(linearFingerprints);
        List<CProductCategory> productCategories = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).productCategoryDao().get(getServerId());
        categories.clear();
        for (CProductCategory category : productCategories) {
            category.setBuilding(this);
            category.loadItems();
            categories.add(category);
        }
        // Set only after every read has finished, so if a DAO call throws, the next call retries
        // the whole load.
        buildingLoaded = true;

        timer.done();
    }

    @Override
    protected CBuilding getThis() {
        return this;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public LatLng getPosition() {
        return super.getPosition();
    }

    @Override
    public String getSnippet() {
        // Cluster items carry no snippet or z-index here; both getters return null.
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }

    @Override public int compareTo(CBuilding another) {
        // Orders by name; a building with a null name throws NullPointerException here.
        return name.compareTo(another.name);
    }

    public List<CTour> getTours() {
        return tours;
    }

    /**
     * Concatenates each floor's from- and to-transits with no de-duplication.
     */
    public List<CTransit> getTransits() {
        List<CTransit> transits = new ArrayList<>();
        for (CFloor floor : floors.values()) {
            transits.addAll(floor.getFromTransits());
            transits.addAll(floor.getToTransits());
        }
        return transits;
    }

    /**
     * Name and the Google flag are always overwritten, while address is replaced only by a
     * non-empty value. Floors from the other building are merged in by id, and floors held only
     * here are kept.
     */
    @Override public void copyFrom(CMelvolorEntity other) {
        super.copyFrom(other);
        if (other instanceof CBuilding) {
            CBuilding building = (CBuilding) other;
            name = building.name;
            if (!TextUtils.isEmpty(building.address)) {
                address = building.address;
            }
            googleBuilding = building.googleBuilding;
            // Copy building floors
            for (CFloor floor : building.floors.values()) {
                // Reparents the other building's floor objects in place, so both buildings then
                // share them. The floor, label and icon writes below run synchronously on the
                // caller's thread.
                floor.setBuilding(this);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().add(floor);
                floors.put(floor.getServerId(), floor);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().addAll(floor.getLabels());
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().addAll(floor.getIcons());
            }
        }
    }

    public Map<Long, CRole> getRoles() {
        return roles;
    }

    /**
     * Null when the user has no role entry, unlike canEdit which defaults to customer.
     */
    public String getRole(long id) {
        return roles.containsKey(id) ? roles.get(id).getRole() : null;
    }

    public CRole getRoleEntity(long id) {
        return roles.containsKey(id) ? roles.get(id) : null;
    }

    public Set<CProductCategory> getCategories() {
        return categories;
    }

    public boolean hasLabels() {
        for (CFloor floor : floors.values()) {
            if (!floor.getLabels().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasContainers() {
        for (CFloor floor : floors.values()) {
            if (!floor.getContainers().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Containers with no parent, collected across all floors; the set removes duplicates.
     */
    public Collection<CContainer> getMainContainers() {
        Set<CContainer> mainContainers = new HashSet<>();
        for (CFloor floor : floors.values()) {
            for (CContainer container : floor.getContainers()) {
                if (container.getParent() == null) {
                    mainContainers.add(container);
                }
            }
        }
        return mainContainers;
    }

    public boolean hasBeacons() {
        for (CFloor floor : floors.values()) {
            if (!floor.getBeacons().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public List<CBeacon> getBeacons() {
        List<CBeacon> beacons = new ArrayList<>();
        for (CFloor floor : floors.values()) {
            beacons.addAll(floor.getBeacons());
        }
        return beacons;
    }

    public List<CBuildingFingerprint> getRegularFingerprints() {
        return regularFingerprints;
    }

    public List<CLinearBuildingFingerprint> getLinearFingerprints() {
        return linearFingerprints;
    }

    public List<CWifiAccessPoint> getWifiAccessPoints() {
        List<CWifiAccessPoint> wifis = new ArrayList<>();
        for (CFloor floor : floors.values()) {
            wifis.addAll(floor.getWirelesses());
        }
        return wifis;
    }

    public List<CHeatmarker> getHeatmarkers() {
        List<CHeatmarker> heatmarkers = new ArrayList<>();
        for (CFloor floor : floors.values()) {
            heatmarkers.addAll(floor.getHeatmarkers());
        }
        return heatmarkers;
    }

    public List<CLabel> getLabels() {
        List<CLabel> labels = new ArrayList<>();
        for (CFloor floor : floors.values()) {
            labels.addAll(floor.getLabels());
        }

        return labels;
    }

    /**
     * Returns null for a null position. The where clause comes from getWhereDistanceStatement and
     * is concatenated into raw SQL.
     */
    public static List<CBuilding> getNearby(LatLng position, double radius) {
        if (position == null) {
            return null;
        }
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().getNearby(
            new SimpleSQLiteQuery("Select * from " + TABLE_NAME + " where " + getWhereDistanceStatement(position, radius))
        );
    }

    public Collection<String> getRetailers(DeepZoomListener listener) {
        List<String> retailers = new CopyOnWriteArrayList<>();

        // A null listener, or one with no region wrappers, takes the else branch that lists every
        // region title on every floor.
        Map<Long, CRegionWrapper> magnets = listener == null ? null : listener.getMapRegionWrappers();
        if (magnets != null && !magnets.isEmpty()) {
            for (CRegionWrapper wrapper : magnets.values()) {
                // Picks only the first wrapper, in map order, whose region has no parent region.
                if (wrapper.getRegion().getRegion() == null) {
                    retailers.add(wrapper.getRegion().getTitle());//Store the title of the first region without a parent region.
                    break;
                }
            }
            retailers.add(getName());//Store building name.
        } else {
            //Otherwise add the titles of all regions on every floor.
            Collection<CFloor> floors = getFloors();
            for (CFloor _floor : floors) {
                for (CRegion _region : _floor.getRegions()) {
                    retailers.add(_region.getTitle());
                }
            }
            retailers.add(getName());//Store building name.
        }
        return retailers;
    }

    public CBuildingCategory getCategory() {
        return category;
    }

    public void setCategory(CBuildingCategory category) {
        this.category = category;
    }

    public CBuildingGroup getGroup() {
        return group;
    }

    public void setGroup(CBuildingGroup group) {
        this.group = group;
    }

    public List<CAdaptiveDisplay> getAdaptiveDisplays() {
        List<CAdaptiveDisplay> adaptiveDisplays = new ArrayList<>();
        for (CFloor floor : floors.values()) {
            adaptiveDisplays.addAll(floor.getAdaptiveDisplays());
        }
        return adaptiveDisplays;
    }

    /**
     * Beacons match on their unique combination string; the building-wide list is rebuilt on every
     * call.
     */
    public boolean isContainsBeacon(CBeacon beacon) {
        for (CBeacon b : getBeacons()) {
            if (TextUtils.equals(b.getUniqueCombination(), beacon.getUniqueCombination())) {
                return true;
            }
        }
        return false;
    }

    public CBeacon getBuildingBeacon(CBeacon beacon) {
        for (CBeacon b : getBeacons()) {
            if (TextUtils.equals(b.getUniqueCombination(), beacon.getUniqueCombination())) {
                return b;
            }
        }
        return null;
    }

    /**
     * Access points are matched on SSID alone.
     */
    public boolean isContainsWifiAccessPoint(CWifiAccessPoint wifiAccessPoint) {
        for (CWifiAccessPoint accessPoint : getWifiAccessPoints()) {
            if (TextUtils.equals(accessPoint.getSsid(), wifiAccessPoint.getSsid())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEntrances() {
        for (CTransit transit : getTransits()) {
            if (transit.getType() == CTransit.TYPE_ENTRANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are compared case-insensitively, so every entry differing only in case is handled. A
     * "Default Route" entry is kept with blank route strings; other matching entries are removed.
     */
    public void removeRoute(String routeName) {
        Iterator<Map.Entry<String, List<CRoute>>> iterator = routes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<CRoute>> entry = iterator.next();
            if (entry.getKey().equalsIgnoreCase(routeName)) {
                if (routeName.equalsIgnoreCase("Default Route")) {
                    // Special case for Default Route - just clear the route string value
                    for (CRoute route : entry.getValue()) {
                        route.setRouteString("");
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Named routes are applied floor by floor, and each is looked up by id in this building's own
     * floor map. With no entry, only the exact, case-sensitive name "Default Route" falls back to
     * each floor's stored waypoint text. Position data is initialised in every case, even when
     * nothing was applied.
     */
    public void applyWaypoints(final String routeName, final boolean isMVWMode) {
        List<CRoute> bRoutes = routes.get(routeName);
        if (bRoutes != null) {
            for (CRoute bRoute : bRoutes) {
                CFloor bFloor = bRoute.getFloor();
                if (bFloor != null) {
                    CFloor aFloor = getFloor(bFloor.getServerId());
                    if (aFloor != null) {
                        setWaypoints(aFloor, bRoute.getRouteString());
                    }
                }
            }
        } else if (routeName.equals("Default Route")) {
            for (CFloor floor : floors.values()) {
                setWaypoints(floor, floor.getWaypointsText());
            }
        }
        LoadPositionDataHelper.get().initPositionData(this, isMVWMode);

    }

    public void applyBuildingWaypoints(final String routeName, final boolean isMVWMode) {
        List<CRoute> routes = this.routes.get(routeName);
        getFloors();
        // Ensures floors are loaded before waypoints are applied; the call is a no-op if the
        // building is already loaded.
        loadBuilding();
        applyWaypoints(routeName, isMVWMode);
    }

    private void setWaypoints(CFloor floor, String waypointsStr) {
        // The floor supplies the grid dimensions used to parse the string into waypoints.
        int[] size = floor.getWaypointsSize();
        floor.setWaypoints(CWaypointsHolder.parse(
                waypointsStr,
                size[0],
                size[1]
        ));
    }

    /**
     * Candidates come from the nearest floor holding transits of the given type. Each is placed on
     * its destination floor using that floor's position data and measured against toPoint; the
     * closest one is stored in nearestEntrance. If none qualifies, the previous value of
     * nearestEntrance is returned.
     */
    public CTransit findNearestTransit(LatLng toPoint, CFloor fromFloor, ArrayList<PositionData> floorIdPositionDataMap, int type) {
        double minDistance = Double.MAX_VALUE;
        List<CTransit> floorTransits = getAllFloorTransits(fromFloor, type);
        for (CTransit transit : floorTransits) {
            if (transit.getType() == type) {
                PositionData positionData = null;
                for (PositionData pd : floorIdPositionDataMap) {
                    // There is no break, so the last entry in the list with this floor id is used.
                    if (pd.getFloorId() == transit.getToFloorId()) {
                        positionData = pd;
                    }
                }

                if (positionData != null) {
                    LatLng locationLocation = positionData.getLeftTopWithRotation();
                    CWaypointsHolder waypointsHolder = positionData.getWaypointsHolder();
                    // Turns the transit's destination row and column into a map coordinate from
                    // the floor's rotated top-left corner and its rotation.
                    LatLng transitPoint = WaypointUtils.getWaypointPoint(transit.getToWaypointRow(), transit.getToWaypointColumn(), locationLocation, transit.getToFloor().getRotation(), waypointsHolder.getWaypoints(), 0.75f);
                    // A null point yields minDistance, which fails the strict comparison below, so
                    // that transit is skipped.
                    double distance = transitPoint != null && toPoint != null ? MapUtils.getDistance(transitPoint, toPoint) : minDistance;
                    if (distance < minDistance) {
                        minDistance = distance;
                        nearestEntrance = transit;
                    }
                }
            }
        }

        return nearestEntrance;
    }

    /**
     * Returns the transits of the first floor in walk order that has any of this type, or an empty
     * list when none has them or fromFloor is null.
     */
    private List<CTransit> getAllFloorTransits(CFloor fromFloor, int type) {
        List<CTransit> transits = new ArrayList<>();

        // Walk the floors ordered by distance from the start floor until one has matching transits
        for (FloorsList node = createFloorsList(fromFloor); node != null; node = node.next) {
            if (node.floor != null) {
                for (CTransit transit : node.floor.getToTransits()) {
                    if (transit.getType() == type) {
                        transits.add(transit);
                    }
                }
            }
            if (!transits.isEmpty()) {
                return transits;
            }
        }

        return transits;
    }

    /**
     * Builds the start floor followed by its neighbours in the sorted list, alternating outward.
     * Example: sorted [F3, F2, F1, F0] with current F1 at index 2 gives F1, F2, F0, F3.
     */
    private FloorsList createFloorsList(CFloor currentFloor) {
        if (currentFloor == null) {
            return null;
        }
        FloorsList head = new FloorsList(currentFloor);
        List<CFloorWrapper> sortedFloors = getSortedFloors();
        int sortedFloorsSize = sortedFloors.size();
        // A lone floor yields just the head node.
        if (sortedFloorsSize != 1) {
            // Relies on CFloorWrapper equality; if the floor is not found the index is -1, and the
            // loop then appends every floor in sorted order after the head.
            int floorPosition = sortedFloors.indexOf(new CFloorWrapper(currentFloor, false));
            FloorsList current = head;
            // Running i up to the list size reaches the farthest floor on either side.
            for (int i = 1; i <= sortedFloorsSize; i++) {
                if (floorPosition - i >= 0) {
                    current.next = new FloorsList(sortedFloors.get(floorPosition - i).getFloor());
                    current = current.next;
                }
                if (floorPosition + i < sortedFloorsSize) {
                    current.next = new FloorsList(sortedFloors.get(floorPosition + i).getFloor());
                    current = current.next;
                }
            }
        }
        return head;
    }

    /**
     * Sorts by CFloorWrapper.COMPARATOR and then reverses the result, giving descending comparator
     * order.
     */
    private List<CFloorWrapper> getSortedFloors() {
        List<CFloorWrapper> sorted = new LinkedList<>();

        for (CFloor floor : floors.values()) {
            CFloorWrapper wrappedFloor = new CFloorWrapper(floor, false);
            sorted.add(wrappedFloor);
        }
        Collections.sort(sorted, CFloorWrapper.COMPARATOR);
        Collections.reverse(sorted);
        return sorted;
    }

    public CTransit getNearestEntrance() {
        return nearestEntrance;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Singly linked node used only to give getAllFloorTransits its floor search order.
     */
    private static class FloorsList {
        CFloor floor;
        FloorsList next;

        FloorsList(CFloor floor) {
            this.floor = floor;
        }
    }

    /**
     * Clears the buildings table on a new thread and returns before the delete completes.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao()
                    .clear();
            }
        }).start();
    }
}
