/*
 * Runs one background sync that reads health readings for a set of flowsheet types, either through
 * a Health Connect client or through Google Fit REST calls, and reports the outcome to a
 * SyncCallback on the main thread. The static start methods build a task and execute it, and
 * doInBackground then takes the path for the chosen source. When all three blood pressure types
 * are requested, it also merges the two component readings into combined readings. Google Fit
 * fetches get an access token, cached with an expiry, and record page tokens in a map that is
 * later handed to the callback. Per-type reading times live in PreferenceStore under keys built
 * from the sync key; each fetch writes a temporary time that commitTempReading folds into the
 * stored last reading time.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.util.Log;

import androidx.health.connect.client.HealthConnectClient;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitAccessToken;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitApiClient;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitDataSources;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitValueType;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit;
import epic.mychart.android.library.externalaccounts.shared.interfaces.SyncCallback;
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches readings from Google Fit or Health Connect in the background.
 */
public class HealthDataSyncTask extends AsyncTask<Void, Void, Map<Integer, List<NewFlowsheetReading>>> {
    /**
     * Held weakly so the running task does not keep a Context alive; contextRef.get() can return
     * null once it is collected, and that value is passed directly to the logger and helper calls.
     */
    final private WeakReference<Context> contextRef;

    final private String userId;
    final private String syncKey;
    final private String serverUrl;
    final private String accountName;
    final private String authScope;
    final private int lookbackDays;
    final private int[] flowsheetTypes;
    /**
     * Filled from the caller's map in the constructor, so later changes to the caller's map do not
     * reach this task; fetchReadings looks up entries here only to choose a reading's unit.
     */
    final private Map<Integer, String> dataSourceIds = new HashMap<>();
    final private boolean isManual;
    final private Network network;
    final private FlowsheetReadingExternalSource source;
    final private SyncCallback callback;
    /**
     * Page tokens per flowsheet type, written during the fetch and passed to onDataReceived; on
     * the Health Connect path the same map is handed to HealthConnectUtils.readFlowsheetReadings.
     */
    private final HashMap<Integer, String> pageTokens = new HashMap<>();

    /**
     * Created only for the HEALTH_CONNECT source; it stays null for Google Fit.
     */
    private HealthConnectClient healthConnectClient;

    HealthDataSyncTask(Context context, String userId, String syncKey, String url, String account, String scope,
                       int lookbackDays, int[] flowsheetTypes, Map<Integer, String> dataSourceIds, boolean isManual, Network network,
                       FlowsheetReadingExternalSource source, SyncCallback toCallback) {
        this.contextRef = new WeakReference<>(context);
        this.userId = userId;
        this.syncKey = syncKey;
        this.serverUrl = url;
        this.accountName = account;
        this.authScope = scope;
        this.lookbackDays = lookbackDays;
        this.flowsheetTypes = flowsheetTypes;
        this.dataSourceIds.clear();
        this.dataSourceIds.putAll(dataSourceIds);
        this.isManual = isManual;
        this.network = network;
        this.source = source;

        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            healthConnectClient = HealthConnectClient.getOrCreate(context);
        }

        pageTokens.clear();

        this.callback = toCallback;

        // Initialized before any background work reads or writes the last-reading and failure-flag
        // keys.
        PreferenceStore.initialize(context);
    }

    /**
     * Passes null url, account, scope and network because only the Google Fit path uses them;
     * execute runs doInBackground off the main thread and onPostExecute on it.
     */
    public static void startHealthConnectSync(Context context, String userId, String syncKey, int lookbackDays,
            int[] flowsheetTypes, Map<Integer, String> dataSourceIds, boolean isManual, SyncCallback toCallback) {
        new HealthDataSyncTask(context, userId, syncKey, null, null, null,
                lookbackDays, flowsheetTypes, dataSourceIds, isManual, null, FlowsheetReadingExternalSource.HEALTH_CONNECT, toCallback).execute();
    }

    /**
     * Passes a null Network, so every Google Fit API call from this task receives null for it.
     */
    public static void startGoogleFitSync(Context context, String userId, String syncKey, String url, String account,
            String scope, int lookbackDays, int[] flowsheetTypes, Map<Integer, String> dataSourceIds, boolean isManual,
            SyncCallback toCallback) {
        new HealthDataSyncTask(context, userId, syncKey, url, account, scope,
                lookbackDays, flowsheetTypes, dataSourceIds, isManual, null, FlowsheetReadingExternalSource.GOOGLE_FIT, toCallback).execute();
    }

    /**
     * Returns null for failure, an empty map for success with nothing new, or readings keyed by
     * flowsheet type; onPostExecute maps these three cases to the callback. A blank sync key or an
     * empty type array fails at once.
     */
    @Override
    protected Map<Integer, List<NewFlowsheetReading>> doInBackground(Void... unused) {
        if (StringUtils.isNullOrWhiteSpace(syncKey) || flowsheetTypes == null || flowsheetTypes.length == 0) {
            return null;
        }

        // The composite check needs all three types in the request, e.g. {32007, 32008, 32105}
        // sets it, {32007, 32105} does not.
        Set<Integer> typeSet = Arrays.stream(flowsheetTypes).boxed().collect(Collectors.toSet());
        // The combined blood pressure type (32105) is built from the two component types (32007, 32008)
        boolean isBloodPressureComposite =
                typeSet.contains(32105) &&
                        typeSet.contains(32007) &&
                        typeSet.contains(32008);
        // The composite decision above uses the unfiltered array, while every fetch below uses
        // this filtered one.
        int[] filteredFlowsheetTypes = FlowsheetHelper.filterFlowsheetTypes(flowsheetTypes);

        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            if (healthConnectClient == null) {
                return null;
            }

            // Health Connect reads every filtered type in a single call that shares this task's
            // pageTokens and dataSourceIds.
            Map<Integer, List<NewFlowsheetReading>> allData = HealthConnectUtils.readFlowsheetReadings(contextRef.get(), userId, syncKey,
                    lookbackDays, isManual, filteredFlowsheetTypes, dataSourceIds, healthConnectClient, pageTokens);
            // An empty result is logged as success with no data and returned as an empty map,
            // which onPostExecute reports as a successful finish.
            if (allData.isEmpty()) {
                HealthDataSyncLogger.reportSuccessNoData(contextRef.get(), userId, source);
            } else if (isBloodPressureComposite) {
                List<NewFlowsheetReading> systolicReadings = allData.get(32007);
                List<NewFlowsheetReading> diastolicReadings = allData.get(32008);
                List<NewFlowsheetReading> combinedReadings = new ArrayList<>();
                if (systolicReadings != null && diastolicReadings != null) {
                    // Pairs by list position, the i-th systolic entry with the i-th diastolic
                    // entry, so it relies on both lists being in the same order and the diastolic
                    // list being at least as long; each combined reading takes its date and source
                    // from the systolic entry.
                    for (int i = 0; i < systolicReadings.size(); i++) {
                        combinedReadings.add(combineBloodPressure(systolicReadings.get(i), diastolicReadings.get(i)));
                    }
                }
                // The combined type is added only when at least one pair was made; the component
                // lists stay in the map alongside it.
                if (!combinedReadings.isEmpty()) {
                    allData.put(32105, combinedReadings);
                }
            }

            return allData;
        } else {
            // The server URL is required here because getAccessToken passes it to the token
            // request.
            if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
                return null;
            }

            Map<Integer, List<NewFlowsheetReading>> flowsheetDataMap = new HashMap<>();
            boolean noDataForAnyTypes = true;
            // The window ends now and starts lookbackDays calendar days earlier, e.g. a lookback
            // of 7 at noon starts at noon seven days before.
            Date endTime = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(endTime);
            cal.add(Calendar.DATE, -lookbackDays);
            Date startTime = cal.getTime();
            // Fetches use the data source ids from GoogleFitDataSources, not the dataSourceIds
            // field.
            Map<Integer, String> dataSources = GoogleFitDataSources.getDataSourceIds(syncKey, filteredFlowsheetTypes);

            // Types are de-duplicated by their DataTypeLabels name: only the first type in array
            // order with a given name is fetched and gets a map entry.
            Set<String> fetchedCodes = new HashSet<>();
            int failedTypes = 0;
            for (int type : filteredFlowsheetTypes) {
                String base = DataTypeLabels.getDataTypeName(type);
                if (fetchedCodes.contains(base)) {
                    continue;
                }

                fetchedCodes.add(base);

                try {
                    List<NewFlowsheetReading> readingList = fetchReadings(startTime, endTime, type, dataSources.get(type));
                    // An empty list skips the rest of the iteration, including clearing
                    // noDataForAnyTypes, so a type without points counts as having no data.
                    if (readingList.isEmpty()) {
                        continue;
                    }

                    if (type == 32007 && isBloodPressureComposite) {
                        List<NewFlowsheetReading> combinedReadings = new ArrayList<>();
                        // For 32007, fetchReadings adds each systolic entry followed by its 32008
                        // entry, so indexes 0 and 1 form one pair, 2 and 3 the next; the size()-1
                        // bound drops an odd trailing item, e.g. five items give two combined
                        // readings.
                        for (int i = 0; i < readingList.size() - 1; i += 2) {
                            combinedReadings.add(combineBloodPressure(readingList.get(i), readingList.get(i + 1)));
                        }

                        if (!combinedReadings.isEmpty()) {
                            flowsheetDataMap.put(32105, combinedReadings);
                        }
                    }
                    // For 32007 the stored list also holds the interleaved 32008 entries under the
                    // 32007 key.
                    flowsheetDataMap.put(type, readingList);
                } catch (IOException e) {
                    // A connection failure aborts the whole sync and discards readings already
                    // gathered for other types.
                    HealthDataSyncLogger.reportConnectionFailed(contextRef.get(), e, userId, source);
                    return null;
                } catch (IllegalStateException | JSONException e) {
                    // Parse and state failures are logged per type and counted while the loop goes
                    // on; fetchReadings also throws IllegalStateException for a missing token,
                    // blank response or missing keys.
                    HealthDataSyncLogger.reportSyncError(contextRef.get(), type, e, userId, source);
                    failedTypes++;
                }
                // Reached after a non-empty result or a caught per-type error, so a failed type
                // also counts as having data for the no-data report.
                noDataForAnyTypes = false;
            }

            // Fails only when every distinct fetched name failed, e.g. three names with two
            // failures still return the remaining data; with no fetched names failedTypes is 0 and
            // this does not fire.
            if (failedTypes > 0 && failedTypes == fetchedCodes.size()) {
                return null;
            }

            // True only when every fetched type returned an empty list, in which case the returned
            // map is empty.
            if (noDataForAnyTypes) {
                HealthDataSyncLogger.reportSuccessNoData(contextRef.get(), userId, source);
            }

            return flowsheetDataMap;
        }
    }

    /**
     * Runs on the main thread and calls the callback without a null check.
     */
    @Override
    protected void onPostExecute(Map<Integer, List<NewFlowsheetReading>> data) {
        if (data == null) {
            callback.onSyncFinished(false);
        } else if (data.isEmpty()) {
            callback.onSyncFinished(true);
        } else {
            callback.onDataReceived(data, pageTokens);
        }
    }

    /**
     * Used only to merge aggregated readings that fall on the same day.
     */
    private boolean isSameDay(NewFlowsheetReading r1, NewFlowsheetReading r2) {
        return DateUtil.isSameDay(r1.getDate(), r2.getDate());
    }

    /**
     * A cached value is used only if it has the form token&&&expiryMillis with exactly two parts,
     * a parsable expiry and a current time not past it; otherwise a new token is requested and
     * stored. It returns null after an auth or JSON error and can return a blank token, and
     * fetchReadings treats both as an IllegalStateException.
     */
    private String getAccessToken() throws IOException {
        String accessToken = DeviceAuthManager.getAccessTokenAndExpire(syncKey);
        long expirationTime;
        // e.g. "abc&&&5000" read when the current time is 6000 is expired, so a new token is
        // requested.
        if (!StringUtils.isNullOrWhiteSpace(accessToken) && accessToken.split("&&&").length == 2) {
            String[] accessTokenWithExpiry = accessToken.split("&&&");
            accessToken = accessTokenWithExpiry[0];
            try {
                expirationTime = Long.parseLong(accessTokenWithExpiry[1]);
                if (Calendar.getInstance().getTimeInMillis() > expirationTime) {
                    accessToken = "";
                }
            } catch (NumberFormatException e) {
                Log.e("MyChartError", e.toString());
                accessToken = "";
            }
        } else {
            accessToken = "";
        }

        if (!StringUtils.isNullOrWhiteSpace(accessToken)) {
            return accessToken;
        }

        GoogleFitAccessToken googleFitAccessToken;
        try {
            // Only GoogleAuthException and JSONException are handled here; other checked failures
            // leave through the throws IOException clause and abort the sync in doInBackground.
            googleFitAccessToken = GoogleFitApiClient.requestAccessToken(accountName, authScope, serverUrl, network);
        } catch (GoogleAuthException | JSONException e) {
            GoogleFitHelper.handleReauthentication(contextRef.get(), e, userId);
            return null;
        }

        accessToken = googleFitAccessToken.getToken();
        expirationTime = googleFitAccessToken.getExpirationTime();

        // The token is stored only when non-blank with a positive expiry; a failed write is
        // reported but the new token is still returned.
        if (!StringUtils.isNullOrWhiteSpace(accessToken) && expirationTime > 0) {
            try {
                GoogleFitHelper.storeAccessToken(syncKey, accessToken, expirationTime);
            } catch (Exception e ) {
                GoogleFitHelper.notifyTokenWriteFailure(contextRef.get());
            }
        } else {
            // A blank token starts re-authentication and is still returned, so the caller sees it
            // as blank.
            Exception retrievalFailureException = new IllegalStateException("Received blank access token");
            GoogleFitHelper.handleReauthentication(contextRef.get(), retrievalFailureException, userId);
        }

        return accessToken;
    }

    /**
     * Fetches one type's points between the given times, using dataSourceId when it is non-blank,
     * and turns them into readings. Aggregated types that have a data source are queried again by
     * day without one, and those results are appended. It also records the next page token and a
     * temporary last reading time. It throws IllegalStateException on a missing value type, token,
     * response or expected keys.
     */
    private List<NewFlowsheetReading> fetchReadings(Date startTime, Date endTime, int flowsheetType, String dataSourceId)
            throws IOException, JSONException {
        List<NewFlowsheetReading> allData = new ArrayList<>();
        GoogleFitValueType valueType = DataTypeLabels.getValueType(flowsheetType);
        if (valueType == null) {
            throw new IllegalStateException("Google Fit Value type is null");
        }

        String accessToken = getAccessToken();

        if (StringUtils.isNullOrWhiteSpace(accessToken)) {
            throw new IllegalStateException("Access token null or empty");
        }

        // putIfAbsent keeps a token already present for this type; a non-blank nextPageToken from
        // the response overwrites it below.
        if (StringUtils.isNullOrWhiteSpace(dataSourceId)) {
            // Without a stored data source, record a starting page token for this type
            pageTokens.putIfAbsent(flowsheetType, GoogleFitDataSources.getDefaultPageToken());
        }

        // The flag key is per sync key and type, e.g. sync key "abc" and type 32007 give
        // "abc32007RandomFail".
        String randomFailKey = syncKey + flowsheetType + "RandomFail";

        String jsonString;
        try {
            jsonString = GoogleFitApiClient.fetchDataPoints(accessToken, startTime, endTime, flowsheetType,  dataSourceId, network);
        } catch (GoogleAuthException e) {
            // A first failure only sets a flag; a second failure in a row leads to re-authentication
            if (PreferenceStore.getBoolean(randomFailKey, false)) {
                PreferenceStore.putBoolean(randomFailKey, false);
                GoogleFitHelper.handleReauthentication(contextRef.get(), e, userId);
            } else {
                PreferenceStore.putBoolean(randomFailKey, true);
                GoogleFitHelper.reportInitialFailure(contextRef.get(), e, userId);
            }
            // Either branch leaves a blank string, so the check below throws and the type is
            // counted as failed.
            jsonString = "";
        }

        if (StringUtils.isNullOrWhiteSpace(jsonString)) {
            throw new IllegalStateException("jsonString response is null");
        } else {
            // A good response clears the flag, so re-authentication needs two failures in a row.
            PreferenceStore.putBoolean(randomFailKey, false);
        }

        boolean needsPostProcessing = DataTypeLabels.isAggregated(flowsheetType);
        boolean isSystolic = flowsheetType == 32007;
        boolean isBloodPressure = flowsheetType == 32105;
        // Starting from the stored time means the temporary time written at the end is never below
        // the stored last reading time.
        long lastTime = getLastReadingTime(syncKey, flowsheetType);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("nextPageToken")) {
            String pageToken = jsonObject.getString("nextPageToken");
            if (!StringUtils.isNullOrWhiteSpace(pageToken)) {
                pageTokens.put(flowsheetType, pageToken);
            }
        }

        NewFlowsheetReading lastEntry = null;
        JSONArray array = null;
        int len = 0;
        // "point" takes precedence when both keys are present.
        if (jsonObject.has("point")) {
            array = jsonObject.getJSONArray("point");
            len = array.length();
        } else if (jsonObject.has("insertedDataPoint")) {
            array = jsonObject.getJSONArray("insertedDataPoint");
            len = array.length();
        }

        if (array == null) {
            throw new IllegalStateException("expected Json keys not found");
        }

        long minAggregatedTime = Long.MAX_VALUE;
        long maxAggregatedTime = 0;
        for (int i = 0; i < len; i++) {
            JSONObject datapoint = array.getJSONObject(i);

            String endTimeString = datapoint.getString("endTimeNanos");
            // endTimeNanos is a nanosecond string, and dropping its last six digits gives
            // milliseconds, e.g. "1500000000" becomes 1500; strings of six or fewer characters
            // cannot be converted this way and are skipped.
            if (endTimeString.length() <= 6) {
                continue;
            }

            long endTimeMs = Long.parseLong(endTimeString.substring(0, endTimeString.length() - 6));
            if (endTimeMs < startTime.getTime()) {
                // Skip points older than the requested start
                continue;
            }

            // Includes aggregated points that below are only measured for their time range.
            lastTime = Math.max(lastTime, endTimeMs);
            if (needsPostProcessing && !StringUtils.isNullOrWhiteSpace(dataSourceId)) {
                // Aggregated types only collect the covered time range here; it is queried again below
                // without a data source.
                minAggregatedTime = Math.min(minAggregatedTime, endTimeMs);
                maxAggregatedTime = Math.max(maxAggregatedTime, endTimeMs);
                continue;
            }

            // Only the first value is read, except for the blood pressure types below, which also
            // read the second.
            JSONArray valuesJson = datapoint.getJSONArray("value");
            if (valuesJson.length() <= 0) {
                continue;
            }

            JSONObject valuesJsonFirst = valuesJson.getJSONObject(0);
            String originalSource = datapoint.getString("originDataSourceId");
            // The unit comes from this task's dataSourceIds entry, not from the dataSourceId
            // argument.
            String dataSource = dataSourceIds.get(flowsheetType);
            FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.GOOGLE_FIT;

            FlowsheetReadingUnit unit = DataTypeLabels.getUnit(flowsheetType, dataSource, externalSource);

            if (valueType == GoogleFitValueType.INTEGER_VALUE) {
                int value = (int) DataTypeLabels.convertValue(flowsheetType, valuesJsonFirst.getInt(valueType.getValueTypeString()), unit);
                NewFlowsheetReading entry = NewFlowsheetReading.createNumeric(
                        value,
                        externalSource,
                        flowsheetType,
                        unit,
                        endTimeMs,
                        needsPostProcessing,
                        originalSource,
                        isManual);

                // Aggregated values are summed into the last kept entry when they fall on its day,
                // so only points in time order merge fully, e.g. 100 and 200 on one day then 50 on
                // the next give 300 and 50.
                if (!needsPostProcessing || lastEntry == null || !isSameDay(lastEntry, entry)) {
                    allData.add(entry);
                    lastEntry = entry;
                } else {
                    // Sum readings occurring on the same (local) day
                    double newValue = (Double) lastEntry.getValue() + value;
                    lastEntry.setValue(newValue);
                }
            } else if (valueType == GoogleFitValueType.FLOAT_POINT_VALUE) {
                double value = DataTypeLabels.convertValue(flowsheetType, valuesJsonFirst.getDouble(valueType.getValueTypeString()), unit);
                NewFlowsheetReading entry = NewFlowsheetReading.createNumeric(
                        value,
                        externalSource,
                        flowsheetType,
                        unit,
                        endTimeMs,
                        needsPostProcessing,
                        originalSource,
                        isManual);

                entry.setUnit(unit);
                if (!needsPostProcessing || lastEntry == null || !isSameDay(lastEntry, entry)) {
                    // Other types add one entry; 32007 and 32105 also read the value at index 1.
                    if (!isSystolic && !isBloodPressure) {
                        allData.add(entry);
                    } else {
                        // The second value of the data point holds the 32008 reading
                        double secondValue = DataTypeLabels.convertValue(32008, valuesJson.getJSONObject(1).getDouble(valueType.getValueTypeString()), unit);
                        // 32007 adds two adjacent entries, which doInBackground pairs by
                        // neighbouring index; 32105 adds one formatted string reading instead.
                        if (isSystolic) {
                            NewFlowsheetReading secondEntry = NewFlowsheetReading.createNumeric(
                                    secondValue,
                                    externalSource,
                                    32008,
                                    unit,
                                    endTimeMs,
                                    needsPostProcessing,
                                    originalSource,
                                    isManual);

                            allData.add(entry);
                            allData.add(secondEntry);
                        } else {
                            allData.add(
                                    NewFlowsheetReading.createString(
                                            FlowsheetHelper.formatBloodPressure(value, secondValue),
                                            externalSource,
                                            32105,
                                            unit,
                                            entry.getDate(),
                                            originalSource,
                                            isManual)
                            );
                        }
                    }
                    lastEntry = entry;
                } else {
                    // Sum readings occurring on the same (local) day
                    double newValue = (Double) lastEntry.getValue() + value;

                    lastEntry.setValue(newValue);
                }
            }
        }

        // The re-query spans from the start of the earliest covered day to the end of the latest,
        // with an empty data source, so the inner call sums values per day and never recurses
        // again; it may also store a default page token and writes its own temporary time before
        // the outer call writes one.
        if (needsPostProcessing && maxAggregatedTime > 0) {
            Date startDate = DateUtil.getStartOfDay(new Date(minAggregatedTime));
            Date endDate = DateUtil.getEndOfDay(new Date(maxAggregatedTime));
            allData.addAll(fetchReadings(startDate, endDate, flowsheetType, ""));
        }

        // Kept as a temporary value until commitTempReading moves it to the last reading time
        setTempLastReadingTime(syncKey, flowsheetType, lastTime);

        return allData;
    }

    /**
     * Both values are read as doubles; source and isManual come from the task, and date and
     * original source from the systolic reading.
     */
    private NewFlowsheetReading combineBloodPressure(NewFlowsheetReading systolic, NewFlowsheetReading diastolic) {
        double systolicValue = (double) systolic.getValue();
        double diastolicValue = (double) diastolic.getValue();
        return NewFlowsheetReading.createString(
                FlowsheetHelper.formatBloodPressure(systolicValue, diastolicValue),
                source,
                32105,
                FlowsheetReadingUnit.MillimetersOfMercury,
                systolic.getDate(),
                systolic.getOriginalSource(),
                isManual
        );
    }

    /**
     * Keys join prefix, sync key and type with no separator.
     */
    private static String getLastReadingKey(String syncKey, int flowsheetType) {
        return "Last Reading" + syncKey + flowsheetType;
    }

    private static String getLastSyncKey(String syncKey) {
        return "Last Sync" + syncKey;
    }

    /**
     * Returns 0 when nothing is stored for the key.
     */
    public static long getLastReadingTime(String syncKey, int flowsheetType) {
        String key = getLastReadingKey(syncKey, flowsheetType);
        return PreferenceStore.getLong(key, 0L);
    }

    public static void setLastReadingTime(String syncKey, int flowsheetType, long lastReadingTime) {
        String key = getLastReadingKey(syncKey, flowsheetType);
        PreferenceStore.putLong(key, lastReadingTime);
    }

    private static String getTempLastReadingKey(String syncKey, int flowsheetType) {
        return "Temporary Last Reading" + syncKey + flowsheetType;
    }

    public static long getTempLastReadingTime(String syncKey, int flowsheetType) {
        String key = getTempLastReadingKey(syncKey, flowsheetType);
        return PreferenceStore.getLong(key, 0L);
    }

    public static void setTempLastReadingTime(String syncKey, int flowsheetType, long tempLastReadingTime) {
        String key = getTempLastReadingKey(syncKey, flowsheetType);
        PreferenceStore.putLong(key, tempLastReadingTime);
    }

    /**
     * After removal, commitTempReading reads 0 for the temporary time and so keeps the stored
     * time.
     */
    public static void removeTempLastReading(String syncKey, int flowsheetType) {
        String key = getTempLastReadingKey(syncKey, flowsheetType);
        PreferenceStore.remove(key);
    }

    /**
     * Taking the maximum keeps the last reading time from moving backwards, e.g. stored 5000 and
     * temporary 4000 leave 5000.
     */
    public static void commitTempReading(String syncKey, int flowsheetType) {
        long trackerTime = getLastReadingTime(syncKey, flowsheetType);
        long tempTime = getTempLastReadingTime(syncKey, flowsheetType);
        setLastReadingTime(syncKey, flowsheetType, Math.max(trackerTime, tempTime));
    }

    /**
     * Stored per sync key with a default of 0; nothing in this class writes it except
     * setLastSyncTime.
     */
    public static long getLastSyncTime(String syncKey) {
        String key = getLastSyncKey(syncKey);
        return PreferenceStore.getLong(key, 0L);
    }

    public static void setLastSyncTime(String syncKey, long lastSyncTime) {
        String key = getLastSyncKey(syncKey);
        PreferenceStore.putLong(key, lastSyncTime);
    }
}
