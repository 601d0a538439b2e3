package com.melvolor.sdk.api;

import com.melvolor.sdk.internal.api.models.ImageMapInfo;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface ModuleUsers
{
    /**
     * Login a user for a given username and password
     *
     * @param username the user's login name
     * @param password the user's password
     * @param userId id of the user
     * @return payload - user object
     */
    CUser login(String username,  String password, String userId);

    /**
     * Asynchronous version of {@link #login(String, String, String) #login}.
     * @param username the user's login name
     * @param password the user's password
     * @param userId id of the user
     * @param cb The callback to be invoked when the login process successfully completes (or errors out).
     */
    void login(String username,  String password, String userId, final Callback<CUser> cb);

    /**
     * Login a user for a given username and password, along with device information
     *
     * @param username the user's login name
     * @param password the user's password
     * @param userId id of the user
     * @param brand Device brand
     * @param carrier Device carrier
     * @param country Device's region
     * @param deviceName Device name
     * @param latitude Device latitude
     * @param longitude Device longitude
     * @param hardware Device hardware
     * @param ip Device IP address
     * @param language Device's language
     * @param model Device model name
     * @param network Device network provider
     * @param os Operating system name
     * @param osVersion Operating system version
     * @param screenId the id of the screen
     * @param timezone the timezone of the device
     * @param version application version
     * @param deviceId id of the device
     * @param pushNotificationToken the token used to receive push notifications
     * @param accuracy the accuracy of the location
     * @return payload - user object
     */
    CUser login(String username, String password, String userId, String brand, String carrier, String country, String deviceName, Double latitude, Double longitude, String hardware, String ip, String language, String model, String network, String os, String osVersion, String screenId, String timezone, String version, String deviceId, String pushNotificationToken, Float accuracy);

    /**
     * Asynchronous version of {@link #login(String, String, String, String, String, String, String, Double, Double, String, String, String, String, String, String, String, String, String, String, String, String, Float) #login}.
     * @param cb The callback to be invoked when the login process successfully completes (or errors out).
     */
    void login(String username, String password, String userId, String brand, String carrier, String country, String deviceName, Double latitude, Double longitude, String hardware, String ip, String language, String model, String network, String os, String osVersion, String screenId, String timezone, String version, String deviceId, String pushNotificationToken, Float accuracy, final Callback<CUser> cb);

    /**
     * Retrieve a list of all users for a given building
     *
     * @param buildingId Id of the building to list users for
     * @param page results page
     * @param limit number of results
     * @return the list of users on a building
     */
    List<CUser> all(String buildingId, int page, int limit);

    /**
     * Asynchronous version of {@link #all(String, int, int) #all}.
     * @param buildingId Id of the building to list users for.
     * @param cb The callback to be invoked when the process successfully completes (or errors out).
     */
    void all(String buildingId, int page, int limit, final Callback<List<CUser>> cb);

    /**
     * A cancelable request to retrieve a list of all users for a given building.
     *
     * @param buildingId Id of the building to list users for
     * @param page results page
     * @param limit number of results
     * @param cb The callback to be invoked when the process successfully completes (or errors out).
     * @return the task that is currently running
     */
    CancelableTask allTask(String buildingId, int page, int limit, final Callback<List<CUser>> cb);

    /**
     * Change a user's password
     *
     * @param userId id of the user
     * @param oldPassword old password of the user
     * @param newPassword new password of the user
     * @return payload - user object
     */
    CUser changePassword(long userId, String oldPassword, String newPassword);

    /**
     * Asynchronous version of {@link #changePassword(long, String, String) #changePassword}.
     * @param userId id of the user
     * @param oldPassword old password of the user
     * @param newPassword new password of the user
     * @param cb The callback to be invoked when the change password process successfully completes (or errors out).
     */
    void changePassword(long userId, String oldPassword, String newPassword, final Callback<CUser> cb);

    /**
     * Login by Facebook
     *
     * @param data Facebook data used for authentication
     * @return payload - User instance
     */
    List<CUser> facebook(List<String> data);

    /**
     * Asynchronous version of {@link #facebook(List) #facebook}.
     * @param data Facebook data used for authentication
     * @param cb The callback to be invoked when the facebook authentication process successfully completes (or errors out).
     */
    void facebook(List<String> data, final Callback<List<CUser>> cb);


    /**
     * Get all of the documents that a user has participated in.
     *
     * @param userId Id of the user to get participation documents for.
     * @return documents that the user participated in.
     */
    List<ImageMapInfo> getParticipation(long userId);

    /**
     * Asynchronous version of {@link #getParticipation(long) #getParticipation}.
     * @param userId Id of the user to get participation documents for.
     * @param cb The callback to be invoked when the participation retrieval process successfully completes (or errors out).
     */
    void getParticipation(long userId, final Callback<List<ImageMapInfo>> cb);

    /**
     * Report a user event.
     * @param category an event category that you want to track
     * @param action an event action that you want to track
     * @param label an event label that you want to track
     * @param value an event value you want to track
     */
    void trackEvent(String category, String action, String label, String value);

    /**
     * Search for other nearby users that are on the same floor as the provided user coordinates.
     * @param floorId Id of the floor the user is searching on.
     * @param location Coordinate location of the user to compare to other user locations.
     */
    List<CUser> nearby(long floorId, LatLng location);

    /**
     * Search for other nearby users that are on the same floor within a given radius of provided user coordinates.
     * @param floorId Id of the floor the user is searching on.
     * @param location Coordinate location of the user to compare to other user locations.
     * @param radius radius in which to search for nearby users.
     * @param limit  maximum number of users to find
     */
    List<CUser> nearby(long floorId, LatLng location, double radius, long limit);

    /**
     * Asynchronous version of {@link #nearby(long, LatLng, double, long) #nearby}.
     * @param floorId Id of the floor the user is searching on.
     * @param location Coordinate location of the user to compare to other user locations.
     * @param radius radius in which to search for nearby users.
     * @param limit  maximum number of users to find
     * @param cb The callback that will be invoked when the nearby search successfully completes (or errors out).
     */
    void nearby(long floorId, LatLng location, double radius, long limit, final Callback<List<CUser>> cb);

    /**
     * Asynchronous version of {@link #nearby(long, LatLng) #nearby}.
     * @param floorId Id of the floor the user is searching on.
     * @param location Coordinate location of the user to compare to other user locations.
     * @param cb The callback that will be invoked when the nearby search successfully completes (or errors out).
     */
    void nearby(long floorId, LatLng location, final Callback<List<CUser>> cb);

    /**
     * Create a brand new user object in the system
     *
     * @param username used to login
     * @param password the user's password
     * @param name user's name
     * @param email user's email
     * @param phone user's phone
     */
    void register(String username, String password, String name, String email, String phone);

    /**
     * Asynchronous version of {@link #register(String, String, String, String, String) #register}.
     *
     * @param username used to login
     * @param password the user's password
     * @param name user's name
     * @param email user's email
     * @param phone user's phone
     * @param callback The callback that will be invoked when the registration successfully completes (or errors out).
     */
    void register(String username, String password, String name, String email, String phone, final Callback<Void> callback);
}
