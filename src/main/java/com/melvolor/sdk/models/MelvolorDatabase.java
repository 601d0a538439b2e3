/*
 * Declares the app's Room database: the entity classes it stores, the schema version, and an
 * abstract accessor for each DAO, which Room implements in a subclass it generates at compile
 * time. getDatabase lazily builds one shared instance. Model classes such as CWifiAccessPoint
 * reach their tables by calling getDatabase(context) and then a DAO accessor.
 */
package com.melvolor.sdk.models;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.models.CBeaconNotification;
import com.melvolor.sdk.internal.models.CBuildingCacheStatus;
import com.melvolor.sdk.internal.models.CBuildingNotification;
import com.melvolor.sdk.internal.models.CCacheStatus;
import com.melvolor.sdk.internal.models.CFingerprint;
import com.melvolor.sdk.internal.models.CSearchHistory;
import com.melvolor.sdk.models.dao.AdAdaptiveDisplayDao;
import com.melvolor.sdk.models.dao.AdDao;
import com.melvolor.sdk.models.dao.AdaptiveDisplayDao;
import com.melvolor.sdk.models.dao.BeaconNotificationDao;
import com.melvolor.sdk.models.dao.BeaconsDao;
import com.melvolor.sdk.models.dao.BuildingCacheStatusDao;
import com.melvolor.sdk.models.dao.BuildingFingerprintDao;
import com.melvolor.sdk.models.dao.BuildingGroupDao;
import com.melvolor.sdk.models.dao.BuildingNotificationDao;
import com.melvolor.sdk.models.dao.BuildingsCategoryDao;
import com.melvolor.sdk.models.dao.BuildingsDao;
import com.melvolor.sdk.models.dao.CFingerprintDao;
import com.melvolor.sdk.models.dao.CacheStatusDao;
import com.melvolor.sdk.models.dao.ContainerDao;
import com.melvolor.sdk.models.dao.EmployeeDao;
import com.melvolor.sdk.models.dao.FloorDao;
import com.melvolor.sdk.models.dao.HeatmarkerDao;
import com.melvolor.sdk.models.dao.IconDao;
import com.melvolor.sdk.models.dao.Image360DegreeDao;
import com.melvolor.sdk.models.dao.LabelDao;
import com.melvolor.sdk.models.dao.LinearBuildingFingerprintDao;
import com.melvolor.sdk.models.dao.MessagesDao;
import com.melvolor.sdk.models.dao.ProductCategoryDao;
import com.melvolor.sdk.models.dao.RegionsDao;
import com.melvolor.sdk.models.dao.RetailerCategoryDao;
import com.melvolor.sdk.models.dao.RetailerDao;
import com.melvolor.sdk.models.dao.RoleDao;
import com.melvolor.sdk.models.dao.RouteDao;
import com.melvolor.sdk.models.dao.SearchHistoryDao;
import com.melvolor.sdk.models.dao.TourDao;
import com.melvolor.sdk.models.dao.TourWaypointDao;
import com.melvolor.sdk.models.dao.TransitDao;
import com.melvolor.sdk.models.dao.UserDao;
import com.melvolor.sdk.models.dao.WiFiAccessPointDao;

/**
 * At open, Room checks that the listed entities match the schema stored for this version, so
 * changing any entity's columns needs a version bump. With the destructive fallback below, that
 * bump drops and recreates the tables and loses their rows. exportSchema makes the annotation
 * processor write each version's schema as JSON.
 */
@androidx.room.Database ( entities = {
        CSearchHistory.class,
        CCacheStatus.class,
        CBuilding.class,
        CBuildingGroup.class,
        CBuildingCacheStatus.class,
        CFloor.class,
        CAd.class,
        CIcon.class,
        RRetailer.class,
        RRetailerCategory.class,
        CProductCategory.class,
        CEmployee.class,
        CLabel.class,
        CUser.class,
        CRole.class,
        CTour.class,
        CTourWaypoint.class,
        CAdaptiveDisplay.class,
        CBuildingCategory.class,
        CBuildingNotification.class,
        CWifiAccessPoint.class,
        CContainer.class,
        CAdAdaptiveDisplay.class,
        CHeatmarker.class,
        CBuildingFingerprint.class,
        CFingerprint.class,
        CMessage.class,
        CRegion.class,
        CLinearBuildingFingerprint.class,
        CTransit.class,
        CBeacon.class,
        CRoute.class,
        CBeaconNotification.class,
        CImage360Degree.class

}, version = 2, exportSchema = true )
public abstract class MelvolorDatabase extends RoomDatabase {

    // volatile ensures that a thread seeing a non-null INSTANCE also sees a fully built database,
    // which the double-checked locking in getDatabase relies on.
    private static volatile MelvolorDatabase INSTANCE;

    // Only the first call's context is used; later calls return the cached instance and ignore
    // their argument. The outer null check keeps the common path lock-free. The second check
    // inside the lock stops two racing first callers from each building a database.
    public static MelvolorDatabase getDatabase(final Context context ) {
        if( INSTANCE == null ) {
            synchronized ( MelvolorDatabase.class ) {
                if( INSTANCE == null ) {
                    // The application context is held rather than the caller's, so no Activity is
                    // retained. Renaming "melvolor" opens a new, empty database file. Main-thread
                    // queries are allowed because callers such as CWifiAccessPoint.load() query
                    // synchronously.
                    INSTANCE = Room.databaseBuilder( context.getApplicationContext(), MelvolorDatabase.class, "melvolor" )
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        // The same object is returned on every call for the life of the process.
        return INSTANCE;
    }

    // Room's generated subclass implements each accessor, so callers reach DAOs only through the
    // instance from getDatabase.
    public abstract SearchHistoryDao searchHistoryDao();

    public abstract CacheStatusDao cacheStatusDao();

    public abstract BuildingsDao buildingsDao();

    public abstract BuildingGroupDao buildingGroupDao();

    public abstract BuildingCacheStatusDao buildingCacheStatusDao();

    public abstract FloorDao floorDao();

    public abstract AdDao adDao();

    public abstract IconDao iconDao();

    public abstract RetailerDao retailerDao();

    public abstract ProductCategoryDao productCategoryDao();

    public abstract EmployeeDao employeeDao();

    public abstract LabelDao labelDao();

    public abstract UserDao userDao();

    public abstract RoleDao roleDao();

    public abstract TourDao tourDao();

    public abstract TourWaypointDao tourWaypointDao();

    public abstract AdaptiveDisplayDao adaptiveDisplayDao();

    public abstract CFingerprintDao cFingerprintDao();

    public abstract BuildingsCategoryDao buildingsCategoryDao();

    public abstract RetailerCategoryDao retailerCategoryDao();

    public abstract BuildingNotificationDao buildingNotificationDao();

    // CWifiAccessPoint uses this DAO's add, get and loadItems on its table.
    public abstract WiFiAccessPointDao wiFiAccessPointDao();

    public abstract ContainerDao containerDao();

    public abstract AdAdaptiveDisplayDao adAdaptiveDisplayDao();

    public abstract HeatmarkerDao heatmarkerDao();

    public abstract BuildingFingerprintDao buildingFingerprintDao();

    public abstract MessagesDao messagesDao();

    public abstract RegionsDao regionsDao();

    public abstract LinearBuildingFingerprintDao linearBuildingFingerprintDao();

    public abstract TransitDao transitDao();

    public abstract BeaconsDao beaconsDao();

    public abstract RouteDao routeDao();

    public abstract BeaconNotificationDao beaconNotificationDao();

    public abstract Image360DegreeDao image360DegreeDao();

}
