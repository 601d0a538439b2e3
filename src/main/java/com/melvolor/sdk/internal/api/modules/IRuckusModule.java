/*
 * Retrofit endpoints for a location-analytics service: the venue list and venue details, visitor
 * metrics per venue, radio maps, device lookup by IP, device locations, and API-key retrieval.
 * Every metric call takes a venue id in the path and shares the start and end date and the
 * optional floor and zone filters. Two metric calls also take a granularity. The interface
 * constants supply the granularity values, the seconds_ago values and the date pattern that
 * callers use to build these string parameters.
 */
package com.melvolor.sdk.internal.api.modules;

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

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IRuckusModule {
    /**
     * Values for the granularity parameter of getAggregateGrossPointsLocationsWithinVenue and
     * getAggregateUniqueVisitors.
     */
    String GRANULARITY_DAILY = "daily";
    String GRANULARITY_FIFTEEN_MIN = "fifteen_min";
    String GRANULARITY_HOURLY = "hourly";
    /**
     * seconds_ago is a String parameter, so these ints must be converted first. For example,
     * String.valueOf(SECONDS_AGO_DEFAULT) gives "60".
     */
    int SECONDS_AGO_LIMITED = 300;
    int SECONDS_AGO_DEFAULT = 60;
    /**
     * A single SimpleDateFormat instance is shared by every caller, and it keeps mutable calendar
     * state. The public format(Date) and parse(String) methods of DateFormat delegate to these two
     * overloads. Synchronizing the overloads makes concurrent calls on this instance take turns on
     * its lock. The pattern gives a four-digit year, a two-digit month and a two-digit day,
     * separated by dashes.
     */
    SimpleDateFormat RUCKUS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd") {
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo,
                                                FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    @GET("venues.json")
    Call<List<RManageableVenue>> getManageableVenues();

    @GET("venues/{venue_id}/metrics/average_dwell_time.json")
    Call<List<RAverageDwellTime>> getAggregateAverageDwellVisitorsTime(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName);

    @GET("venues/{venue_id}/metrics/dwell_time_distribution.json")
    Call<List<RVisitorsIntoDwellTimeBins>> getAggregateVisitorsIntoDwellTimeBins(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName);

    @GET("venues/{venue_id}/metrics/days_since_last_visit.json")
    Call<List<RVisitorsIntoDays>> getAggregateVisitorsIntoDaysSinceLastVisitBins(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName);

    /**
     * Same parameters as the other metric calls plus granularity, which takes one of the
     * GRANULARITY_* constants.
     */
    @GET("venues/{venue_id}/metrics/impressions.json")
    Call<List<RGrossLocations>> getAggregateGrossPointsLocationsWithinVenue(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("granularity") String granularity,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName);

    @GET("venues/{venue_id}/metrics/new_vs_repeat.json")
    Call<List<RVisitorsNewRepeatBins>> getAggregateVisitorsIntoNewOrRepeatBins(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName);

    @GET("venues/{venue_id}/metrics/repeat_count.json")
    Call<List<RVisitorsRepeatCount>> getAggregateVisitorsIntoRepeatCountBins(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName);

    @GET("venues/{venue_id}/metrics/unique_visitors.json")
    Call<List<RUniqueVisitors>> getAggregateUniqueVisitors(
            @Path("venue_id") String venueId,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("granularity") String granularity,
            @Query("floor_number") String floorNumber,
            @Query("zone_map_name") String zoneMapName,
            @Query("zone_name") String zoneName,
            @Query(value = "list_macs") String listMacs);

    /**
     * Retrofit URL-encodes name and inserts it into the path just before ".json".
     */
    @GET("venues/{venue_id}/radio_maps/{name}.json")
    Call<RRadioMapDetails> getRadioMapDetails(
            @Path("venue_id") String venueId,
            @Path("name") String name);

    @GET("venues/{venue_id}/radio_maps.json")
    Call<List<RBaseRadioMap>> getRadioMaps(@Path("venue_id") String venueId);

    @GET("venues/{venue_id}.json")
    Call<RVenueDetails> getVenueDetails(@Path("venue_id") String venueId);

    /**
     * This call requests the find.json resource for the IP and decodes only a generic RResponse.
     * findMacbByIp reads the device resource at the same IP path, without the find suffix, and
     * decodes an RDevice.
     */
    @GET("venues/{venue_id}/devices/{ip}/find.json")
    Call<RResponse> requestFindMacbByIp(
            @Path("venue_id") String venueId,
            @Path("ip") String ip);

    @GET("venues/{venue_id}/devices/{ip}.json")
    Call<RDevice> findMacbByIp(
            @Path("venue_id") String venueId,
            @Path("ip") String ip);

    /**
     * Each MAC address in macs becomes its own macs[] query entry. date and limit are sent as
     * strings exactly as the caller gives them.
     */
    @GET("venues/{venue_id}/locations/by_date.json")
    Call<List<RDeviceLocation>> getDevicesLocationsByDate(
            @Path("venue_id") String venueId,
            @Query(value = "date") String date,
            @Query(value = "macs[]") String[] macs,
            @Query(value = "limit") String limit);

    /**
     * secondsAgo is a string, and the int SECONDS_AGO_* constants must be converted before they
     * are passed in.
     */
    @GET("venues/{venue_id}/locations/last_known.json")
    Call<List<RDeviceLocation>> getLastKnownDevicesLocations(
            @Path("venue_id") String venueId,
            @Query(value = "seconds_ago") String secondsAgo,
            @Query(value = "macs[]") String[] macs);

    /**
     * email and password travel as query parameters of a POST that has no body. The reply decodes
     * into RApiKey.
     */
    @POST("api_keys.json")
    Call<RApiKey> retrieveApiKey(@Query(value = "email") String email,
                                 @Query(value = "password") String password);
}
