/*
 * Gives the abstract Room database it extends a concrete SQLite schema and a set of DAO getters.
 * createOpenHelper hands RoomOpenHelper a delegate whose hooks lay down the tables on a new file,
 * drop them on the destructive path, compare each live table with the expected shape, and record
 * the handle on open before user callbacks run. The identity string written into room_master_table
 * during creation must equal one of the two hash strings passed to RoomOpenHelper, or opening the
 * file fails. The list of table names is repeated in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so adding or renaming a table
 * means editing all five together. getRequiredTypeConverters and the lazy getters both tie each
 * DAO interface to its implementation class.
 */
package com.melvolor.sdk.models;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvolor.sdk.models.dao.AdAdaptiveDisplayDao;
import com.melvolor.sdk.models.dao.AdAdaptiveDisplayDao_Impl;
import com.melvolor.sdk.models.dao.AdDao;
import com.melvolor.sdk.models.dao.AdDao_Impl;
import com.melvolor.sdk.models.dao.AdaptiveDisplayDao;
import com.melvolor.sdk.models.dao.AdaptiveDisplayDao_Impl;
import com.melvolor.sdk.models.dao.BeaconNotificationDao;
import com.melvolor.sdk.models.dao.BeaconNotificationDao_Impl;
import com.melvolor.sdk.models.dao.BeaconsDao;
import com.melvolor.sdk.models.dao.BeaconsDao_Impl;
import com.melvolor.sdk.models.dao.BuildingCacheStatusDao;
import com.melvolor.sdk.models.dao.BuildingCacheStatusDao_Impl;
import com.melvolor.sdk.models.dao.BuildingFingerprintDao;
import com.melvolor.sdk.models.dao.BuildingFingerprintDao_Impl;
import com.melvolor.sdk.models.dao.BuildingGroupDao;
import com.melvolor.sdk.models.dao.BuildingGroupDao_Impl;
import com.melvolor.sdk.models.dao.BuildingNotificationDao;
import com.melvolor.sdk.models.dao.BuildingNotificationDao_Impl;
import com.melvolor.sdk.models.dao.BuildingsCategoryDao;
import com.melvolor.sdk.models.dao.BuildingsCategoryDao_Impl;
import com.melvolor.sdk.models.dao.BuildingsDao;
import com.melvolor.sdk.models.dao.BuildingsDao_Impl;
import com.melvolor.sdk.models.dao.CFingerprintDao;
import com.melvolor.sdk.models.dao.CFingerprintDao_Impl;
import com.melvolor.sdk.models.dao.CacheStatusDao;
import com.melvolor.sdk.models.dao.CacheStatusDao_Impl;
import com.melvolor.sdk.models.dao.ContainerDao;
import com.melvolor.sdk.models.dao.ContainerDao_Impl;
import com.melvolor.sdk.models.dao.EmployeeDao;
import com.melvolor.sdk.models.dao.EmployeeDao_Impl;
import com.melvolor.sdk.models.dao.FloorDao;
import com.melvolor.sdk.models.dao.FloorDao_Impl;
import com.melvolor.sdk.models.dao.HeatmarkerDao;
import com.melvolor.sdk.models.dao.HeatmarkerDao_Impl;
import com.melvolor.sdk.models.dao.IconDao;
import com.melvolor.sdk.models.dao.IconDao_Impl;
import com.melvolor.sdk.models.dao.Image360DegreeDao;
import com.melvolor.sdk.models.dao.Image360DegreeDao_Impl;
import com.melvolor.sdk.models.dao.LabelDao;
import com.melvolor.sdk.models.dao.LabelDao_Impl;
import com.melvolor.sdk.models.dao.LinearBuildingFingerprintDao;
import com.melvolor.sdk.models.dao.LinearBuildingFingerprintDao_Impl;
import com.melvolor.sdk.models.dao.MessagesDao;
import com.melvolor.sdk.models.dao.MessagesDao_Impl;
import com.melvolor.sdk.models.dao.ProductCategoryDao;
import com.melvolor.sdk.models.dao.ProductCategoryDao_Impl;
import com.melvolor.sdk.models.dao.RegionsDao;
import com.melvolor.sdk.models.dao.RegionsDao_Impl;
import com.melvolor.sdk.models.dao.RetailerCategoryDao;
import com.melvolor.sdk.models.dao.RetailerCategoryDao_Impl;
import com.melvolor.sdk.models.dao.RetailerDao;
import com.melvolor.sdk.models.dao.RetailerDao_Impl;
import com.melvolor.sdk.models.dao.RoleDao;
import com.melvolor.sdk.models.dao.RoleDao_Impl;
import com.melvolor.sdk.models.dao.RouteDao;
import com.melvolor.sdk.models.dao.RouteDao_Impl;
import com.melvolor.sdk.models.dao.SearchHistoryDao;
import com.melvolor.sdk.models.dao.SearchHistoryDao_Impl;
import com.melvolor.sdk.models.dao.TourDao;
import com.melvolor.sdk.models.dao.TourDao_Impl;
import com.melvolor.sdk.models.dao.TourWaypointDao;
import com.melvolor.sdk.models.dao.TourWaypointDao_Impl;
import com.melvolor.sdk.models.dao.TransitDao;
import com.melvolor.sdk.models.dao.TransitDao_Impl;
import com.melvolor.sdk.models.dao.UserDao;
import com.melvolor.sdk.models.dao.UserDao_Impl;
import com.melvolor.sdk.models.dao.WiFiAccessPointDao;
import com.melvolor.sdk.models.dao.WiFiAccessPointDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of MelvolorDatabase. It creates, drops, validates and clears the 34 tables
 * below and hands out one DAO instance per interface, each created on first use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MelvolorDatabase_Impl extends MelvolorDatabase {
  // Holds the instance adAdaptiveDisplayDao() returns. It stays null until that first call, is
  // then assigned once under the lock on this object, and is never cleared afterwards.
  private volatile AdAdaptiveDisplayDao _adAdaptiveDisplayDao;

  // Backs adaptiveDisplayDao(). It is volatile, so a thread that reads it outside the lock sees
  // either null or the fully constructed implementation.
  private volatile AdaptiveDisplayDao _adaptiveDisplayDao;

  // Set by adDao() the first time it is called. Later calls read it without entering the
  // synchronized block.
  private volatile AdDao _adDao;

  // Holds the BeaconNotificationDao_Impl built by beaconNotificationDao(). Every caller shares
  // that one object.
  private volatile BeaconNotificationDao _beaconNotificationDao;

  // Cached result of beaconsDao(). Null here means no caller has asked for the DAO yet, not that
  // building it failed.
  private volatile BeaconsDao _beaconsDao;

  // Written once by buildingCacheStatusDao() while it holds this object's monitor, and read freely
  // after that.
  private volatile BuildingCacheStatusDao _buildingCacheStatusDao;

  // Filled lazily by buildingFingerprintDao(). No other method here assigns it.
  private volatile BuildingFingerprintDao _buildingFingerprintDao;

  // Stores the DAO from buildingGroupDao(). Because the field is volatile, that getter can skip
  // the lock after its first call.
  private volatile BuildingGroupDao _buildingGroupDao;

  // The single shared instance handed out by buildingNotificationDao(). It is created only on
  // demand.
  private volatile BuildingNotificationDao _buildingNotificationDao;

  // Cache for buildingsCategoryDao(). It is assigned inside synchronized(this), after a second
  // null check.
  private volatile BuildingsCategoryDao _buildingsCategoryDao;

  // Holds what buildingsDao() returns. If that getter is never called, it stays null for the life
  // of the object.
  private volatile BuildingsDao _buildingsDao;

  // Filled on first use of cacheStatusDao() and read without locking once set.
  private volatile CacheStatusDao _cacheStatusDao;

  // Cache behind cFingerprintDao(). The implementation is built with this database as its only
  // argument.
  private volatile CFingerprintDao _cFingerprintDao;

  // Backs containerDao(). There is one instance per database object, not one per call.
  private volatile ContainerDao _containerDao;

  // Set by employeeDao() on its first call and returned unchanged from then on.
  private volatile EmployeeDao _employeeDao;

  // Cache for floorDao(). It follows the same double-checked pattern as every other DAO field
  // here.
  private volatile FloorDao _floorDao;

  // Holds the HeatmarkerDao_Impl that heatmarkerDao() creates on demand.
  private volatile HeatmarkerDao _heatmarkerDao;

  // Returned by iconDao(). Once it is non-null, it is never replaced.
  private volatile IconDao _iconDao;

  // Assigned lazily by image360DegreeDao(), under the lock that covers the whole database object.
  private volatile Image360DegreeDao _image360DegreeDao;

  // Cache for labelDao(). It is volatile so the unlocked read on the fast path sees the finished
  // object.
  private volatile LabelDao _labelDao;

  // Holds the instance that linearBuildingFingerprintDao() builds on its first request.
  private volatile LinearBuildingFingerprintDao _linearBuildingFingerprintDao;

  // The single MessagesDao_Impl shared by all callers of messagesDao().
  private volatile MessagesDao _messagesDao;

  // Set the first time productCategoryDao() runs and null before that.
  private volatile ProductCategoryDao _productCategoryDao;

  // Backs regionsDao(). It is written only inside that getter's synchronized block.
  private volatile RegionsDao _regionsDao;

  // Cache for roleDao(), created once per database instance.
  private volatile RoleDao _roleDao;

  // Holds what routeDao() returns after its first call.
  private volatile RouteDao _routeDao;

  // Filled lazily by searchHistoryDao(). Later calls skip the lock.
  private volatile SearchHistoryDao _searchHistoryDao;

  // Cache for tourDao(), assigned once and never cleared.
  private volatile TourDao _tourDao;

  // Backs tourWaypointDao(). The volatile read avoids locking once the DAO exists.
  private volatile TourWaypointDao _tourWaypointDao;

  // Holds the TransitDao_Impl that transitDao() builds on demand.
  private volatile TransitDao _transitDao;

  // Cached by userDao(). Every caller receives this same object.
  private volatile UserDao _userDao;

  // Set on the first call to wiFiAccessPointDao() and read without locking afterwards.
  private volatile WiFiAccessPointDao _wiFiAccessPointDao;

  // Cache for retailerDao(). It is null until that getter first runs.
  private volatile RetailerDao _retailerDao;

  // Backs retailerCategoryDao(). Like the other thirty-three DAO fields, it is written once under
  // synchronized(this).
  private volatile RetailerCategoryDao _retailerCategoryDao;

  // Called by the base class to build the SQLite helper. The delegate below is wrapped in a
  // RoomOpenHelper, which becomes the open callback, so every create, upgrade and open of the file
  // passes through these hooks. The helper object itself comes from the factory in the
  // configuration, which means whoever built that configuration chooses the SQLite implementation.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 given to Delegate is the schema version the open callback reports. When the version
    // stored in the file is lower, the open takes the upgrade path, and after migrations
    // RoomOpenHelper requires onValidateSchema to pass. The two strings that close this
    // constructor call are the identity hash and the legacy hash. On every open, RoomOpenHelper
    // compares them with the value stored in room_master_table, and the first one must stay equal
    // to the string inserted at the end of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      // Runs on a new file to lay down all 34 tables, the one index and the identity row. On the
      // destructive path it runs again right after dropAllTables. Every statement uses IF NOT
      // EXISTS, so tables that are already present are left as they are, rows included, instead of
      // raising an error. Each CREATE must match the expected columns in onValidateSchema: the
      // same name, type affinity, NOT NULL flag and key position.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT on id makes SQLite hand out ids above the highest ever used, tracked in
        // sqlite_sequence, so an id freed by a delete is not reused. The other six columns are NOT
        // NULL, so an insert that leaves any of them null fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `beacon_notifications` (`beacon` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `total_times_shown` INTEGER NOT NULL, `daily_times_shown` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `user_id` INTEGER NOT NULL)");
        // The four corners, each stored as a latitude and longitude pair, make eight NOT NULL REAL
        // columns. With id and timestamp that gives the ten columns the validator expects for this
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `buildings_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `left_top_latitude` REAL NOT NULL, `left_top_longitude` REAL NOT NULL, `right_top_latitude` REAL NOT NULL, `right_top_longitude` REAL NOT NULL, `left_bottom_latitude` REAL NOT NULL, `left_bottom_longitude` REAL NOT NULL, `right_bottom_latitude` REAL NOT NULL, `right_bottom_longitude` REAL NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Same seven-column layout as beacon_notifications, with building in place of beacon. The
        // two tables are validated separately, so changing one leaves the other's expected shape
        // as it is.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_notifications` (`building` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `total_times_shown` INTEGER NOT NULL, `daily_times_shown` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `user_id` INTEGER NOT NULL)");
        // table_ref is the only nullable column here. building and timestamp must hold numbers,
        // and SQLite fills id when an insert passes NULL for it or leaves it out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `building` INTEGER NOT NULL, `table_ref` TEXT, `timestamp` INTEGER NOT NULL)");
        // wifi_rssi is one nullable TEXT column, so any structure in those readings lives inside
        // the stored string rather than in extra rows. The id, building, floor, coordinate, time
        // and user columns are all NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_fingerprint` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `building_id` INTEGER NOT NULL, `floor_id` INTEGER NOT NULL, `google_floor` TEXT, `floor_number` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time_stamp` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `wifi_rssi` TEXT)");
        // Every identifier is backtick-quoted, which lets words such as user, query and count, the
        // last also an SQL aggregate name, serve as plain column names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` INTEGER NOT NULL, `query` TEXT, `count` INTEGER NOT NULL, `last_used` INTEGER NOT NULL)");
        // server_id becomes the key through a trailing PRIMARY KEY clause with no AUTOINCREMENT,
        // so a row keeps the id it was inserted with. lower_age, upper_age, has_kids and
        // is_married are bare INTEGER columns, so each may hold NULL as well as a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adaptive_display_ads` (`image_url` TEXT, `gender` TEXT, `lower_age` INTEGER, `upper_age` INTEGER, `has_kids` INTEGER, `is_married` INTEGER, `name` TEXT, `building` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // latitude and longitude are nullable REAL, while floor and floor_item_building_id are NOT
        // NULL. A row can therefore lack coordinates but not those two values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adaptive_display` (`name` TEXT, `mode` INTEGER NOT NULL, `update_rate` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Each row pairs an advertisement value with an adaptive_display value under its own
        // AUTOINCREMENT id. No UNIQUE constraint or foreign key is declared, so the same pair may
        // be stored more than once, and the values are not checked against other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ads_to_adaptive_display` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `advertisement` INTEGER NOT NULL, `adaptive_display` INTEGER NOT NULL)");
        // The twelve columns from region through server_id appear in every floor_item_ table. In
        // all of those tables except floor_item_regions they close the table in this same order.
        // This table has two coordinate pairs: lat and lng are NOT NULL REAL, while latitude and
        // longitude are nullable, and validation checks each pair's flags separately.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_beacons` (`beacon_id` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `label_text` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `mac_address` TEXT, `manufacturer` TEXT, `uuid` TEXT, `description` TEXT, `weight` INTEGER NOT NULL, `minor_value` INTEGER NOT NULL, `major_value` INTEGER NOT NULL, `power` INTEGER NOT NULL, `advertising_interval` INTEGER NOT NULL, `notification_text` TEXT, `notification_image_url` TEXT, `notification_draw_path` INTEGER NOT NULL, `garage_id` INTEGER NOT NULL, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // category and building_group are NOT NULL integers, while business_name and address may
        // be NULL. Because server_id is a plain key without AUTOINCREMENT, inserting a second row
        // with an existing server_id fails unless the statement names a conflict strategy such as
        // REPLACE.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `buildings` (`business_name` TEXT, `is_google_building` INTEGER NOT NULL, `address` TEXT, `category` INTEGER NOT NULL, `building_group` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Just two columns: a nullable name and the server_id key. The validator sizes its map for
        // exactly these two.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_categories` (`name` TEXT, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // The per-axis sensor columns (gyrox through accelz) are nullable TEXT, while single
        // readings such as barometer_pressure and lux are NOT NULL REAL. gsm_strength and
        // wifi_strength are REAL here but INTEGER in linear_building_fingerprints, so each table's
        // expected types must follow its own DDL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_fingerprints` (`image_id` INTEGER NOT NULL, `floor_no` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `selected_latitude` REAL NOT NULL, `selected_longitude` REAL NOT NULL, `wifi_address_with_rss` TEXT, `user_id` INTEGER NOT NULL, `google_floor` TEXT, `is_wifi` INTEGER NOT NULL, `gyrox` TEXT, `gyroy` TEXT, `gyroz` TEXT, `magnetx` TEXT, `magnety` TEXT, `magnetz` TEXT, `accelx` TEXT, `accely` TEXT, `accelz` TEXT, `beaconInfo` TEXT, `orientation` REAL NOT NULL, `barometer_pressure` REAL NOT NULL, `roll` REAL NOT NULL, `azimuth` REAL NOT NULL, `pitch` REAL NOT NULL, `steps_since_device_boot` INTEGER NOT NULL, `lux` REAL NOT NULL, `gps_fix` TEXT, `gps_sats` TEXT, `gps_error` TEXT, `microphone_level` REAL NOT NULL, `proximity` REAL NOT NULL, `gsm_strength` REAL NOT NULL, `wifi_strength` REAL NOT NULL, `magnetic_flux` TEXT, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Mirrors building_categories column for column. The two differ only in table name and in
        // the entity class named in their validation messages.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_groups` (`name` TEXT, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // The backticks around index are required because INDEX is an SQL keyword, and the
        // statement would not parse without them. text_color and font_color are NOT NULL INTEGER,
        // while text_size is NOT NULL REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_containers` (`parent` INTEGER NOT NULL, `description` TEXT, `text_color` INTEGER NOT NULL, `text_size` REAL NOT NULL, `text_string` TEXT, `font_name` TEXT, `font_color` INTEGER NOT NULL, `font_location` TEXT, `font_background_image` TEXT, `width` REAL NOT NULL, `height` REAL NOT NULL, `is_static` INTEGER NOT NULL, `show_on_map` INTEGER NOT NULL, `associated_building` TEXT, `image_url` TEXT, `index` INTEGER NOT NULL, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // The name, biography, phone, office and email fields are all nullable TEXT. With width
        // and height plus the twelve shared floor-item columns, the table has 23 columns, matching
        // the map capacity given in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_employees` (`first_name` TEXT, `last_name` TEXT, `biography` TEXT, `department_managed` TEXT, `phone_1` TEXT, `phone_2` TEXT, `office_number` TEXT, `email_address` TEXT, `image_url` TEXT, `width` REAL NOT NULL, `height` REAL NOT NULL, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // waypoints_bytes is declared TEXT, and the validator also expects TEXT. Changing it to
        // BLOB therefore has to happen in both places at once. center_lat and center_lng are NOT
        // NULL, while latitude and longitude may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floors` (`building` INTEGER NOT NULL, `image_url` TEXT, `center_lat` REAL NOT NULL, `center_lng` REAL NOT NULL, `rotation` REAL NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `is_locked` INTEGER NOT NULL, `floor_number` INTEGER NOT NULL, `floor_number_string` TEXT, `created_by_id` INTEGER NOT NULL, `is_main_floor` INTEGER NOT NULL, `zoom` REAL NOT NULL, `waypoints_bytes` TEXT, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // This is the widest table, with 88 columns: 2 for size, 10 for five colour gradients and
        // five image URLs, 5 flag and label columns, 5 numeric and 5 message thresholds, 9 select
        // and join columns, 40 for ten where groups of table, column, comparison and value, and
        // the 12-column floor-item tail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_heatmarkers` (`width` REAL NOT NULL, `height` REAL NOT NULL, `colorgradient_1` TEXT, `colorgradient_2` TEXT, `colorgradient_3` TEXT, `colorgradient_4` TEXT, `colorgradient_5` TEXT, `image_url_1` TEXT, `image_url_2` TEXT, `image_url_3` TEXT, `image_url_4` TEXT, `image_url_5` TEXT, `custom_text` TEXT, `google_floor` TEXT, `show_on_map` INTEGER NOT NULL, `region_ids` TEXT, `is_ruckus` INTEGER NOT NULL, `numeric_threshold_1_min_value` INTEGER NOT NULL, `numeric_threshold2` INTEGER NOT NULL, `numeric_threshold3` INTEGER NOT NULL, `numeric_threshold4` INTEGER NOT NULL, `numeric_threshold_5_max_value` INTEGER NOT NULL, `message_threshold_1_min_value` TEXT, `message_threshold2` TEXT, `message_threshold3` TEXT, `message_threshold4` TEXT, `message_threshold_5_max_value` TEXT, `venue_id` TEXT, `zone_name` TEXT, `zone_map_name` TEXT, `select_primary_table_name` TEXT, `select_primary_column_name` TEXT, `select_type` INTEGER NOT NULL, `join_primary_by_column_name` TEXT, `join_dependent_table_name` TEXT, `join_dependent_by_column_name` TEXT, `where1_table` TEXT, `where1_column` TEXT, `where1_comparison` TEXT, `where1_value` TEXT, `where2_table` TEXT, `where2_column` TEXT, `where2_comparison` TEXT, `where2_value` TEXT, `where3_table` TEXT, `where3_column` TEXT, `where3_comparison` TEXT, `where3_value` TEXT, `where4_table` TEXT, `where4_column` TEXT, `where4_comparison` TEXT, `where4_value` TEXT, `where5_table` TEXT, `where5_column` TEXT, `where5_comparison` TEXT, `where5_value` TEXT, `where6_table` TEXT, `where6_column` TEXT, `where6_comparison` TEXT, `where6_value` TEXT, `where7_table` TEXT, `where7_column` TEXT, `where7_comparison` TEXT, `where7_value` TEXT, `where8_table` TEXT, `where8_column` TEXT, `where8_comparison` TEXT, `where8_value` TEXT, `where9_table` TEXT, `where9_column` TEXT, `where9_comparison` TEXT, `where9_value` TEXT, `where10_table` TEXT, `where10_column` TEXT, `where10_comparison` TEXT, `where10_value` TEXT, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Twenty columns: eight icon-specific ones from is_static to height, then the floor-item
        // tail. tags, people, description, url and image_url may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_icons` (`is_static` INTEGER NOT NULL, `tags` TEXT, `people` TEXT, `description` TEXT, `url` TEXT, `image_url` TEXT, `width` REAL NOT NULL, `height` REAL NOT NULL, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Fifteen columns: url, location and image_string, all nullable TEXT, plus the twelve
        // shared floor-item columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_degree_image` (`url` TEXT, `location` TEXT, `image_string` TEXT, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Forty-four columns. start_time, end_time, start_time_days and end_time_days are the only
        // nullable INTEGER columns here, so they can be NULL where garage_id, entrance_id and the
        // is_ flags must hold a number. The fourteen columns from text_color to the quoted index
        // match floor_item_containers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_labels` (`start_time` INTEGER, `end_time` INTEGER, `start_time_days` INTEGER, `end_time_days` INTEGER, `bitmask` TEXT, `tags` TEXT, `people` TEXT, `description` TEXT, `url` TEXT, `category_1` TEXT, `category_2` TEXT, `garage_id` INTEGER NOT NULL, `entrance_id` INTEGER NOT NULL, `floor_connection_id` INTEGER NOT NULL, `epic_identifier` TEXT, `is_available_via_text_search` INTEGER NOT NULL, `is_show_in_directory` INTEGER NOT NULL, `is_referenced_in_turnbyturndirections` INTEGER NOT NULL, `text_color` INTEGER NOT NULL, `text_size` REAL NOT NULL, `text_string` TEXT, `font_name` TEXT, `font_color` INTEGER NOT NULL, `font_location` TEXT, `font_background_image` TEXT, `width` REAL NOT NULL, `height` REAL NOT NULL, `is_static` INTEGER NOT NULL, `show_on_map` INTEGER NOT NULL, `associated_building` TEXT, `image_url` TEXT, `index` INTEGER NOT NULL, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Each row holds pairs of start and end values (image_id1 and image_id2, start and end
        // coordinates, start and end time), all NOT NULL. gps_stats is the spelling used here,
        // while building_fingerprints uses gps_sats, and each validator expects its own table's
        // spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `linear_building_fingerprints` (`user_id` INTEGER NOT NULL, `device_manufacturer` TEXT, `device_model` TEXT, `device_id` TEXT, `image_id1` INTEGER NOT NULL, `image_id2` INTEGER NOT NULL, `start_lat` REAL NOT NULL, `start_lng` REAL NOT NULL, `end_lat` REAL NOT NULL, `end_lng` REAL NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `wifi_data` TEXT, `gyro_data` TEXT, `magnetometer_data` TEXT, `accelerometer_data` TEXT, `beacon_data` TEXT, `orientation_data` REAL NOT NULL, `barometric_pressure_data` REAL NOT NULL, `roll_data` REAL NOT NULL, `azimuth_data` REAL NOT NULL, `pitch_data` REAL NOT NULL, `steps_since_device_boot` INTEGER NOT NULL, `lux` REAL NOT NULL, `gps_fix` TEXT, `gps_stats` TEXT, `gps_error` TEXT, `microphone_level` REAL NOT NULL, `proximity` REAL NOT NULL, `gsm_strength` INTEGER NOT NULL, `wifi_strength` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // time_stamp is TEXT here, unlike the INTEGER timestamps in other tables. Ordering by it
        // therefore compares strings rather than numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `user_id` INTEGER NOT NULL, `time_stamp` TEXT, `is_me_message` INTEGER NOT NULL, `user_name` TEXT, `user_img_url` TEXT)");
        // Every row must carry a number in parent and building. Nothing in this schema enforces
        // that parent names an existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `building` INTEGER NOT NULL, `parent` INTEGER NOT NULL)");
        // A non-unique index on name. onValidateSchema expects exactly this index name, column and
        // ascending order, so renaming it in only one of the two places makes validation fail. IF
        // NOT EXISTS keeps a rerun from erroring.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_categories_name` ON `product_categories` (`name`)");
        // bounds, holes, layer and stroke_pattern are nullable TEXT, while the colour, shadow,
        // width and joint columns are NOT NULL INTEGER. Here region sits fifth instead of at the
        // start of the shared tail, which validation ignores because it compares columns by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_regions` (`title` TEXT, `description` TEXT, `bounds` TEXT, `holes` TEXT, `region` INTEGER NOT NULL, `fill_color` INTEGER NOT NULL, `stroke_color` INTEGER NOT NULL, `always_visible` INTEGER NOT NULL, `has_shadow` INTEGER NOT NULL, `shadow_color` INTEGER NOT NULL, `shadow_offset_angle` INTEGER NOT NULL, `layer` TEXT, `z_index` REAL NOT NULL, `stroke_pattern` TEXT, `stroke_width` INTEGER NOT NULL, `joint_type` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // An autoincrement id with user_id, role and building. Nothing makes a (user_id, building)
        // pair unique, so several role rows for the same user and building can coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_roles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `role` TEXT, `building` INTEGER NOT NULL)");
        // route_string and oldRouteName are nullable TEXT. oldRouteName is mixed-case, and the
        // validator's map key must use that exact spelling because keys are compared as Java
        // strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `routes` (`floor` INTEGER NOT NULL, `route_name` TEXT, `is_accessible` INTEGER NOT NULL, `route_string` TEXT, `required_permission` INTEGER NOT NULL, `oldRouteName` TEXT, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // start_waypoint_id and end_waypoint_id are TEXT, not INTEGER, so comparisons with the
        // TEXT ids in the waypoints table are string comparisons.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_tours` (`building` INTEGER NOT NULL, `created_by` INTEGER NOT NULL, `category` TEXT, `description` TEXT, `name` TEXT, `privacy` TEXT, `start_waypoint_id` TEXT, `end_waypoint_id` TEXT, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Each row names a current, next and previous waypoint id as nullable TEXT, plus a NOT
        // NULL tour number. No foreign keys are declared, so the links between rows hold only
        // through the values written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoints` (`current_waypoint_id` TEXT, `next_waypoint_id` TEXT, `previous_waypoint_id` TEXT, `tour` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // The from and to floors, and the row and column of each waypoint, are all NOT NULL
        // integers. rotated_latitude and rotated_longitude are NOT NULL, while latitude and
        // longitude may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transits` (`from_floor` INTEGER NOT NULL, `to_floor` INTEGER NOT NULL, `from_waypoint_row` INTEGER NOT NULL, `from_waypoint_column` INTEGER NOT NULL, `to_waypoint_row` INTEGER NOT NULL, `to_waypoint_column` INTEGER NOT NULL, `type` INTEGER NOT NULL, `entrance_name` TEXT, `garage_name` TEXT, `is_parking_garage` INTEGER NOT NULL, `rotated_longitude` REAL NOT NULL, `rotated_latitude` REAL NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Unlike the floor-item tables, latitude and longitude are NOT NULL here, as are the car
        // coordinates and car_location_floor_id. gender is a NOT NULL INTEGER, while birthday and
        // relationship_status are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`first_name` TEXT, `last_name` TEXT, `username` TEXT, `email` TEXT, `avatar` TEXT, `facebook_id` TEXT, `device_token` TEXT, `auth_token` TEXT, `gender` INTEGER NOT NULL, `birthday` TEXT, `relationship_status` TEXT, `enable_bt` INTEGER NOT NULL, `asked_enable_bt` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `car_latitude` REAL NOT NULL, `car_longitude` REAL NOT NULL, `car_location_floor_id` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Twenty-four columns: twelve access-point columns from label_text to rssi, then the
        // floor-item tail. mc80211_enabled, show_in_search, isAvailable and rssi are NOT NULL
        // integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_item_wifi_access_points` (`label_text` TEXT, `width` REAL NOT NULL, `height` REAL NOT NULL, `mc80211_enabled` INTEGER NOT NULL, `mac_address` TEXT, `manufacturer` TEXT, `ssid` TEXT, `description` TEXT, `google_floor` TEXT, `show_in_search` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `rssi` INTEGER NOT NULL, `region` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `rotation` REAL NOT NULL, `privacy` TEXT, `min_zoom` REAL NOT NULL, `max_zoom` REAL NOT NULL, `customZoom` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `floor_item_building_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `server_id` INTEGER NOT NULL, PRIMARY KEY(`server_id`))");
        // Only two columns. The autoincrement id makes SQLite choose the id for any row inserted
        // without one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `retailers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT)");
        // Three columns, with parent NOT NULL, so every row carries a parent number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `retailer_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `parent` INTEGER NOT NULL)");
        // Room's bookkeeping table, read on every open to find the stored identity hash. It is not
        // in dropAllTables, clearAllTables or the invalidation tracker list, so its row survives
        // all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE rewrites the single row at the fixed id. Running createAllTables again
        // after a destructive drop therefore updates the stored hash instead of failing on a
        // duplicate key. This string must stay equal to the first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ec74a8d610e7dffe43650f261ce7298d')");
      }

      // Used on the destructive path. It drops every entity table, then notifies each registered
      // callback through onDestructiveMigration. The callbacks therefore run against a file whose
      // tables are already gone, and RoomOpenHelper recreates the tables afterwards with
      // createAllTables. No foreign keys are declared anywhere, so the drop order does not matter;
      // it follows the order in createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run on a file where some of these tables were never created, without
        // stopping at the first missing one.
        _db.execSQL("DROP TABLE IF EXISTS `beacon_notifications`");
        _db.execSQL("DROP TABLE IF EXISTS `buildings_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `building_notifications`");
        _db.execSQL("DROP TABLE IF EXISTS `cache_status`");
        _db.execSQL("DROP TABLE IF EXISTS `user_fingerprint`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `adaptive_display_ads`");
        _db.execSQL("DROP TABLE IF EXISTS `adaptive_display`");
        _db.execSQL("DROP TABLE IF EXISTS `ads_to_adaptive_display`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_beacons`");
        _db.execSQL("DROP TABLE IF EXISTS `buildings`");
        _db.execSQL("DROP TABLE IF EXISTS `building_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `building_fingerprints`");
        _db.execSQL("DROP TABLE IF EXISTS `building_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_containers`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_employees`");
        _db.execSQL("DROP TABLE IF EXISTS `floors`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_heatmarkers`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_icons`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_degree_image`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_labels`");
        _db.execSQL("DROP TABLE IF EXISTS `linear_building_fingerprints`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_history`");
        _db.execSQL("DROP TABLE IF EXISTS `product_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_regions`");
        _db.execSQL("DROP TABLE IF EXISTS `building_roles`");
        _db.execSQL("DROP TABLE IF EXISTS `routes`");
        _db.execSQL("DROP TABLE IF EXISTS `building_tours`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoints`");
        _db.execSQL("DROP TABLE IF EXISTS `transits`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_item_wifi_access_points`");
        _db.execSQL("DROP TABLE IF EXISTS `retailers`");
        _db.execSQL("DROP TABLE IF EXISTS `retailer_categories`");
        // mCallbacks belongs to the base class. The null check skips notification when no list is
        // set, and the size is read once before the loop, so only callbacks present when the loop
        // starts are visited.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper calls this only after createAllTables has built the schema on a new file.
      // It forwards to each registered callback in list order, so callback code sees every table
      // already in place.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after RoomOpenHelper has checked the identity hash. mDatabase is set
      // before the invalidation tracker is started on the same handle, and user callbacks come
      // last, so they run with the tracker already wired to this connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Prepares change tracking on this connection, so that writes to the 34 tables listed in
        // createInvalidationTracker can notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migrations run. It drops any triggers whose names carry Room's FTS
      // content-sync prefix, since migration steps may alter the tables those triggers refer to.
      // No table in this schema is declared as FTS.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the live file with the expected shape of all 34 tables, one table at a time, in
      // the same order as createAllTables. For each table it builds a TableInfo from hard-coded
      // columns, indices and foreign keys, reads the real one with TableInfo.read, and returns a
      // failed result at the first mismatch. That result names the table and entity class and
      // prints both shapes. RoomOpenHelper calls this after migrations and throws when the result
      // is invalid.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 7 matches the column count in the DDL. Each Column takes the name, type
        // affinity, NOT NULL flag, primary-key position, default value and source. Here id is at
        // position 1 and every other column at 0, mirroring the single-column key in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsBeaconNotifications = new HashMap<String, TableInfo.Column>(7);
        _columnsBeaconNotifications.put("beacon", new TableInfo.Column("beacon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconNotifications.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconNotifications.put("total_times_shown", new TableInfo.Column("total_times_shown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconNotifications.put("daily_times_shown", new TableInfo.Column("daily_times_shown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconNotifications.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconNotifications.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the DDL declares no foreign keys and no indices.
        // TableInfo.read returns empty sets for a matching table, so the comparison still
        // succeeds.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeaconNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeaconNotifications = new HashSet<TableInfo.Index>(0);
        // The TableInfo name must equal the one passed to TableInfo.read below, because equals
        // compares table names as well as columns.
        final TableInfo _infoBeaconNotifications = new TableInfo("beacon_notifications", _columnsBeaconNotifications, _foreignKeysBeaconNotifications, _indicesBeaconNotifications);
        // Reads the live columns, foreign keys and indices from SQLite. For a table that does not
        // exist the read yields no columns, so equals fails and the Found block in the message is
        // empty.
        final TableInfo _existingBeaconNotifications = TableInfo.read(_db, "beacon_notifications");
        // Columns are matched by name, so their order in the DDL does not matter. A different
        // affinity, NOT NULL flag or key position on any one column does matter.
        if (! _infoBeaconNotifications.equals(_existingBeaconNotifications)) {
          // Worked case: if daily_times_shown lost its NOT NULL on disk, the message gives the
          // table name, the entity class in parentheses, then the Expected and Found shapes, which
          // differ only in that column's notNull value.
          return new RoomOpenHelper.ValidationResult(false, "beacon_notifications(com.melvolor.sdk.internal.models.CBeaconNotification).\n"
                  + " Expected:\n" + _infoBeaconNotifications + "\n"
                  + " Found:\n" + _existingBeaconNotifications);
        }
        // Ten entries: id as key position 1 and nine NOT NULL columns, namely eight REAL corner
        // coordinates and an INTEGER timestamp. A file whose timestamp column had REAL affinity
        // would fail here, because affinities are compared.
        final HashMap<String, TableInfo.Column> _columnsBuildingsCache = new HashMap<String, TableInfo.Column>(10);
        _columnsBuildingsCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("left_top_latitude", new TableInfo.Column("left_top_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("left_top_longitude", new TableInfo.Column("left_top_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("right_top_latitude", new TableInfo.Column("right_top_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("right_top_longitude", new TableInfo.Column("right_top_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("left_bottom_latitude", new TableInfo.Column("left_bottom_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("left_bottom_longitude", new TableInfo.Column("left_bottom_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("right_bottom_latitude", new TableInfo.Column("right_bottom_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("right_bottom_longitude", new TableInfo.Column("right_bottom_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingsCache.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingsCache = new TableInfo("buildings_cache", _columnsBuildingsCache, _foreignKeysBuildingsCache, _indicesBuildingsCache);
        final TableInfo _existingBuildingsCache = TableInfo.read(_db, "buildings_cache");
        if (! _infoBuildingsCache.equals(_existingBuildingsCache)) {
          return new RoomOpenHelper.ValidationResult(false, "buildings_cache(com.melvolor.sdk.internal.models.CBuildingCacheStatus).\n"
                  + " Expected:\n" + _infoBuildingsCache + "\n"
                  + " Found:\n" + _existingBuildingsCache);
        }
        // Expects the same seven-column shape as beacon_notifications, with building in place of
        // beacon. A mismatch is reported under building_notifications and its own entity class, so
        // the two failures can be told apart.
        final HashMap<String, TableInfo.Column> _columnsBuildingNotifications = new HashMap<String, TableInfo.Column>(7);
        _columnsBuildingNotifications.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingNotifications.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingNotifications.put("total_times_shown", new TableInfo.Column("total_times_shown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingNotifications.put("daily_times_shown", new TableInfo.Column("daily_times_shown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingNotifications.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingNotifications.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingNotifications = new TableInfo("building_notifications", _columnsBuildingNotifications, _foreignKeysBuildingNotifications, _indicesBuildingNotifications);
        final TableInfo _existingBuildingNotifications = TableInfo.read(_db, "building_notifications");
        if (! _infoBuildingNotifications.equals(_existingBuildingNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "building_notifications(com.melvolor.sdk.internal.models.CBuildingNotification).\n"
                  + " Expected:\n" + _infoBuildingNotifications + "\n"
                  + " Found:\n" + _existingBuildingNotifications);
        }
        // Four columns, with table_ref expected to be nullable. If the live column were NOT NULL,
        // the notNull values would differ and the open would be rejected.
        final HashMap<String, TableInfo.Column> _columnsCacheStatus = new HashMap<String, TableInfo.Column>(4);
        _columnsCacheStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheStatus.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheStatus.put("table_ref", new TableInfo.Column("table_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheStatus.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheStatus = new TableInfo("cache_status", _columnsCacheStatus, _foreignKeysCacheStatus, _indicesCacheStatus);
        final TableInfo _existingCacheStatus = TableInfo.read(_db, "cache_status");
        if (! _infoCacheStatus.equals(_existingCacheStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_status(com.melvolor.sdk.internal.models.CCacheStatus).\n"
                  + " Expected:\n" + _infoCacheStatus + "\n"
                  + " Found:\n" + _existingCacheStatus);
        }
        // Ten columns: wifi_rssi and the floor-label TEXT column are expected nullable, and the
        // remaining eight are NOT NULL, with id at key position 1.
        final HashMap<String, TableInfo.Column> _columnsUserFingerprint = new HashMap<String, TableInfo.Column>(10);
        _columnsUserFingerprint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("building_id", new TableInfo.Column("building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("floor_id", new TableInfo.Column("floor_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("google_floor", new TableInfo.Column("google_floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("floor_number", new TableInfo.Column("floor_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFingerprint.put("wifi_rssi", new TableInfo.Column("wifi_rssi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserFingerprint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserFingerprint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserFingerprint = new TableInfo("user_fingerprint", _columnsUserFingerprint, _foreignKeysUserFingerprint, _indicesUserFingerprint);
        final TableInfo _existingUserFingerprint = TableInfo.read(_db, "user_fingerprint");
        if (! _infoUserFingerprint.equals(_existingUserFingerprint)) {
          return new RoomOpenHelper.ValidationResult(false, "user_fingerprint(com.melvolor.sdk.internal.models.CFingerprint).\n"
                  + " Expected:\n" + _infoUserFingerprint + "\n"
                  + " Found:\n" + _existingUserFingerprint);
        }
        // Five columns. query is the only nullable one, id is at key position 1, and count and
        // last_used are NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("query", new TableInfo.Column("query", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("last_used", new TableInfo.Column("last_used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "search_history(com.melvolor.sdk.internal.models.CSearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        // Ten columns, with server_id, the last one listed, as primary-key position 1. lower_age
        // through is_married carry false for NOT NULL, matching their bare INTEGER declarations in
        // the DDL.
        final HashMap<String, TableInfo.Column> _columnsAdaptiveDisplayAds = new HashMap<String, TableInfo.Column>(10);
        _columnsAdaptiveDisplayAds.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("lower_age", new TableInfo.Column("lower_age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("upper_age", new TableInfo.Column("upper_age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("has_kids", new TableInfo.Column("has_kids", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("is_married", new TableInfo.Column("is_married", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplayAds.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // server_id gets position 1 even though it comes last, because the key is declared by the
        // trailing PRIMARY KEY clause. The position counts places within the key, not within the
        // table.
        _columnsAdaptiveDisplayAds.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdaptiveDisplayAds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdaptiveDisplayAds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdaptiveDisplayAds = new TableInfo("adaptive_display_ads", _columnsAdaptiveDisplayAds, _foreignKeysAdaptiveDisplayAds, _indicesAdaptiveDisplayAds);
        final TableInfo _existingAdaptiveDisplayAds = TableInfo.read(_db, "adaptive_display_ads");
        if (! _infoAdaptiveDisplayAds.equals(_existingAdaptiveDisplayAds)) {
          return new RoomOpenHelper.ValidationResult(false, "adaptive_display_ads(com.melvolor.sdk.models.CAd).\n"
                  + " Expected:\n" + _infoAdaptiveDisplayAds + "\n"
                  + " Found:\n" + _existingAdaptiveDisplayAds);
        }
        // Nine columns: latitude and longitude are expected nullable, floor and
        // floor_item_building_id NOT NULL, and server_id is the key.
        final HashMap<String, TableInfo.Column> _columnsAdaptiveDisplay = new HashMap<String, TableInfo.Column>(9);
        _columnsAdaptiveDisplay.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("update_rate", new TableInfo.Column("update_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdaptiveDisplay.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdaptiveDisplay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdaptiveDisplay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdaptiveDisplay = new TableInfo("adaptive_display", _columnsAdaptiveDisplay, _foreignKeysAdaptiveDisplay, _indicesAdaptiveDisplay);
        final TableInfo _existingAdaptiveDisplay = TableInfo.read(_db, "adaptive_display");
        if (! _infoAdaptiveDisplay.equals(_existingAdaptiveDisplay)) {
          return new RoomOpenHelper.ValidationResult(false, "adaptive_display(com.melvolor.sdk.models.CAdaptiveDisplay).\n"
                  + " Expected:\n" + _infoAdaptiveDisplay + "\n"
                  + " Found:\n" + _existingAdaptiveDisplay);
        }
        // Three columns, all NOT NULL INTEGER. No index is expected on advertisement or
        // adaptive_display, so adding one to the DDL alone would make the comparison fail.
        final HashMap<String, TableInfo.Column> _columnsAdsToAdaptiveDisplay = new HashMap<String, TableInfo.Column>(3);
        _columnsAdsToAdaptiveDisplay.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdsToAdaptiveDisplay.put("advertisement", new TableInfo.Column("advertisement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdsToAdaptiveDisplay.put("adaptive_display", new TableInfo.Column("adaptive_display", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdsToAdaptiveDisplay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdsToAdaptiveDisplay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdsToAdaptiveDisplay = new TableInfo("ads_to_adaptive_display", _columnsAdsToAdaptiveDisplay, _foreignKeysAdsToAdaptiveDisplay, _indicesAdsToAdaptiveDisplay);
        final TableInfo _existingAdsToAdaptiveDisplay = TableInfo.read(_db, "ads_to_adaptive_display");
        if (! _infoAdsToAdaptiveDisplay.equals(_existingAdsToAdaptiveDisplay)) {
          return new RoomOpenHelper.ValidationResult(false, "ads_to_adaptive_display(com.melvolor.sdk.models.CAdAdaptiveDisplay).\n"
                  + " Expected:\n" + _infoAdsToAdaptiveDisplay + "\n"
                  + " Found:\n" + _existingAdsToAdaptiveDisplay);
        }
        // Thirty columns. lat and lng are expected to be NOT NULL REAL, while latitude and
        // longitude are nullable, so each pair keeps its own flag.
        final HashMap<String, TableInfo.Column> _columnsFloorItemBeacons = new HashMap<String, TableInfo.Column>(30);
        _columnsFloorItemBeacons.put("beacon_id", new TableInfo.Column("beacon_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("image_id", new TableInfo.Column("image_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("label_text", new TableInfo.Column("label_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("minor_value", new TableInfo.Column("minor_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("major_value", new TableInfo.Column("major_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("power", new TableInfo.Column("power", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("advertising_interval", new TableInfo.Column("advertising_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("notification_text", new TableInfo.Column("notification_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("notification_image_url", new TableInfo.Column("notification_image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("notification_draw_path", new TableInfo.Column("notification_draw_path", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("garage_id", new TableInfo.Column("garage_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemBeacons.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemBeacons = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemBeacons = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemBeacons = new TableInfo("floor_item_beacons", _columnsFloorItemBeacons, _foreignKeysFloorItemBeacons, _indicesFloorItemBeacons);
        final TableInfo _existingFloorItemBeacons = TableInfo.read(_db, "floor_item_beacons");
        if (! _infoFloorItemBeacons.equals(_existingFloorItemBeacons)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_beacons(com.melvolor.sdk.models.CBeacon).\n"
                  + " Expected:\n" + _infoFloorItemBeacons + "\n"
                  + " Found:\n" + _existingFloorItemBeacons);
        }
        // Eight columns: business_name and address nullable, category and building_group NOT NULL,
        // latitude and longitude nullable, and server_id as the key.
        final HashMap<String, TableInfo.Column> _columnsBuildings = new HashMap<String, TableInfo.Column>(8);
        _columnsBuildings.put("business_name", new TableInfo.Column("business_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("is_google_building", new TableInfo.Column("is_google_building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("building_group", new TableInfo.Column("building_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildings.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildings = new TableInfo("buildings", _columnsBuildings, _foreignKeysBuildings, _indicesBuildings);
        final TableInfo _existingBuildings = TableInfo.read(_db, "buildings");
        if (! _infoBuildings.equals(_existingBuildings)) {
          return new RoomOpenHelper.ValidationResult(false, "buildings(com.melvolor.sdk.models.CBuilding).\n"
                  + " Expected:\n" + _infoBuildings + "\n"
                  + " Found:\n" + _existingBuildings);
        }
        // Two columns. Worked case: if server_id were not the key on disk, the read would report
        // position 0 for it against the 1 expected here, and validation would fail.
        final HashMap<String, TableInfo.Column> _columnsBuildingCategories = new HashMap<String, TableInfo.Column>(2);
        _columnsBuildingCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingCategories.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingCategories = new TableInfo("building_categories", _columnsBuildingCategories, _foreignKeysBuildingCategories, _indicesBuildingCategories);
        final TableInfo _existingBuildingCategories = TableInfo.read(_db, "building_categories");
        if (! _infoBuildingCategories.equals(_existingBuildingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "building_categories(com.melvolor.sdk.models.CBuildingCategory).\n"
                  + " Expected:\n" + _infoBuildingCategories + "\n"
                  + " Found:\n" + _existingBuildingCategories);
        }
        // Thirty-six columns, the second widest after the heatmarkers table. gsm_strength and
        // wifi_strength are expected as REAL here, while linear_building_fingerprints expects
        // INTEGER for its columns of the same names.
        final HashMap<String, TableInfo.Column> _columnsBuildingFingerprints = new HashMap<String, TableInfo.Column>(36);
        _columnsBuildingFingerprints.put("image_id", new TableInfo.Column("image_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("floor_no", new TableInfo.Column("floor_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("selected_latitude", new TableInfo.Column("selected_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("selected_longitude", new TableInfo.Column("selected_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("wifi_address_with_rss", new TableInfo.Column("wifi_address_with_rss", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("google_floor", new TableInfo.Column("google_floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("is_wifi", new TableInfo.Column("is_wifi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gyrox", new TableInfo.Column("gyrox", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gyroy", new TableInfo.Column("gyroy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gyroz", new TableInfo.Column("gyroz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("magnetx", new TableInfo.Column("magnetx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("magnety", new TableInfo.Column("magnety", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("magnetz", new TableInfo.Column("magnetz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("accelx", new TableInfo.Column("accelx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("accely", new TableInfo.Column("accely", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("accelz", new TableInfo.Column("accelz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("beaconInfo", new TableInfo.Column("beaconInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("orientation", new TableInfo.Column("orientation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("barometer_pressure", new TableInfo.Column("barometer_pressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("roll", new TableInfo.Column("roll", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("azimuth", new TableInfo.Column("azimuth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("pitch", new TableInfo.Column("pitch", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("steps_since_device_boot", new TableInfo.Column("steps_since_device_boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("lux", new TableInfo.Column("lux", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gps_fix", new TableInfo.Column("gps_fix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gps_sats", new TableInfo.Column("gps_sats", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gps_error", new TableInfo.Column("gps_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("microphone_level", new TableInfo.Column("microphone_level", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("proximity", new TableInfo.Column("proximity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("gsm_strength", new TableInfo.Column("gsm_strength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("wifi_strength", new TableInfo.Column("wifi_strength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("magnetic_flux", new TableInfo.Column("magnetic_flux", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingFingerprints.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingFingerprints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingFingerprints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingFingerprints = new TableInfo("building_fingerprints", _columnsBuildingFingerprints, _foreignKeysBuildingFingerprints, _indicesBuildingFingerprints);
        final TableInfo _existingBuildingFingerprints = TableInfo.read(_db, "building_fingerprints");
        if (! _infoBuildingFingerprints.equals(_existingBuildingFingerprints)) {
          return new RoomOpenHelper.ValidationResult(false, "building_fingerprints(com.melvolor.sdk.models.CBuildingFingerprint).\n"
                  + " Expected:\n" + _infoBuildingFingerprints + "\n"
                  + " Found:\n" + _existingBuildingFingerprints);
        }
        // Two columns, identical in shape to building_categories. Only the table name and the
        // entity class in the message differ.
        final HashMap<String, TableInfo.Column> _columnsBuildingGroups = new HashMap<String, TableInfo.Column>(2);
        _columnsBuildingGroups.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingGroups.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingGroups = new TableInfo("building_groups", _columnsBuildingGroups, _foreignKeysBuildingGroups, _indicesBuildingGroups);
        final TableInfo _existingBuildingGroups = TableInfo.read(_db, "building_groups");
        if (! _infoBuildingGroups.equals(_existingBuildingGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "building_groups(com.melvolor.sdk.models.CBuildingGroup).\n"
                  + " Expected:\n" + _infoBuildingGroups + "\n"
                  + " Found:\n" + _existingBuildingGroups);
        }
        // Twenty-eight columns: parent and description, then the fourteen text and display columns
        // shared with floor_item_labels, then the twelve-column floor-item tail.
        final HashMap<String, TableInfo.Column> _columnsFloorItemContainers = new HashMap<String, TableInfo.Column>(28);
        _columnsFloorItemContainers.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("text_size", new TableInfo.Column("text_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("text_string", new TableInfo.Column("text_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("font_name", new TableInfo.Column("font_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("font_color", new TableInfo.Column("font_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("font_location", new TableInfo.Column("font_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("font_background_image", new TableInfo.Column("font_background_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("is_static", new TableInfo.Column("is_static", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("show_on_map", new TableInfo.Column("show_on_map", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("associated_building", new TableInfo.Column("associated_building", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This column is looked up by its plain name, index. The backticks in the DDL only quote
        // it and are not part of the name that TableInfo.read returns.
        _columnsFloorItemContainers.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemContainers.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemContainers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemContainers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemContainers = new TableInfo("floor_item_containers", _columnsFloorItemContainers, _foreignKeysFloorItemContainers, _indicesFloorItemContainers);
        final TableInfo _existingFloorItemContainers = TableInfo.read(_db, "floor_item_containers");
        if (! _infoFloorItemContainers.equals(_existingFloorItemContainers)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_containers(com.melvolor.sdk.models.CContainer).\n"
                  + " Expected:\n" + _infoFloorItemContainers + "\n"
                  + " Found:\n" + _existingFloorItemContainers);
        }
        // Twenty-three columns. Every personal text field is expected nullable, and width and
        // height are NOT NULL REAL.
        final HashMap<String, TableInfo.Column> _columnsFloorItemEmployees = new HashMap<String, TableInfo.Column>(23);
        _columnsFloorItemEmployees.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("biography", new TableInfo.Column("biography", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("department_managed", new TableInfo.Column("department_managed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("phone_1", new TableInfo.Column("phone_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("phone_2", new TableInfo.Column("phone_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("office_number", new TableInfo.Column("office_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("email_address", new TableInfo.Column("email_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemEmployees.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemEmployees = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemEmployees = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemEmployees = new TableInfo("floor_item_employees", _columnsFloorItemEmployees, _foreignKeysFloorItemEmployees, _indicesFloorItemEmployees);
        final TableInfo _existingFloorItemEmployees = TableInfo.read(_db, "floor_item_employees");
        if (! _infoFloorItemEmployees.equals(_existingFloorItemEmployees)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_employees(com.melvolor.sdk.models.CEmployee).\n"
                  + " Expected:\n" + _infoFloorItemEmployees + "\n"
                  + " Found:\n" + _existingFloorItemEmployees);
        }
        // Seventeen columns. waypoints_bytes is expected with TEXT affinity, matching the DDL, so
        // a BLOB column on disk would not match.
        final HashMap<String, TableInfo.Column> _columnsFloors = new HashMap<String, TableInfo.Column>(17);
        _columnsFloors.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("center_lat", new TableInfo.Column("center_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("center_lng", new TableInfo.Column("center_lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("floor_number", new TableInfo.Column("floor_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("floor_number_string", new TableInfo.Column("floor_number_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("created_by_id", new TableInfo.Column("created_by_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("is_main_floor", new TableInfo.Column("is_main_floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("waypoints_bytes", new TableInfo.Column("waypoints_bytes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloors.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloors = new TableInfo("floors", _columnsFloors, _foreignKeysFloors, _indicesFloors);
        final TableInfo _existingFloors = TableInfo.read(_db, "floors");
        if (! _infoFloors.equals(_existingFloors)) {
          return new RoomOpenHelper.ValidationResult(false, "floors(com.melvolor.sdk.models.CFloor).\n"
                  + " Expected:\n" + _infoFloors + "\n"
                  + " Found:\n" + _existingFloors);
        }
        // Eighty-eight columns, the widest table. The thresholds come as NOT NULL INTEGER numeric
        // columns and nullable TEXT message columns, and the ten where groups add forty nullable
        // TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsFloorItemHeatmarkers = new HashMap<String, TableInfo.Column>(88);
        _columnsFloorItemHeatmarkers.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("colorgradient_1", new TableInfo.Column("colorgradient_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("colorgradient_2", new TableInfo.Column("colorgradient_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("colorgradient_3", new TableInfo.Column("colorgradient_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("colorgradient_4", new TableInfo.Column("colorgradient_4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("colorgradient_5", new TableInfo.Column("colorgradient_5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("image_url_1", new TableInfo.Column("image_url_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("image_url_2", new TableInfo.Column("image_url_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("image_url_3", new TableInfo.Column("image_url_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("image_url_4", new TableInfo.Column("image_url_4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("image_url_5", new TableInfo.Column("image_url_5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("custom_text", new TableInfo.Column("custom_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("google_floor", new TableInfo.Column("google_floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("show_on_map", new TableInfo.Column("show_on_map", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("region_ids", new TableInfo.Column("region_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("is_ruckus", new TableInfo.Column("is_ruckus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("numeric_threshold_1_min_value", new TableInfo.Column("numeric_threshold_1_min_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("numeric_threshold2", new TableInfo.Column("numeric_threshold2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("numeric_threshold3", new TableInfo.Column("numeric_threshold3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("numeric_threshold4", new TableInfo.Column("numeric_threshold4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("numeric_threshold_5_max_value", new TableInfo.Column("numeric_threshold_5_max_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("message_threshold_1_min_value", new TableInfo.Column("message_threshold_1_min_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("message_threshold2", new TableInfo.Column("message_threshold2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("message_threshold3", new TableInfo.Column("message_threshold3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("message_threshold4", new TableInfo.Column("message_threshold4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("message_threshold_5_max_value", new TableInfo.Column("message_threshold_5_max_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("venue_id", new TableInfo.Column("venue_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("zone_name", new TableInfo.Column("zone_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("zone_map_name", new TableInfo.Column("zone_map_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("select_primary_table_name", new TableInfo.Column("select_primary_table_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("select_primary_column_name", new TableInfo.Column("select_primary_column_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("select_type", new TableInfo.Column("select_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("join_primary_by_column_name", new TableInfo.Column("join_primary_by_column_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("join_dependent_table_name", new TableInfo.Column("join_dependent_table_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("join_dependent_by_column_name", new TableInfo.Column("join_dependent_by_column_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where1_table", new TableInfo.Column("where1_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where1_column", new TableInfo.Column("where1_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where1_comparison", new TableInfo.Column("where1_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where1_value", new TableInfo.Column("where1_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where2_table", new TableInfo.Column("where2_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where2_column", new TableInfo.Column("where2_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where2_comparison", new TableInfo.Column("where2_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where2_value", new TableInfo.Column("where2_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where3_table", new TableInfo.Column("where3_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where3_column", new TableInfo.Column("where3_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where3_comparison", new TableInfo.Column("where3_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where3_value", new TableInfo.Column("where3_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where4_table", new TableInfo.Column("where4_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where4_column", new TableInfo.Column("where4_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where4_comparison", new TableInfo.Column("where4_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where4_value", new TableInfo.Column("where4_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where5_table", new TableInfo.Column("where5_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where5_column", new TableInfo.Column("where5_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where5_comparison", new TableInfo.Column("where5_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where5_value", new TableInfo.Column("where5_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where6_table", new TableInfo.Column("where6_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where6_column", new TableInfo.Column("where6_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where6_comparison", new TableInfo.Column("where6_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where6_value", new TableInfo.Column("where6_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where7_table", new TableInfo.Column("where7_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where7_column", new TableInfo.Column("where7_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where7_comparison", new TableInfo.Column("where7_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where7_value", new TableInfo.Column("where7_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where8_table", new TableInfo.Column("where8_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where8_column", new TableInfo.Column("where8_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where8_comparison", new TableInfo.Column("where8_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where8_value", new TableInfo.Column("where8_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where9_table", new TableInfo.Column("where9_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where9_column", new TableInfo.Column("where9_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where9_comparison", new TableInfo.Column("where9_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where9_value", new TableInfo.Column("where9_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where10_table", new TableInfo.Column("where10_table", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where10_column", new TableInfo.Column("where10_column", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where10_comparison", new TableInfo.Column("where10_comparison", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("where10_value", new TableInfo.Column("where10_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemHeatmarkers.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemHeatmarkers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemHeatmarkers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemHeatmarkers = new TableInfo("floor_item_heatmarkers", _columnsFloorItemHeatmarkers, _foreignKeysFloorItemHeatmarkers, _indicesFloorItemHeatmarkers);
        final TableInfo _existingFloorItemHeatmarkers = TableInfo.read(_db, "floor_item_heatmarkers");
        if (! _infoFloorItemHeatmarkers.equals(_existingFloorItemHeatmarkers)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_heatmarkers(com.melvolor.sdk.models.CHeatmarker).\n"
                  + " Expected:\n" + _infoFloorItemHeatmarkers + "\n"
                  + " Found:\n" + _existingFloorItemHeatmarkers);
        }
        // Twenty columns: the eight icon columns from is_static to height, plus the floor-item
        // tail.
        final HashMap<String, TableInfo.Column> _columnsFloorItemIcons = new HashMap<String, TableInfo.Column>(20);
        _columnsFloorItemIcons.put("is_static", new TableInfo.Column("is_static", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("people", new TableInfo.Column("people", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemIcons.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemIcons = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemIcons = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemIcons = new TableInfo("floor_item_icons", _columnsFloorItemIcons, _foreignKeysFloorItemIcons, _indicesFloorItemIcons);
        final TableInfo _existingFloorItemIcons = TableInfo.read(_db, "floor_item_icons");
        if (! _infoFloorItemIcons.equals(_existingFloorItemIcons)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_icons(com.melvolor.sdk.models.CIcon).\n"
                  + " Expected:\n" + _infoFloorItemIcons + "\n"
                  + " Found:\n" + _existingFloorItemIcons);
        }
        // Fifteen columns: url, location and image_string, all nullable TEXT, plus the twelve tail
        // columns.
        final HashMap<String, TableInfo.Column> _columnsFloorItemDegreeImage = new HashMap<String, TableInfo.Column>(15);
        _columnsFloorItemDegreeImage.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("image_string", new TableInfo.Column("image_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemDegreeImage.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemDegreeImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemDegreeImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemDegreeImage = new TableInfo("floor_item_degree_image", _columnsFloorItemDegreeImage, _foreignKeysFloorItemDegreeImage, _indicesFloorItemDegreeImage);
        final TableInfo _existingFloorItemDegreeImage = TableInfo.read(_db, "floor_item_degree_image");
        if (! _infoFloorItemDegreeImage.equals(_existingFloorItemDegreeImage)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_degree_image(com.melvolor.sdk.models.CImage360Degree).\n"
                  + " Expected:\n" + _infoFloorItemDegreeImage + "\n"
                  + " Found:\n" + _existingFloorItemDegreeImage);
        }
        // Forty-four columns. start_time, end_time and both _days columns are the only INTEGER
        // columns expected nullable; every other INTEGER column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsFloorItemLabels = new HashMap<String, TableInfo.Column>(44);
        _columnsFloorItemLabels.put("start_time", new TableInfo.Column("start_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("end_time", new TableInfo.Column("end_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("start_time_days", new TableInfo.Column("start_time_days", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("end_time_days", new TableInfo.Column("end_time_days", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("bitmask", new TableInfo.Column("bitmask", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("people", new TableInfo.Column("people", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("category_1", new TableInfo.Column("category_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("category_2", new TableInfo.Column("category_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("garage_id", new TableInfo.Column("garage_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("entrance_id", new TableInfo.Column("entrance_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("floor_connection_id", new TableInfo.Column("floor_connection_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("epic_identifier", new TableInfo.Column("epic_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("is_available_via_text_search", new TableInfo.Column("is_available_via_text_search", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("is_show_in_directory", new TableInfo.Column("is_show_in_directory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("is_referenced_in_turnbyturndirections", new TableInfo.Column("is_referenced_in_turnbyturndirections", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("text_size", new TableInfo.Column("text_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("text_string", new TableInfo.Column("text_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("font_name", new TableInfo.Column("font_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("font_color", new TableInfo.Column("font_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("font_location", new TableInfo.Column("font_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("font_background_image", new TableInfo.Column("font_background_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("is_static", new TableInfo.Column("is_static", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("show_on_map", new TableInfo.Column("show_on_map", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("associated_building", new TableInfo.Column("associated_building", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemLabels.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemLabels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemLabels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemLabels = new TableInfo("floor_item_labels", _columnsFloorItemLabels, _foreignKeysFloorItemLabels, _indicesFloorItemLabels);
        final TableInfo _existingFloorItemLabels = TableInfo.read(_db, "floor_item_labels");
        if (! _infoFloorItemLabels.equals(_existingFloorItemLabels)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_labels(com.melvolor.sdk.models.CLabel).\n"
                  + " Expected:\n" + _infoFloorItemLabels + "\n"
                  + " Found:\n" + _existingFloorItemLabels);
        }
        // Thirty-two columns, with server_id as the key. gsm_strength and wifi_strength are
        // INTEGER here, and gps_stats is the spelling expected for this table.
        final HashMap<String, TableInfo.Column> _columnsLinearBuildingFingerprints = new HashMap<String, TableInfo.Column>(32);
        _columnsLinearBuildingFingerprints.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("device_manufacturer", new TableInfo.Column("device_manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("device_model", new TableInfo.Column("device_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("image_id1", new TableInfo.Column("image_id1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("image_id2", new TableInfo.Column("image_id2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("start_lat", new TableInfo.Column("start_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("start_lng", new TableInfo.Column("start_lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("end_lat", new TableInfo.Column("end_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("end_lng", new TableInfo.Column("end_lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("wifi_data", new TableInfo.Column("wifi_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("gyro_data", new TableInfo.Column("gyro_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("magnetometer_data", new TableInfo.Column("magnetometer_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("accelerometer_data", new TableInfo.Column("accelerometer_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("beacon_data", new TableInfo.Column("beacon_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("orientation_data", new TableInfo.Column("orientation_data", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("barometric_pressure_data", new TableInfo.Column("barometric_pressure_data", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("roll_data", new TableInfo.Column("roll_data", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("azimuth_data", new TableInfo.Column("azimuth_data", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("pitch_data", new TableInfo.Column("pitch_data", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("steps_since_device_boot", new TableInfo.Column("steps_since_device_boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("lux", new TableInfo.Column("lux", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("gps_fix", new TableInfo.Column("gps_fix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("gps_stats", new TableInfo.Column("gps_stats", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("gps_error", new TableInfo.Column("gps_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("microphone_level", new TableInfo.Column("microphone_level", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("proximity", new TableInfo.Column("proximity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("gsm_strength", new TableInfo.Column("gsm_strength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("wifi_strength", new TableInfo.Column("wifi_strength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLinearBuildingFingerprints.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLinearBuildingFingerprints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLinearBuildingFingerprints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLinearBuildingFingerprints = new TableInfo("linear_building_fingerprints", _columnsLinearBuildingFingerprints, _foreignKeysLinearBuildingFingerprints, _indicesLinearBuildingFingerprints);
        final TableInfo _existingLinearBuildingFingerprints = TableInfo.read(_db, "linear_building_fingerprints");
        if (! _infoLinearBuildingFingerprints.equals(_existingLinearBuildingFingerprints)) {
          return new RoomOpenHelper.ValidationResult(false, "linear_building_fingerprints(com.melvolor.sdk.models.CLinearBuildingFingerprint).\n"
                  + " Expected:\n" + _infoLinearBuildingFingerprints + "\n"
                  + " Found:\n" + _existingLinearBuildingFingerprints);
        }
        // Seven columns. time_stamp is expected as nullable TEXT rather than INTEGER, matching the
        // DDL.
        final HashMap<String, TableInfo.Column> _columnsChatHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsChatHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHistory.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHistory.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHistory.put("time_stamp", new TableInfo.Column("time_stamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHistory.put("is_me_message", new TableInfo.Column("is_me_message", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHistory.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHistory.put("user_img_url", new TableInfo.Column("user_img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatHistory = new TableInfo("chat_history", _columnsChatHistory, _foreignKeysChatHistory, _indicesChatHistory);
        final TableInfo _existingChatHistory = TableInfo.read(_db, "chat_history");
        if (! _infoChatHistory.equals(_existingChatHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_history(com.melvolor.sdk.models.CMessage).\n"
                  + " Expected:\n" + _infoChatHistory + "\n"
                  + " Found:\n" + _existingChatHistory);
        }
        // Four columns. This is the only table whose expected index set is not empty.
        final HashMap<String, TableInfo.Column> _columnsProductCategories = new HashMap<String, TableInfo.Column>(4);
        _columnsProductCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductCategories.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductCategories.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductCategories = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1, for the single index that createAllTables defines.
        final HashSet<TableInfo.Index> _indicesProductCategories = new HashSet<TableInfo.Index>(1);
        // The expected index is named index_product_categories_name, is not unique, and covers the
        // one column name in ascending order. TableInfo.read reports the live index with the same
        // parts, so a UNIQUE index with this name would fail the comparison.
        _indicesProductCategories.add(new TableInfo.Index("index_product_categories_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoProductCategories = new TableInfo("product_categories", _columnsProductCategories, _foreignKeysProductCategories, _indicesProductCategories);
        final TableInfo _existingProductCategories = TableInfo.read(_db, "product_categories");
        if (! _infoProductCategories.equals(_existingProductCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "product_categories(com.melvolor.sdk.models.CProductCategory).\n"
                  + " Expected:\n" + _infoProductCategories + "\n"
                  + " Found:\n" + _existingProductCategories);
        }
        // Twenty-seven columns. region sits fifth, between holes and fill_color, but lookups are
        // by name, so that position has no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsFloorItemRegions = new HashMap<String, TableInfo.Column>(27);
        _columnsFloorItemRegions.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("bounds", new TableInfo.Column("bounds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("holes", new TableInfo.Column("holes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("fill_color", new TableInfo.Column("fill_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("stroke_color", new TableInfo.Column("stroke_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("always_visible", new TableInfo.Column("always_visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("has_shadow", new TableInfo.Column("has_shadow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("shadow_color", new TableInfo.Column("shadow_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("shadow_offset_angle", new TableInfo.Column("shadow_offset_angle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("z_index", new TableInfo.Column("z_index", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("stroke_pattern", new TableInfo.Column("stroke_pattern", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("stroke_width", new TableInfo.Column("stroke_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("joint_type", new TableInfo.Column("joint_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemRegions.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemRegions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemRegions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemRegions = new TableInfo("floor_item_regions", _columnsFloorItemRegions, _foreignKeysFloorItemRegions, _indicesFloorItemRegions);
        final TableInfo _existingFloorItemRegions = TableInfo.read(_db, "floor_item_regions");
        if (! _infoFloorItemRegions.equals(_existingFloorItemRegions)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_regions(com.melvolor.sdk.models.CRegion).\n"
                  + " Expected:\n" + _infoFloorItemRegions + "\n"
                  + " Found:\n" + _existingFloorItemRegions);
        }
        // Four columns. role is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsBuildingRoles = new HashMap<String, TableInfo.Column>(4);
        _columnsBuildingRoles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingRoles.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingRoles.put("role", new TableInfo.Column("role", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingRoles.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingRoles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingRoles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingRoles = new TableInfo("building_roles", _columnsBuildingRoles, _foreignKeysBuildingRoles, _indicesBuildingRoles);
        final TableInfo _existingBuildingRoles = TableInfo.read(_db, "building_roles");
        if (! _infoBuildingRoles.equals(_existingBuildingRoles)) {
          return new RoomOpenHelper.ValidationResult(false, "building_roles(com.melvolor.sdk.models.CRole).\n"
                  + " Expected:\n" + _infoBuildingRoles + "\n"
                  + " Found:\n" + _existingBuildingRoles);
        }
        // Seven columns. oldRouteName must keep its exact mixed-case spelling as the map key,
        // because keys are compared as Java strings.
        final HashMap<String, TableInfo.Column> _columnsRoutes = new HashMap<String, TableInfo.Column>(7);
        _columnsRoutes.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("route_name", new TableInfo.Column("route_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("is_accessible", new TableInfo.Column("is_accessible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("route_string", new TableInfo.Column("route_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("required_permission", new TableInfo.Column("required_permission", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("oldRouteName", new TableInfo.Column("oldRouteName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutes = new TableInfo("routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes);
        final TableInfo _existingRoutes = TableInfo.read(_db, "routes");
        if (! _infoRoutes.equals(_existingRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "routes(com.melvolor.sdk.models.CRoute).\n"
                  + " Expected:\n" + _infoRoutes + "\n"
                  + " Found:\n" + _existingRoutes);
        }
        // Nine columns. The two waypoint id columns are expected as nullable TEXT, and building
        // and created_by as NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsBuildingTours = new HashMap<String, TableInfo.Column>(9);
        _columnsBuildingTours.put("building", new TableInfo.Column("building", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("created_by", new TableInfo.Column("created_by", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("start_waypoint_id", new TableInfo.Column("start_waypoint_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("end_waypoint_id", new TableInfo.Column("end_waypoint_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuildingTours.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingTours = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingTours = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingTours = new TableInfo("building_tours", _columnsBuildingTours, _foreignKeysBuildingTours, _indicesBuildingTours);
        final TableInfo _existingBuildingTours = TableInfo.read(_db, "building_tours");
        if (! _infoBuildingTours.equals(_existingBuildingTours)) {
          return new RoomOpenHelper.ValidationResult(false, "building_tours(com.melvolor.sdk.models.CTour).\n"
                  + " Expected:\n" + _infoBuildingTours + "\n"
                  + " Found:\n" + _existingBuildingTours);
        }
        // Five columns: three nullable TEXT waypoint ids, tour NOT NULL, and server_id as the key.
        final HashMap<String, TableInfo.Column> _columnsWaypoints = new HashMap<String, TableInfo.Column>(5);
        _columnsWaypoints.put("current_waypoint_id", new TableInfo.Column("current_waypoint_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("next_waypoint_id", new TableInfo.Column("next_waypoint_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("previous_waypoint_id", new TableInfo.Column("previous_waypoint_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("tour", new TableInfo.Column("tour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaypoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaypoints = new TableInfo("waypoints", _columnsWaypoints, _foreignKeysWaypoints, _indicesWaypoints);
        final TableInfo _existingWaypoints = TableInfo.read(_db, "waypoints");
        if (! _infoWaypoints.equals(_existingWaypoints)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoints(com.melvolor.sdk.models.CTourWaypoint).\n"
                  + " Expected:\n" + _infoWaypoints + "\n"
                  + " Found:\n" + _existingWaypoints);
        }
        // Fifteen columns. The rotated coordinate pair is expected NOT NULL, and the plain
        // latitude and longitude pair nullable.
        final HashMap<String, TableInfo.Column> _columnsTransits = new HashMap<String, TableInfo.Column>(15);
        _columnsTransits.put("from_floor", new TableInfo.Column("from_floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("to_floor", new TableInfo.Column("to_floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("from_waypoint_row", new TableInfo.Column("from_waypoint_row", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("from_waypoint_column", new TableInfo.Column("from_waypoint_column", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("to_waypoint_row", new TableInfo.Column("to_waypoint_row", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("to_waypoint_column", new TableInfo.Column("to_waypoint_column", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("entrance_name", new TableInfo.Column("entrance_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("garage_name", new TableInfo.Column("garage_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("is_parking_garage", new TableInfo.Column("is_parking_garage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("rotated_longitude", new TableInfo.Column("rotated_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("rotated_latitude", new TableInfo.Column("rotated_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransits.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransits = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransits = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransits = new TableInfo("transits", _columnsTransits, _foreignKeysTransits, _indicesTransits);
        final TableInfo _existingTransits = TableInfo.read(_db, "transits");
        if (! _infoTransits.equals(_existingTransits)) {
          return new RoomOpenHelper.ValidationResult(false, "transits(com.melvolor.sdk.models.CTransit).\n"
                  + " Expected:\n" + _infoTransits + "\n"
                  + " Found:\n" + _existingTransits);
        }
        // Nineteen columns. Unlike the floor items, latitude and longitude are expected NOT NULL
        // here, as are the car coordinates and car_location_floor_id.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(19);
        _columnsUsers.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("facebook_id", new TableInfo.Column("facebook_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("device_token", new TableInfo.Column("device_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("auth_token", new TableInfo.Column("auth_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("relationship_status", new TableInfo.Column("relationship_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("enable_bt", new TableInfo.Column("enable_bt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("asked_enable_bt", new TableInfo.Column("asked_enable_bt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("car_latitude", new TableInfo.Column("car_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("car_longitude", new TableInfo.Column("car_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("car_location_floor_id", new TableInfo.Column("car_location_floor_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (! _infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.melvolor.sdk.models.CUser).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Twenty-four columns: twelve access-point columns and the floor-item tail. rssi is
        // expected to be a NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsFloorItemWifiAccessPoints = new HashMap<String, TableInfo.Column>(24);
        _columnsFloorItemWifiAccessPoints.put("label_text", new TableInfo.Column("label_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("mc80211_enabled", new TableInfo.Column("mc80211_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("google_floor", new TableInfo.Column("google_floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("show_in_search", new TableInfo.Column("show_in_search", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("isAvailable", new TableInfo.Column("isAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("region", new TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("rotation", new TableInfo.Column("rotation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("min_zoom", new TableInfo.Column("min_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("max_zoom", new TableInfo.Column("max_zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("customZoom", new TableInfo.Column("customZoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("floor_item_building_id", new TableInfo.Column("floor_item_building_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloorItemWifiAccessPoints.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorItemWifiAccessPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorItemWifiAccessPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorItemWifiAccessPoints = new TableInfo("floor_item_wifi_access_points", _columnsFloorItemWifiAccessPoints, _foreignKeysFloorItemWifiAccessPoints, _indicesFloorItemWifiAccessPoints);
        final TableInfo _existingFloorItemWifiAccessPoints = TableInfo.read(_db, "floor_item_wifi_access_points");
        if (! _infoFloorItemWifiAccessPoints.equals(_existingFloorItemWifiAccessPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "floor_item_wifi_access_points(com.melvolor.sdk.models.CWifiAccessPoint).\n"
                  + " Expected:\n" + _infoFloorItemWifiAccessPoints + "\n"
                  + " Found:\n" + _existingFloorItemWifiAccessPoints);
        }
        // Two columns: id as the autoincrement key and a nullable name. This entity class sits in
        // a different package from the others, which shows in the message.
        final HashMap<String, TableInfo.Column> _columnsRetailers = new HashMap<String, TableInfo.Column>(2);
        _columnsRetailers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetailers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetailers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRetailers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRetailers = new TableInfo("retailers", _columnsRetailers, _foreignKeysRetailers, _indicesRetailers);
        final TableInfo _existingRetailers = TableInfo.read(_db, "retailers");
        if (! _infoRetailers.equals(_existingRetailers)) {
          return new RoomOpenHelper.ValidationResult(false, "retailers(com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer).\n"
                  + " Expected:\n" + _infoRetailers + "\n"
                  + " Found:\n" + _existingRetailers);
        }
        // Three columns, with parent expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsRetailerCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsRetailerCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetailerCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetailerCategories.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetailerCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRetailerCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRetailerCategories = new TableInfo("retailer_categories", _columnsRetailerCategories, _foreignKeysRetailerCategories, _indicesRetailerCategories);
        final TableInfo _existingRetailerCategories = TableInfo.read(_db, "retailer_categories");
        if (! _infoRetailerCategories.equals(_existingRetailerCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "retailer_categories(com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory).\n"
                  + " Expected:\n" + _infoRetailerCategories + "\n"
                  + " Found:\n" + _existingRetailerCategories);
        }
        // Reached only when all 34 comparisons pass. The message is null because there is nothing
        // to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Hook that runs after migrations and a passing validation. It is empty, so nothing extra
      // runs at that point.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "ec74a8d610e7dffe43650f261ce7298d", "859412def13cecc8a28d10cfa6b81cfd");
    // The configuration carries only the context, the file name and the RoomOpenHelper callback. A
    // null name gives an in-memory database rather than a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration decides which SQLite implementation backs the
    // helper. Creating the helper opens nothing; the file is opened when a readable or writable
    // database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // No FTS shadow tables and no views are used, so both maps are empty. The varargs list names all
  // 34 tables, and asking the tracker to observe a table left off this list is rejected, so a new
  // table must be added here too.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "beacon_notifications","buildings_cache","building_notifications","cache_status","user_fingerprint","search_history","adaptive_display_ads","adaptive_display","ads_to_adaptive_display","floor_item_beacons","buildings","building_categories","building_fingerprints","building_groups","floor_item_containers","floor_item_employees","floors","floor_item_heatmarkers","floor_item_icons","floor_item_degree_image","floor_item_labels","linear_building_fingerprints","chat_history","product_categories","floor_item_regions","building_roles","routes","building_tours","waypoints","transits","users","floor_item_wifi_access_points","retailers","retailer_categories");
  }

  // Deletes every row of all 34 tables in one transaction, keeping the tables themselves and
  // room_master_table. It refuses to run on the main thread. After the transaction ends it forces
  // a full WAL checkpoint and, when no outer transaction is open, runs a VACUUM to shrink the
  // file. If a delete throws, the whole batch rolls back, yet the checkpoint and VACUUM in finally
  // still run.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries. Thirty-four
    // deletes followed by a VACUUM can take a while.
    super.assertNotMainThread();
    // The writable handle is fetched before the try. If opening fails, no transaction has begun,
    // and finally never tries to end one.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins through the base class rather than on _db directly, so the invalidation tracker is
      // synced first and the endTransaction in finally matches this call.
      super.beginTransaction();
      // A plain DELETE keeps each table and its schema. AUTOINCREMENT counters in sqlite_sequence
      // are not reset, so the next insert into beacon_notifications continues after the highest id
      // it has ever used.
      _db.execSQL("DELETE FROM `beacon_notifications`");
      _db.execSQL("DELETE FROM `buildings_cache`");
      _db.execSQL("DELETE FROM `building_notifications`");
      _db.execSQL("DELETE FROM `cache_status`");
      _db.execSQL("DELETE FROM `user_fingerprint`");
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `adaptive_display_ads`");
      _db.execSQL("DELETE FROM `adaptive_display`");
      _db.execSQL("DELETE FROM `ads_to_adaptive_display`");
      _db.execSQL("DELETE FROM `floor_item_beacons`");
      _db.execSQL("DELETE FROM `buildings`");
      _db.execSQL("DELETE FROM `building_categories`");
      _db.execSQL("DELETE FROM `building_fingerprints`");
      _db.execSQL("DELETE FROM `building_groups`");
      _db.execSQL("DELETE FROM `floor_item_containers`");
      _db.execSQL("DELETE FROM `floor_item_employees`");
      _db.execSQL("DELETE FROM `floors`");
      _db.execSQL("DELETE FROM `floor_item_heatmarkers`");
      _db.execSQL("DELETE FROM `floor_item_icons`");
      _db.execSQL("DELETE FROM `floor_item_degree_image`");
      _db.execSQL("DELETE FROM `floor_item_labels`");
      _db.execSQL("DELETE FROM `linear_building_fingerprints`");
      _db.execSQL("DELETE FROM `chat_history`");
      _db.execSQL("DELETE FROM `product_categories`");
      _db.execSQL("DELETE FROM `floor_item_regions`");
      _db.execSQL("DELETE FROM `building_roles`");
      _db.execSQL("DELETE FROM `routes`");
      _db.execSQL("DELETE FROM `building_tours`");
      _db.execSQL("DELETE FROM `waypoints`");
      _db.execSQL("DELETE FROM `transits`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `floor_item_wifi_access_points`");
      _db.execSQL("DELETE FROM `retailers`");
      _db.execSQL("DELETE FROM `retailer_categories`");
      // Marks success only after all 34 deletes. If any of them throws, this line is skipped and
      // endTransaction rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction, committing or rolling back, before the maintenance steps below. The
      // VACUUM in particular cannot run inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when no caller-held transaction is
      // still open. If clearAllTables was called within an outer transaction, the file is not
      // compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each of the 34 DAO interfaces to the converter classes its implementation says it needs.
  // Room checks this map against the converters given to the builder, so a DAO that needs a
  // converter which was not supplied makes building the database fail.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No capacity is given, so the map grows as the 34 entries go in. The keys are the interface
    // classes, not the implementations.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each value comes from a static method on the implementation class, so building this map
    // creates no DAO instance.
    _typeConvertersMap.put(AdAdaptiveDisplayDao.class, AdAdaptiveDisplayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdaptiveDisplayDao.class, AdaptiveDisplayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdDao.class, AdDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BeaconNotificationDao.class, BeaconNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BeaconsDao.class, BeaconsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuildingCacheStatusDao.class, BuildingCacheStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuildingFingerprintDao.class, BuildingFingerprintDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuildingGroupDao.class, BuildingGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuildingNotificationDao.class, BuildingNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuildingsCategoryDao.class, BuildingsCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuildingsDao.class, BuildingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CacheStatusDao.class, CacheStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CFingerprintDao.class, CFingerprintDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContainerDao.class, ContainerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EmployeeDao.class, EmployeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FloorDao.class, FloorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HeatmarkerDao.class, HeatmarkerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IconDao.class, IconDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Image360DegreeDao.class, Image360DegreeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LabelDao.class, LabelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LinearBuildingFingerprintDao.class, LinearBuildingFingerprintDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessagesDao.class, MessagesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductCategoryDao.class, ProductCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegionsDao.class, RegionsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoleDao.class, RoleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RouteDao.class, RouteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SearchHistoryDao.class, SearchHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TourDao.class, TourDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TourWaypointDao.class, TourWaypointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransitDao.class, TransitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WiFiAccessPointDao.class, WiFiAccessPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetailerDao.class, RetailerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetailerCategoryDao.class, RetailerCategoryDao_Impl.getRequiredConverters());
    // Returns a fresh map on each call, so nothing here keeps a reference to it.
    return _typeConvertersMap;
  }

  // Returns an empty, mutable set: no auto-migration in this database needs a spec class, so the
  // builder does not have to supply any.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so Room adds no automatic migrations from here. The map of spec
  // instances passed in is never read.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  // Lazily creates one AdAdaptiveDisplayDao_Impl bound to this database and returns that same
  // object on every later call. The volatile field lets the fast path return without locking once
  // it is set. The second null check inside synchronized(this) handles two threads that both saw
  // null: only the first builds the DAO, and the second returns what the first stored.
  @Override
  public AdAdaptiveDisplayDao adAdaptiveDisplayDao() {
    // Fast path. After the first call, this read of the volatile field is all a caller pays.
    if (_adAdaptiveDisplayDao != null) {
      return _adAdaptiveDisplayDao;
    } else {
      // Locks on the database object itself, the same monitor every DAO getter here uses, so
      // first-time creation of different DAOs is also serialized.
      synchronized(this) {
        // Rechecks under the lock, so a second thread that passed the outer check while the first
        // was building does not replace the instance.
        if(_adAdaptiveDisplayDao == null) {
          // The DAO receives this database object, so each database instance gets its own DAOs; a
          // second database object would build separate ones.
          _adAdaptiveDisplayDao = new AdAdaptiveDisplayDao_Impl(this);
        }
        // Returns from inside the lock, so the caller gets the value written under this same
        // monitor.
        return _adAdaptiveDisplayDao;
      }
    }
  }

  // Returns the single AdaptiveDisplayDao_Impl for this database, building it on the first call.
  // Concurrent first calls contend on synchronized(this), and the inner null check keeps the later
  // thread from building a second instance.
  @Override
  public AdaptiveDisplayDao adaptiveDisplayDao() {
    if (_adaptiveDisplayDao != null) {
      return _adaptiveDisplayDao;
    } else {
      synchronized(this) {
        if(_adaptiveDisplayDao == null) {
          _adaptiveDisplayDao = new AdaptiveDisplayDao_Impl(this);
        }
        return _adaptiveDisplayDao;
      }
    }
  }

  // Lazily builds and caches AdDao_Impl. A non-null field is returned at once; otherwise creation
  // happens under the database monitor that all DAO getters share, so this call can briefly wait
  // on another getter's first call.
  @Override
  public AdDao adDao() {
    if (_adDao != null) {
      return _adDao;
    } else {
      synchronized(this) {
        if(_adDao == null) {
          _adDao = new AdDao_Impl(this);
        }
        return _adDao;
      }
    }
  }

  // Hands out the shared BeaconNotificationDao_Impl. The first call constructs it with this
  // database, and every later call returns the same reference without locking.
  @Override
  public BeaconNotificationDao beaconNotificationDao() {
    if (_beaconNotificationDao != null) {
      return _beaconNotificationDao;
    } else {
      synchronized(this) {
        if(_beaconNotificationDao == null) {
          _beaconNotificationDao = new BeaconNotificationDao_Impl(this);
        }
        return _beaconNotificationDao;
      }
    }
  }

  // Same lazy single-instance scheme: check the volatile field, lock only if it is null, recheck,
  // then construct BeaconsDao_Impl. Two racing first callers both end up with the object stored by
  // the first.
  @Override
  public BeaconsDao beaconsDao() {
    if (_beaconsDao != null) {
      return _beaconsDao;
    } else {
      synchronized(this) {
        // The constructor runs while the database lock is held, so a slow DAO construction delays
        // the first calls of other DAO getters.
        if(_beaconsDao == null) {
          _beaconsDao = new BeaconsDao_Impl(this);
        }
        return _beaconsDao;
      }
    }
  }

  // Creates BuildingCacheStatusDao_Impl at most once per database object. On the slow path the
  // result is returned from inside the lock, so it is the value written under that monitor.
  @Override
  public BuildingCacheStatusDao buildingCacheStatusDao() {
    if (_buildingCacheStatusDao != null) {
      return _buildingCacheStatusDao;
    } else {
      synchronized(this) {
        if(_buildingCacheStatusDao == null) {
          _buildingCacheStatusDao = new BuildingCacheStatusDao_Impl(this);
        }
        return _buildingCacheStatusDao;
      }
    }
  }

  // Returns the cached BuildingFingerprintDao, creating BuildingFingerprintDao_Impl on first
  // demand. Once the field is set, later calls never enter the synchronized block.
  @Override
  public BuildingFingerprintDao buildingFingerprintDao() {
    if (_buildingFingerprintDao != null) {
      return _buildingFingerprintDao;
    } else {
      synchronized(this) {
        if(_buildingFingerprintDao == null) {
          _buildingFingerprintDao = new BuildingFingerprintDao_Impl(this);
        }
        return _buildingFingerprintDao;
      }
    }
  }

  // Supplies the single BuildingGroupDao for this database. Creation is deferred until someone
  // asks, so a database that never uses this DAO never constructs it.
  @Override
  public BuildingGroupDao buildingGroupDao() {
    if (_buildingGroupDao != null) {
      return _buildingGroupDao;
    } else {
      synchronized(this) {
        if(_buildingGroupDao == null) {
          _buildingGroupDao = new BuildingGroupDao_Impl(this);
        }
        return _buildingGroupDao;
      }
    }
  }

  // Lazily creates BuildingNotificationDao_Impl under synchronized(this) and caches it in the
  // volatile field. Every call after the first returns that one instance.
  @Override
  public BuildingNotificationDao buildingNotificationDao() {
    if (_buildingNotificationDao != null) {
      return _buildingNotificationDao;
    } else {
      synchronized(this) {
        if(_buildingNotificationDao == null) {
          _buildingNotificationDao = new BuildingNotificationDao_Impl(this);
        }
        return _buildingNotificationDao;
      }
    }
  }

  // Returns the shared BuildingsCategoryDao. The double null check ensures that at most one
  // implementation object exists per database instance, even when threads race on the first call.
  @Override
  public BuildingsCategoryDao buildingsCategoryDao() {
    if (_buildingsCategoryDao != null) {
      return _buildingsCategoryDao;
    } else {
      synchronized(this) {
        if(_buildingsCategoryDao == null) {
          _buildingsCategoryDao = new BuildingsCategoryDao_Impl(this);
        }
        return _buildingsCategoryDao;
      }
    }
  }

  // Builds BuildingsDao_Impl on the first call and returns the cached object afterwards. The outer
  // check reads the volatile field without any lock.
  @Override
  public BuildingsDao buildingsDao() {
    if (_buildingsDao != null) {
      return _buildingsDao;
    } else {
      synchronized(this) {
        if(_buildingsDao == null) {
          _buildingsDao = new BuildingsDao_Impl(this);
        }
        return _buildingsDao;
      }
    }
  }

  // Returns the CacheStatusDao for this database, constructing CacheStatusDao_Impl only when the
  // field is still null inside the lock.
  @Override
  public CacheStatusDao cacheStatusDao() {
    if (_cacheStatusDao != null) {
      return _cacheStatusDao;
    } else {
      synchronized(this) {
        if(_cacheStatusDao == null) {
          _cacheStatusDao = new CacheStatusDao_Impl(this);
        }
        return _cacheStatusDao;
      }
    }
  }

  // Gives out the single CFingerprintDao implementation. A first call on one thread and a
  // concurrent call on another both receive the same reference.
  @Override
  public CFingerprintDao cFingerprintDao() {
    if (_cFingerprintDao != null) {
      return _cFingerprintDao;
    } else {
      synchronized(this) {
        if(_cFingerprintDao == null) {
          _cFingerprintDao = new CFingerprintDao_Impl(this);
        }
        return _cFingerprintDao;
      }
    }
  }

  // Lazily constructs ContainerDao_Impl. Later callers take the lock-free path, since the volatile
  // field is already set.
  @Override
  public ContainerDao containerDao() {
    if (_containerDao != null) {
      return _containerDao;
    } else {
      synchronized(this) {
        if(_containerDao == null) {
          _containerDao = new ContainerDao_Impl(this);
        }
        return _containerDao;
      }
    }
  }

  // Returns the cached EmployeeDao, creating EmployeeDao_Impl on first use under the monitor
  // shared by all DAO getters in this class.
  @Override
  public EmployeeDao employeeDao() {
    if (_employeeDao != null) {
      return _employeeDao;
    } else {
      synchronized(this) {
        if(_employeeDao == null) {
          _employeeDao = new EmployeeDao_Impl(this);
        }
        return _employeeDao;
      }
    }
  }

  // Builds FloorDao_Impl once per database object and hands back that same instance from then on.
  @Override
  public FloorDao floorDao() {
    if (_floorDao != null) {
      return _floorDao;
    } else {
      synchronized(this) {
        if(_floorDao == null) {
          _floorDao = new FloorDao_Impl(this);
        }
        return _floorDao;
      }
    }
  }

  // Returns the single HeatmarkerDao. Its implementation is constructed only when the field is
  // still null after the lock is taken.
  @Override
  public HeatmarkerDao heatmarkerDao() {
    if (_heatmarkerDao != null) {
      return _heatmarkerDao;
    } else {
      synchronized(this) {
        if(_heatmarkerDao == null) {
          _heatmarkerDao = new HeatmarkerDao_Impl(this);
        }
        return _heatmarkerDao;
      }
    }
  }

  // Lazily creates IconDao_Impl. The inner null check stops a thread that waited on the lock from
  // overwriting an instance another thread just stored.
  @Override
  public IconDao iconDao() {
    if (_iconDao != null) {
      return _iconDao;
    } else {
      synchronized(this) {
        if(_iconDao == null) {
          _iconDao = new IconDao_Impl(this);
        }
        return _iconDao;
      }
    }
  }

  // Supplies the shared Image360DegreeDao, constructing it at most once; every later call reads
  // the volatile field and returns.
  @Override
  public Image360DegreeDao image360DegreeDao() {
    if (_image360DegreeDao != null) {
      return _image360DegreeDao;
    } else {
      synchronized(this) {
        if(_image360DegreeDao == null) {
          _image360DegreeDao = new Image360DegreeDao_Impl(this);
        }
        return _image360DegreeDao;
      }
    }
  }

  // Returns the cached LabelDao, building LabelDao_Impl on demand under synchronized(this).
  @Override
  public LabelDao labelDao() {
    if (_labelDao != null) {
      return _labelDao;
    } else {
      synchronized(this) {
        if(_labelDao == null) {
          _labelDao = new LabelDao_Impl(this);
        }
        return _labelDao;
      }
    }
  }

  // Creates LinearBuildingFingerprintDao_Impl the first time it is asked for and returns the same
  // object afterwards, without locking.
  @Override
  public LinearBuildingFingerprintDao linearBuildingFingerprintDao() {
    if (_linearBuildingFingerprintDao != null) {
      return _linearBuildingFingerprintDao;
    } else {
      synchronized(this) {
        if(_linearBuildingFingerprintDao == null) {
          _linearBuildingFingerprintDao = new LinearBuildingFingerprintDao_Impl(this);
        }
        return _linearBuildingFingerprintDao;
      }
    }
  }

  // Gives out the one MessagesDao for this database. Construction is serialized with the other DAO
  // getters through the shared monitor.
  @Override
  public MessagesDao messagesDao() {
    if (_messagesDao != null) {
      return _messagesDao;
    } else {
      synchronized(this) {
        if(_messagesDao == null) {
          _messagesDao = new MessagesDao_Impl(this);
        }
        return _messagesDao;
      }
    }
  }

  // Lazily builds ProductCategoryDao_Impl and caches it. A caller arriving after creation only
  // reads the volatile field.
  @Override
  public ProductCategoryDao productCategoryDao() {
    if (_productCategoryDao != null) {
      return _productCategoryDao;
    } else {
      synchronized(this) {
        if(_productCategoryDao == null) {
          _productCategoryDao = new ProductCategoryDao_Impl(this);
        }
        return _productCategoryDao;
      }
    }
  }

  // Returns the single RegionsDao, constructing RegionsDao_Impl only if the field is null both
  // before and after the lock is taken.
  @Override
  public RegionsDao regionsDao() {
    if (_regionsDao != null) {
      return _regionsDao;
    } else {
      synchronized(this) {
        if(_regionsDao == null) {
          _regionsDao = new RegionsDao_Impl(this);
        }
        return _regionsDao;
      }
    }
  }

  // Builds RoleDao_Impl on the first call and returns that cached instance from then on.
  @Override
  public RoleDao roleDao() {
    if (_roleDao != null) {
      return _roleDao;
    } else {
      synchronized(this) {
        if(_roleDao == null) {
          _roleDao = new RoleDao_Impl(this);
        }
        return _roleDao;
      }
    }
  }

  // Supplies the shared RouteDao. Once created it is never replaced, so callers may keep the
  // returned reference.
  @Override
  public RouteDao routeDao() {
    if (_routeDao != null) {
      return _routeDao;
    } else {
      synchronized(this) {
        if(_routeDao == null) {
          _routeDao = new RouteDao_Impl(this);
        }
        return _routeDao;
      }
    }
  }

  // Lazily constructs SearchHistoryDao_Impl under the database monitor and returns the same object
  // on every later call.
  @Override
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  // Returns the cached TourDao, creating TourDao_Impl the first time, with this database as its
  // only argument.
  @Override
  public TourDao tourDao() {
    if (_tourDao != null) {
      return _tourDao;
    } else {
      synchronized(this) {
        if(_tourDao == null) {
          _tourDao = new TourDao_Impl(this);
        }
        return _tourDao;
      }
    }
  }

  // Gives out the single TourWaypointDao. Concurrent first calls end with both threads holding the
  // instance stored by the first.
  @Override
  public TourWaypointDao tourWaypointDao() {
    if (_tourWaypointDao != null) {
      return _tourWaypointDao;
    } else {
      synchronized(this) {
        if(_tourWaypointDao == null) {
          _tourWaypointDao = new TourWaypointDao_Impl(this);
        }
        return _tourWaypointDao;
      }
    }
  }

  // Lazily creates TransitDao_Impl. The fast path returns the volatile field directly once it has
  // been set.
  @Override
  public TransitDao transitDao() {
    if (_transitDao != null) {
      return _transitDao;
    } else {
      synchronized(this) {
        if(_transitDao == null) {
          _transitDao = new TransitDao_Impl(this);
        }
        return _transitDao;
      }
    }
  }

  // Returns the one UserDao for this database, building UserDao_Impl only when the field is still
  // null inside the lock.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Builds WiFiAccessPointDao_Impl on first request and reuses it afterwards. The getter name
  // keeps the interface's own capitalisation.
  @Override
  public WiFiAccessPointDao wiFiAccessPointDao() {
    if (_wiFiAccessPointDao != null) {
      return _wiFiAccessPointDao;
    } else {
      synchronized(this) {
        if(_wiFiAccessPointDao == null) {
          _wiFiAccessPointDao = new WiFiAccessPointDao_Impl(this);
        }
        return _wiFiAccessPointDao;
      }
    }
  }

  // Returns the shared RetailerDao, constructing RetailerDao_Impl at most once per database
  // object.
  @Override
  public RetailerDao retailerDao() {
    if (_retailerDao != null) {
      return _retailerDao;
    } else {
      synchronized(this) {
        if(_retailerDao == null) {
          _retailerDao = new RetailerDao_Impl(this);
        }
        return _retailerDao;
      }
    }
  }

  // Lazily creates RetailerCategoryDao_Impl under synchronized(this), with the same double null
  // check as every getter above, and returns the cached instance on each later call.
  @Override
  public RetailerCategoryDao retailerCategoryDao() {
    if (_retailerCategoryDao != null) {
      return _retailerCategoryDao;
    } else {
      synchronized(this) {
        if(_retailerCategoryDao == null) {
          // Constructed while holding the database lock, so this DAO's creation cannot interleave
          // with the first call of any other getter in this class.
          _retailerCategoryDao = new RetailerCategoryDao_Impl(this);
        }
        return _retailerCategoryDao;
      }
    }
  }
}
