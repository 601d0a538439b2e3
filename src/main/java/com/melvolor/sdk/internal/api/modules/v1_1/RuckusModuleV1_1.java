/*
 * Adapts a Retrofit-generated interface, reached through the inherited module field, to the public
 * ModuleRuckus API. Each endpoint comes as a trio. A private generate method builds a fresh Call,
 * turning Date arguments into text through dateFormatter and int or boolean arguments through
 * String.valueOf. A blocking overload runs that Call with execute() and returns the parsed body,
 * and a callback overload runs it with enqueue() and hands the outcome to the SDK Callback. No
 * state is kept beyond the module reference, and no call has to come before another.
 */
package com.melvolor.sdk.internal.api.modules.v1_1;

import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.ModuleRuckus;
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
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.modules.IRuckusModule;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every public method here either returns its result directly or reports it through a Callback;
 * the module field used throughout comes from AbstractModule, parameterised here with
 * IRuckusModule.
 */
public class RuckusModuleV1_1 extends AbstractModule<IRuckusModule> implements ModuleRuckus {

    /**
     * The given interface is handed to AbstractModule, which exposes it as module; every generate
     * method below builds its Call from that one reference.
     */
    public RuckusModuleV1_1(IRuckusModule module) {
        super(module);
    }

    /**
     * Runs the request on the calling thread and blocks until the reply is parsed. Retrofit gives
     * a null body for a non-2xx status, so null here means either an error status or a caught
     * IOException; runtime exceptions are not caught and reach the caller.
     */
    @Override
    public RApiKey retrieveApiKey(String user, String password) {
        try {
            return generateRetrieveApiKeyCall(user, password)
                    .execute()
                    .body();
        } catch (IOException e) {
            // The failure is only printed to standard error, so the caller sees null and has no
            // exception to inspect; every blocking method in this class handles IOException this
            // way.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void retrieveApiKey(final String user, final String password, final Callback<RApiKey> callback) {
        // Queues the request so this method returns at once; network errors are not thrown here
        // but arrive in onFailure below.
        generateRetrieveApiKeyCall(user, password).enqueue(new retrofit2.Callback<RApiKey>() {
            @Override
            public void onResponse(Call<RApiKey> call, Response<RApiKey> response) {
                // Retrofit calls onResponse for every HTTP reply, including error statuses, so
                // success can receive a null body; callers of this and every other callback
                // overload need to check for null.
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RApiKey> call, Throwable t) {
                // Reached when no usable reply was obtained, for example on a connection failure,
                // a timeout or a cancelled call; the Throwable is passed on unchanged.
                callback.failure(t);
            }
        });
    }

    /**
     * A Retrofit Call can be executed only once, so each overload asks for a new one here instead
     * of keeping one in a field; building it in one place also makes both overloads send the same
     * request.
     */
    private Call<RApiKey> generateRetrieveApiKeyCall(String user, String password) {
        return module.retrieveApiKey(user, password);
    }

    /**
     * Same blocking pattern with no arguments; the list is whatever the converter produced, or
     * null on an error status or an IOException.
     */
    @Override
    public List<RManageableVenue> getManageableVenues() {
        try {
            return generateGetManageableVenuesCall()
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getManageableVenues(final Callback<List<RManageableVenue>> callback) {
        // Asynchronous twin of the method above, sharing its Call factory.
        generateGetManageableVenuesCall().enqueue(new retrofit2.Callback<List<RManageableVenue>>() {
            @Override
            public void onResponse(Call<List<RManageableVenue>> call, Response<List<RManageableVenue>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RManageableVenue>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RManageableVenue>> generateGetManageableVenuesCall() {
        return module.getManageableVenues();
    }

    /**
     * venueId is passed to the interface as given, with no check in this class for null or empty
     * values.
     */
    @Override
    public RVenueDetails getVenueDetails(String venueId) {
        try {
            return generateGetVenueDetailsCall(venueId)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getVenueDetails(String venueId, final Callback<RVenueDetails> callback) {
        // The callback is not touched until a reply or failure arrives, so a null callback fails
        // inside onResponse or onFailure, not in this method; the same holds for every callback
        // overload.
        generateGetVenueDetailsCall(venueId).enqueue(new retrofit2.Callback<RVenueDetails>() {
            @Override
            public void onResponse(Call<RVenueDetails> call, Response<RVenueDetails> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RVenueDetails> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<RVenueDetails> generateGetVenueDetailsCall(String venueId) {
        return module.getVenueDetails(venueId);
    }

    /**
     * Returns the List<RBaseRadioMap> for venueId, with the same null-on-failure rule as the other
     * blocking methods.
     */
    @Override
    public List<RBaseRadioMap> getRadioMaps(String venueId) {
        try {
            return generateGetRadioMapsCall(venueId)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getRadioMaps(String venueId, final Callback<List<RBaseRadioMap>> callback) {
        generateGetRadioMapsCall(venueId).enqueue(new retrofit2.Callback<List<RBaseRadioMap>>() {
            @Override
            public void onResponse(Call<List<RBaseRadioMap>> call, Response<List<RBaseRadioMap>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RBaseRadioMap>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RBaseRadioMap>> generateGetRadioMapsCall(String venueId) {
        return module.getRadioMaps(venueId);
    }

    /**
     * Both venueId and name are forwarded untouched by generateGetRadioMapDetails, which needs no
     * conversions.
     */
    @Override
    public RRadioMapDetails getRadioMapDetails(String venueId, String name) {
        try {
            return generateGetRadioMapDetails(venueId, name)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getRadioMapDetails(String venueId, String name, final Callback<RRadioMapDetails> callback) {
        generateGetRadioMapDetails(venueId, name).enqueue(new retrofit2.Callback<RRadioMapDetails>() {
            @Override
            public void onResponse(Call<RRadioMapDetails> call, Response<RRadioMapDetails> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RRadioMapDetails> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<RRadioMapDetails> generateGetRadioMapDetails(String venueId, String name) {
        return module.getRadioMapDetails(venueId, name);
    }

    /**
     * Blocking form; date and limit are turned into text by the generate method below before the
     * request is built.
     */
    @Override
    public List<RDeviceLocation> getDevicesLocationsByDate(String venueId, Date date, String[] macs, int limit) {
        try {
            return generateGetDevicesLocationsByDateCall(venueId, date, macs, limit)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getDevicesLocationsByDate(String venueId, Date date, String[] macs, int limit, final Callback<List<RDeviceLocation>> callback) {
        // Uses the same converted arguments as the blocking form, so equal inputs give the same
        // request from either overload.
        generateGetDevicesLocationsByDateCall(venueId, date, macs, limit).enqueue(new retrofit2.Callback<List<RDeviceLocation>>() {
            @Override
            public void onResponse(Call<List<RDeviceLocation>> call, Response<List<RDeviceLocation>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RDeviceLocation>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RDeviceLocation>> generateGetDevicesLocationsByDateCall(String venueId, Date date, String[] macs, int limit) {
        // The interface takes text here. date goes through dateFormatter, so null becomes the
        // current time, and limit becomes its decimal string, e.g. 50 gives "50" and -1 gives
        // "-1", with no range check. The macs array reference is passed straight to the interface.
        return module.getDevicesLocationsByDate(venueId, dateFormatter(date), macs, String.valueOf(limit));
    }

    @Override
    public List<RDeviceLocation> getLastKnownDevicesLocations(String venueId, int secondsAgo, String[] macs) {
        try {
            return generateGetLastKnownDevicesLocationsCall(venueId, secondsAgo, macs)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getLastKnownDevicesLocations(String venueId, int secondsAgo, String[] macs, final Callback<List<RDeviceLocation>> callback) {
        generateGetLastKnownDevicesLocationsCall(venueId, secondsAgo, macs).enqueue(new retrofit2.Callback<List<RDeviceLocation>>() {
            @Override
            public void onResponse(Call<List<RDeviceLocation>> call, Response<List<RDeviceLocation>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RDeviceLocation>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RDeviceLocation>> generateGetLastKnownDevicesLocationsCall(String venueId, int secondsAgo, String[] macs) {
        // secondsAgo is converted with String.valueOf, so 300 becomes "300"; zero or negative
        // values are passed as they are, since nothing here bounds them.
        return module.getLastKnownDevicesLocations(venueId, String.valueOf(secondsAgo), macs);
    }

    /**
     * Blocking form of the gross-points aggregate; both dates and floorNumger are converted to
     * text in the generate method.
     */
    @Override
    public List<RGrossLocations> getAggregateGrossPointsLocationsWithinVenue(String venueId, Date startDate, Date endDate, String binSize, int floorNumger, String zoneMap, String zoneName) {
        try {
            return generateGetAggregateGrossPointsLocationsWithinVenueCall(venueId, startDate, endDate, binSize, floorNumger, zoneMap, zoneName)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateGrossPointsLocationsWithinVenue(String venueId, Date startDate, Date endDate, String binSize, int floorNumger, String zoneMap, String zoneName, final Callback<List<RGrossLocations>> callback) {
        generateGetAggregateGrossPointsLocationsWithinVenueCall(venueId, startDate, endDate, binSize, floorNumger, zoneMap, zoneName).enqueue(new retrofit2.Callback<List<RGrossLocations>>() {
            @Override
            public void onResponse(Call<List<RGrossLocations>> call, Response<List<RGrossLocations>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RGrossLocations>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RGrossLocations>> generateGetAggregateGrossPointsLocationsWithinVenueCall(String venueId, Date startDate, Date endDate, String binSize, int floorNumger, String zoneMap, String zoneName) {
        // Each Date is formatted by its own dateFormatter call. A null startDate and a null
        // endDate therefore each become the current time from a separate new Date(), so the two
        // can differ if the clock moves between them. floorNumger 3 becomes "3", while binSize,
        // zoneMap and zoneName are forwarded unchanged.
        return module.getAggregateGrossPointsLocationsWithinVenue(venueId, dateFormatter(startDate), dateFormatter(endDate), binSize, String.valueOf(floorNumger), zoneMap, zoneName);
    }

    /**
     * Takes the same arguments as the gross-points call plus the macs flag, which this class only
     * converts to text.
     */
    @Override
    public List<RUniqueVisitors> getAggregateUniqueVisitors(String venueId, Date startDate, Date endDate, String binSize, int floorNumger, String zoneMap, String zoneName, boolean macs) {
        try {
            return generateGetAggregateUniqueVisitorsCall(venueId, startDate, endDate, binSize, floorNumger, zoneMap, zoneName, macs)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateUniqueVisitors(String venueId, Date startDate, Date endDate, String binSize, int floorNumger, String zoneMap, String zoneName, boolean macs, final Callback<List<RUniqueVisitors>> callback) {
        generateGetAggregateUniqueVisitorsCall(venueId, startDate, endDate, binSize, floorNumger, zoneMap, zoneName, macs).enqueue(new retrofit2.Callback<List<RUniqueVisitors>>() {
            @Override
            public void onResponse(Call<List<RUniqueVisitors>> call, Response<List<RUniqueVisitors>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RUniqueVisitors>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RUniqueVisitors>> generateGetAggregateUniqueVisitorsCall(String venueId, Date startDate, Date endDate, String binSize, int floorNumger, String zoneMap, String zoneName, boolean macs) {
        // macs is sent as String.valueOf(boolean), that is "true" or "false"; the other
        // conversions match the gross-points call above.
        return module.getAggregateUniqueVisitors(venueId, dateFormatter(startDate), dateFormatter(endDate), binSize, String.valueOf(floorNumger), zoneMap, zoneName, String.valueOf(macs));
    }

    /**
     * Unlike the two aggregates above, this one and the next four take no binSize; their six
     * arguments are converted the same way in their generate methods.
     */
    @Override
    public List<RAverageDwellTime> getAggregateAverageDwellVisitorsTime(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        try {
            return generateGetAggregateAverageDwellVisitorsTimeCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateAverageDwellVisitorsTime(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName, final Callback<List<RAverageDwellTime>> callback) {
        generateGetAggregateAverageDwellVisitorsTimeCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName).enqueue(new retrofit2.Callback<List<RAverageDwellTime>>() {
            @Override
            public void onResponse(Call<List<RAverageDwellTime>> call, Response<List<RAverageDwellTime>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RAverageDwellTime>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RAverageDwellTime>> generateGetAggregateAverageDwellVisitorsTimeCall(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        // Converts startDate and endDate via dateFormatter and floorNumber via String.valueOf,
        // e.g. floor 0 becomes "0"; both zone arguments pass through.
        return module.getAggregateAverageDwellVisitorsTime(venueId, dateFormatter(startDate), dateFormatter(endDate), String.valueOf(floorNumber), zoneMap, zoneName);
    }

    @Override
    public List<RVisitorsIntoDwellTimeBins> getAggregateVisitorsIntoDwellTimeBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        try {
            return generateGetAggregateVisitorsIntoDwellTimeBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateVisitorsIntoDwellTimeBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName, final Callback<List<RVisitorsIntoDwellTimeBins>> callback) {
        generateGetAggregateVisitorsIntoDwellTimeBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName).enqueue(new retrofit2.Callback<List<RVisitorsIntoDwellTimeBins>>() {
            @Override
            public void onResponse(Call<List<RVisitorsIntoDwellTimeBins>> call, Response<List<RVisitorsIntoDwellTimeBins>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RVisitorsIntoDwellTimeBins>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RVisitorsIntoDwellTimeBins>> generateGetAggregateVisitorsIntoDwellTimeBinsCall(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        // Same conversions as generateGetAggregateAverageDwellVisitorsTimeCall; only the interface
        // method and the list element type differ.
        return module.getAggregateVisitorsIntoDwellTimeBins(venueId, dateFormatter(startDate), dateFormatter(endDate), String.valueOf(floorNumber), zoneMap, zoneName);
    }

    @Override
    public List<RVisitorsNewRepeatBins> getAggregateVisitorsIntoNewOrRepeatBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        try {
            return generateGetAggregateVisitorsIntoNewOrRepeatBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateVisitorsIntoNewOrRepeatBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName, final Callback<List<RVisitorsNewRepeatBins>> callback) {
        generateGetAggregateVisitorsIntoNewOrRepeatBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName).enqueue(new retrofit2.Callback<List<RVisitorsNewRepeatBins>>() {
            @Override
            public void onResponse(Call<List<RVisitorsNewRepeatBins>> call, Response<List<RVisitorsNewRepeatBins>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RVisitorsNewRepeatBins>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RVisitorsNewRepeatBins>> generateGetAggregateVisitorsIntoNewOrRepeatBinsCall(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        // Same six-argument conversion; a null startDate is sent as the current time, not left out
        // of the request.
        return module.getAggregateVisitorsIntoNewOrRepeatBins(venueId, dateFormatter(startDate), dateFormatter(endDate), String.valueOf(floorNumber), zoneMap, zoneName);
    }

    @Override
    public List<RVisitorsRepeatCount> getAggregateVisitorsIntoRepeatCountBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        try {
            return generateGetAggregateVisitorsIntoRepeatCountBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateVisitorsIntoRepeatCountBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName, final Callback<List<RVisitorsRepeatCount>> callback) {
        generateGetAggregateVisitorsIntoRepeatCountBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName).enqueue(new retrofit2.Callback<List<RVisitorsRepeatCount>>() {
            @Override
            public void onResponse(Call<List<RVisitorsRepeatCount>> call, Response<List<RVisitorsRepeatCount>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RVisitorsRepeatCount>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RVisitorsRepeatCount>> generateGetAggregateVisitorsIntoRepeatCountBinsCall(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        // Same conversions again, so floorNumber -1 is sent as "-1" with nothing here rejecting
        // it.
        return module.getAggregateVisitorsIntoRepeatCountBins(venueId, dateFormatter(startDate), dateFormatter(endDate), String.valueOf(floorNumber), zoneMap, zoneName);
    }

    /**
     * Last of the six-argument aggregates, following the same blocking and null-on-failure rules.
     */
    @Override
    public List<RVisitorsIntoDays> getAggregateVisitorsIntoDaysSinceLastVisitBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        try {
            return generateGetAggregateVisitorsIntoDaysSinceLastVisitBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getAggregateVisitorsIntoDaysSinceLastVisitBins(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName, final Callback<List<RVisitorsIntoDays>> callback) {
        generateGetAggregateVisitorsIntoDaysSinceLastVisitBinsCall(venueId, startDate, endDate, floorNumber, zoneMap, zoneName).enqueue(new retrofit2.Callback<List<RVisitorsIntoDays>>() {
            @Override
            public void onResponse(Call<List<RVisitorsIntoDays>> call, Response<List<RVisitorsIntoDays>> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<List<RVisitorsIntoDays>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<List<RVisitorsIntoDays>> generateGetAggregateVisitorsIntoDaysSinceLastVisitBinsCall(String venueId, Date startDate, Date endDate, int floorNumber, String zoneMap, String zoneName) {
        // As elsewhere, a null endDate is sent as the current time instead of being left out.
        return module.getAggregateVisitorsIntoDaysSinceLastVisitBins(venueId, dateFormatter(startDate), dateFormatter(endDate), String.valueOf(floorNumber), zoneMap, zoneName);
    }

    /**
     * Returns an RResponse built from requestFindMacbByIp, a different interface method from the
     * one behind findMacByIp below, which returns an RDevice for the same two arguments.
     */
    @Override
    public RResponse requestFindMacByIp(String venueId, String ip) {
        try {
            return generateRequestFindMacByIp(venueId, ip)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void requestFindMacByIp(String venueId, String ip, final Callback<RResponse> callback) {
        generateRequestFindMacByIp(venueId, ip).enqueue(new retrofit2.Callback<RResponse>() {
            @Override
            public void onResponse(Call<RResponse> call, Response<RResponse> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<RResponse> generateRequestFindMacByIp(String venueId, String ip) {
        // venueId and ip need no conversion and go to the interface as given.
        return module.requestFindMacbByIp(venueId, ip);
    }

    /**
     * Blocking lookup that yields an RDevice; null covers error statuses and IOExceptions, as in
     * the other blocking methods.
     */
    @Override
    public RDevice findMacByIp(String venueId, String ip) {
        try {
            return generateFindMacByIp(venueId, ip)
                    .execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void findMacByIp(String venueId, String ip, final Callback<RDevice> callback) {
        generateFindMacByIp(venueId, ip).enqueue(new retrofit2.Callback<RDevice>() {
            @Override
            public void onResponse(Call<RDevice> call, Response<RDevice> response) {
                callback.success(response.body());
            }

            @Override
            public void onFailure(Call<RDevice> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<RDevice> generateFindMacByIp(String venueId, String ip) {
        // Forwards both strings unchanged to findMacbByIp.
        return module.findMacbByIp(venueId, ip);
    }

    /**
     * Every Date argument in this class goes through here before reaching the interface, so this
     * is the one place that sets how dates are written; the pattern comes from the
     * RUCKUS_DATE_FORMAT constant on IRuckusModule, shared by every call.
     */
    private String dateFormatter(Date date){
        // A null date is not rejected but replaced by the current moment, so
        // getDevicesLocationsByDate with a null date asks for the time at which the Call was
        // built.
        if(date == null){
            return IRuckusModule.RUCKUS_DATE_FORMAT.format(new Date());
        }else {
            return IRuckusModule.RUCKUS_DATE_FORMAT.format(date);
        }
    }
}
