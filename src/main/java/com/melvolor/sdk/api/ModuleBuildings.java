package com.melvolor.sdk.api;

import android.util.LongSparseArray;

import com.melvolor.sdk.api.modules.v1.AllBuildingsRequest;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.models.ImageMapUser;
import com.melvolor.sdk.internal.api.models.NearbyUser;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CBuildingFingerprint;
import com.melvolor.sdk.models.CBuildingGroup;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLinearBuildingFingerprint;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Provides access to information relating to buildings
 */
public interface ModuleBuildings {

    /**
     * Find all buildings, optionally including hidden ones
     *
     * @param request       request to send
     * @param includeHidden should hidden buildings be included
     * @return              a list of all buildings matching the request
     */
    List<CBuilding> all(final AllBuildingsRequest request, boolean includeHidden);

    /**
     * Asynchronously find all buildings, optionally including hidden ones
     *
     * @param request               request to send
     * @param includeHidden         should hidden buildings be included
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of buildings
     *                              matching the specified parameters upon success.
     */
    void all(final AllBuildingsRequest request, boolean includeHidden, final Callback<List<CBuilding>> completionCallback);

    /**
     * Return a list of all supported categories of buildings.
     *
     * @return  a list of available categories
     */
    List<CBuildingCategory> categories();

    /**
     * Asynchronously return a list of all supported categories of buildings.
     *
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of all
     *                              available building categories upon success.
     */
    void categories(final Callback<List<CBuildingCategory>> completionCallback);

    /**
     * Get the nearby buildings to a specific geolocation
     *
     * @param location  location to get nearby buildings to
     * @param radius    radius to search for buildings in
     * @param name      name of the building to get
     * @param getFull   should the full details of each building be returned
     * @return          list of buildings matching the specified filter near the geoposition
     */
    List<V1.NearbyBuilding> nearby(final LatLng location, final double radius, String name, boolean getFull);

    /**
     * Asynchronously get the nearby buildings to a specific geolocation
     *
     * @param location              location to get nearby buildings to
     * @param radius                radius to search for buildings in
     * @param name                  name of the building to get
     * @param getFull               should the full details of each building be returned
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of buildings
     *                              matching the specified filter near the geoposition upon success.
     */
    void nearby(final LatLng location, final double radius, String name, boolean getFull, final Callback<List<V1.NearbyBuilding>> completionCallback);

    /**
     * Get the nearby entries for a user
     *
     * @param userId    user ID to get nearby entries for
     * @return          list of nearby entries for the user
     */
    List<NearbyUser> nearby(long userId);

    /**
     * Asynchronously get the nearby entries for a user
     *
     * @param userId                user ID to get nearby entries for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of
     *                              nearby entries for the user upon success.
     */
    void nearby(long userId, Callback<List<NearbyUser>> completionCallback);

    /**
     * Update the nearby entry of a user
     *
     * @param nearbyUser    nearby entry to update
     */
    void updateNearby(NearbyUser nearbyUser);

    /**
     * Asynchronously update the nearby entry of a user
     *
     * @param nearbyUser            nearby entry to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateNearby(NearbyUser nearbyUser, Callback<Void> completionCallback);

    /**
     * Ping the server to increment the amount of views to a building
     *
     * @param buildingId    the unique ID number of the building to increment views for
     */
    void incrementViews(final long buildingId);

    /**
     * Asynchronously ping the server to increment the amount of views to a building
     *
     * @param buildingId            the unique ID number of the building to increment views for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed null upon success
     */
    void incrementViews(final long buildingId, final Callback<Void> completionCallback);

    /**
     * Return a list of popular buildings
     *
     * @return a list of buildings
     */
    List<CBuilding> popular(String query, int offset, int limit, boolean includeHidden);

    /**
     * Asynchronously return a list of popular buildings
     *
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of
     *                              buildings upon success.
     */
    void popular(String query, int offset, int limit, boolean includeHidden, final Callback<List<CBuilding>> completionCallback);

    /**
     * Asynchronously return a list of popular buildings as a cancelable task
     *
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of
     *                              buildings upon success.
     */
    CancelableTask popularTask(String query, int offset, int limit, boolean includeHidden, final Callback<List<CBuilding>> completionCallback);

    /**
     * Get the details of a specific building given an ID.
     *
     * @param id            unique ID number of the building to retrieve information on.
     * @param includeHidden should hidden buildings be included
     * @return              a data structure of the requested building's information
     */
    CBuilding getById(long id, boolean includeHidden);

    /**
     * Asynchronously get the details of a specific building given an ID.
     *
     * @param id                    unique ID number of the building to retrieve information on.
     * @param includeHidden         should hidden buildings be included.
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a data structure
     *                              of the requested building's information upon success.
     */
    void getById(long id, boolean includeHidden, final Callback<CBuilding> completionCallback);

    /**
     * Return a list of all roles within a building.
     *
     * @param buildingId    unique ID number of the building to get all roles for
     * @return              a list of UserWrapperWithRole objects representing the roles
     */
    List<UserWrapperWithRole> getRoles(long buildingId);

    /**
     * Asynchronously a list of all roles within a building.
     *
     * @param buildingId            unique ID number of the building to get all roles for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of roles for the
     *                              building upon success.
     */
    void getRoles(final long buildingId, final Callback<List<UserWrapperWithRole>> completionCallback);

    /**
     * Add roles for buildings
     *
     * @param ImageMapUsers roles for the building
     */
    void addRoles(final List<ImageMapUser> ImageMapUsers);

    /**
     * Asynchronously add roles for buildings
     *
     * @param ImageMapUsers         roles for the building
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void addRoles(final List<ImageMapUser> ImageMapUsers, final Callback<Void> completionCallback);

    /**
     * Update a role from a building
     *
     * @param buildingId    id of the building.
     * @param userId        id of the user.
     * @param role          new role for the user.
     */
    void updateRole(final long buildingId, final long userId, final String role);

    /**
     * Asynchronously update a role from a building
     *
     * @param buildingId            id of the building.
     * @param userId                id of the user.
     * @param role                  new role for the user.
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateRole(final long buildingId, final long userId, final String role, final Callback<Void> completionCallback);

    /**
     * Remove a role from a building
     *
     * @param buildingId ID of the building.
     * @param userId     ID of the user.
     */
    void deleteRole(final long buildingId, final long userId);

    /**
     * Asynchronously remove a role from a building
     *
     * @param buildingId            id of the building.
     * @param userId                id of the user.
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void deleteRole(final long buildingId, final long userId, final Callback<Void> completionCallback);

    /**
     * Change the owner of the building.
     *
     * @param buildingId        id of the building.
     * @param oldUserId         id of the old owner.
     * @param newUserId         id of the new owner.
     * @param newUserEmail      email of the new owner.
     */
    void changeOwner(final long buildingId, final long oldUserId, final long newUserId, final String newUserEmail);

    /**
     * Asynchronously change the owner of the building.
     *
     * @param buildingId            id of the building.
     * @param oldUserId             id of the old owner.
     * @param newUserId             id of the new owner.
     * @param newUserEmail          email of the new owner.
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void changeOwner(final long buildingId, final long oldUserId, final long newUserId, final String newUserEmail, final Callback<Void> completionCallback);

    /**
     * Get all buildings within a radius of a geographic position.
     *
     * @param center        The geographic center of the search query
     * @param radius        The range used to search for nearby buildings
     * @param includeHidden should hidden buildings be included.
     * @return A list of all buildings in the specified radius, keyed by ID
     */
    LongSparseArray<CBuilding> get(final LatLng center, final double radius, boolean includeHidden);

    /**
     * Asynchronously get all buildings within a radius of a geographic position.
     *
     * @param center                The geographic center of the search query
     * @param radius                The range used to search for nearby buildings
     * @param includeHidden         should hidden buildings be included
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of all
     *                              buildings in the specified radius, keyed by ID upon success.
     */
    void get(final LatLng center, final double radius, boolean includeHidden, final Callback<LongSparseArray<CBuilding>> completionCallback);

    /**
     * Get a list of all valid icons available through the web portal
     *
     * @param buildingName  name of the building to get a list of available icon images for
     * @return              a list of all icon images supported
     */
    List<String> iconImages(final String buildingName);

    /**
     * Asynchronously get a list of all valid icons available through the web portal
     *
     * @param buildingName          name of the building to get a list of available icon images for
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of all
     *                              supported icons upon success.
     */
    void iconImages(final String buildingName, final Callback<List<String>> completionCallback);

    /**
     * Create a new floor using the provided building ID and location.
     *
     * @param buildingId                long for the building ID to create a floor under.
     * @param floor                     integer for the floor ID to create.
     * @param title                     string for the floor to create.
     * @param location                  LatLng representing the geographic coordinates of the top left corner of the floor to be created.
     * @param mapUrl                    string representing the map's URL to be added to the floor. Nullable.
     * @param isActive                  boolean for the map's active state.
     * @param scale_x                   float representing the overlay image's width when aligning it with the map view.
     * @param scale_y                   float representing the overlay image's height when aligning it with the map view.
     * @param offset_x                  float representing the X offset of the map overlay.
     * @param offset_y                  float representing the Y offset of the map overlay.
     * @param floor_id                  long for the floor ID to modify.
     * @param name                      string for the floor to modify.
     * @param user_id                   long for the user ID associated with the floor's saved map.
     * @return                          The ID number of the newly created floor.
     */
    long createFloor(final long buildingId,
                     final int floor,
                     final String title,
                     final LatLng location,
                     final String mapUrl,
                     final int floorType,
                     final String description,
                     final long mapId,
                     final String thumbnailUrl,
                     final boolean isActive,
                     final float scale_x,
                     final float scale_y,
                     final float offset_x,
                     final float offset_y,
                     final long floor_id,
                     final String name,
                     final long user_id);

    /**
     * Asynchronously create a new floor using the provided building ID and location.
     *
     * @param buildingId                long for the building ID to create a floor under.
     * @param floor_number              integer for the floor ID to create.
     * @param title                     string for the floor to create.
     * @param location                  LatLng representing the geographic coordinates of the top left corner of the floor to be created.
     * @param mapUrl                    string representing the map's URL to be added to the floor. Nullable.
     * @param isActive                  boolean for the map's active state.
     * @param scale_x                   float representing the overlay image's width when aligning it with the map view.
     * @param scale_y                   float representing the overlay image's height when aligning it with the map view.
     * @param offset_x                  float representing the X offset of the map overlay.
     * @param offset_y                  float representing the Y offset of the map overlay.
     * @param floor_id                  long for the floor ID to modify.
     * @param name                      string for the floor to modify.
     * @param user_id                   long for the user ID associated with the floor's saved map.
     * @param completionCallback        callback triggered on completion of the operation. The callback will be passed the ID number of
     *                                  the newly created floor upon success.
     */
    void createFloor(final long buildingId,
                     final int floor_number,
                     final String title,
                     final LatLng location,
                     final String mapUrl,
                     final int floorType,
                     final String description,
                     final long mapId,
                     final String thumbnailUrl,
                     final boolean isActive,
                     final float scale_x,
                     final float scale_y,
                     final float offset_x,
                     final float offset_y,
                     final long floor_id,
                     final String name,
                     final long user_id,
                     final Callback<Long> completionCallback);

    /**
     * Create a new building using data given from Google.
     *
     * @param floorId              the unique Google ID number of the building to be added
     * @param name                 the name of the building to be added
     * @param street               the building's street
     * @param point                the geographic coordinates of the top left corner of the new floor
     * @param bbNorth              the top left corner of the new floor's north bounding box coordinate
     * @param bbWest               the top left corner of the new floor's west bounding box coordinate
     * @param bbSouth              the top left corner of the new floor's south bounding box coordinate
     * @param bbEast               the top left corner of the new floor's east bounding box coordinate
     * @param imagesURLList        a list of images URLs associated with the new floor
     * @param phoneNumber          the phone number of the new floor
     * @param administrativeRegion the administrative region for where the building is
     * @return                     a long sparse map of the newly added building
     */
    LongSparseArray<CBuilding> createGoogle(final long floorId,
                                            final String name,
                                            final int floor,
                                            final LatLng point,
                                            String street,
                                            String administrativeRegion,
                                            float bbNorth,
                                            float bbWest,
                                            float bbSouth,
                                            float bbEast,
                                            List<String> imagesURLList,
                                            String phoneNumber);

    /**
     * Asynchronously create a new building using data given from Google.
     *
     * @param floorId               the unique Google ID number of the building to be added
     * @param name                  the name of the building to be added
     * @param street                the building's street
     * @param point                 the geographic coordinates of the top left corner of the new floor
     * @param bbNorth               the top left corner of the new floor's north bounding box coordinate
     * @param bbWest                the top left corner of the new floor's west bounding box coordinate
     * @param bbSouth               the top left corner of the new floor's south bounding box coordinate
     * @param bbEast                the top left corner of the new floor's east bounding box coordinate
     * @param imagesURLList         a list of images URLs associated with the new floor
     * @param phoneNumber           the phone number of the new floor
     * @param administrativeRegion  the administrative region for where the building is
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a long sparse map of the
     *                              newly added building upon success.
     */
    void createGoogle(final long floorId,
                      final String name,
                      final int floor,
                      final LatLng point,
                      String street,
                      String administrativeRegion,
                      float bbNorth,
                      float bbWest,
                      float bbSouth,
                      float bbEast,
                      List<String> imagesURLList,
                      String phoneNumber,
                      final Callback<LongSparseArray<CBuilding>> completionCallback);

    /**
     * Update a floor.
     *
     * @param title                     string for the floor title.
     * @param location                  LatLng representing the geographic coordinates of the top left corner of the floor.
     * @param mapUrl                    string representing the map's URL. Nullable.
     * @param scale_x                   float representing the overlay image's width when aligning it with the map view.
     * @param scale_y                   float representing the overlay image's height when aligning it with the map view.
     * @param offset_x                  float representing the X offset of the map overlay.
     * @param offset_y                  float representing the Y offset of the map overlay.
     * @param floor_id                  long for the floor ID to modify.
     * @param floor                     integer for the floor number.
     * @param name                      string for the floor to modify.
     * @param user_id                   long for the user ID associated with the floor's saved map.
     */
    void updateFloor(final String title,
                     final LatLng location,
                     final String mapUrl,
                     final float scale_x,
                     final float scale_y,
                     final float offset_x,
                     final float offset_y,
                     final long floor_id,
                     final int floor,
                     final int active,
                     final String name,
                     final long user_id,
                     int sortOrder);

    /**
     * Asynchronously update a floor.
     *
     * @param title                     string for the floor title.
     * @param location                  LatLng representing the geographic coordinates of the top left corner of the floor.
     * @param mapUrl                    string representing the map's URL. Nullable.
     * @param scale_x                   float representing the overlay image's width when aligning it with the map view.
     * @param scale_y                   float representing the overlay image's height when aligning it with the map view.
     * @param offset_x                  float representing the X offset of the map overlay.
     * @param offset_y                  float representing the Y offset of the map overlay.
     * @param floor_id                  long for the floor ID to modify.
     * @param floor                     integer for the floor number.
     * @param name                      string for the floor to modify.
     * @param user_id                   long for the user ID associated with the floor's saved map.
     * @param completionCallback        callback triggered on completion of the operation.
     */
    void updateFloor(final String title,
                     final LatLng location,
                     final String mapUrl,
                     final float scale_x,
                     final float scale_y,
                     final float offset_x,
                     final float offset_y,
                     final long floor_id,
                     final int floor,
                     final int active,
                     final String name,
                     final long user_id,
                     int sortOrder,
                     final Callback<Void> completionCallback);

    /**
     * Updates a floor's order on the website.
     *
     * @param floor The floor to update.
     * @param sort  The new sort order to apply.
     */
    void updateFloor(final CFloor floor, final int sort);

    /**
     * Updates a floor's order on the website.
     *
     * @param floor                 The floor to update.
     * @param sort                  The new sort order to apply.
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateFloor(final CFloor floor, final int sort, final Callback<Void> completionCallback);

    /**
     * Lock/Unlock a floor
     *
     * @param floorId The floor number to (un)lock.
     * @param userId  The ID of the current user locking it.
     * @param lock    true to lock, false to unlock
     */
    void lockFloor(final long floorId, final long userId, final boolean lock);

    /**
     * Asynchronously (un)lock a floor
     *
     * @param floorId               The floor number to (un)lock.
     * @param userId                The ID of the current user locking it.
     * @param lock                  true to lock, false to unlock
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void lockFloor(final long floorId, final long userId, final boolean lock, final Callback<Void> completionCallback);

    /**
     * Is the specified team currently in a locked state?
     *
     * @param teamId    unique ID number of the team to check
     * @return          whether the team is currently locked or not
     */
    boolean isTeamLocked(final long teamId) throws RejectedExecutionException;

    /**
     * Asynchronously get the specified team's current lock state
     *
     * @param teamId                unique ID number of the team to check
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed whether the team is
     *                              currently locked or not upon success.
     */
    void isTeamLocked(final long teamId, final Callback<Boolean> completionCallback);

    /**
     * Lock/Unlock all floors of a team
     *
     * @param teamId The ID of the team to lock.
     * @param lock   true to lock, false to unlock
     */
    void lockTeam(final long teamId, final boolean lock);

    /**
     * Asynchronously lock or unlock all floors of a team
     *
     * @param teamId                The ID of the team to lock.
     * @param lock                  true to lock, false to unlock
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void lockTeam(final long teamId, final boolean lock, final Callback<Void> completionCallback);

    /**
     * Delete a specific floor
     *
     * @param id The ID of the floor number to remove.
     */
    void deleteFloor(final long id);

    /**
     * Asynchronously delete a specific floor
     *
     * @param id                    The ID of the floor number to remove.
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void deleteFloor(final long id, final Callback<Void> completionCallback);

    /**
     * Get a list of all labels and icons associated with a building
     *
     * @param building  building to get all labels and icons for
     * @return          all labels and icons associated with a building
     */
    List<CFloorItem> labelsAndIcons(final CBuilding building);

    /**
     * Asynchronously get a list of all labels and icons associated with a building
     *
     * @param building                  building to get all labels and icons for
     * @param completionCallback        callback triggered on completion of the operation. The callback will be passed a list of all
     *                                  icons and labels registered to the specified building upon success.
     */
    void labelsAndIcons(final CBuilding building, final Callback<List<CFloorItem>> completionCallback
    );

    /**
     * Get a list of all labels associated with a building
     *
     * @param buildingId id number of the building to get all labels for
     */
    void labelsAndIcons(final long buildingId, final Callback<List<CLabel>> labelsCallback);

    /**
     * Update an icon image for a specific building
     *
     * @param buildingName  name of the building to update
     * @param iconPath      local path on the device to the icon to add.
     * @return              the updated URL path to the icon
     */
    String uploadIconImage(final String buildingName, final String iconPath);

    /**
     * Asynchronously update an icon image for a specific building
     *
     * @param buildingName          name of the building to update
     * @param iconPath              local path on the device to the icon to add.
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the logo's URL within
     *                              the server upon success..
     */
    void uploadIconImage(final String buildingName, final String iconPath, final Callback<String> completionCallback);

    /**
     * Create a fingerprint for a building
     *
     * @param buildingFingerprint   create fingerprint object information
     * @return                      ID of the created fingerprint
     */
    long createFingerprint(final CBuildingFingerprint buildingFingerprint);

    /**
     * Asynchronously create a fingerprint for a building
     *
     * @param buildingFingerprint   create fingerprint object information
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the ID of the
     *                              created fingerprint upon success.
     */
    void createFingerprint(final CBuildingFingerprint buildingFingerprint, final Callback<Long> completionCallback);


    /**
     * Delete an existing building fingerprint object
     *
     * @param id    id of the fingerprint object to be deleted
     */
    void deleteFingerprint(long id);

    /**
     * Asynchronously delete an existing building fingerprint object
     *
     * @param id                    id of the fingerprint object to be deleted
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed null upon success
     */
    void deleteFingerprint(final long id, final Callback<Void> completionCallback);


    /**
     * Get fingerprint objects bound to a specific building
     *
     * @param building in which the fingerprint is stored
     * @return results       list of fingerprints in the building
     */
    List<CBuildingFingerprint> fingerprints(CBuilding building);

    /**
     * Asynchronously get fingerprint objects bound to a specific building
     *
     * @param building              in which the fingerprint is stored
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of the
     *                              fingerprints in the building
     */
    void fingerprints(CBuilding building, final Callback<List<CBuildingFingerprint>> completionCallback);

    /**
     * Get fingerprint objects bound to a specific user
     *
     * @param user fingerprint creator
     * @return results fingerprint list
     */
    List<CBuildingFingerprint> fingerprints(CUser user);

    /**
     * Asynchronously get fingerprint objects bound to a specific user
     *
     * @param user                  is the fingerprint creator
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of
     *                              fingerprints created by the user
     */
    void fingerprints(CUser user, final Callback<List<CBuildingFingerprint>> completionCallback);

    /**
     * Get fingerprint objects bound to a specific user in a building
     *
     * @param user      fingerprint creator
     * @param building  in which the fingerprint is stored
     * @return          list of fingerprints
     */
    List<CBuildingFingerprint> fingerprints(CUser user, CBuilding building);

    /**
     * Asynchronously get fingerprint objects bound to a specific user in a building
     *
     * @param user                  fingerprint creator
     * @param building              in which the fingerprint is stored
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of
     *                              fingerprints
     */
    void fingerprints(CUser user, CBuilding building, final Callback<List<CBuildingFingerprint>> completionCallback);

    /**
     * Get fingerprint objects bound to a specific floor
     *
     * @param floor stored floor
     * @return results fingerprint list
     */
    List<CBuildingFingerprint> fingerprints(CFloor floor);

    /**
     * Asynchronously get fingerprint objects bound to a specific floor
     *
     * @param floor                 stored floor
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of
     *                              fingerprints
     */
    void fingerprints(CFloor floor, final Callback<List<CBuildingFingerprint>> completionCallback);

    /**
     * Update an existing building fingerprint object
     *
     * @param user                  the user who created the fingerprint
     * @param building              building in which the fingerprint is stored
     * @param buildingFingerprint   object details
     */
    void updateFingerprint(CUser user, CBuilding building, CBuildingFingerprint buildingFingerprint);

    /**
     * Asynchronously update an existing building fingerprint object
     *
     * @param user                  the user who created the fingerprint
     * @param building              building in which the fingerprint is stored
     * @param buildingFingerprint   object details
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateFingerprint(CUser user, CBuilding building, final CBuildingFingerprint buildingFingerprint, final Callback<Void> completionCallback);

    /**
     * Delete fingerprint objects bound to a specific user
     *
     * @param user      the user who created the fingerprints
     * @param building  building in which the fingerprint is stored
     */
    void deleteFingerprint(CUser user, CBuilding building);

    /**
     * Asynchronously delete fingerprint objects bound to a specific user
     *
     * @param user                  the user who created the fingerprints
     * @param building              building in which the fingerprint is stored
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void deleteFingerprint(CUser user, CBuilding building, final Callback<Void> completionCallback);


    /**
     * Create a linear fingerprint
     *
     * @param linearBuildingFingerprint fingerprint to create
     * @return id of the fingerprint
     */
    long createLinearFingerprint(final CLinearBuildingFingerprint linearBuildingFingerprint);

    /**
     * Asynchronously create a linear fingerprint and provide the fingerprint's ID within the callback
     *
     * @param linearBuildingFingerprint the fingerprint to create
     * @param completionCallback        callback triggered on completion of the operation.
     */
    void createLinearFingerprint(final CLinearBuildingFingerprint linearBuildingFingerprint,
                                 final Callback<Long> completionCallback);

    /**
     * Get linear fingerprint objects bound to a specific floor
     *
     * @param floor stored floor
     * @return results list of linear object details
     */
    List<CLinearBuildingFingerprint> linearFingerprints(CFloor floor);

    /**
     * Asynchronously get linear fingerprint objects bound to a specific floor
     *
     * @param floor                 stored floor
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of linear object
     *                              details upon success
     */
    void linearFingerprints(CFloor floor,
                            final Callback<List<CLinearBuildingFingerprint>> completionCallback);

    /**
     * Get linear fingerprint objects bound to a specific user
     *
     * @param user fingerprint creator
     * @return results fingerprint list
     */
    List<CLinearBuildingFingerprint> linearFingerprints(CUser user);

    /**
     * Asynchronously get linear fingerprint objects bound to a specific user
     *
     * @param user                  fingerprint creator
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of fingerprints
     *                              upon success.
     */
    void linearFingerprints(CUser user, final Callback<List<CLinearBuildingFingerprint>> completionCallback);

    /**
     * Get linear fingerprint objects for building
     *
     * @param building stored building
     * @return results building linear fingerprint list
     */
    List<CLinearBuildingFingerprint> linearFingerprints(CBuilding building);

    /**
     * Asynchronously get linear fingerprint objects for building
     *
     * @param building              stored building
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of linear
     *                              building fingerprint list upon success
     */
    void linearFingerprints(CBuilding building, final Callback<List<CLinearBuildingFingerprint>> completionCallback);

    /**
     * Get linear fingerprint objects bound to a specific user in a building
     *
     * @param user      fingerprint creator
     * @param building  stored building
     * @return results fingerprint list
     */
    List<CLinearBuildingFingerprint> linearFingerprints(CUser user, CBuilding building);

    /**
     * Asynchronously get linear fingerprint objects bound to a specific user in a building
     *
     * @param user                  fingerprint creator
     * @param building              stored building
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of fingerprints
     *                              upon success
     */
    void linearFingerprints(CUser user, CBuilding building, final Callback<List<CLinearBuildingFingerprint>> completionCallback);

    /**
     * Update an existing linear building fingerprint object
     *
     * @param linearBuildingFingerprint linear object details
     * @param id                        linear fingerprint id to identify and be updated
     */
    void updateLinearFingerprint(long id, final CLinearBuildingFingerprint linearBuildingFingerprint);

    /**
     * Asynchronously update an existing linear building fingerprint object
     *
     * @param linearBuildingFingerprint linear object details
     * @param id                        linear fingerprint id to identify and be updated
     * @param completionCallback        callback triggered on completion of the operation.
     */
    void updateLinearFingerprint(long id, final CLinearBuildingFingerprint linearBuildingFingerprint, final Callback<Void> completionCallback);

    /**
     * Delete an existing linear fingerprint object
     *
     * @param id linear fingerprint id to identify and be deleted
     */
    void deleteLinearFingerprint(long id);

    /**
     * Asynchronously delete an existing linear fingerprint object
     *
     * @param id                    linear fingerprint id to identify and be deleted
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed null upon success
     */
    void deleteLinearFingerprint(final long id, final Callback<Void> completionCallback);

    /**
     * Create a group of buildings
     *
     * @param group group to create
     * @return Id of the group
     */
    long createGroup(CBuildingGroup group);

    /**
     * Asynchronously create a group of buildings
     *
     * @param group                 group to create
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed the group's ID
     *                              upon success
     */
    void createGroup(CBuildingGroup group, Callback<Long> completionCallback);

    /**
     * Update an existing group of buildings
     *
     * @param group group to update
     */
    void updateGroup(CBuildingGroup group);

    /**
     * Asynchronously update an existing group of buildings
     *
     * @param group                 group to update
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void updateGroup(CBuildingGroup group, Callback<Void> completionCallback);

    /**
     * Get the list of all building groups
     *
     * @return list of all current building groups
     */
    List<CBuildingGroup> groups();

    /**
     * Asynchronously get the list of all building groups
     *
     * @param completionCallback    callback triggered on completion of the operation. The callback will be passed a list of all registered
     *                              building groups upon success.
     */
    void groups(Callback<List<CBuildingGroup>> completionCallback);

    /**
     * Delete an existing group
     *
     * @param ids group IDs to delete
     */
    void deleteGroup(long[] ids);

    /**
     * Asyncrhonously delete an existing group
     *
     * @param ids                   group IDs to delete
     * @param completionCallback    callback triggered on completion of the operation.
     */
    void deleteGroup(long[] ids, Callback<Void> completionCallback);

}
