package com.melvolor.sdk.api;

import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.models.CFingerprint;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Module for managing user locations.
 */
public interface ModuleLocations
{
    /**
     * Submit a location fingerprint
     *
     * @param url the fingerprint data
     * @param level level of building
     * @param point coordinates of the fingerprint
     */
    void fingerprints(String url, long level, LatLng point);

    /** Asynchronous version of {@link #fingerprints(String, long, LatLng) #fingerprints}. */
    void fingerprints(String url, long level, LatLng point, final Callback<Void> cb);

    /** Submits the provided fingerprints. */
    void fingerprints(final List<CFingerprint> userLocations);

    /** Asynchronous version of {@link #fingerprints(List) #fingerprints}. */
    void fingerprints(final List<CFingerprint> userLocations, final Callback<Void> cb);

    /**
     * Creates a share link for a location.
     *
     * @param levelId level of the building
     * @param point coordinates of the location
     * @param buildingId id of building that contains location
     * @param userId id of the user that generated the request
     * @param name name of shared location
     * @param radius the radius around the location to accept it as a share point.
     * @return The share link that allows location to be shared.
     */
    String link(long levelId, LatLng point, long buildingId, long userId, String name, float radius);

    /** Asynchronous version of {@link #link(long, LatLng, long, long, String, float) #link}. */
    void link(long levelId, LatLng point, long buildingId, long userId, String name, float radius, final Callback<String> cb);

    /**
     * Creates a share link for a location.
     *
     * @param point         coordinates of the location
     * @param levelId       level of the building
     * @param buildingId    id of building that contains location
     * @param name          name of shared location
     * @param radius        the radius around the location to accept it as a share point.
     * @return The share link that allows location to be shared.
     */
    String link(LatLng point, long levelId, long buildingId, String name, float radius);

    /** Asynchronous version of {@link #link(LatLng, long, long, String, float) #link}. */
    void link(LatLng point, long levelId, long buildingId, String name, float radius, final Callback<String> cb);

    /**
     * Resolves a share link back to its shared data.
     *
     * @param shareLink Link to resolve.
     * @return The share data represented by the provided link.
     */
    V1.ShareMarkerData linkReverse(String shareLink);

    /** Asynchronous version of {@link #linkReverse(String) #linkReverse}. */
    void linkReverse(String shareLink, final Callback<V1.ShareMarkerData> cb);

    /**
     * Creates a share link and shares the link with the specified recipients.
     *
     * @param levelId level of the building
     * @param point coordinates of the location
     * @param buildingId id of building that contains location
     * @param userId id of the user that generated the request
     * @param recipientIds ids of the users to share with
     * @param name name of shared location
     * @param radius the radius around the location to accept it as a share point.
     */
    void share(long levelId, LatLng point, long buildingId, long userId, List<Long> recipientIds, String name,
                  float radius);

    /** Asynchronous version of {@link #share(long, LatLng, long, long, List, String, float) #share}. */
    void share(long levelId, LatLng point, long buildingId, long userId, List<Long> recipientIds, String name,
                  float radius, final Callback<Void> cb);
}
