/*
 * Keeps a local database of buildings and their floor content in step with the server. For each
 * item type the loader skips the fetch when that type's status row for the building is still fresh
 * or the device is offline. Otherwise it downloads the items, writes them to the database, removes
 * local items the server no longer lists and stamps the status row with the current time. The
 * callback entry points pick between the local database and the network on a background thread and
 * deliver results on the UI thread. The area load runs the per-building loaders in parallel
 * through RxJava Singles before it answers.
 */
package com.melvolor.sdk.api;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.modules.v1.AllBuildingsRequest;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.BeaconsLoadedEvent;
import com.melvolor.sdk.internal.events.CategoriesLoadedEvent;
import com.melvolor.sdk.internal.events.ContainersLoadedEvent;
import com.melvolor.sdk.internal.events.HeatmarkersLoadedEvent;
import com.melvolor.sdk.internal.events.Images360DegreeLoadedEvent;
import com.melvolor.sdk.internal.events.LabelsLoadedEvent;
import com.melvolor.sdk.internal.events.RegionsLoadedEvent;
import com.melvolor.sdk.internal.events.RoutesLoadedEvent;
import com.melvolor.sdk.internal.events.ToursLoadedEvent;
import com.melvolor.sdk.internal.events.TransitsLoadedEvent;
import com.melvolor.sdk.internal.models.CBuildingCacheStatus;
import com.melvolor.sdk.internal.models.CCacheStatus;
import com.melvolor.sdk.internal.positioning.CBehaviorFactory;
import com.melvolor.sdk.internal.positioning.CNotificationConditionFactory;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CProductCategory;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CRole;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTourWaypoint;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.TimerLog;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Data cacheModule
 */

public class CacheModule {

    /**
     * Private so that the class is used only through its static methods.
     */
    private CacheModule() {

    }

    /**
     * Load buildings from database
     *
     * @param point  point
     * @param radius radius
     */
    private static List<CBuilding> getBuildingsFromDatabase(CLatLng point, double radius) {
        // The area is a square of side 2 * radius, with radius added directly to degrees. For
        // point (10.0, 20.0) and radius 0.5 the query covers latitudes 9.5 to 10.5 and longitudes
        // 19.5 to 20.5. The last argument is passed as false.
        List<CBuilding> databaseBuildingList = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .buildingsDao()
                .get(point.latitude - radius,
                        point.longitude - radius,
                        point.latitude + radius,
                        point.longitude + radius, false);
        // Each row is filled in with loadBuilding before the list is returned, so callers receive
        // fully loaded buildings and not bare rows.
        for (CBuilding b : databaseBuildingList) {
            b.loadBuilding();
        }
        return databaseBuildingList;
    }

    /**
     * Load from cache
     *
     * @param buildings list of buildings
     */
    private static Single<Boolean> checkAndLoadAllBuildings(final LongSparseArray<CBuilding> buildings) {
        // Builds one check-and-load Single per building, taken by key from the sparse array. If
        // two buildings share a key, the array holds only one of them.
        TimerLog timer = new TimerLog("checkAndLoadAllBuildings(" + buildings.size() + ")");
        List<Single<Boolean>> singleList = new ArrayList<>();
        for (int i = 0; i < buildings.size(); i++) {
            singleList.add(checkAndLoadAll(buildings.get(buildings.keyAt(i))));
        }
        // RxJava 3 makes a zip over an empty list of sources signal a NoSuchElementException, so
        // with no buildings the method answers true directly.
        if (singleList.isEmpty()) {
            timer.done();
            return Single.just(true);
        }
        // Succeeds only when every building's load succeeds, and the value is always true. The
        // Singles subscribe on the io scheduler, so this emission, and any error, arrives on one
        // of those threads and not on the caller's thread.
        return Single.zip(singleList, result -> {
            timer.done();
            return true;
        });
    }

    /**
     * Wraps the building's item loaders into six Singles. Four of them carry the loader's boolean,
     * and the last two return true after their void loaders finish. The sixth runs containers,
     * heatmarkers and 360-degree images one after the other, not in parallel. Nothing runs until
     * the returned Single is subscribed.
     */
    private static Single<Boolean> checkAndLoadAll(final CBuilding building) {
        TimerLog timer = new TimerLog("checkAndLoadAll(" + building.getServerId() + ")");
        // The item types load in parallel on the io scheduler. Each loader reads and writes
        // its own cache-status row.
        Single<Boolean> one = Single.fromCallable(() -> {
                    return checkAndLoadBeacons(building);
                }).subscribeOn(Schedulers.io()),

                two = Single.fromCallable(() -> {
                    return checkAndLoadLabels(building);
                }).subscribeOn(Schedulers.io()),
                three = Single.fromCallable(() -> {
                    return checkAndLoadRegions(building);
                }).subscribeOn(Schedulers.io()),
                four = Single.fromCallable(() -> {
                    return checkAndLoadTransits(building);
                }).subscribeOn(Schedulers.io()),
                five = Single.fromCallable(() -> {
                    checkAndLoadTours(building);
                    return true;
                }).subscribeOn(Schedulers.io()),
                six = Single.fromCallable(() -> {
                    checkAndLoadContainers(building);
                    checkAndLoadHeatmarkers(building);
                    checkAndLoadImages360Degree(building);
                    return true;
                }).subscribeOn(Schedulers.io());

        // Waits for all six. Their results are ignored and the combined value is always true. An
        // error in any of them fails the zip.
        return Single.zip(one, two, three, four, five, six, (oneResult, twoResult, threeResult, fourResult, fiveResult, sixResult) -> {
            timer.done();return true;
        });
    }

    /**
     * Clear data base
     */
    public static void invalidateCache() {
        // Empties the building, floor, status and item tables through each model's clearTable.
        // Clearing both status tables alongside the data means no stale timestamp is left to mark
        // the emptied data as fresh.
        CBuilding.clearTable();
        CCacheStatus.clearTable();
        CBuildingCacheStatus.clearTable();
        CBeacon.clearTable();
        CLabel.clearTable();
        CIcon.clearTable();
        CRegion.clearTable();
        CTransit.clearTable();
        CHeatmarker.clearTable();
        CEmployee.clearTable();
        CProductCategory.clearTable();
        CContainer.clearTable();
        CFloor.clearTable();
    }

    /**
     * True once at least getCacheExpiration has passed since timestamp, with both taken in the
     * milliseconds of currentTimeMillis. With an expiration of 3,600,000 and a timestamp exactly
     * that long ago, the difference equals the timestamp and counts as expired. A timestamp one
     * second old is not expired. An expiration of zero makes every past timestamp expired.
     */
    private static boolean expired(long timestamp) {
        long timeout = CApplication.config().getCacheExpiration();
        return (System.currentTimeMillis() - timeout >= timestamp);
    }

    /**
     * Syncs a building's tours and their waypoints with the server. Tours are matched to the
     * building's in-memory list through indexOf, so matching depends on CTour equality. Tours the
     * server no longer lists are deleted from the database and from the list. Only a full pass
     * writes the "building_tours" status row and posts ToursLoadedEvent.
     */
    public static void checkAndLoadTours(CBuilding building) {
        TimerLog timer = new TimerLog("checkAndLoadTours()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "building_tours");
        // Because && binds tighter than ||, this reads (fresh status) || offline. When offline the
        // method returns even with no status row at all, so nothing is fetched. When online, a
        // missing or expired row leads to a fetch.
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        // A null answer returns before any pruning or status write, so the local tours stay as
        // they are and the next call tries again.
        List<CTour> tours = NetworkModule.v1().tours().get(building.getServerId());
        if (tours == null) {
            timer.done();
            return;
        }

        // Collects the objects that survive this sync, whether new server tours or updated local
        // ones. The prune loop below keeps only tours found in this list.
        List<CTour> currentTours = new ArrayList<CTour>();
        for (CTour tour : tours) {
            int index = building.getTours().indexOf(tour);
            if (index == -1) {
                // New tour: it is linked to the building before being stored and appended to the
                // building's list.
                tour.setBuilding(building);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourDao().add(tour);
                building.getTours().add(tour);
            } else {
                // Known tour: the local instance is updated in place from the server copy and
                // written back, so other holders of that instance see the new values. The loop
                // variable is switched to it so the waypoint sync below works on the instance held
                // in the building.
                CTour currentTour = building.getTours().get(index);
                currentTour.copyFrom(tour);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourDao().add(currentTour);
                tour = currentTour;
            }
            currentTours.add(tour);

            List<CTourWaypoint> waypoints;
            // Waypoints are fetched per tour. A null answer or any Throwable skips only this
            // tour's waypoint sync, keeping its local waypoints untouched, while the outer loop
            // goes on with the next tour.
            try {
                waypoints = NetworkModule.v1().tours().waypoints(tour.getServerId());
                if (waypoints == null) {
                    continue;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                continue;
            }
            // Waypoints follow the same match, insert or copyFrom rule as tours, against the
            // waypoint list of the instance held in the building.
            List<CTourWaypoint> currentWaypoints = new ArrayList<>();
            for (CTourWaypoint waypoint : waypoints) {
                int waypointIndex = tour.getWaypoints().indexOf(waypoint);
                if (waypointIndex == -1) {
                    waypoint.setTour(tour);
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                            .tourWaypointDao()
                            .add(waypoint);
                    tour.getWaypoints().add(waypoint);
                } else {
                    CTourWaypoint currentWaypoint = tour.getWaypoints().get(waypointIndex);
                    currentWaypoint.copyFrom(waypoint);
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                            .tourWaypointDao()
                            .add(currentWaypoint);
                }
                // The server object is recorded even when a local instance was updated. The prune
                // loop then finds the local one only through equals, so waypoint equality must
                // match the server copy to the local one.
                currentWaypoints.add(waypoint);
            }
            // Removes local waypoints the server no longer lists, through the iterator so the list
            // can change during the walk, and deletes their rows.
            Iterator<CTourWaypoint> itWaypoints = tour.getWaypoints().iterator();
            while (itWaypoints.hasNext()) {
                CTourWaypoint waypoint = itWaypoints.next();
                if (!currentWaypoints.contains(waypoint)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourWaypointDao().delete(waypoint);
                    itWaypoints.remove();
                }
            }
        }
        // Tour pruning runs only after every tour was processed, so tours from this response are
        // never removed.
        Iterator<CTour> itTours = building.getTours().iterator();
        while (itTours.hasNext()) {
            CTour tour = itTours.next();
            if (!currentTours.contains(tour)) {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .tourDao()
                        .delete(tour);
                itTours.remove();
            }
        }

        // The first full sync creates the status row for this building and table, and later syncs
        // update it. The same pattern ends each loader below.
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("building_tours");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new ToursLoadedEvent(building));
        timer.done();
    }


    /**
     * Writes the server transits with addAll and does not remove local transits missing from the
     * response. Returns true when the fetch was skipped (fresh or offline) and false after a
     * fetch, including a null response. checkAndLoadAll ignores the value.
     */
    private static boolean checkAndLoadTransits(CBuilding building) {
        TimerLog timer = new TimerLog("checkAndLoadTransits(" + building.getServerId() + ")");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "transits");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return true;
        }
        List<CTransit> transits = NetworkModule.v1().transits().get(building);
        if (transits == null) {
            timer.done();
            return false;
        }

        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).transitDao().addAll(transits);

        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("transits");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new TransitsLoadedEvent(building));

        timer.done();
        return false;
    }

    /**
     * Syncs employees per floor. Each server employee is matched against the employee list of the
     * floor it reports through getFloor, so that floor must be set on the server object. The prune
     * then runs over every floor of the building. Unlike most loaders here, it posts no event when
     * done.
     */
    public static void checkAndLoadEmployees(CBuilding building) {
        TimerLog timer = new TimerLog("checkAndLoadEmployees()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_employees");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }

        List<CEmployee> employees = NetworkModule.v1().employees().get(building);
        if (employees == null) {
            timer.done();
            return;
        }
        List<CEmployee> currentList = new ArrayList<CEmployee>();
        for (CEmployee employee : employees) {
            CFloor floor = employee.getFloor();
            // indexOf uses CEmployee equality. A new employee is appended and stored, and a known
            // one is updated in place and stored again.
            int index = floor.getEmployees().indexOf(employee);
            if (index == -1) {
                floor.getEmployees().add(employee);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().add(employee);
            } else {
                CEmployee current = floor.getEmployees().get(index);
                current.copyFrom(employee);
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().add(current);
            }
            currentList.add(employee);
        }
        // An employee is kept if it equals any server employee, whichever floor the server put it
        // on.
        for (CFloor floor : building.getFloors()) {
            Iterator<CEmployee> iterator = floor.getEmployees().iterator();
            while (iterator.hasNext()) {
                CEmployee employee = iterator.next();
                if (!currentList.contains(employee)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().delete(employee);
                    iterator.remove();
                }
            }
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_employees");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        timer.done();
    }

    /**
     * Load labels and icons from cache
     *
     * @param building CBuilding reference
     */
    private static boolean checkAndLoadLabels(CBuilding building) {
        // Splits the combined server list into labels and icons, writes both, then prunes each
        // floor's label and icon lists against them. Returns true when skipped and false after a
        // fetch, like the other boolean loaders.
        TimerLog timer = new TimerLog("checkAndLoadLabels()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_labels");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return true;
        }
        List<CFloorItem> labels = NetworkModule.v1().buildings().labelsAndIcons(building);
        if (labels == null) {
            timer.done();
            return false;
        }
        List<CLabel> serverLabels = new ArrayList<>();
        List<CIcon> serverIcons = new ArrayList<>();

        // Items that are neither CLabel nor CIcon are dropped. Only labels are stamped with the
        // building's server id before storage.
        for (CFloorItem item : labels) {
            if (item instanceof CLabel) {
                ((CLabel) item).setBuildingId(building.getServerId());
                serverLabels.add((CLabel) item);
            } else if (item instanceof CIcon) {
                serverIcons.add((CIcon) item);
            }
        }

        // Writes come before pruning, so a failing write leaves the in-memory lists untouched.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().addAll(serverLabels);
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().addAll(serverIcons);

        // Removal works by equality against the server lists. An empty server response therefore
        // removes every label and icon on every floor.
        for (CFloor floor : building.getFloors()) {
            Iterator<CLabel> itLabels = floor.getLabels().iterator();
            while (itLabels.hasNext()) {
                CLabel label = itLabels.next();
                if (!serverLabels.contains(label)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().delete(label);
                    itLabels.remove();
                }
            }
            Iterator<CIcon> itIcons = floor.getIcons().iterator();
            while (itIcons.hasNext()) {
                CIcon icon = itIcons.next();
                if (!serverIcons.contains(icon)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().delete(icon);
                    itIcons.remove();
                }
            }
        }

        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_labels");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new LabelsLoadedEvent(building));
        timer.done();
        return false;
    }

    /**
     * Load adaptive displays from cache
     *
     * @param building CBuilding instance
     */
    public static void checkAndLoadAdaptiveDisplays(CBuilding building) {
        // Stores the server adaptive displays, then prunes each floor's display list of entries
        // the server no longer lists. No event is posted when done.
        TimerLog timer = new TimerLog("checkAndLoadAdaptiveDisplays()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "adaptive_display");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        List<CAdaptiveDisplay> serverAdaptiveDisplays = NetworkModule.v1().adaptiveDisplays().get(building);
        if (serverAdaptiveDisplays == null) {
            timer.done();
            return;
        }

        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao()
                .addAll(serverAdaptiveDisplays);

        // The contains checks below run against this separate list and not against the list handed
        // to the DAO.
        List<CAdaptiveDisplay> serverAdaptiveDisplayList = new ArrayList<>();
        serverAdaptiveDisplayList.addAll(serverAdaptiveDisplays);

        for (CFloor floor : building.getFloors()) {
            Iterator<CAdaptiveDisplay> adaptiveDisplayIterator = floor.getAdaptiveDisplays().iterator();
            while (adaptiveDisplayIterator.hasNext()) {
                CAdaptiveDisplay adaptiveDisplay = adaptiveDisplayIterator.next();
                if (!serverAdaptiveDisplayList.contains(adaptiveDisplay)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao()
                            .delete(adaptiveDisplay);
                    adaptiveDisplayIterator.remove();
                }
            }
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("adaptive_display");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        timer.done();
    }

    /**
     * Load beacons from cache
     *
     * @param building CBuilding instance
     */
    public static boolean checkAndLoadBeacons(CBuilding building) {
        // Adapts server beacons into stored form, adding default notification settings where
        // needed, then prunes floor beacon lists. Returns true when skipped and false after a
        // fetch.
        TimerLog timer = new TimerLog("checkAndLoadBeacons()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_beacons");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return true;
        }
        List<CBeacon> beacons = NetworkModule.v1().beacons().load(building);
        if (beacons == null) {
            timer.done();
            return false;
        }
        for (CBeacon beacon : beacons) {
            // Defaults apply only to beacons with non-empty notification text. The behavior and
            // the conditions are each set only when null, so server values are kept. The default
            // conditions combine a signal-strength condition with a limit of one duplicate per
            // day.
            if (!TextUtils.isEmpty(beacon.getNotificationText())) {
                if (beacon.getNotificationBehavior() == null) {
                    beacon.setNotificationBehavior(CBehaviorFactory.currentLocation());
                }
                if (beacon.getNotificationConditions() == null) {
                    beacon.setNotificationConditions(
                            CNotificationConditionFactory.and(
                                    CNotificationConditionFactory.signalStrength(-65, -85),
                                    CNotificationConditionFactory.maximumDailyDuplicates(1)
                            )
                    );
                }
            }
            // Copies server fields into the stored shape. The server id comes from beacon_id, the
            // floor id from image_id and the position from lat and lng. Privacy is set to the
            // MEMBER role value whatever the server sent.
            beacon.setServerId(beacon.getBeacon_id());
            beacon.setPrivacy(Roles.MEMBER.getValue());
            beacon.setPosition(new LatLng(beacon.getLat(), beacon.getLng()));
            beacon.setFloorId(beacon.getImage_id());
            beacons.set(beacons.indexOf(beacon), beacon);
        }
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().addAll(beacons);

        for (CFloor floor : building.getFloors()) {
            Iterator<CBeacon> beaconIterator = floor.getBeacons().iterator();
            while (beaconIterator.hasNext()) {
                CBeacon b = beaconIterator.next();
                // Null entries in a floor list are skipped and stay in place.
                if (b != null && !beacons.contains(b)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().delete(b);
                    beaconIterator.remove();
                }
            }
        }

        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_beacons");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        // This event carries only the building's server id, while the tour and label events carry
        // the whole building.
        CApplication.BUS.post(new BeaconsLoadedEvent(building.getServerId()));
        timer.done();
        return false;
    }

    /**
     * Load 360Degree images
     *
     * @param building CBuilding reference
     */
    public static void checkAndLoadImages360Degree(final CBuilding building) {
        // Stores the server 360-degree images and prunes floor lists of images the server no
        // longer lists. Runs in checkAndLoadAll's sixth group after containers and heatmarkers.
        TimerLog timer = new TimerLog("checkAndLoadImages360Degree()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_degree_image");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        List<CImage360Degree> images360Degree = NetworkModule.v1().base().get(building);
        if (images360Degree == null) {
            timer.done();
            return;
        }
        // The membership list is copied before the DAO call and is used for the prune below.
        List<CImage360Degree> current = new ArrayList<>(images360Degree);
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao()
                .addAll(images360Degree);

        for (CFloor floor : building.getFloors()) {
            Iterator<CImage360Degree> cImage360DegreeIterator = floor.getImages360Degree().iterator();
            while (cImage360DegreeIterator.hasNext()) {
                CImage360Degree degree = cImage360DegreeIterator.next();
                if (!current.contains(degree)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao()
                            .delete(degree);
                    cImage360DegreeIterator.remove();
                }
            }
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_degree_image");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new Images360DegreeLoadedEvent(building.getServerId()));
        timer.done();
    }

    /**
     * Load heatmarkers from cache
     *
     * @param building CBuilding instance
     */
    public static void checkAndLoadHeatmarkers(final CBuilding building) {
        // Same store-then-prune sync as the 360-degree images, for heatmarkers under the
        // "floor_item_heatmarkers" status row.
        TimerLog timer = new TimerLog("checkAndLoadHeatmarkers()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_heatmarkers");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        List<CHeatmarker> heatmarkers = NetworkModule.v1().heatmarkers().get(building);
        if (heatmarkers == null) {
            timer.done();
            return;
        }
        List<CHeatmarker> current = new ArrayList<>(heatmarkers);
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().addAll(heatmarkers);
        for (CFloor floor : building.getFloors()) {
            Iterator<CHeatmarker> heatmarkerIterator = floor.getHeatmarkers().iterator();
            while (heatmarkerIterator.hasNext()) {
                CHeatmarker heatmarker = heatmarkerIterator.next();
                if (!current.contains(heatmarker)) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().delete(heatmarker);
                    heatmarkerIterator.remove();
                }
            }
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_heatmarkers");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new HeatmarkersLoadedEvent(building.getServerId()));
        timer.done();
    }

    /**
     * Load containers from cache
     *
     * @param building CBuilding instance
     */
    public static void checkAndLoadContainers(final CBuilding building) {
        // Rebuilds each floor's container list from the server tree. The lists are cleared first,
        // then refilled through saveContainer. Container rows from earlier syncs are not deleted
        // here.
        TimerLog timer = new TimerLog("checkAndLoadContainers()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_containers");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        List<CContainer> containers = NetworkModule.v1().containers().get(building);
        if (containers == null) {
            timer.done();
            return;
        }
        // Clearing happens only after a non-null response, so a failed fetch keeps the old lists.
        for (CFloor floor : building.getFloors()) {
            floor.getContainers().clear();
        }
        for (CContainer container : containers) {
            saveContainer(container);
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_containers");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new ContainersLoadedEvent(building));
        timer.done();
    }

    /**
     * Recursive saving container into db
     *
     * @param container CContainer instance
     */
    private static void saveContainer(CContainer container) {
        // Stores the container, then recurses depth-first into its sub-containers. Only root
        // containers (no parent) are added to their floor's list, and nested ones are reached
        // through their parent. getFloor must be non-null for every root container.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().add(container);
        if (container.getParent() == null) {
            container.getFloor().getContainers().add(container);
        }
        for (CContainer subContainer : container.getSubContainers()) {
            saveContainer(subContainer);
        }
    }

    /**
     * Load products categories from cache
     *
     * @param building CBuilding reference
     */
    public static void checkAndLoadCategories(final CBuilding building) {
        // Stores the server category tree through saveCategory. It neither prunes nor touches
        // floors, so categories the server dropped stay in the database.
        TimerLog timer = new TimerLog("checkAndLoadCategories()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "product_categories");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        List<CProductCategory> categories = NetworkModule.v1().products().categories(building);
        if (categories == null) {
            timer.done();
            return;
        }
        // Each top-level category brings its whole subtree along through the recursion.
        for (CProductCategory category : categories) {
            saveCategory(category);
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("product_categories");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new CategoriesLoadedEvent(building));
        timer.done();
    }

    /**
     * Recursive saving category into db
     *
     * @param category CProductCategory instance
     */
    private static void saveCategory(CProductCategory category) {
        // Stores the category before its sub-categories, depth-first, so a parent row is written
        // before its children.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).productCategoryDao()
                .add(category);
        for (CProductCategory subCategory : category.getSubCategories()) {
            saveCategory(subCategory);
        }
    }

    /**
     * Load routes from cache
     *
     * @param building CBuilding instance
     */
    public static void checkAndLoadRoutes(final CBuilding building) {
        // Rebuilds the building's name-to-routes map from the server routes, appending to the
        // existing list when a name is already present.
        TimerLog timer = new TimerLog("checkAndLoadRoutes()");
        // The status row and skip rule match the other loaders, under table name "routes".
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "routes");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return;
        }
        List<CRoute> routes = NetworkModule.v1().routes().get(building);
        if (routes == null) {
            timer.done();
            return;
        }

        // The map is the building's own, emptied here and refilled, so readers of getRoutes see
        // the new grouping once this returns.
        Map<String, List<CRoute>> current = building.getRoutes();
        current.clear();
        for (CRoute route : routes) {
            List<CRoute> localr = current.get(route.getRouteName());
            if (localr != null) {
                localr.add(route);
            } else {
                localr = new ArrayList<>();
                localr.add(route);
                current.put(route.getRouteName(), localr);
            }
        }
        // Worked example: floors 1 and 2, and route "A" has an entry for floor 1 only. Floor 2
        // then gets an empty route named "A", copying accessibility and permission from the first
        // entry. "Default Route" in any letter case gets no filler routes.
        for (Map.Entry<String, List<CRoute>> stringStringEntry : current.entrySet()) {
            String name = stringStringEntry.getKey();
            List<CRoute> list = stringStringEntry.getValue();
            if (!name.equalsIgnoreCase("Default Route")) {
                // Add an empty route for every floor the named route does not cover yet
                for (CFloor floor : building.getFloors()) {
                    boolean isRouteContains = false;
                    for (CRoute route : list) {
                        if (floor.getServerId() == route.getFloorId()) {
                            isRouteContains = true;
                            break;
                        }
                    }
                    if (!isRouteContains) {
                        CRoute route = new CRoute(floor.getServerId());
                        route.setFloor(floor);
                        route.setRouteString("");
                        // list.get(0) always exists because each list was created holding one
                        // route.
                        route.setAccessible(list.get(0).isAccessible());
                        route.setRouteName(list.get(0).getRouteName());
                        route.setRequiredPermission(list.get(0).getRequiredPermission());
                        list.add(route);
                    }
                }
            }
            // The DAO receives the server list, so filler routes exist only in the building's
            // in-memory map.
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .routeDao()
                    .addAll(routes);
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("routes");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new RoutesLoadedEvent(building));
        timer.done();
    }

    /**
     * Load regions from cache
     *
     * @param building CBuilding instance
     */
    private static boolean checkAndLoadRegions(final CBuilding building) {
        // Stores the server region tree through saveRegion without pruning. Returns true when
        // skipped and false after a fetch.
        TimerLog timer = new TimerLog("checkAndLoadRegions()");
        CCacheStatus cacheStatus = CCacheStatus.getCacheStatus(building, "floor_item_regions");
        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) || !NetworkModule.isConnected(CApplication.instance())) {
            timer.done();
            return true;
        }
        List<CRegion> regions = NetworkModule.v1().regions().get(building);
        if (regions == null) {
            timer.done();
            return false;
        }
        // A constraint failure in one tree is caught inside saveRegion, so the loop goes on with
        // the other regions and still stamps the status row.
        for (CRegion region : regions) {
            saveRegion(region);
        }
        if (cacheStatus == null) {
            cacheStatus = new CCacheStatus(building.getServerId());
            cacheStatus.setTable("floor_item_regions");
        }
        cacheStatus.setTimestamp(System.currentTimeMillis());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().add(cacheStatus);
        CApplication.BUS.post(new RegionsLoadedEvent(building));
        timer.done();
        return false;
    }

    /**
     * Recurrsive saving region to db
     *
     * @param region CRegion instance
     */
    private static boolean saveRegion(CRegion region) {

        // Stores a region, then each sub-region after linking it to this parent. Returns false
        // only when this region's own insert hits a constraint error, and then its sub-regions are
        // not visited. Failures deeper down are caught in the nested call, and its false result is
        // ignored here.
        try {
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .regionsDao()
                    .add(region);

            for (CRegion subRegion : region.getSubRegions()) {
                subRegion.setRegion(region);
                saveRegion(subRegion);
            }
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param context context instance
     * @param point   location to look up
     * @param locale  locale of the result
     */
    private static String getAddress(final Context context, final LatLng point, Locale locale) {
        // Builds one display string from the first geocoder result, or returns null when there is
        // none.
        TimerLog timer = new TimerLog("getAddress()");
        List<Address> addresses = GeocoderIntentService.getAddresses(context, point, locale);
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            StringBuilder builder = new StringBuilder();
            // The bound is inclusive because getMaxAddressLineIndex is the last valid index. For
            // lines "Main St 1" and "Springfield" and country "Freedonia" the result is "Main St
            // 1, Springfield, Freedonia". An index of -1 leaves only the country name.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                builder.append(address.getAddressLine(i)).append(", ");
            }
            builder.append(address.getCountryName());
            timer.done();
            return builder.toString();
        } else {
            return null;
        }
    }


    /**
     * Load from cache
     *
     * @param point    point
     * @param radius   radius
     * @param callback callback
     * @return Future reference
     * @throws RejectedExecutionException exception
     */
    public static Future loadFromCache(final LatLng point, final double radius,
                                       final Callback<LongSparseArray<CBuilding>> callback)
            throws RejectedExecutionException {
        // Asynchronous area load. The background task only starts a new Thread, so the returned
        // Future covers that start and not the load. Success always reaches the callback on the UI
        // thread, whether the buildings came from the database or the network. Failure is called
        // on whichever thread raised it.
        return ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {

                        final TimerLog timer = new TimerLog("loadFromCache.innerThread()");
                        // Looks up the newest building status row for this area, passing the
                        // oldest timestamp still counted as fresh.
                        CBuildingCacheStatus cacheStatus = CBuildingCacheStatus.getLastCache(System.currentTimeMillis() -
                                        CApplication.config().getCacheExpiration(),
                                point, radius);
                        // Same precedence as the item loaders: a fresh row or no network serves
                        // the local database.
                        if (cacheStatus != null && !expired(cacheStatus.getTimestamp()) ||
                                !NetworkModule.isConnected(CApplication.instance())) {
                            final LongSparseArray<CBuilding> buildings = loadFromCache(point, radius);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(buildings);
                                }
                            });
                            timer.done();
                        } else {
                            final LongSparseArray<CBuilding> array;
                            try {
                                // The last argument is passed as true.
                                array = NetworkModule.v1().buildings().get(point, radius, true);
                            } catch (final Throwable t) {
                                t.printStackTrace();
                                final LongSparseArray<CBuilding> buildings = loadFromCache(point, radius);
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.success(buildings);
                                    }
                                });
                                timer.done();
                                return;
                            }
                            // The area status is written before the per-building loads start, so
                            // it marks the area as loaded even if a later step fails.
                            if (cacheStatus == null) {
                                cacheStatus = new CBuildingCacheStatus();
                            }

                            // Corners come from the same square as the database query, using point
                            // ± radius in degrees.
                            cacheStatus.setLeftTopLat(point.latitude - radius);
                            cacheStatus.setLeftTopLon(point.longitude - radius);

                            cacheStatus.setRightTopLat(point.latitude - radius);
                            cacheStatus.setRightTopLon(point.longitude + radius);

                            cacheStatus.setLeftBottomLat(point.latitude + radius);
                            cacheStatus.setLeftBottomLon(point.longitude - radius);

                            cacheStatus.setRightBottomLat(point.latitude + radius);
                            cacheStatus.setRightBottomLon(point.longitude + radius);
                            cacheStatus.setTimestamp(System.currentTimeMillis());
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .buildingCacheStatusDao()
                                    .add(cacheStatus);
                            try {
                                // Waits for every building's item loaders. Only then does it
                                // choose, per building, between the stored row and the network
                                // object.
                                checkAndLoadAllBuildings(array).subscribe(
                                        aBoolean ->
                                        {
                                            Log.v("CacheModule", "Success: " + aBoolean);

                                            LongSparseArray<CBuilding> buildingsResult = new LongSparseArray<CBuilding>();
                                            for (int i = 0; i < array.size(); i++) {
                                                CBuilding building = array.valueAt(i);
                                                // A building already in the database is returned as
                                                // its stored, loaded form. An unknown one is stored
                                                // together with its floors and roles, and the
                                                // network object is returned as is.
                                                CBuilding bDb = CBuilding.load(building.getServerId());
                                                if (bDb != null) {
                                                    buildingsResult.put(bDb.getServerId(), bDb);
                                                } else {
                                                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                                            .buildingsDao().add(building);
                                                    for (CFloor floor : building.getFloors()) {
                                                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                                                .floorDao().add(floor);
                                                    }
                                                    for (Map.Entry<Long, CRole> roleEntry : building.getRoles().entrySet()) {
                                                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                                                .roleDao().add(roleEntry.getValue());
                                                    }
                                                    buildingsResult.put(building.getServerId(), building);
                                                }
                                                timer.done();
                                            }
                                            // buildingsResult is not changed after the loop, so
                                            // handing it to the UI thread here is safe.
                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.success(buildingsResult);
                                                }
                                            });
                                        },
                                        throwable ->
                                        {
                                            // Any loader error fails the whole area load, and no
                                            // buildings are delivered.
                                            Log.e("CacheModule", "Error: " + throwable);
                                            timer.done();
                                            callback.failure(throwable);
                                        });
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.done();
                                        callback.failure(e);
                                    }
                                });
                                timer.done();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Load buildings from cache
     *
     * @param point  point
     * @param radius radius
     * @return list of CBuilding instance
     */
    public static LongSparseArray<CBuilding> loadFromCache(LatLng point, double radius) {
        // Synchronous database-only area load, keyed by server id. A later row with the same id
        // replaces an earlier one.
        TimerLog timer = new TimerLog("loadFromCache()");
        LongSparseArray<CBuilding> result = new LongSparseArray<>();
        for (CBuilding building : getBuildingsFromDatabase(new CLatLng(point), radius)) {
            result.put(building.getServerId(), building);
        }
        timer.done();
        return result;
    }

    /**
     * Get all buildings
     *
     * @param businessName business name
     * @param offset       offset
     * @param limit        limit
     * @param callback     callback
     * @return Future reference
     * @throws RejectedExecutionException exception
     */
    public static Future getAllBuildings(final String businessName, final int offset, final int limit,
                                         final Callback<List<CBuilding>> callback)
            throws RejectedExecutionException {
        // Lists buildings matching a business name. Offline, or after any network Throwable, it
        // reads the database instead and still reports success. The callback always runs on the UI
        // thread.
        return ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                TimerLog timer = new TimerLog("getAllBuildings.innerThread()");
                if (!NetworkModule.isConnected(CApplication.instance())) {
                    // A null or empty name becomes "", and other names are trimmed. The database
                    // query takes the limit but not the offset.
                    final List<CBuilding> buildings = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao()
                            .getAll(!TextUtils.isEmpty(businessName) ? businessName.trim() : "", limit, false);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(buildings);
                        }
                    });
                } else {
                    try {
                        // Partial matching (exact match false) with the caller's offset and limit.
                        // The second argument is passed as true.
                        final List<CBuilding> buildings = NetworkModule.v1()
                                .buildings()
                                .all(new AllBuildingsRequest.Builder()
                                                .setBusinessName(TextUtils.isEmpty(businessName) ? "" : businessName.trim())
                                                .setOffset(offset)
                                                .setLimit(limit)
                                                .setExactMatch(false)
                                                .build(),
                                        true);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null network answer is delivered as an empty list.
                                callback.success(buildings == null ? new ArrayList<>() : buildings);
                            }
                        });
                        // The database write is queued after the callback is posted, so the
                        // callback can run before the buildings are stored.
                        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                .buildingsDao()
                                .addAll(buildings);
                        timer.done();
                    } catch (final Throwable t) {
                        t.printStackTrace();
                        final List<CBuilding> buildings = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao()
                                .getAll(!TextUtils.isEmpty(businessName) ? businessName.trim() : "", limit, false);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(buildings);
                            }
                        });
                    }
                }
            }
        });
    }

    public static void dropDatabase() {
    }
}
