package epic.mychart.android.library.externalaccounts.shared.healthdata;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;

import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult;
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountActionListener;
import epic.mychart.android.library.externalaccounts.shared.interfaces.SyncCallback;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The class that will manage a {@link HealthDataSyncTask}.
 */
public class HealthDataSyncService extends JobService {
    /**
     * Set by startSync and cleared by onStopJob. It is null when no sync has been started or after
     * a stop.
     */
    private HealthDataSyncTask syncTask;
    /**
     * The network associated with this JobService.
     */
    private Network network = null;

    ////////////////////////////////////////////////////////////////////////////
    //                           Parameters given on start
    ////////////////////////////////////////////////////////////////////////////
    private String serverUrl;
    private String orgId;
    private String linkedId;
    private int[] enabledRows;
    private String refreshToken;
    private String clientId;
    private String clientSecret;
    private int maxSyncDays;
    private boolean wifiOnly;
    /**
     * Filled by HealthDataSyncScheduler.parseRows from the unit extra in onStartJob.
     */
    private final Map units = new HashMap<>();
    private FlowsheetReadingExternalSource externalSource;
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onStartJob(JobParameters params) {
        // Set the Preference store up.
        PreferenceStore.initialize(this);

        // Skip this run if a skip of the initial sync was requested.
        if (PreferenceStore.getBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false)){
            // The flag is cleared before finishing, so only one run is skipped and the next
            // scheduled run syncs.
            PreferenceStore.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
            jobFinished(params, false);
            // Returning false tells the scheduler that no work continues after this method.
            return false;
        }

        // Load the data from the job's extras.
        linkedId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "");
        enabledRows = params.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");

        // This check runs after linkedId is loaded, since it looks up the last sync time by that
        // id.
        if (isSyncedRecently()) {
            // Don't sync data if initial sync & scheduled sync occur close to one another
            jobFinished(params, false);
            return false;
        }

        // Remaining parameters.
        serverUrl = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");
        orgId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
        refreshToken = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", "");
        clientId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", "");
        clientSecret = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", "");
        maxSyncDays = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90);
        // Stored as an int. A missing extra defaults to 1, which means Wi-Fi only.
        wifiOnly = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
        // A missing source extra falls back to Google Fit.
        externalSource = FlowsheetReadingExternalSource.getExternalSource(params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));

        // Network.
        this.network = params.getNetwork();

        // Units needs some extra parsing.
        String unitString = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", "");
        HealthDataSyncScheduler.parseRows(unitString, units);

        // Start the sync process.
        startSync(params);
        // Returning true keeps the job open until a callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (syncTask != null) {
            // cancel(false) lets a running task continue rather than interrupting its thread.
            syncTask.cancel(false);
            syncTask = null;
        }
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }

    /**
     * Starts the sync process in a child {@link AsyncTask}.
     */
    private void startSync(final JobParameters params) {
        syncTask = new HealthDataSyncTask(this, orgId, linkedId, refreshToken, clientId, clientSecret, maxSyncDays, enabledRows, units, wifiOnly, network, externalSource, new SyncCallback() {
            @Override
            public void onReadingsCollected(Map updatedLastReadings, Map readingValues) {
                handleSyncResponse(params, updatedLastReadings, readingValues);
            }

            @Override
            public void onSyncStopped(boolean waiting) {
                // Ends the job without rescheduling, whatever the waiting flag says.
                jobFinished(params, false);
                releaseResources();
            }
        });
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Determine the network response to the data sent to MyChart from the Flowsheet readings.
     * @param updatedLastReadings The readings bundle from the payload.
     * @param readingValues A listing of the values that were attempted to be surfaced per row.
     */
    private void handleSyncResponse(final JobParameters params, Map updatedLastReadings, Map readingValues) {
        // Attempt to commit these values.
        ExternalAccountManager.syncFlowsheetReadings(serverUrl, linkedId, updatedLastReadings, false, externalSource, responseResults -> {
            // The job is reported finished before the results are processed. Result handling and
            // logging below run after that.
            jobFinished(params, false);
            FlowsheetReadingsSyncResult finalResult = determineSyncResult(responseResults, readingValues, linkedId, externalSource);

            // Notify the results.
            switch (finalResult){
                case SUCCESS:
                    HealthDataSyncLogger.reportSuccessWithData(this, orgId, externalSource);
                    break;
                case INVALID_DATA:
                    HealthDataSyncLogger.reportInvalidData(this, orgId, externalSource);
                    break;
                case PARTIAL_SUCCESS:
                    HealthDataSyncLogger.reportPartialSuccess(this, orgId, externalSource);
                    break;
                // Either result ends the link. Future syncs are cancelled and the device is
                // unlinked before the disconnect is logged.
                case DISCONNECTED:
                case BAD_VERSION:
                    // Stop syncing and unlink the account.
                    new HealthDataSyncScheduler(this).cancelSync();
                    ExternalAccountManager.unlinkCurrentDevice((Context) null, externalSource, (AccountActionListener) null);
                    HealthDataSyncLogger.reportEpicFileDisconnected(this, orgId, externalSource);
                    break;
                default:
                    // All other types of failures go here.
                    HealthDataSyncLogger.reportEpicFileFailed(this, orgId, externalSource);
                    break;
            }

            releaseResources();
        });
    }

    /**
     * Releases the resources used by this service.
     */
    private void releaseResources() {
    }

    /**
     * Determines if the health data has been synced in the last 10 minutes.
     *
     * @return True if it can be determined that we synced in the last 10 minutes; false otherwise.
     */
    private boolean isSyncedRecently() {
        long lastSyncTime = HealthDataSyncTask.getLastSyncTime(linkedId);
        // Zero means no sync time was ever stored for this account.
        if (lastSyncTime == 0) {
            return false;
        }

        Calendar comparisonDate = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        // Example: at 12:00 the cut-off is 11:50, so a last sync at 11:55 counts as recent and one
        // at 11:45 does not.
        comparisonDate.add(Calendar.MINUTE, -10);

        return comparisonDate.getTime().before(new Date(lastSyncTime));
    }

    /**
     * Determines the result of a sync response from the server.
     * @param responseResults The results from the internal workload.
     * @param readingValues The values that were attempted to be sent to MyChart.
     * @param linkedId A string that identifies the linked account.
     * @param source The external source for the reading data.
     * @return A unified result based on other results.
     */
    public static FlowsheetReadingsSyncResult determineSyncResult(Map responseResults, Map readingValues, String linkedId, FlowsheetReadingExternalSource source) {
        // Builds one overall result from the per-row results, committing or recording each row's
        // reading along the way.
        boolean shouldUpdateLastSync = false;
        boolean shouldShowInvalidDataNotification = false;
        boolean shouldShowPartialSuccessNotification = false;
        FlowsheetReadingsSyncResult specialErrorCase = null;

        // Enumerate the readings for syncing to the server.
        for (Object value : responseResults.keySet()) {
            // Keys must be Integer row ids and values must be FlowsheetReadingsSyncResult, or the
            // casts throw ClassCastException.
            Integer rowId = (Integer) value;
            Object responseResult = responseResults.get(rowId);
            // A null result skips the rest of the loop body, so that row's temporary reading is
            // not removed.
            if (responseResult == null) {
                // There's nothing really to do here.
                continue;
            }

            // Get the individual result of associated with this row's response.
            FlowsheetReadingsSyncResult result = (FlowsheetReadingsSyncResult) responseResult;
            switch (result) {
                // NO_NETWORK, NETWORK_ERROR, SERVER_ERROR and UNKNOWN_ERROR set no flag. If every
                // row ends here, the result is FAILURE.
                default:
                    break;
                case SUCCESS:
                    // Add this row's value to the last reading time to note that it has been synced, as it reached the server successfully.
                    FlowsheetHelper.updateLastReading(linkedId, rowId, (String) readingValues.get(rowId), source);

                    // Perform a commit of this value as it has successfully been accepted by the server.
                    HealthDataSyncTask.commitTempReading(linkedId, rowId);
                    shouldUpdateLastSync = true;
                    break;
                // Unlike SUCCESS, this case does not update the last reading. Only the temporary
                // reading is committed.
                case PARTIAL_SUCCESS:
                    // Allow the data to show, and deal with the possibility that it might be duplicated later.
                    // Perform a commit of this value as it has gotten past being broken by the server and shown to the user.
                    HealthDataSyncTask.commitTempReading(linkedId, rowId);

                    // Show a special notification.
                    shouldShowPartialSuccessNotification = true;
                    shouldUpdateLastSync = true;
                    break;
                // The last reading is moved past this value so it is not sent again, but the
                // temporary reading is not committed.
                case INVALID_DATA:
                    // Because no data will be surfaced to MyChart due to the provided data being invalid, we won't show a visual representation of this value.
                    FlowsheetHelper.updateLastReading(linkedId, rowId, (String) readingValues.get(rowId), source);
                    // This data is corrupted. It will never be accepted by the server, not even in a later request.
                    shouldShowInvalidDataNotification = true;
                    break;
                // If several rows hit these results, the map's iteration order decides which one
                // is kept.
                case DISCONNECTED:
                case BAD_VERSION:
                case TIMEOUT:
                    // Take note of these results, but continue through the loop, as other things may turn out to have succeeded.
                    specialErrorCase = result;
                    // Falls through: these also count as a failed row.
                case FAILURE:
                    // We failed to sync the data. We'll leave it for next time.
                    shouldShowPartialSuccessNotification = true;
                    break;
            }

            // Always remove the last reading.
            HealthDataSyncTask.removeTempLastReading(linkedId, rowId);
        }

        // When a special error is recorded, the last sync time is not saved, even if some rows
        // succeeded and were committed.
        FlowsheetReadingsSyncResult finalResult;

        // So we know what the user can think about their data, we'll summarize it here.
        if (specialErrorCase != null){
            // A special error case takes precedence over everything else.
            finalResult = specialErrorCase;
        } else {
            // See what we can best represent.
            if (shouldUpdateLastSync) {
                // So we don't re-upload the data right away, save the most recent time stamp.
                HealthDataSyncTask.setLastSyncTime(linkedId, Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale()).getTimeInMillis());
            }

            // The order of these checks matters. SUCCESS plus INVALID_DATA gives INVALID_DATA, and
            // SUCCESS plus FAILURE gives PARTIAL_SUCCESS. INVALID_DATA plus FAILURE with no
            // success gives FAILURE. Only FAILURE rows, or an empty map, also give FAILURE.
            if (shouldShowInvalidDataNotification && !shouldShowPartialSuccessNotification) {
                // All valid data showed successfully. There was just some invalid data in there.
                finalResult = FlowsheetReadingsSyncResult.INVALID_DATA;
            } else if (shouldUpdateLastSync && shouldShowPartialSuccessNotification) {
                // Some rows synced while others did not.
                finalResult = FlowsheetReadingsSyncResult.PARTIAL_SUCCESS;
            } else if (shouldUpdateLastSync) {
                // Good data synced to server.
                finalResult = FlowsheetReadingsSyncResult.SUCCESS;
            } else {
                // Nothing
                finalResult = FlowsheetReadingsSyncResult.FAILURE;
            }
        }

        return finalResult;
    }
}
