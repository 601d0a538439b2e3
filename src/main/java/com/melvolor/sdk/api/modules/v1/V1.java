/*
 * Implements the version-one API: the constructor takes the Retrofit adapter from BaseAPI and
 * builds one module wrapper per supported feature, each wrapping a Retrofit proxy of that
 * feature's endpoint interface. The wrappers are kept in fields, and the accessor methods return
 * those fields unchanged. Six generate methods return null, and the accessors for retailigence,
 * ruckus, Google directions, DPS and print always throw UnsupportedOperationException. The nested
 * static classes are Gson-mapped payloads for buildings, containers, stock, regions, shared
 * markers and search queries, plus builders that turn optional search filters into query-parameter
 * maps and leave out empty or unset values. SearchQueryProduct flattens a product, its location,
 * its address and its retailer into one record tied to a positive search query id.
 */
package com.melvolor.sdk.api.modules.v1;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.CResponse;
import com.melvolor.sdk.api.ModuleAdaptiveDisplays;
import com.melvolor.sdk.api.ModuleAds;
import com.melvolor.sdk.api.ModuleBase;
import com.melvolor.sdk.api.ModuleBeacons;
import com.melvolor.sdk.api.ModuleBuildings;
import com.melvolor.sdk.api.ModuleChat;
import com.melvolor.sdk.api.ModuleContainers;
import com.melvolor.sdk.api.ModuleDPS;
import com.melvolor.sdk.api.ModuleEmployees;
import com.melvolor.sdk.api.ModuleGoogleDirections;
import com.melvolor.sdk.api.ModuleHeatmarkers;
import com.melvolor.sdk.api.ModuleIcons;
import com.melvolor.sdk.api.ModuleLabels;
import com.melvolor.sdk.api.ModuleLocations;
import com.melvolor.sdk.api.ModulePrint;
import com.melvolor.sdk.api.ModuleProducts;
import com.melvolor.sdk.api.ModuleRegions;
import com.melvolor.sdk.api.ModuleRetailigence;
import com.melvolor.sdk.api.ModuleRoutes;
import com.melvolor.sdk.api.ModuleRuckus;
import com.melvolor.sdk.api.ModuleTms;
import com.melvolor.sdk.api.ModuleTours;
import com.melvolor.sdk.api.ModuleTransits;
import com.melvolor.sdk.api.ModuleUsers;
import com.melvolor.sdk.api.ModuleWifiAccessPoint;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RAddress;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RLocation;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;
import com.melvolor.sdk.internal.api.BaseAPI;
import com.melvolor.sdk.internal.api.models.User;
import com.melvolor.sdk.internal.api.modules.IAdaptiveDisplaysModule;
import com.melvolor.sdk.internal.api.modules.IAdsModule;
import com.melvolor.sdk.internal.api.modules.IBaseModule;
import com.melvolor.sdk.internal.api.modules.IBeaconsModule;
import com.melvolor.sdk.internal.api.modules.IBuildingsModule;
import com.melvolor.sdk.internal.api.modules.IChatModule;
import com.melvolor.sdk.internal.api.modules.IContainersModule;
import com.melvolor.sdk.internal.api.modules.IEmployeesModule;
import com.melvolor.sdk.internal.api.modules.IHeatmarkersModule;
import com.melvolor.sdk.internal.api.modules.IIconsModule;
import com.melvolor.sdk.internal.api.modules.ILabelsModule;
import com.melvolor.sdk.internal.api.modules.ILocationsModule;
import com.melvolor.sdk.internal.api.modules.IProductsModule;
import com.melvolor.sdk.internal.api.modules.IRegionsModule;
import com.melvolor.sdk.internal.api.modules.IRoutesModule;
import com.melvolor.sdk.internal.api.modules.IToursModule;
import com.melvolor.sdk.internal.api.modules.ITransitsModule;
import com.melvolor.sdk.internal.api.modules.IUsersModule;
import com.melvolor.sdk.internal.api.modules.IWifiAccessPointModule;
import com.melvolor.sdk.internal.api.modules.v1.AdaptiveDisplaysModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.AdsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.BaseModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.BeaconsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.BuildingsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.ChatModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.ContainersModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.EmployeesModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.HeatmarkersModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.IconsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.LabelsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.LocationsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.ProductsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.RegionsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.RoutesModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.TourModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.TransitsModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.UsersModuleV1;
import com.melvolor.sdk.internal.api.modules.v1.WifiAccessPointsModuleV1;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Each module field is assigned once in the constructor and is never reassigned in this class, so
 * an accessor hands out the same instance on every call.
 */
public class V1 extends BaseAPI {

    /**
     * There are nineteen module fields, and the constructor fills each of them. No field exists
     * for Tms, Retailigence, Ruckus, Google directions, DPS or print.
     */
    private ModuleBeacons beacons;
    private ModuleBuildings buildings;
    private ModuleContainers containers;
    private ModuleEmployees employees;
    private ModuleIcons icons;
    private ModuleLabels labels;
    private ModuleRegions regions;
    private ModuleUsers users;
    private ModuleTours tours;
    private ModuleChat chat;
    private ModuleLocations locations;
    private ModuleTransits transits;
    private ModuleProducts products;
    private ModuleBase base;
    private ModuleAds ads;
    private ModuleAdaptiveDisplays adaptiveDisplays;
    private ModuleWifiAccessPoint wifiAccessPoints;
    private ModuleHeatmarkers heatmarkers;
    private ModuleRoutes routes;

    /**
     * The superclass constructor runs first with the base URL, app id and log flag. Only after it
     * returns is the adapter fetched, and that one Retrofit instance is shared by every module, so
     * all modules use the same base URL and client setup.
     */
    public V1(String baseUrl, final String mAppId, boolean enableLog) {
        super(baseUrl, mAppId, enableLog);

        Retrofit restAdapter = getRestAdapter();
        // Each generate method shown here only creates a proxy from the shared adapter and wraps
        // it, so these assignments do not depend on one another and their order does not matter.
        this.beacons = generateBeacons(restAdapter);
        this.buildings = generateBuildings(restAdapter);
        this.containers = generateContainers(restAdapter);
        this.employees = generateEmployees(restAdapter);
        this.icons = generateIcons(restAdapter);
        this.labels = generateLabels(restAdapter);
        this.regions = generateRegions(restAdapter);
        this.users = generateUsers(restAdapter);
        this.tours = generateTours(restAdapter);
        this.chat = generateChat(restAdapter);
        this.locations = generateLocations(restAdapter);
        this.transits = generateTransits(restAdapter);
        this.products = generateProducts(restAdapter);
        this.base = generateBase(restAdapter);
        this.ads = generateAds(restAdapter);
        this.adaptiveDisplays = generateAdaptiveDisplays(restAdapter);
        this.wifiAccessPoints = generateWifiAccessPoints(restAdapter);
        this.heatmarkers = generateHeatmarkers(restAdapter);
        this.routes = generateRoutes(restAdapter);
    }

    /**
     * Retrofit.create builds a dynamic proxy that implements the endpoint interface. The V1
     * wrapper receives that proxy, and callers reach it through beacons(). Every supported
     * generate method below follows this pattern with its own interface.
     */
    @Override
    protected ModuleBeacons generateBeacons(Retrofit restAdapter) {
        return new BeaconsModuleV1(restAdapter.create(IBeaconsModule.class));
    }

    @Override
    protected ModuleBuildings generateBuildings(Retrofit restAdapter) {
        return new BuildingsModuleV1(restAdapter.create(IBuildingsModule.class));
    }

    @Override
    protected ModuleContainers generateContainers(Retrofit restAdapter) {
        return new ContainersModuleV1(restAdapter.create(IContainersModule.class));
    }

    @Override
    protected ModuleEmployees generateEmployees(Retrofit restAdapter) {
        return new EmployeesModuleV1(restAdapter.create(IEmployeesModule.class));
    }

    @Override
    protected ModuleIcons generateIcons(Retrofit restAdapter) {
        return new IconsModuleV1(restAdapter.create(IIconsModule.class));
    }

    @Override
    protected ModuleLabels generateLabels(Retrofit restAdapter) {
        return new LabelsModuleV1(restAdapter.create(ILabelsModule.class));
    }

    @Override
    protected ModuleRegions generateRegions(Retrofit restAdapter) {
        return new RegionsModuleV1(restAdapter.create(IRegionsModule.class));
    }

    @Override
    protected ModuleChat generateChat(Retrofit restAdapter) {
        return new ChatModuleV1(restAdapter.create(IChatModule.class));
    }

    @Override
    protected ModuleLocations generateLocations(Retrofit restAdapter) {
        return new LocationsModuleV1(restAdapter.create(ILocationsModule.class));
    }

    @Override
    protected ModuleUsers generateUsers(Retrofit restAdapter) {
        return new UsersModuleV1(restAdapter.create(IUsersModule.class));
    }

    @Override
    protected ModuleTours generateTours(Retrofit restAdapter) {
        // The tours interface is wrapped by TourModuleV1, so the class name differs from the field
        // and accessor names.
        return new TourModuleV1(restAdapter.create(IToursModule.class));
    }

    @Override
    protected ModuleTransits generateTransits(Retrofit retrofit) {
        return new TransitsModuleV1(retrofit.create(ITransitsModule.class));
    }

    @Override
    protected ModuleProducts generateProducts(Retrofit retrofit) {
        return new ProductsModuleV1(retrofit.create(IProductsModule.class));
    }

    @Override
    protected ModuleBase generateBase(Retrofit retrofit) {
        return new BaseModuleV1(retrofit.create(IBaseModule.class));
    }

    @Override
    protected ModuleRoutes generateRoutes(Retrofit retrofit) {
        return new RoutesModuleV1(retrofit.create(IRoutesModule.class));
    }

    @Override
    protected ModuleAds generateAds(Retrofit retrofit) {
        return new AdsModuleV1(retrofit.create(IAdsModule.class));
    }

    @Override
    protected ModuleAdaptiveDisplays generateAdaptiveDisplays(Retrofit retrofit) {
        return new AdaptiveDisplaysModuleV1(retrofit.create(IAdaptiveDisplaysModule.class));
    }

    @Override
    protected ModuleWifiAccessPoint generateWifiAccessPoints(Retrofit retrofit) {
        return new WifiAccessPointsModuleV1(retrofit.create(IWifiAccessPointModule.class));
    }

    @Override
    protected ModuleHeatmarkers generateHeatmarkers(Retrofit retrofit) {
        return new HeatmarkersModuleV1(retrofit.create(IHeatmarkersModule.class));
    }

    /**
     * This method returns null, and so do generateRetailigence, generateRuckus,
     * generateGoogleDirections, generateDPS and generatePrintDirection. The constructor calls none
     * of these six, so no field ever holds their result.
     */
    @Override
    protected ModuleTms generateTms(Retrofit retrofit) {
        return null;
    }

    @Override
    protected ModuleRetailigence generateRetailigence(Retrofit retrofit) {
        return null;
    }

    @Override
    protected ModuleRuckus generateRuckus(Retrofit retrofit) {
        return null;
    }

    @Override
    protected ModuleGoogleDirections generateGoogleDirections(Retrofit retrofit) {
        return null;
    }

    @Override
    protected ModuleDPS generateDPS(Retrofit retrofit) {
        return null;
    }

    @Override
    protected ModulePrint generatePrintDirection(Retrofit retrofit) {
        return null;
    }

    /**
     * Returns the fixed tag "v1" that identifies this implementation to the BaseAPI contract.
     */
    @Override
    protected String version() {
        return "v1";
    }

    /**
     * Returns the instance built in the constructor, with no lazy creation. Each generate method
     * the constructor uses returns a new object, so the supported accessors never return null.
     */
    @Override
    public ModuleBeacons beacons() {
        return beacons;
    }

    @Override
    public ModuleBuildings buildings() {
        return buildings;
    }

    @Override
    public ModuleContainers containers() {
        return containers;
    }

    @Override
    public ModuleEmployees employees() {
        return employees;
    }

    @Override
    public ModuleIcons icons() {
        return icons;
    }

    @Override
    public ModuleLabels labels() {
        return labels;
    }

    @Override
    public ModuleRegions regions() {
        return regions;
    }

    @Override
    public ModuleChat chat() {
        return chat;
    }

    @Override
    public ModuleLocations locations() {
        return locations;
    }

    @Override
    public ModuleUsers users() {
        return users;
    }

    @Override
    public ModuleTours tours() {
        return tours;
    }

    @Override
    public ModuleTransits transits() {
        return transits;
    }

    @Override
    public ModuleProducts products() {
        return products;
    }

    @Override
    public ModuleBase base() {
        return base;
    }

    /**
     * The throws clause names an unchecked exception, but the method simply returns the routes
     * module like the other supported accessors, so callers need no special handling.
     */
    @Override
    public ModuleRoutes routes() throws UnsupportedOperationException {
        return routes;
    }

    /**
     * Always throws UnsupportedOperationException, and so do ruckus(), googleDirections(), dps()
     * and print(). Code that can receive any API version must be ready to catch it before it uses
     * these modules.
     */
    @Override
    public ModuleRetailigence retailigence() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleRuckus ruckus() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleGoogleDirections googleDirections() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleDPS dps() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModulePrint print() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleAds ads() {
        return ads;
    }

    @Override
    public ModuleAdaptiveDisplays adaptiveDisplays() {
        return adaptiveDisplays;
    }

    @Override
    public ModuleWifiAccessPoint wifiAccessPoints() {
        return wifiAccessPoints;
    }

    @Override
    public ModuleHeatmarkers heatmarkers() {
        return heatmarkers;
    }

    /**
     * Gson model whose fields are filled from the JSON keys named in the annotations. The setters
     * return this, so an instance built by hand can be set up in one chained expression.
     */
    public static class NearbyBuilding {
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("lat")
        @Expose
        private double latitude;
        @SerializedName("lng")
        @Expose
        private double longitude;
        /**
         * Here the JSON key image_id maps to buildingId, while in Container, Region and
         * ShareMarkerData the same key maps to floorId. Keep this in mind when matching objects
         * across these models.
         */
        @SerializedName("image_id")
        @Expose
        private long buildingId;
        /**
         * The value is read from the key "iname", not "name"; changing the annotation changes
         * which JSON key populates getName().
         */
        @SerializedName("iname")
        @Expose
        private String name;
        @SerializedName("building_type")
        @Expose
        private int type;
        @SerializedName("category_id")
        @Expose
        private long categoryId;
        /**
         * Each element is parsed with the nested Region model. The list stays null when the key is
         * missing from the payload.
         */
        @SerializedName("regions")
        @Expose
        private List<Region> regions;
        private long serverId;

        /**
         * Builds a new LatLng from the two stored doubles on every call, so changing the returned
         * object never alters this building.
         */
        public LatLng getPosition() {
            return new LatLng(getLatitude(), getLongitude());
        }

        /**
         * The coordinate must be non-null because both of its components are read directly. They
         * are copied into the primitive fields, so the LatLng passed in is not retained.
         */
        public NearbyBuilding setPosition(LatLng coord) {
            latitude = coord.latitude;
            longitude = coord.longitude;
            return this;
        }

        public NearbyBuilding setAddress(String address) {
            this.address = address;
            return this;
        }

        public NearbyBuilding setName(String name) {
            this.name = name;
            return this;
        }

        public NearbyBuilding setRegions(List<Region> regions) {
            this.regions = regions;
            return this;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public long getBuildingId() {
            return buildingId;
        }

        public NearbyBuilding setBuildingId(long buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public NearbyBuilding setType(int type) {
            this.type = type;
            return this;
        }

        public List<Region> getRegions() {
            return regions;
        }

        /**
         * Returns true only when type is exactly 3. A payload without building_type leaves type at
         * 0, so such a building reports false.
         */
        public boolean isGoogleBuilding() {
            return this.type == 3;
        }

        public long getCategoryId() {
            return categoryId;
        }
    }

    /**
     * Serializable model of a placed container. Every field is a primitive or a String, so default
     * Java serialization can write all of it without extra handling.
     */
    public static class Container implements Serializable {
        @SerializedName("container_id")
        @Expose
        private long containerId;
        @SerializedName("user_id")
        @Expose
        private long userId;
        @SerializedName("lat")
        @Expose
        private double latitude;
        @SerializedName("lng")
        @Expose
        private double longitude;
        @SerializedName("privacy")
        @Expose
        private String privacy;
        @SerializedName("color")
        @Expose
        private String color;
        @SerializedName("size")
        @Expose
        private float size;
        @SerializedName("rotation")
        @Expose
        private float rotation;
        @SerializedName("width")
        @Expose
        private float width;
        @SerializedName("height")
        @Expose
        private float height;
        /**
         * The key image_id fills floorId here, and parent_id fills buildingId below.
         */
        @SerializedName("image_id")
        @Expose
        private long floorId;
        @SerializedName("label_text")
        @Expose
        private String labelText;
        /**
         * The JSON key "type" is stored as markerType and read back through getMarkerType().
         */
        @SerializedName("type")
        @Expose
        private int markerType;
        @SerializedName("parent_id")
        @Expose
        private long buildingId;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("business_name")
        @Expose
        private String business_name;
        @SerializedName("min_visible_zoom")
        @Expose
        private float min_visible_zoom;
        @SerializedName("max_visible_zoom")
        @Expose
        private float max_visible_zoom;
        /**
         * Stays 0 when the payload has no belongs_to_container_id, since a missing key leaves the
         * primitive at its default.
         */
        @SerializedName("belongs_to_container_id")
        @Expose
        private long belongsToContainerId;
        /**
         * Gson creates Container through its no-argument constructor, so this initializer runs
         * first. When region_id is absent, -1 remains instead of 0, which lets callers tell "no
         * region" apart from a region whose id is 0.
         */
        @SerializedName("region_id")
        @Expose
        private long regionId = -1;

        public long getUserId() {
            return userId;
        }

        public long getFloorId() {
            return floorId;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getLabelText() {
            return labelText;
        }

        public long getBelongsToContainerId() {
            return belongsToContainerId;
        }

        public String getBusinessName() {
            return business_name;
        }


        public String getDescription() {
            return description;
        }

        public String getPrivacy() {
            return privacy;
        }

        public String getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }

        public float getMaxVisibleZoom() {
            return max_visible_zoom;
        }

        public float getMinVisibleZoom() {
            return min_visible_zoom;
        }

        public int getMarkerType() {
            return markerType;
        }

        public float getRotation() {
            return rotation;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public long getContainerId() {
            return containerId;
        }

        public long getRegionId() {
            return regionId;
        }

        public long getBuildingId() {
            return buildingId;
        }

        /**
         * Writes the business_name field, which is read by getBusinessName() and serialized under
         * the same key.
         */
        public void setBusinessName(String businessName) {
            this.business_name = businessName;
        }

        /**
         * Overwrites the value that came from parent_id, so a later serialization carries the new
         * building id.
         */
        public void setBuildingId(long buildingId) {
            this.buildingId = buildingId;
        }
    }

    /**
     * Read-only Gson model with no setters, so its values come only from deserialization and any
     * key not present keeps its default.
     */
    public static class Stock {
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * The JSON key city_of_industry populates city, which getCity() returns.
         */
        @SerializedName("city_of_industry")
        @Expose
        private String city;
        @SerializedName("inventory")
        @Expose
        private String inventory;
        @SerializedName("company_item_id")
        @Expose
        private long itemId;
        @SerializedName("item_name")
        @Expose
        private String name;
        @SerializedName("upc")
        @Expose
        private String upc;
        /**
         * Parsed as an int, so a missing zip_code yields 0 rather than null.
         */
        @SerializedName("zip_code")
        @Expose
        private int zipCode;

        public String getInventory() {
            return inventory;
        }

        public String getUpc() {
            return upc;
        }

        public long getItemId() {
            return itemId;
        }

        public int getZipCode() {
            return zipCode;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Gson model for a drawn region. The color fields stay as raw strings and are parsed each time
     * a color getter is called, while the flag fields are ints turned into booleans by their
     * getters.
     */
    public static class Region {
        @SerializedName("id")
        @Expose
        private long id;
        @SerializedName("image_id")
        @Expose
        private long floorId;
        @SerializedName("parent_id")
        @Expose
        private long parentId;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("layer")
        @Expose
        private String layer;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * The bounds object is parsed into CRegion.CRegionData and returned as is by getData().
         */
        @SerializedName("bounds")
        @Expose
        private CRegion.CRegionData data;
        @SerializedName("floor_str")
        @Expose
        private String floorStr;
        @SerializedName("floor_no")
        @Expose
        private int floorNumber;
        /**
         * The hexcolor string is kept unparsed and resolved in getFillColor().
         */
        @SerializedName("hexcolor")
        @Expose
        private String fillColor;
        @SerializedName("hexcolorborder")
        @Expose
        private String strokeColor;
        @SerializedName("border_width")
        @Expose
        private float borderWidth;
        /**
         * An int flag from the payload; isAlwaysVisible() treats only the value 1 as true.
         */
        @SerializedName("always_visible")
        @Expose
        private int alwaysVisible;
        @SerializedName("has_drop_shadow")
        @Expose
        private int hasShadow;
        @SerializedName("drop_shadow_color")
        @Expose
        private String shadowColor;
        @SerializedName("drop_shadow_offset_angle")
        @Expose
        private int shadowOffsetAngle;
        @SerializedName("drop_shadow_opacity")
        @Expose
        private float shadowOpacity;
        /**
         * zindex and z_level are separate keys with separate getters, so one is not derived from
         * the other.
         */
        @SerializedName("zindex")
        @Expose
        private float zIndex;
        @SerializedName("z_level")
        @Expose
        private float zLevel;
        @SerializedName("stroke_pattern")
        @Expose
        private String strokePattern;
        @SerializedName("stroke_width")
        @Expose
        private int strokeWidth;
        /**
         * The joint type is kept as text and turned into an int by CRegion.convertJointType in
         * getJointType().
         */
        @SerializedName("joint_type")
        @Expose
        private String jointType;

        public long getId() {
            return id;
        }

        public long getFloorId() {
            return floorId;
        }

        public long getParentId() {
            return parentId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public CRegion.CRegionData getData() {
            return data;
        }

        public String getFloorStr() {
            return floorStr;
        }

        public int getFloorNumber() {
            return floorNumber;
        }

        /**
         * Calls CApplication.instance() and does a resource lookup on every call, so the
         * application instance must exist before this runs. The stored hex string goes to
         * Utils.parseColor together with the region_fill_color resource as the second argument.
         */
        public int getFillColor() {
            return Utils.parseColor(fillColor, CApplication.instance().getResources().getColor(R.color.region_fill_color));
        }

        /**
         * Follows the same steps as getFillColor(), but with strokeColor and the
         * region_stroke_color resource.
         */
        public int getStrokeColor() {
            return Utils.parseColor(strokeColor, CApplication.instance().getResources().getColor(R.color.region_stroke_color));
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public float getZIndex() {
            return zIndex;
        }

        public String getLayer() {
            return layer;
        }

        /**
         * Only an exact 1 gives true; 0, 2 or a missing key all give false.
         */
        public boolean isAlwaysVisible() {
            return alwaysVisible == 1;
        }

        /**
         * Uses the same rule as isAlwaysVisible(): hasShadow must equal 1.
         */
        public boolean isHasShadow() {
            return hasShadow == 1;
        }

        /**
         * Parses shadowColor through Utils.parseColor with the region_shadow_color resource as the
         * second argument, which again requires the application instance.
         */
        public int getShadowColor() {
            return Utils.parseColor(shadowColor, CApplication.instance().getResources().getColor(R.color.region_shadow_color));
        }

        public float getShadowOpacity() {
            return shadowOpacity;
        }

        public int getShadowOffsetAngle() {
            return shadowOffsetAngle;
        }

        public float getZLevel() {
            return zLevel;
        }

        public String getStrokePattern() {
            return strokePattern;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public int getJointType() {
            // Converts the stored jointType string through CRegion.convertJointType on every call;
            // the result is not cached.
            return CRegion.convertJointType(jointType);
        }
    }

    /**
     * Model for a shared marker. Its annotated fields come from JSON, while normalUser is attached
     * afterwards in code.
     */
    public static class ShareMarkerData {

        @SerializedName("lat")
        @Expose
        private double latitude;
        @SerializedName("lng")
        @Expose
        private double longitude;
        @SerializedName("image_id")
        @Expose
        private long floorId;
        @SerializedName("parent_id")
        @Expose
        private long buildingId;
        @SerializedName("message")
        @Expose
        private String message;
        /**
         * The key "user" is parsed into the internal User model; the CUser in normalUser is a
         * separate object set by hand.
         */
        @SerializedName("user")
        @Expose
        private User user;
        @SerializedName("zoom")
        @Expose
        private float zoom;
        /**
         * Has no annotations and receives nothing from JSON, so it stays null until setNormalUser
         * is called.
         */
        private CUser normalUser;

        public User getUser() {
            return user;
        }

        public LatLng getPosition() {
            return new LatLng(latitude, longitude);
        }

        public long getBuildingId() {
            return buildingId;
        }

        public long getFloorId() {
            return floorId;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Overwrites the value parsed from parent_id. Unlike setNormalUser, it returns nothing, so
         * it cannot be chained.
         */
        public void setBuildingId(long buildingId) {
            this.buildingId = buildingId;
        }

        public CUser getNormalUser() {
            return normalUser;
        }

        /**
         * Returns this, so the user can be attached in the same expression that produced the
         * marker.
         */
        public ShareMarkerData setNormalUser(CUser user) {
            this.normalUser = user;
            return this;
        }

        public float getZoom() {
            return zoom;
        }
    }

    /**
     * Holds optional product search filters. Every field stays at its Java default until set, and
     * build() does not reset anything, so one builder can produce several maps in a row.
     */
    public static class SearchProductParamsBuilder {
        @SerializedName("limit")
        @Expose
        private int limit;
        @SerializedName("offset")
        @Expose
        private int offset;
        @SerializedName("upper_price")
        @Expose
        private double upper_price;
        @SerializedName("lower_price")
        @Expose
        private double lower_price;
        @SerializedName("category1")
        @Expose
        private String category1;
        @SerializedName("category2")
        @Expose
        private String category2;
        @SerializedName("label_text")
        @Expose
        private String labelText;
        @SerializedName("mfr")
        @Expose
        private String manufacturer;
        @SerializedName("business_name")
        @Expose
        private String business_name;
        /**
         * Has no annotations, yet build() still adds it to the map under "upc" whenever it is
         * non-empty.
         */
        private String upc;

        public SearchProductParamsBuilder() {
        }

        /**
         * Each call returns a new HashMap. Null or empty strings are skipped by TextUtils.isEmpty,
         * both prices are always present, and limit and offset appear only when positive. For
         * example, setQuery("milk").setLimit(20) builds {label_text=milk, upper_price=0.0,
         * lower_price=0.0, limit=20}.
         */
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();

            if (!TextUtils.isEmpty(labelText)) {
                params.put("label_text", labelText);
            }

            if (!TextUtils.isEmpty(business_name)) {
                params.put("business_name", business_name);
            }

            // These two keys are written even when never set, so an untouched builder sends "0.0"
            // for each. setUpperPrice(49.5) becomes "49.5" through String.valueOf.
            params.put("upper_price", String.valueOf(upper_price));
            params.put("lower_price", String.valueOf(lower_price));

            if (!TextUtils.isEmpty(category1)) {
                params.put("category1", category1);
            }

            if (!TextUtils.isEmpty(category2)) {
                params.put("category2", category2);
            }

            if (!TextUtils.isEmpty(manufacturer)) {
                params.put("mfr", manufacturer);
            }

            if (!TextUtils.isEmpty(upc)) {
                params.put("upc", upc);
            }

            // Zero and negative values are left out. With setLimit(20) and setOffset(0), only
            // limit=20 is added and offset is omitted.
            if (limit > 0) {
                params.put("limit", String.valueOf(limit));
            }

            if (offset > 0) {
                params.put("offset", String.valueOf(offset));
            }

            return params;
        }

        /**
         * The query text is stored in labelText and goes into the map under the label_text key.
         */
        public SearchProductParamsBuilder setQuery(String query) {
            this.labelText = query;
            return this;
        }

        public SearchProductParamsBuilder setBusinessName(String business_name) {
            this.business_name = business_name;
            return this;
        }

        public SearchProductParamsBuilder setUpperPrice(double upperPrice) {
            this.upper_price = upperPrice;
            return this;
        }

        public SearchProductParamsBuilder setLowerPrice(double lowerPrice) {
            this.lower_price = lowerPrice;
            return this;
        }

        public SearchProductParamsBuilder setCategory1(String category) {
            this.category1 = category;
            return this;
        }

        public SearchProductParamsBuilder setCategory2(String category) {
            this.category2 = category;
            return this;
        }

        public SearchProductParamsBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public SearchProductParamsBuilder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public SearchProductParamsBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public SearchProductParamsBuilder setUpc(String upc) {
            this.upc = upc;
            return this;
        }
    }

    /**
     * Holds optional filters for a POI search. buildingId is a boxed Long so that null can mean
     * "no building filter", while a primitive long would always carry a value.
     */
    public static class SearchPOIParamsBuilder {
        @SerializedName("label_text")
        @Expose
        private String labelText;
        @SerializedName("image_id")
        @Expose
        private Long buildingId;
        @SerializedName("limit")
        @Expose
        private int limit;

        public SearchPOIParamsBuilder() {
            // Sets limit to 0, the same as the field default, and build() omits a limit of 0.
            limit = 0;
        }

        /**
         * Any argument can be null or 0 to leave that filter out of the map that build() returns.
         */
        public SearchPOIParamsBuilder(String query, Long buildingId, int limit) {
            this.labelText = query;
            this.buildingId = buildingId;
            this.limit = limit;
        }

        /**
         * Each call returns a new map built from the current field values; label_text, limit and
         * image_id are each added only when set.
         */
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(labelText)) {
                params.put("label_text", labelText);
            }

            // The test is != 0, so a negative limit is still added; for example, -5 is sent as
            // "-5". This differs from the product builder, which requires a positive limit.
            if (limit != 0) {
                params.put("limit", String.valueOf(limit));
            }

            // A set building id such as 42L is written as "42" under image_id, even though the
            // field is named buildingId.
            if (buildingId != null) {
                params.put("image_id", String.valueOf(buildingId));
            }
            return params;
        }

        public SearchPOIParamsBuilder setLabelText(String labelText) {
            this.labelText = labelText;
            return this;
        }

        public SearchPOIParamsBuilder setBuildingId(Long buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public SearchPOIParamsBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }
    }

    /**
     * Adds the search_query_id value to the common CResponse fields. It stays 0 when the response
     * lacks that key.
     */
    public static class SearchQueryResponse extends CResponse {
        @SerializedName("search_query_id")
        @Expose
        private long id;

        public SearchQueryResponse() {
        }

        public long getId() {
            return id;
        }
    }

    /**
     * Search-query payload with no getters and only a private constructor, so instances come only
     * from Builder and their fields are read through reflection, for example by Gson.
     */
    public static class SearchQuery {
        @SerializedName("query")
        @Expose
        private String query;
        @SerializedName("business_name")
        @Expose
        private String businessName;
        @SerializedName("image_id")
        @Expose
        private long buildingId;
        @SerializedName("user_id")
        @Expose
        private long userId;
        @SerializedName("facebook_id")
        @Expose
        private String facebookId;
        @SerializedName("advertising_id")
        @Expose
        private String advertisingId;
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        @SerializedName("timestamp")
        @Expose
        private long timestamp;

        /**
         * Copies every builder field, so later calls on the same builder do not change an object
         * that has already been built.
         */
        private SearchQuery(Builder builder) {
            this.query = builder.query;
            this.businessName = builder.businessName;
            this.buildingId = builder.buildingId;
            this.userId = builder.userId;
            this.facebookId = builder.facebookId;
            this.advertisingId = builder.advertisingId;
            this.latitude = builder.latitude;
            this.longitude = builder.longitude;
            this.timestamp = builder.timestamp;
        }

        /**
         * Any field that is never set stays null for strings and 0 for numbers in the built query.
         */
        public static class Builder {
            private String query;
            private String businessName;
            private long buildingId;
            private long userId;
            private String facebookId;
            private String advertisingId;
            private double latitude;
            private double longitude;
            private long timestamp;

            public Builder setQuery(String query) {
                this.query = query;
                return this;
            }

            public Builder setBusinessName(String businessName) {
                this.businessName = businessName;
                return this;
            }

            public Builder setBuildingId(long buildingId) {
                this.buildingId = buildingId;
                return this;
            }

            public Builder setUserId(long userId) {
                this.userId = userId;
                return this;
            }

            public Builder setFacebookId(String facebookId) {
                this.facebookId = facebookId;
                return this;
            }

            public Builder setAdvertisingId(String advertisingId) {
                this.advertisingId = advertisingId;
                return this;
            }

            /**
             * A null location is ignored and leaves the previous coordinates in place, which are
             * 0.0 and 0.0 if setLocation was never called with a value.
             */
            public Builder setLocation(LatLng latLng) {
                if (latLng != null) {
                    this.latitude = latLng.latitude;
                    this.longitude = latLng.longitude;
                }
                return this;
            }

            /**
             * The value is stored exactly as given, with no conversion or check.
             */
            public Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            /**
             * Each call creates a new SearchQuery, so the builder can be changed and reused for
             * another query.
             */
            public SearchQuery build() {
                return new SearchQuery(this);
            }
        }
    }

    /**
     * Flat record that links one product to a search query id, so that product, location, address
     * and retailer details sit in a single JSON object.
     */
    public static class SearchQueryProduct {
        @SerializedName("search_query_id")
        @Expose
        private long searchQueryId;
        @SerializedName("inventory_url")
        @Expose
        private String inventoryUrl;
        @SerializedName("brand")
        @Expose
        private String brand;
        @SerializedName("product_url")
        @Expose
        private String productUrl;
        @SerializedName("external_product_id")
        @Expose
        private String externalProductId;
        @SerializedName("description_short")
        @Expose
        private String descriptionShort;
        @SerializedName("description_long")
        @Expose
        private String descriptionLong;
        @SerializedName("large_image")
        @Expose
        private String largeImage;
        @SerializedName("small_image")
        @Expose
        private String smallImage;
        @SerializedName("quantity_text")
        @Expose
        private String quantityText;
        @SerializedName("currency")
        @Expose
        private String currency;
        @SerializedName("price")
        @Expose
        private double price;
        @SerializedName("product_type")
        @Expose
        private String productType;
        @SerializedName("sku")
        @Expose
        private String sku;
        @SerializedName("product_id")
        @Expose
        private String productId;
        @SerializedName("model")
        @Expose
        private String model;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("location_id")
        @Expose
        private String locationId;
        @SerializedName("location_phone")
        @Expose
        private String locationPhone;
        @SerializedName("location_hours")
        @Expose
        private String locationHours;
        @SerializedName("location_address_country")
        @Expose
        private String locationAddressCountry;
        @SerializedName("location_address_city")
        @Expose
        private String locationAddressCity;
        @SerializedName("location_address_address1")
        @Expose
        private String locationAddressAddress1;
        @SerializedName("location_address_state")
        @Expose
        private String locationAddressState;
        @SerializedName("location_address_postal")
        @Expose
        private String locationAddressPostal;
        @SerializedName("retailer_id")
        @Expose
        private String retailerId;
        @SerializedName("retailer_name")
        @Expose
        private String retailerName;
        @SerializedName("retailer_phs")
        @Expose
        private int retailerPhs;
        @SerializedName("retailer_logo")
        @Expose
        private String retailerLogo;
        @SerializedName("retailer_logo_square")
        @Expose
        private String retailerLogoSquare;


        /**
         * The id check comes before any read of product, so a bad id fails without touching it.
         * The product must be non-null because its getters are called directly. Missing nested
         * parts leave their fields null, or 0 for retailerPhs.
         */
        public SearchQueryProduct(long searchQueryId, RProduct product) throws IllegalArgumentException {
            // Zero and negative ids are rejected. For example, an id of 0 throws an
            // IllegalArgumentException with no message.
            if(searchQueryId <= 0) {
                throw new IllegalArgumentException();
            }

            this.searchQueryId = searchQueryId;
            this.smallImage = product.getSmallImage();
            this.largeImage = product.getLargeImage();
            this.descriptionShort = product.getDescriptionShort();
            this.descriptionLong = product.getDescriptionLong();
            this.inventoryUrl = product.getInventoryUrl();
            this.productUrl = product.getProductUrl();
            this.externalProductId = product.getExternalProductId();
            this.name = product.getName();
            this.model = product.getModel();
            this.productId = product.getId();
            this.sku = product.getSku();
            this.brand = product.getBrand();
            // The product type values are joined with a comma and a space, so ["shoes", "sale"]
            // becomes "shoes, sale". A null list stays null instead of becoming an empty string.
            this.productType = product.getProductType() == null ? null : TextUtils.join(", ", product.getProductType());
            this.price = product.getPrice();
            this.currency = product.getCurrency();
            this.quantityText = product.getQuantityText();
            // When the product has no location, every location, address and retailer field stays
            // at its default.
            RLocation location = product.getLocation();
            if(location != null) {
                this.locationId = location.getId();
                this.locationPhone = location.getPhone();
                this.locationHours = location.getHours();
                // A missing address skips only the five address fields; retailer details are still
                // copied below.
                RAddress address = location.getAddress();
                if(address != null) {
                    this.locationAddressCountry = address.getCountry();
                    this.locationAddressCity = address.getCity();
                    this.locationAddressAddress1 = address.getAddress1();
                    this.locationAddressState = address.getState();
                    this.locationAddressPostal = address.getPostal();
                }
                // The retailer is read from the location, not the product, so it is copied only
                // when a location exists.
                RRetailer retailer = location.getRetailer();
                if(retailer != null) {
                    this.retailerId = retailer.getRetailerId();
                    this.retailerName = retailer.getName();
                    this.retailerPhs = retailer.getPhs();
                    this.retailerLogo = retailer.getLogo();
                    this.retailerLogoSquare = retailer.getLogoSquare();
                }


            }

        }
    }
}
