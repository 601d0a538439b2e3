/*
 * Models a floor region that carries display style, a polygon outline with holes, a parent link
 * and lists of the items bound to it. The outline comes either as a Gson-mapped CRegionData or as
 * two packed strings, which getData parses once and caches. loadItems fills the child lists from
 * the database by this region's server id and force-reloads every sub-region, so the whole tree
 * below is refreshed. getBindFloorItems and getAllSubRegions then read those in-memory lists, and
 * static helpers look regions up, clear the table and map joint styles between int codes and
 * names.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Тип данных, который описывает область на этаже:
 * <li>Название;</li>
 * <li>Описание;</li>
 * <li>Границы:</li>
 * <li>Виды меток области.</li>
 *
 * @see CFloorItem
 * @see CFloor
 */
public class CRegion extends CFloorItem<CRegion> {
    public static final String TABLE_NAME = "floor_item_regions";

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_REGION = "region";
    public static final String COLUMN_BOUNDS = "bounds";
    public static final String COLUMN_HOLES = "holes";

    public static final String COLUMN_FILL_COLOR = "fill_color";
    public static final String COLUMN_STROKE_COLOR = "stroke_color";

    public static final String COLUMN_ALWAYS_VISIBLE = "always_visible";

    public static final String COLUMN_HAS_SHADOW = "has_shadow";

    public static final String COLUMN_SHADOW_OFFSET_ANGLE = "shadow_offset_angle";

    public static final String COLUMN_SHADOW_COLOR = "shadow_color";

    public static final String COLUMN_LAYER = "layer";

    public static final String COLUMN_Z_INDEX = "z_index";

    public static final String COLUMN_STROKE_PATTERN = "stroke_pattern";

    public static final String COLUMN_STROKE_WIDTH = "stroke_width";

    public static final String COLUMN_JOINT_TYPE = "joint_type";

    @Expose
    private String title;

    @Expose
    private String description;

    /**
     * Parent region; it has no Expose mark, and loadItems does not set it on the sub-regions it
     * loads, so callers set it through setRegion.
     */
    private CRegion region;

    /**
     * Gson maps this field to the JSON key "bounds", and CRegionData also holds "bounds" and
     * "holes", so the JSON nests as {"bounds": {"bounds": [...], "holes": [...]}}. When this is
     * null, getData rebuilds it from regionBounds and regionHoles.
     */
    @Expose
    @SerializedName("bounds")
    private CRegionData data;

    /**
     * Packed outline text that getData parses: points are separated by ';' and each point is
     * written as 'lat/lng'; regionHoles uses the same form with '#' between holes. Both start as
     * empty strings, so getData can split them without a null check.
     */
    private String regionBounds = "";
    private String regionHoles = "";

    private int fillColor;
    private int strokeColor;
    /**
     * Only the value 1 reads as true in isAlwaysVisible and isHasShadow; the int setters store any
     * value unchanged.
     */
    private int alwaysVisible;

    /**
     * Variable that changes the state of a drawn object. 1 - there is a shadow, 0 - no shadow.
     */
    private int hasShadow;

    /**
     * The color of the shadow of the drawn object.
     */
    private int shadowColor;

    /**
     * The angle of the line that described the shade of the object that is drawn.
     */
    private int shadowOffsetAngle;

    private String layer;
    private float zIndex;

    private String strokePattern;

    private int strokeWidth;

    private int jointType;

    /**
     * Set to true only at the end of a complete loadItems run; loadItemsForce clears it so the
     * next load runs again.
     */
    private boolean itemsLoaded;

    /**
     * Child collections filled by loadItems; each is cleared and refilled in place, so references
     * returned by the getters stay the same objects across reloads.
     */
    private final Set<CRegion> regions = new HashSet<>();
    private final List<CLabel> labels = new ArrayList<>();
    private final List<CBeacon> beacons = new ArrayList<>();
    private final List<CContainer> containers = new ArrayList<>();
    private final List<CIcon> icons = new ArrayList<>();
    private final List<CEmployee> employees = new ArrayList<>();
    private final List<CWifiAccessPoint> wirelesses = new ArrayList<>();
    private final List<CImage360Degree> images = new ArrayList<>();
    private final List<CHeatmarker> heatmarkers = new ArrayList<>();

    /**
     * Int codes and names for joint styles, paired by the two convertJointType methods; any
     * unknown value falls back to the default pair.
     */
    private static final int DEFAULT_JOINT_TYPE = 0;
    private static final int BEVEL_JOINT_TYPE = 1;
    private static final int ROUND_JOINT_TYPE = 2;
    private static final String DEFAULT_JOINT_TYPE_STRING = "Default";
    private static final String BEVEL_JOINT_TYPE_STRING = "Bevel";
    private static final String ROUND_JOINT_TYPE_STRING = "Round";

    private long regionId;

    /**
     * Passes floor 0 to the super constructor, so a region built this way stays on floor 0 until
     * setFloor is called.
     */
    @Deprecated
    public CRegion() {
        super(0);
    }

    public CRegion(long floor) {
        super(floor);
    }

    public static CRegion load(long serverId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao()
                .getById(serverId);
    }

    public static CRegion loadByName(String name) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao()
                .getByName(name);
    }

    /**
     * Starts a background thread and returns at once; the table may still hold rows on return, and
     * no result or error reaches the caller.
     */
    public static void clearTable() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao().clear();
            }
        });
        thread.start();
    }

    public CRegion getRegion() {
        return this.region;
    }

    public void setRegion(CRegion region) {
        this.region = region;
    }

    /**
     * Returns the live set, so changes made through it change this region; it is filled only by
     * loadItems.
     */
    public Set<CRegion> getSubRegions() {
        return this.regions;
    }

    /**
     * Adds the direct sub-regions, then recurses into each, giving every region below this one.
     * For A with {B, C} and B with {D}, the result is {B, C, D}. It reads only sets that are
     * already loaded, and the recursion ends only if no region is its own descendant.
     */
    public Set<CRegion> getAllSubRegions() {
        Set<CRegion> list = new HashSet<>();
        list.addAll(this.regions);
        for (CRegion region : this.regions) {
            list.addAll(region.getAllSubRegions());
        }
        return list;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * @return true - если область всегда отображается на плане.
     */
    public boolean isAlwaysVisible() {
        // Only the stored value 1 counts as visible; a value of 2 set through
        // setAlwaysVisible(int) reads as false.
        return this.alwaysVisible == 1;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible ? 1 : 0;
    }

    public boolean isHasShadow() {
        return hasShadow == 1;
    }

    public int getHasShadow() {
        return hasShadow;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow ? 1 : 0;
    }

    public void setHasShadow(int hasShadow) {
        this.hasShadow = hasShadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowOffsetAngle() {
        return shadowOffsetAngle;
    }

    public void setShadowOffsetAngle(int shadowOffsetAngle) {
        this.shadowOffsetAngle = shadowOffsetAngle;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public String getStrokePattern() {
        return strokePattern;
    }

    public void setStrokePattern(String strokePattern) {
        this.strokePattern = strokePattern;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getJointType() {
        return jointType;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    @Override
    public void copyFrom(CMelvolorEntity container) {
        // Base fields are copied first; the region fields follow only when the source is a
        // CRegion, so a source of any other type supplies base fields only.
        super.copyFrom(container);

        if (container instanceof CRegion) {
            final CRegion region = (CRegion) container;

            // The parent and data are copied as references, so both regions then share one parent
            // and one CRegionData, and edits to that data show in both. regionBounds, regionHoles,
            // regionId, the child lists and itemsLoaded are not copied.
            this.region = region.region;

            this.description = region.description;
            this.title = region.title;
            this.data = region.data;

            this.fillColor = region.fillColor;
            this.strokeColor = region.strokeColor;
            this.alwaysVisible = region.alwaysVisible;
            this.hasShadow = region.hasShadow;
            this.shadowColor = region.shadowColor;
            this.shadowOffsetAngle = region.shadowOffsetAngle;

            this.layer = region.layer;
            this.zIndex = region.zIndex;

            this.strokePattern = region.strokePattern;
            this.strokeWidth = region.strokeWidth;
            this.jointType = region.jointType;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CRegionData getData() {
        // Parsed only once: after data is set, later changes to regionBounds or regionHoles have
        // no effect until setData(null) is called.
        if (this.data == null) {
            this.data = new CRegionData();

            // Example: "1.5/2.5;3/4" gives the points (1.5, 2.5) and (3, 4). An empty string
            // splits into one empty entry, which the isEmpty check skips, so bounds stays empty.
            String[] boundsArray = this.regionBounds.split(";");
            for (String aBoundsArray : boundsArray) {
                String[] latLng = aBoundsArray.split("/");
                // Because && short-circuits, latLng[1] is read only when the first part is
                // non-empty; such an entry needs a numeric part after '/', otherwise indexing or
                // Double.parseDouble throws.
                if (!latLng[0].isEmpty() && !latLng[1].isEmpty())
                    data.getBounds().add(new CLatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
            }

            // Each '#'-separated part becomes one hole. Example: "0/0;1/1#2/2" gives two holes, of
            // two points and of one point. An empty regionHoles still splits into one part, so
            // holes then holds a single empty list.
            String[] holesArray = this.regionHoles.split("#");
            for (String value : holesArray) {
                String[] holes = value.split(";");
                CListLatLng list = new CListLatLng();
                for (String hole : holes) {
                    String[] latLng = hole.split("/");
                    if (!latLng[0].isEmpty() && !latLng[1].isEmpty())
                        list.add(new CLatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                }
                data.getHoles().add(list);
            }
        }
        return this.data;
    }

    public void setData(CRegionData data) {
        this.data = data;
    }

    public List<CLabel> getLabels() {
        return this.labels;
    }

    public List<CBeacon> getBeacons() {
        return this.beacons;
    }

    public List<CWifiAccessPoint> getWirelesses() {
        return wirelesses;
    }

    public List<CImage360Degree> getImages360Degree() {
        return images;
    }

    public List<CHeatmarker> getHeatmarkers() {
        return heatmarkers;
    }

    public List<CContainer> getContainers() {
        return this.containers;
    }

    public List<CIcon> getIcons() {
        return this.icons;
    }

    /**
     * Если загрузка уже была произведена, то повторая загрузка будет принудительной.
     */
    public synchronized void loadItemsForce() {
        // Clearing the flag first lets the guard in loadItems pass; both methods lock this object,
        // and the lock is reentrant, so the nested call does not block.
        this.itemsLoaded = false;
        this.loadItems();
    }

    public List<CEmployee> getEmployees() {
        return this.employees;
    }

    /**
     * Загрузите из БД всех детей данного региона: регионы, метки, иконки, контейнеры, ... . Повторный вызов
     * данной функции при неизменном состоянии БД не приведёт к каким-либо изменениям.
     */
    public synchronized void loadItems() {
        // Once a full load has finished, later calls do no database work until loadItemsForce
        // resets the flag.
        if (itemsLoaded) {
            return;
        }

        List<CRegion> regions = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).regionsDao()
                .getByParent(getServerId());
        this.regions.clear();
        for (CRegion region : regions) {
            // Each sub-region takes this region's floor and is force-loaded, so the call descends
            // the whole subtree and refreshes every level, even one that was loaded before.
            region.setFloor(getFloor());
            this.regions.add(region);
            region.loadItemsForce();
        }

        List<CLabel> labels = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).labelDao()
                .getByRegion(getServerId());
        this.labels.clear();
        for (CLabel label : labels) {
            label.setFloor(getFloor());
            this.labels.add(label);
        }

        List<CIcon> icons = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).iconDao()
                .getByRegion(getServerId());
        this.icons.clear();
        for (CIcon icon : icons) {
            icon.setFloor(getFloor());
            this.icons.add(icon);
        }

        List<CContainer> containers = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).
                containerDao().getByRegion(getServerId());
        this.containers.clear();
        for (CContainer container : containers) {
            container.setFloor(getFloor());
            // Each container loads its own items before it is added here.
            container.loadItems();
            this.containers.add(container);
        }

        List<CEmployee> employee = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).
                employeeDao().getByRegion(getServerId());
        this.employees.clear();
        for (CEmployee employee1 : employee) {
            employee1.setFloor(getFloor());
            this.employees.add(employee1);
        }

        List<CBeacon> beacons = MelvolorDatabase.getDatabase(CApplication.instance().
                getApplicationContext()).beaconsDao().getByRegion(getServerId());
        this.beacons.clear();
        for (CBeacon beacon : beacons) {
            beacon.setFloor(getFloor());
            this.beacons.add(beacon);
        }

        List<CWifiAccessPoint> wifiAccessPoints = MelvolorDatabase.getDatabase(CApplication.instance().
                getApplicationContext()).wiFiAccessPointDao().getByRegion(getServerId());
        this.wirelesses.clear();
        for (CWifiAccessPoint wifiAccessPoint : wifiAccessPoints) {
            wifiAccessPoint.setFloor(getFloor());
            this.wirelesses.add(wifiAccessPoint);
        }

        List<CImage360Degree> images360Degree = MelvolorDatabase.getDatabase(CApplication.instance().
                getApplicationContext()).image360DegreeDao().getByRegion(getServerId());
        this.images.clear();
        for (CImage360Degree image360Degree : images360Degree) {
            image360Degree.setFloor(getFloor());
            this.images.add(image360Degree);
        }

        List<CHeatmarker> heatmarkers = MelvolorDatabase.getDatabase(CApplication.instance().
                getApplicationContext()).heatmarkerDao().getByRegion(getServerId());
        this.heatmarkers.clear();
        for (CHeatmarker heatmarker : heatmarkers) {
            heatmarker.setFloor(getFloor());
            this.heatmarkers.add(heatmarker);
        }

        // Set last: if any query throws, the flag stays false and the next loadItems call starts
        // over.
        itemsLoaded = true;
    }

    @Override
    protected CRegion getThis() {
        return this;
    }

    /**
     * Метод для возвращения этажных итемов с полем регионов.
     */
    public List<CFloorItemWithRegion> getBindFloorItems() {
        // Builds a new list on each call, in the order labels, icons, beacons, containers,
        // employees, Wi-Fi access points, 360-degree images, heatmarkers; sub-regions are left
        // out. It holds only what loadItems has already put into those lists.
        final List<CFloorItemWithRegion> list = new ArrayList<>();
        list.addAll(getLabels());
        list.addAll(getIcons());
        list.addAll(getBeacons());
        list.addAll(getContainers());
        list.addAll(getEmployees());
        list.addAll(getWirelesses());
        list.addAll(getImages360Degree());
        list.addAll(getHeatmarkers());

        return list;
    }

    /**
     * Метод для преобразования стринговых значений в интЁ.
     */
    public static int convertJointType(String stringType) {
        // Null and any unmatched name give 0; matching ignores case, so "round" gives 2 and
        // "Miter" gives 0.
        if (stringType == null)
            return DEFAULT_JOINT_TYPE;

        if (stringType.equalsIgnoreCase(BEVEL_JOINT_TYPE_STRING)) {
            return BEVEL_JOINT_TYPE;
        } else if (stringType.equalsIgnoreCase(ROUND_JOINT_TYPE_STRING)) {
            return ROUND_JOINT_TYPE;
        }

        return DEFAULT_JOINT_TYPE;
    }

    /**
     * Метод для преобразования интовых значений в стринг.
     */
    public static String convertJointType(int jointType) {
        // The default branch covers 0 and every unknown code, so 7 returns "Default". Passing the
        // result to the String overload gives back 1 or 2 unchanged and any other code as 0.
        switch (jointType) {
            default:
                return DEFAULT_JOINT_TYPE_STRING;

            case BEVEL_JOINT_TYPE:
                return BEVEL_JOINT_TYPE_STRING;

            case ROUND_JOINT_TYPE:
                return ROUND_JOINT_TYPE_STRING;
        }
    }

    public void setAlwaysVisible(int alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

    public int getAlwaysVisible() {
        return this.alwaysVisible;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public String getRegionBounds() {
        return regionBounds;
    }

    public void setRegionBounds(String regionBounds) {
        this.regionBounds = regionBounds;
    }

    public String getRegionHoles() {
        return regionHoles;
    }

    public void setRegionHoles(String regionHoles) {
        this.regionHoles = regionHoles;
    }

    /**
     * Тип данных, в котором хранятся граница и дыры для региона.
     *
     * @see CRegion
     */
    public static class CRegionData implements Serializable {
        /**
         * bounds is the outer ring and each entry of holes is one inner ring; both start empty
         * rather than null, so getData can append to them directly.
         */
        @SerializedName("bounds")
        @Expose
        private CListLatLng bounds = new CListLatLng();
        @SerializedName("holes")
        @Expose
        private List<CListLatLng> holes = new ArrayList<>();

        public CListLatLng getBounds() {
            return bounds;
        }

        public void setBounds(CListLatLng bounds) {
            this.bounds = bounds;
        }

        public List<CListLatLng> getHoles() {
            return holes;
        }

        public void setHoles(List<CListLatLng> holes) {
            this.holes = holes;
        }
    }
}
