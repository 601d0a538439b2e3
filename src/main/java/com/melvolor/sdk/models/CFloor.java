/*
 * Holds one floor of a building as a Room row in the floors table, plus in-memory lists of the
 * items placed on it that are filled from their own tables. The static load methods fetch a floor
 * through the floor DAO, and loadItems then reads every item list by this floor's server id,
 * attaching the floor to most of the items. Most lists are read on the calling thread, but labels
 * and beacons arrive later on the main thread through RxJava. copyFrom takes the scalar fields of
 * another floor and writes that floor's item lists to the database.
 */
package com.melvolor.sdk.models;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.utils.TimerLog;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static androidx.room.ForeignKey.CASCADE;

/**
 * Each row points at a building row through the building column; with CASCADE, deleting the
 * building row deletes its floor rows as well.
 */
@SuppressWarnings("UnusedReturnValue")
@Entity(tableName = "floors",
        foreignKeys = @ForeignKey(
                entity = CBuilding.class,
                parentColumns = "id",
                childColumns = CFloor.COLUMN_BUILDING,
                onDelete = CASCADE)
)
public class CFloor extends CMapItem<CFloor>{
    /**
     * Column names are shared by the field annotations below and the foreign key, so renaming a
     * constant changes the table schema.
     */
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_ROTATION = "rotation";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_BUILDING = "building";
    public static final String COLUMN_FLOOR_NUMBER = "floor_number";
    public static final String COLUMN_FLOOR_NUMBER_STRING = "floor_number_string";
    public static final String COLUMN_IS_LOCKED = "is_locked";
    public static final String COLUMN_WAYPOINTS = "waypoints_bytes";
    public static final String COLUMN_ZOOM = "zoom";
    public static final String COLUMN_CENTER_LAT = "center_lat";
    public static final String COLUMN_CENTER_LNG= "center_lng";
    public static final String COLUMN_IS_MAIN_FLOOR= "is_main_floor";
    public static final String COLUMN_CREATED_BY = "created_by_id";

    /**
     * This is the parent key used by the foreign key. It is set directly, or copied from the
     * building's server id by the building constructor and setBuilding.
     */
    @NonNull
    @ColumnInfo(name = COLUMN_BUILDING)
    private long buildingId;

    /**
     * Не использовать для получения актуального объекта! Ссылка не будет меняться
     */
    @Ignore
    private CBuilding building;

    @ColumnInfo(name = COLUMN_IMAGE_URL)
    private String imageUrl;

    @ColumnInfo(name = COLUMN_ROTATION)
    private float rotation;

    @ColumnInfo(name = COLUMN_WIDTH)
    private float width;

    @ColumnInfo(name = COLUMN_HEIGHT)
    private float height;

    @ColumnInfo(name = COLUMN_IS_LOCKED)
    private boolean locked;

    @ColumnInfo(name = COLUMN_FLOOR_NUMBER)
    private int floorNumber;

    @ColumnInfo(name = COLUMN_FLOOR_NUMBER_STRING)
    private String floorStr;

    @ColumnInfo(name = COLUMN_IS_MAIN_FLOOR)
    private boolean mainFloor;

    @ColumnInfo(name = COLUMN_CREATED_BY, index = true)
    private long userId;

    /**
     * Serialized waypoint grid as stored in the table; getWaypoints parses it lazily into the
     * holder below.
     */
    @ColumnInfo(name = COLUMN_WAYPOINTS)
    private String waypointsText;

    /**
     * Parsed form of waypointsText, not stored. The constructors start it from a null byte array,
     * and loadItems or getWaypoints fill it using the size from getWaypointsSize.
     */
    @Ignore
    private CWaypointsHolder waypoints;

    @ColumnInfo(name = COLUMN_ZOOM)
    private double zoom;

    /**
     * The center is kept as two plain double columns and combined into a LatLng only by
     * getCenterPosition.
     */
    @ColumnInfo(name = COLUMN_CENTER_LAT)
    private double centerLat;

    @ColumnInfo(name = COLUMN_CENTER_LNG)
    private double centerLng;

    /**
     * Makes loadItems read the item lists only once; loadItemsForce clears it to force a reload.
     */
    private boolean itemsLoaded;

    /**
     * Leaves buildingId at 0 and building null, so the foreign key needs setBuildingId or
     * setBuilding before saving. The empty lists let the loaders that clear and refill in place
     * work on the first load.
     */
    @Deprecated
    public CFloor() {
        labels = new ArrayList<>();
        icons = new ArrayList<>();
        beacons = new ArrayList<>();
        containers = new ArrayList<>();
        employees = new ArrayList<>();
        fromTransits = new ArrayList<>();
        toTransits = new ArrayList<>();
        displays = new ArrayList<>();
        regions = new CopyOnWriteArrayList<>();
        waypoints = new CWaypointsHolder((byte[][]) null);
        wirelesses = new ArrayList<>();
        images = new ArrayList<>();
        heatmarkers = new ArrayList<>();
    }

    /**
     * Only the id is known here, so getBuilding returns null until setBuilding is called.
     */
    public CFloor(long buildingId) {
        super();
        this.buildingId = buildingId;
        labels = new ArrayList<>();
        displays = new ArrayList<>();
        beacons = new ArrayList<>();
        containers = new ArrayList<>();
        icons = new ArrayList<>();
        employees = new ArrayList<>();
        fromTransits = new ArrayList<>();
        toTransits = new ArrayList<>();
        regions = new CopyOnWriteArrayList<>();
        waypoints = new CWaypointsHolder((byte[][]) null);
        wirelesses = new ArrayList<>();
        images = new ArrayList<>();
        heatmarkers = new ArrayList<>();
    }

    /**
     * Takes buildingId from the building's server id, so building must be non-null. The reference
     * is kept exactly as given.
     */
    public CFloor(CBuilding building) {
        this();
        this.building = building;
        this.buildingId = building.getServerId();
        labels = new ArrayList<>();
        displays = new ArrayList<>();
        beacons = new ArrayList<>();
        containers = new ArrayList<>();
        icons = new ArrayList<>();
        employees = new ArrayList<>();
        fromTransits = new ArrayList<>();
        toTransits = new ArrayList<>();
        regions = new CopyOnWriteArrayList<>();
        waypoints = new CWaypointsHolder((byte[][]) null);
        wirelesses = new ArrayList<>();
        images = new ArrayList<>();
        heatmarkers = new ArrayList<>();
    }

    @Override
    protected CFloor getThis() {
        return this;
    }

    /**
     * Reads the row on the calling thread; its item lists stay empty until loadItems is called.
     */
    public static CFloor load(long id) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(id);
    }

    /**
     * Reads the floor and runs loadItems on the calling thread, then calls handleMessage directly
     * instead of posting, so the handler runs on this thread too. When no row matches, the handler
     * is never called. Labels and beacons may still be loading when it runs.
     */
    public static void load(long id, final Handler handler) {
        final CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(id);
        if (floor != null) {
            floor.loadItems();

            Message msg = new Message();
            msg.obj = floor;
            handler.handleMessage(msg);
        }
    }

    /**
     * Returns at once; the DAO clear runs on a new thread, so a read made right after may still
     * see the old rows.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().clear();
            }
        }).start();
    }

    /**
     * Index 0 comes from height and index 1 from width, each divided by 1.5 and rounded down. For
     * example, height 30 and width 45 give [20, 30]; any side under 1.5 gives 0.
     */
    public int[] getWaypointsSize() {
        int[] size = new int[2];
        size[0] = (int) Math.floor(height / 1.5);
        size[1] = (int) Math.floor(width / 1.5);
        return size;
    }

    /**
     * Rebuilds the holder from waypointsText whenever it is null or empty, so an empty grid is
     * parsed again on every call. Width and height fix the size passed to parse, so they should be
     * set first.
     */
    public CWaypointsHolder getWaypoints() {
        if (waypoints == null || waypoints.isEmpty()) {
            int[] size = getWaypointsSize();
            waypoints = CWaypointsHolder.parse(waypointsText, size[0], size[1]);
        }

        return waypoints;
    }

    /**
     * Null or empty holders are ignored and the current one is kept, so this setter cannot clear
     * the grid.
     */
    public void setWaypoints(CWaypointsHolder waypoints) {
        if (waypoints == null || waypoints.isEmpty()) return;

        this.waypoints = waypoints;
    }

    public CBuilding getBuilding() {
        return building;
    }

    /**
     * A null argument clears the reference but leaves buildingId unchanged.
     */
    public void setBuilding(CBuilding building) {
        this.building = building;
        if (building != null) {
            this.buildingId = building.getServerId();
        }
    }

    /**
     * Returns before the write happens. The DAO add runs on a new thread and receives this object
     * itself, so fields changed in the meantime may or may not be written.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().add(CFloor.this);
            }
        }).start();
    }

//**********************************************************************************************************************
    //List of Items
//----------------------------------------------------------------------------------------------------------------------

    @Ignore
    private List<CLabel> labels;
    @Ignore
    private List<CIcon> icons;
    @Ignore
    private List<CBeacon>  beacons;
    @Ignore
    private List<CContainer> containers;
    @Ignore
    private List<CEmployee> employees;
    @Ignore
    private List<CTransit> fromTransits;
    @Ignore
    private List<CTransit> toTransits;
    /**
     * This is a CopyOnWriteArrayList, unlike the other lists, so readers iterating it while
     * loadRegions clears and refills it keep their snapshot.
     */
    @Ignore
    private List<CRegion> regions;
    @Ignore
    private List<CWifiAccessPoint> wirelesses;
    @Ignore
    private List<CImage360Degree> images;
    @Ignore
    private List<CHeatmarker> heatmarkers;
    @Ignore
    private List<CAdaptiveDisplay> displays;

    /**
     * Returns the live list, not a copy. loadLabels swaps in a new list when its query completes,
     * so a reference taken before then goes stale.
     */
    public List<CLabel> getLabels() {
        return labels;
    }

    public List<CAdaptiveDisplay> getAdaptiveDisplays() {
        return displays;
    }

    public List<CBeacon> getBeacons(){
        return beacons;
    }

    public List<CWifiAccessPoint> getWirelesses() { return wirelesses; }

    public List<CImage360Degree> getImages360Degree() { return images; }

    public List<CHeatmarker> getHeatmarkers() { return heatmarkers; }

    public List<CContainer> getContainers() { return containers; }

    /**
     * Возвращает только основные, не вложенные маркеры
     */
    public List<CContainer> getMainContainers() {
        // Built fresh on each call, so changes to it do not touch the floor's container list.
        List<CContainer> containers = new ArrayList<>();
        for (CContainer c : getContainers()) {
            if (c.getParent() == null) {
                containers.add(c);
            }
        }
        return containers;
    }

    public List<CIcon> getIcons() {
        return icons;
    }

    public List<CRegion> getRegions() { return regions; }
    public List<CEmployee> getEmployees() { return employees; }

    public String getImageUrl() {
        return imageUrl;
    }

    public LatLng getCenterPosition(){
        // A new LatLng is built on each call, so changing it does not move the floor.
        return new LatLng(centerLat, centerLng);
    }
    public void setCenterPosition(LatLng latLng) {
        // latLng must be non-null.
        centerLat = latLng.latitude;
        centerLng = latLng.longitude;
    }
    public double getCenterLat() {
        return centerLat;
    }

    public void setCenterLat(double centerLat) {
        this.centerLat = centerLat;
    }

    public double getCenterLng() {
        return centerLng;
    }

    public void setCenterLng(double centerLng) {
        this.centerLng = centerLng;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isMainFloor() {
        return mainFloor;
    }

    public void setMainFloor(boolean mainFloor) {
        this.mainFloor = mainFloor;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public String getFloorStr() {
        return floorStr;
    }

    public void setFloorStr(String floorStr) {
        this.floorStr = floorStr;
    }

    public List<CTransit> getFromTransits() { return fromTransits; }
    public List<CTransit> getToTransits() { return toTransits; }

    /**
     * The reset and the reload both run under the same lock as loadItems, so no other load on this
     * floor can run in between.
     */
    public synchronized void loadItemsForce() {
        itemsLoaded = false;
        loadItems();
    }

    public void loadLabels() {
        // Public, unlike most loaders. The query runs on the io scheduler and the result is
        // assigned on the main thread, so this returns before labels change and the timer covers
        // the wait. Each label gets this floor before the list is swapped in. A failed query
        // leaves the previous list in place.
        TimerLog timer = new TimerLog("CFloor.loadLabels(" + getServerId() + ")");
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().getByFloorWithRx(getServerId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CLabel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<CLabel> cLabels) {
                        for (CLabel label : cLabels) {
                            label.setFloor(getThis());
                        }
                        getThis().labels = cLabels;
                        timer.done();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void loadIcons() {
        TimerLog timer = new TimerLog("CFloor.loadIcons(" + getServerId() + ")");
        // Replaces the list with the DAO result; unlike the other synchronous loaders, it does not
        // set the floor on each icon.
        getThis().icons = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().getByFloor(getServerId());
        timer.done();
    }

    private void loadContainers() {
        // Clears and refills the existing list in place, so references held by callers stay
        // current. Each container gets this floor and loads its own items before it is added.
        TimerLog timer = new TimerLog("CFloor.loadContainers(" + getServerId() + ")");
        List<CContainer> containers = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().getByFloor(getServerId());
        getThis().containers.clear();
        for (int i = 0; i < containers.size(); i++) {
            containers.get(i).setFloor(getThis());
            containers.get(i).loadItems();
            getThis().containers.add(containers.get(i));
        }
        timer.done();
    }

    private void loadBeacons() {
        TimerLog timer = new TimerLog("CFloor.loadBeacons(" + getServerId() + ")");

        // Loads like loadLabels, asynchronously with the result on the main thread, but the floor
        // is not set on the beacons.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().getByFloorWithRx(getServerId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CBeacon>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<CBeacon> cBeacons) {
                        getThis().beacons = cBeacons;
                        timer.done();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void loadEmployees() {
        TimerLog timer = new TimerLog("CFloor.loadEmployees(" + getServerId() + ")");
        // Refills the existing list in place and sets this floor on each employee.
        List<CEmployee> employees = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().getByFloor(getServerId());
        getThis().employees.clear();
        for (int i = 0; i < employees.size(); i++) {
            employees.get(i).setFloor(getThis());
            getThis().employees.add(employees.get(i));
        }
        timer.done();
    }

    private void loadRegions() {
        TimerLog timer = new TimerLog("CFloor.loadRegions(" + getServerId() + ")");

        List<CRegion> regions = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao().getByFloor(getServerId());
        // The list is cleared before the null check, so a null result leaves regions empty. Each
        // region is added before its loadItems runs, so a concurrent reader may see a region whose
        // items are not loaded yet.
        getThis().regions.clear();
        if (regions == null) return;
        Log.d("LoadRegions", "Region count: " + regions.size() + " for floor " + getServerId());

        for (int i = 0; i < regions.size(); i++) {
            regions.get(i).setFloor(getThis());
            getThis().regions.add(regions.get(i));
            regions.get(i).loadItems();
        }

        timer.done();
    }

    private void loadDisplays() {
        TimerLog timer = new TimerLog("CFloor.loadDisplays(" + getServerId() + ")");
        // Each display is reloaded with loadItemsForce, so its contents are read again even if it
        // had loaded them before.
        List<CAdaptiveDisplay> displays = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().getList(getServerId());

        getThis().displays.clear();
        for (int i = 0;i<displays.size(); i++){
            displays.get(i).setFloor(getThis());
            displays.get(i).loadItemsForce();
            getThis().displays.add(displays.get(i));
        }
        timer.done();
    }

    private void loadWirelesses() {
        TimerLog timer = new TimerLog("CFloor.loadWirelesses(" + getServerId() + ")");
        // The list is cleared before the query, so if the query throws, the list stays empty.
        getThis().wirelesses.clear();
        List<CWifiAccessPoint> wirelesses = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().getByFloor(getServerId());
        for (int i = 0; i < wirelesses.size(); ++i) {
            wirelesses.get(i).setFloor(getThis());
            getThis().wirelesses.add(wirelesses.get(i));
        }
        timer.done();
    }

    private void loadImage360Degree() {
        TimerLog timer = new TimerLog("CFloor.loadImage360Degree(" + getServerId() + ")");
        // The list is cleared before the query and then refilled in place, with this floor set on
        // each image.
        getThis().images.clear();
        List<CImage360Degree> images = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().getByFloor(getServerId());
        for (int i = 0; i < images.size(); ++i) {
            images.get(i).setFloor(getThis());
            getThis().images.add(images.get(i));
        }
        timer.done();
    }

    private void loadHeatmarker() {
        TimerLog timer = new TimerLog("CFloor.loadHeatmarker(" + getServerId() + ")");
        // Cleared first and refilled in place, like the images; hasHeatmarkers and the two kind
        // checks read this list.
        getThis().heatmarkers.clear();
        List<CHeatmarker> heatmarkers = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().getByFloor(getServerId());
        for (int i = 0; i < heatmarkers.size(); ++i) {
            heatmarkers.get(i).setFloor(getThis());
            getThis().heatmarkers.add(heatmarkers.get(i));
        }
        timer.done();
    }

    public synchronized void loadItems() {
        // Synchronized, so a concurrent caller waits and then returns early on the flag.
        // itemsLoaded is set once the synchronous loaders return, even though labels and beacons
        // arrive later.
        TimerLog timer = new TimerLog("CFloor.loadItems(" + getFloorNumber() + ")");
        if (itemsLoaded) {
            timer.done();
            return;
        }

        // waypoints must be non-null here. The constructors set it, and copyFrom copies whatever
        // the source floor holds. The grid size matches getWaypointsSize.
        if (waypoints.canBeDeserialized()) {
            int[] size = getWaypointsSize();
            waypoints.deserialize(size[0], size[1]);
        }
        loadLabels();
        loadIcons();
        loadBeacons();
        loadRegions();
        loadTransits();
        loadContainers();
        loadImage360Degree();
        loadHeatmarker();
        loadEmployees();
        loadDisplays();
        loadWirelesses();
        itemsLoaded = true;

        timer.done();
    }

    public void loadTransits() {
        // Public; replaces both transit lists with fresh DAO results for this floor's server id
        // and does not set the floor on them.
        TimerLog timer = new TimerLog("CFloor.loadTransits(" + getServerId() + ")");
        toTransits = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).transitDao().getTo(getServerId());
        fromTransits = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).transitDao().getFrom(getServerId());
        timer.done();
    }

//**********************************************************************************************************************
    //Update cFloor
//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void copyFrom(CMelvolorEntity _cFloor) {
        // Base fields are copied first, even when the source is not a CFloor.
        super.copyFrom(_cFloor);

        if (!(_cFloor instanceof CFloor)) return;
        CFloor cFloor = (CFloor)_cFloor;
        this.imageUrl = cFloor.imageUrl;
        this.rotation = cFloor.rotation;
        this.width = cFloor.width;
        this.height = cFloor.height;
        this.locked = cFloor.locked;
        this.floorNumber = cFloor.floorNumber;
        this.floorStr = cFloor.floorStr;
        this.userId = cFloor.userId;
        this.mainFloor = cFloor.mainFloor;
        // Shares the source's waypoint holder by reference, so later changes through either floor
        // affect both. waypointsText, buildingId and the center coordinates are not copied.
        this.waypoints = cFloor.waypoints;
        this.zoom = cFloor.zoom;

        // Deletes from the database each current region that the source lacks, matched by indexOf
        // and therefore equals. The in-memory regions list is left unchanged, and the calls below
        // write neither regions nor transits.
        for (CRegion region : regions) {
            if (cFloor.getRegions().indexOf(region) == -1)
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao().delete(region);
        }

        // Writes each child list of the source through its DAO on the calling thread. This floor's
        // own lists are not updated, so a loadItemsForce is needed to see the result.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao().addAll(cFloor.getLabels());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao().addAll(cFloor.getIcons());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().addAll(cFloor.getBeacons());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).employeeDao().addAll(cFloor.getEmployees());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().addAll(cFloor.getContainers());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).adaptiveDisplayDao().addAll(cFloor.getAdaptiveDisplays());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).wiFiAccessPointDao().addAll(cFloor.getWirelesses());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).image360DegreeDao().addAll(cFloor.getImages360Degree());
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).heatmarkerDao().addAll(cFloor.getHeatmarkers());
    }

//**********************************************************************************************************************
    //Get Item by Id
//----------------------------------------------------------------------------------------------------------------------
    public CRegion getRegion(long id){
        // A linear scan of the loaded list for the first item with this server id; it returns null
        // when the item is absent or not loaded yet. The lookups below search their own lists the
        // same way.
        for (CRegion item:getRegions()){
            if (item.getServerId() == id){
                return item;
            }
        }
        return null;
    }

    public  CLabel getLabel(long id){
        // Searches whatever labels list is current, so it can miss labels until the asynchronous
        // load completes.
        for (CLabel item:getLabels()){
            if (item.getServerId() == id){
                return item;
            }
        }
        return null;
    }

    public CIcon getIcon(long id){
        for (CIcon item:getIcons()){
            if (item.getServerId() == id){
                return item;
            }
        }
        return null;
    }

    public CAdaptiveDisplay getAdaptiveDisplay(long id){
        for (CAdaptiveDisplay item: getAdaptiveDisplays()){
            if (item.getServerId() == id){
                return item;
            }
        }
        return null;
    }

    public CBeacon getBeacon(long id){
        // Like labels, beacons arrive asynchronously, so this can return null just after
        // loadItems.
        for (CBeacon item:getBeacons()){
            if (item.getServerId() == id){
                return item;
            }
        }
        return null;
    }

    public CWifiAccessPoint getWireless(long id) {
        for (CWifiAccessPoint item : getWirelesses()) {
            if (item.getServerId() == id) {
                return item;
            }
        }
        return null;
    }

    public CImage360Degree getImage360Degree(long id) {
        for (CImage360Degree item : getImages360Degree()) {
            if (item.getServerId() == id) {
                return item;
            }
        }
        return null;
    }

    public CHeatmarker getHeatmarker(long id) {
        for (CHeatmarker item : getHeatmarkers()) {
            if (item.getServerId() == id) {
                return item;
            }
        }
        return null;
    }

    public CEmployee getEmployee(long id){
        for (CEmployee item : getEmployees()){
            if (item.getServerId() == id){
                return item;
            }
        }
        return null;
    }

    public CContainer getContainer(long id) {
        // Searches every container on the floor, nested ones included, since getContainers is not
        // filtered by parent.
        for (CContainer item : getContainers()) {
            if (item.getServerId() == id) {
                return item;
            }
        }
        return null;
    }

    public boolean hasHeatmarkers() {
        // True for heatmarkers of either kind tested by the two methods below.
        return !getHeatmarkers().isEmpty();
    }

    public boolean hasRuckusHeatmarkers() {
        // This and hasMelvolorHeatmarkers can both be true for a mixed list, and both are false
        // for an empty one.
        for (CHeatmarker heatmarker : getHeatmarkers()) {
            if (heatmarker.isRuckus()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMelvolorHeatmarkers() {
        for (CHeatmarker heatmarker : getHeatmarkers()) {
            if (!heatmarker.isRuckus()) {
                return true;
            }
        }
        return false;
    }

    public String getWaypointsText() {
        // Returns the stored text, which may differ from the holder after setWaypoints.
        return waypointsText;
    }

    public void setWaypointsText(String waypointsText) {
        // Does not touch an already parsed holder, since getWaypoints reparses only when the
        // holder is null or empty.
        this.waypointsText = waypointsText;
    }

    public void setBuildingId(long buildingId) {
        // Changes the foreign key only; the building reference is left as it was.
        this.buildingId = buildingId;
    }
}
