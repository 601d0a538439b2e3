package com.melvolor.sdk.api;

import com.melvolor.sdk.api.modules.v1_1.ruckus.RApiKey;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RAverageDwellTime;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RBaseRadioMap;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RDevice;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RDeviceLocation;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RGrossLocations;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RManageableVenue;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RRadioMapDetails;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RResponse;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RUniqueVisitors;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RVenueDetails;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RVisitorsIntoDays;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RVisitorsIntoDwellTimeBins;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RVisitorsNewRepeatBins;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RVisitorsRepeatCount;

import java.util.Date;
import java.util.List;

/**
 * Module for interacting with a Ruckus instance through the Melvolor SDK.
 */
public interface ModuleRuckus {

    /**
     * Allocates an API Key for the provided username and password.  This key can then be used for
     * other Ruckus API calls instead of the username and password.
     * @param username A user's or customer's email address.
     * @param password The users or customer's respective password
     * @return An API key for further Ruckus calls.
     */
    RApiKey retrieveApiKey(String username, String password);

    /**
     * Asynchronous version of {@link #retrieveApiKey(String, String) #retrieveApiKey}.
     * @param username A user's or customer's email address.
     * @param password The users or customer's respective password
     */
    void retrieveApiKey(String username, String password, final Callback<RApiKey> cb);

    /**
     * Get a list of all of the venues that the user is allowed to manage.
     * @return Managable venue resources.
     */
    List<RManageableVenue> getManageableVenues();

    /**
     * Asynchronous version of {@link #getManageableVenues() #getManageableVenues}.
     */
    void getManageableVenues(final Callback<List<RManageableVenue>> cb);

    /**
     * Get detailed info about a particular venue specified by a venue's ID.
     * @param venueId The ID of the venue to get details for.  This ID can be retrieved by calling
     *                {@link #getManageableVenues()}.
     * @return Location details for a particular venue.
     */
    RVenueDetails getVenueDetails(String venueId);

    /**
     * Asynchronous version of {@link #getVenueDetails(String) getVenueDetails}.
     * @param venueId The ID of the venue to get details for.
     */
    void getVenueDetails(String venueId, final Callback<RVenueDetails> cb);

    /**
     * Get all of the available radio maps for a particular venue specified by its ID.
     * @param venueId The ID of a manageable venue.
     * @return Radio maps for the underlying venue/building.
     */
    List<RBaseRadioMap> getRadioMaps(String venueId);

    /**
     * Asynchronous version of {@link #getRadioMaps(String) #getRadioMaps}.
     * @param venueId The ID of a manageable venue.
     */
    void getRadioMaps(final String venueId, final Callback<List<RBaseRadioMap>> cb);

    /**
     * Get detailed info for a radio map selected by its ID.
     * @param venueId The ID of a manageable venue.
     * @param radioMapId The ID of an available radio map in the selected venue.
     * @return Details of the selected radio map.
     */
    RRadioMapDetails getRadioMapDetails(String venueId, String radioMapId);

    /**
     * Asynchronous version of {@link #getRadioMapDetails(String, String) #getRadioMapDetails}.
     * @param venueId The ID of a manageable venue.
     * @param radioMapId The ID of an available radio map in the selected venue.
     */
    void getRadioMapDetails(String venueId, String radioMapId, final Callback<RRadioMapDetails> cb);

    /**
     * Get a list of the most recently known locations for connected devices.
     * @param venueId The ID of a manageable venue.
     * @param limit The maximum number of location points to retrieve.
     * @param macs MAC addresses of the connected devices to retrieve locations for.
     */
    List<RDeviceLocation> getLastKnownDevicesLocations(String venueId, int limit, String[] macs);

    /**
     * Asynchronous version of {@link #getLastKnownDevicesLocations(String, int, String[]) #getLastKnownDevicesLocations}.
     * @param venueId The ID of a manageable venue.
     * @param limit The maximum number of location points to retrieve.
     * @param macs MAC addresses of the connected devices to retrieve locations for.
     */
    void getLastKnownDevicesLocations(String venueId, int limit, String[] macs, final Callback<List<RDeviceLocation>> cb);

    /**
     * Gets the recorded locations for the provided devices on a specific day.
     * @param venueId The ID of a manageable venue.
     * @param date Date of the desired location points.
     * @param macs MAC addresses of the connected devices to retrieve locations for.
     * @param limit The maximum number of location points to retrieve.
     */
    List<RDeviceLocation> getDevicesLocationsByDate(String venueId, Date date, String[] macs, int limit);

    /**
     * Asynchronous version of {@link #getDevicesLocationsByDate(String, Date, String[], int) #getDevicesLocationsByDate}.
     * @param venueId The ID of a manageable venue.
     * @param date Date of the desired location points.
     * @param macs MAC addresses of the connected devices to retrieve locations for.
     * @param limit The maximum number of location points to retrieve.
     */
    void getDevicesLocationsByDate(String venueId, Date date, String[] macs, int limit, final Callback<List<RDeviceLocation>> cb);

    /**
     * Gets the number of unique visitors over a period of time.
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get uniqueness info for.
     * @param endTime End date to get uniqueness info for.
     * @param macAddr MAC address of a connected device.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     * @param includeRepeatVisitors Whether or not to include repeat visitor data for start/end times.
     */
    List<RUniqueVisitors> getAggregateUniqueVisitors(String venueId, Date startTime, Date endTime, String macAddr,
                                                   int resolution, String utcOffset, String daysOfWeek, boolean includeRepeatVisitors);

    /** Asynchronous version of {@link #getAggregateUniqueVisitors(String, Date, Date, String, int, String, String, boolean) #getAggregateUniqueVisitors}. */
    void getAggregateUniqueVisitors(String venueId, Date startTime, Date endTime, String macAddr,
                               int resolution, String utcOffset, String daysOfWeek, boolean includeRepeatVisitors,
                               final Callback<List<RUniqueVisitors>> cb);

    /**
     * Gets visitors binned by days since their last visit.
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    List<RVisitorsIntoDays> getAggregateVisitorsIntoDaysSinceLastVisitBins(String venueId, Date startTime, Date endTime,
                                                                                       int resolution, String utcOffset, String daysOfWeek);

    /**
     * Asynchronous version of {@link #getAggregateVisitorsIntoDaysSinceLastVisitBins(String, Date, Date, int, String, String) #getAggregateVisitorsIntoDaysSinceLastVisitBins}
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    void getAggregateVisitorsIntoDaysSinceLastVisitBins(String venueId, Date startTime, Date endTime,
                                                                                       int resolution, String utcOffset, String daysOfWeek, final Callback<List<RVisitorsIntoDays>> cb);

    /**
     * Gives you the number of repeat vs. new visitors.
     *
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    List<RVisitorsNewRepeatBins> getAggregateVisitorsIntoNewOrRepeatBins(String venueId, Date startTime, Date endTime,
                                                                                           int resolution, String utcOffset, String daysOfWeek);

    /**
     * Asynchronous version of {@link #getAggregateVisitorsIntoNewOrRepeatBins(String, Date, Date, int, String, String) #getAggregateVisitorsIntoNewOrRepeatBins}
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    void getAggregateVisitorsIntoNewOrRepeatBins(String venueId, Date startTime, Date endTime,
                                                                                           int resolution, String utcOffset, String daysOfWeek, final Callback<List<RVisitorsNewRepeatBins>> cb);

    /**
     * Gets visitors binned by their repeat count.
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    List<RVisitorsRepeatCount> getAggregateVisitorsIntoRepeatCountBins(String venueId, Date startTime, Date endTime,
                                                                                       int resolution, String utcOffset, String daysOfWeek);

    /**
     * Asynchronous version of {@link #getAggregateVisitorsIntoRepeatCountBins(String, Date, Date, int, String, String) #getAggregateVisitorsIntoRepeatCountBins}
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    void getAggregateVisitorsIntoRepeatCountBins(String venueId, Date startTime, Date endTime,
                                                                                       int resolution, String utcOffset, String daysOfWeek, final Callback<List<RVisitorsRepeatCount>> cb);

    /**
     * Number of visitors over a period of time in bins of dwell durations.
     *
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    List<RVisitorsIntoDwellTimeBins> getAggregateVisitorsIntoDwellTimeBins(String venueId,
                                                                                       Date startTime, Date endTime, int resolution, String utcOffset, String daysOfWeek);

    /**
     * Asynchronous version of {@link #getAggregateVisitorsIntoDwellTimeBins(String, Date, Date, int, String, String) #getAggregateVisitorsIntoDwellTimeBins}
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the bins for.
     * @param endTime End date to get the bins for.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    void getAggregateVisitorsIntoDwellTimeBins(String venueId,
                                                                                       Date startTime, Date endTime, int resolution, String utcOffset, String daysOfWeek, final Callback<List<RVisitorsIntoDwellTimeBins>> cb);

    /**
     * Get the average time spent over a certain period of time.
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the data for.
     * @param endTime End date to get the data for.
     * @param intervalMinutes Interval in minutes over which time is aggregated.
     * @param levels Levels considered.
     * @param utcOffset UTC offset for the present
     */
    List<RAverageDwellTime> getAggregateAverageDwellVisitorsTime(String venueId, Date startTime,
                                                                               Date endTime, int intervalMinutes, String levels, String utcOffset);

    /**
     * Asynchronous version of {@link #getAggregateAverageDwellVisitorsTime(String, Date, Date, int, String, String) #getAggregateAverageDwellVisitorsTime}
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the data for.
     * @param endTime End date to get the data for.
     * @param intervalMinutes Interval in minutes over which time is aggregated.
     * @param levels Levels considered.
     * @param utcOffset UTC offset for the present
     */
    void getAggregateAverageDwellVisitorsTime(String venueId, Date startTime,
                                                                               Date endTime, int intervalMinutes, String levels, String utcOffset, final Callback<List<RAverageDwellTime>> cb);


    /**
     * Find the MAC address of a device from its IP address.
     * @param venueId The ID of a manageable venue.
     * @param ipAddress IP address of the device to lookup.
     * @return Device containing the retrieved MAC address.
     */
    RDevice findMacByIp(String venueId, String ipAddress);

    /**
     * Asynchronous version of {@link #findMacByIp(String, String) #findMacByIp}.
     * @param venueId The ID of a manageable venue.
     * @param ipAddress IP address of the device to lookup.
     */
    void findMacByIp(String venueId, String ipAddress, final Callback<RDevice> cb);

    /**
     * Requests a lookup of the MAC address of a device from its IP address.
     * @param venueId The ID of a manageable venue.
     * @param ipAddress IP address of the device to lookup.
     * @return Response containing device lookup task status info.
     */
    RResponse requestFindMacByIp(String venueId, String ipAddress);

    /**
     * Asynchronous version of {@link #requestFindMacByIp(String, String) #requestFindMacByIp}.
     * @param venueId The ID of a manageable venue.
     * @param ipAddress IP address of the device to lookup.
     */
    void requestFindMacByIp(String venueId, String ipAddress, final Callback<RResponse> cb);

    /**
     * Gives you gross location points within a venue.
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the data for.
     * @param endTime End date to get the data for.
     * @param levels Levels considered.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    List<RGrossLocations> getAggregateGrossPointsLocationsWithinVenue(
            String venueId, Date startTime, Date endTime, String levels, int resolution, String utcOffset, String daysOfWeek);

    /**
     * Asynchronous version of {@link #getAggregateGrossPointsLocationsWithinVenue(String, Date, Date, String, int, String, String) #getAggregateGrossPointsLocationsWithinVenue}
     * @param venueId The ID of a manageable venue.
     * @param startTime Beginning date to get the data for.
     * @param endTime End date to get the data for.
     * @param levels Levels considered.
     * @param resolution Period over which time is aggregated.
     * @param utcOffset UTC offset for the present
     * @param daysOfWeek Days of the week considered.
     */
    void getAggregateGrossPointsLocationsWithinVenue(
            String venueId, Date startTime, Date endTime, String levels, int resolution, String utcOffset, String daysOfWeek, final Callback<List<RGrossLocations>> cb);
}
