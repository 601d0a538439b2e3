/*
 * Keeps one periodic JobScheduler job, found by JOB_ID, as the stored record of a health-data
 * link. Its PersistableBundle extras hold the org id, account (wpr) id, linked id, server URL,
 * external source, Wi-Fi flag, enabled and disabled row ids and the serialized units. Read methods
 * scan the pending jobs for JOB_ID and read those extras, with no local copy. Write methods take
 * the job's extras, change them and pass them back to schedule, which replaces the job. The
 * row-permission methods sort newly offered rows into the enabled or disabled list,
 * syncHealthConnect runs an immediate Health Connect read and upload from the same extras, and
 * cancelSync removes the link.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.permission.HealthPermission;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitScope;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.interfaces.SyncCallback;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

public final class HealthDataSyncScheduler {
    /**
     * Fixed id for the sync job. Every lookup in this class matches pending jobs by this id, and
     * scheduling again with it replaces the existing job, so only one such job is kept.
     */
    public static final int JOB_ID = 993314966;
    private final Context context;
    private final JobScheduler jobScheduler;
    /**
     * Passed to the Health Connect permission request. It casts the result to the set of granted
     * permissions and hands it to onPermissionsResult, which files the new rows and reschedules.
     */
    public final ActivityResultCallback permissionCallback = new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object obj) {
            HealthDataSyncScheduler.this.onPermissionsResult((Set) obj);
        }
    };

    public HealthDataSyncScheduler(Context context) {
        this.context = context;
        // Only the service handle is kept. All state comes from getAllPendingJobs at call time, so
        // each method sees what the system currently holds.
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * True if any pending job has JOB_ID, whatever org or account it belongs to.
     */
    private boolean hasPendingJob() {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            if (it.next().getId() == JOB_ID) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPendingJobForOrg(String orgId) {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            JobInfo next = it.next();
            // A job with no org id extra reads as "", which matches only an orgId whose part
            // before the first '-' is empty.
            if (next.getId() == JOB_ID && orgIdsMatch(next.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", ""), orgId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the current person has no active link, or when the stored array is missing
     * or empty.
     */
    public int[] getDisabledRows() {
        return getRowIds(false);
    }

    public int[] getEnabledRows() {
        return getRowIds(true);
    }

    /**
     * With no JOB_ID job the result is UNKNOWN. If several matched, the last one scanned would
     * decide. getSourceFromBundle falls back to Google Fit when the key is absent.
     */
    public FlowsheetReadingExternalSource getExternalSource() {
        FlowsheetReadingExternalSource flowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN;
        for (JobInfo jobInfo : this.jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                flowsheetReadingExternalSource = getSourceFromBundle(jobInfo.getExtras());
            }
        }
        return flowsheetReadingExternalSource;
    }

    /**
     * Returns "" unless the current person has an active link and the job stores the key.
     */
    public String getRefreshToken() {
        return getStringExtra("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken");
    }

    public String getLinkedId() {
        return getStringExtra("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid");
    }

    /**
     * Ties the job to the signed-in person: the current org id must match the job's org up to the
     * first '-', and the person's accountId must equal the stored wpr id exactly. Returns false
     * when no one is signed in.
     */
    public boolean hasActiveLink() {
        MyChartPerson person = MyChartSession.getCurrentPerson();
        return person != null && matchesOrgAndWpr(CustomStrings.getOrgId(), person.accountId);
    }

    public boolean isScheduled() {
        return hasPendingJob();
    }

    /**
     * Defaults to Wi-Fi only (true) when there is no active link or no job. Otherwise it reads the
     * flag from the first JOB_ID job.
     */
    public boolean isWifiOnly() {
        if (!hasActiveLink()) {
            return true;
        }
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            JobInfo next = it.next();
            if (next.getId() == JOB_ID) {
                return requiresWifi(next.getExtras());
            }
        }
        return true;
    }

    /**
     * The org is compared by its prefix before '-', and the wpr id is compared exactly. Missing
     * extras read as "". One matching JOB_ID job is enough.
     */
    public boolean matchesOrgAndWpr(String orgId, String wprId) {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            JobInfo next = it.next();
            if (next.getId() == JOB_ID) {
                PersistableBundle extras = next.getExtras();
                boolean orgIdsMatch = orgIdsMatch(extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", ""), orgId);
                boolean wprIdsMatch = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "").equals(wprId);
                if (orgIdsMatch && wprIdsMatch) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The given bundle becomes the job's entire state, so callers pass the full extras with their
     * changes applied, not only the changed keys. The job repeats every 30 minutes, survives
     * reboots (persisted), and has no charging or idle requirement.
     */
    public void schedule(PersistableBundle persistableBundle) {
        boolean requiresWifi = requiresWifi(persistableBundle);
        // Network rule follows the stored flag: a Wi-Fi-only bundle needs an unmetered network,
        // otherwise any network will do.
        JobInfo build = new JobInfo.Builder(JOB_ID, new ComponentName(this.context, HealthDataSyncService.class)).setRequiredNetworkType(getSyncNetworkType(requiresWifi)).setRequiresCharging(false).setRequiresDeviceIdle(false).setPersisted(true).setPeriodic(TimeUnit.MINUTES.toMillis(30L)).setExtras(persistableBundle).build();
        // A second schedule with JOB_ID would replace the job anyway. The job is cancelled
        // directly, so Health Connect state and the access token are kept on a reschedule.
        if (hasPendingJob()) {
            this.jobScheduler.cancel(JOB_ID);
        }
        this.jobScheduler.schedule(build);
    }

    // Org ids are compared only up to the first '-'
    private boolean orgIdsMatch(String orgId, String otherOrgId) {
        // 45 is the char code of '-'. For example, "1234-a" and "1234-b" both cut to "1234" and
        // match, while an id with no dash is compared whole.
        int dashIndex = orgId.indexOf(45);
        int otherDashIndex = otherOrgId.indexOf(45);
        if (dashIndex > -1) {
            orgId = orgId.substring(0, dashIndex);
        }
        if (otherDashIndex > -1) {
            otherOrgId = otherOrgId.substring(0, otherDashIndex);
        }
        return otherOrgId.equals(orgId);
    }

    /**
     * Returns silently unless a JOB_ID job exists, its source is Health Connect, and its org id,
     * linked id and server URL are all non-blank. The sync day limit defaults to 90 when the
     * bundle lacks it.
     */
    public void syncHealthConnect(Context context) {
        String linkedId;
        PersistableBundle pendingBundle = getPendingBundle();
        if (pendingBundle == null) {
            return;
        }
        final FlowsheetReadingExternalSource sourceFromBundle = getSourceFromBundle(pendingBundle);
        if (sourceFromBundle != FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            return;
        }
        String orgId = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid");
        if (StringUtils.isNullOrWhiteSpace(orgId) || StringUtils.isNullOrWhiteSpace((linkedId = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid")))) {
            return;
        }
        final String serverUrl = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl");
        if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
            return;
        }
        int[] enabledRows = pendingBundle.getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        String units = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit");
        // Filled from the serialized unit string, e.g. "5:kg:7:cm" gives {5→"kg", 7→"cm"}. A
        // missing string leaves it empty.
        final HashMap unitsByRow = new HashMap();
        parseRows(units, unitsByRow);
        // The callback keeps this final copy of the linked id, because linkedId is assigned inside
        // the condition above and is not effectively final.
        final String syncedLinkedId = linkedId;
        HealthDataSyncTask.startHealthConnectSync(context, orgId, syncedLinkedId, pendingBundle.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90), enabledRows, unitsByRow, requiresWifi(pendingBundle), new SyncCallback() {
            @Override
            public void onNoNewData(boolean noNewData) {
                Log.i("MyChart", "No new Health Connect data.");
            }

            @Override
            public void onDataRead(Map readingsByRow, Map readingValues) {
                // Uploads the readings by row to the stored server URL under the linked id with
                // the bundle's source. The response and the raw reading values go to
                // determineSyncResult, and only the resulting status is logged.
                ExternalAccountManager.syncFlowsheetReadings(serverUrl, syncedLinkedId, readingsByRow, false, sourceFromBundle, response -> Log.i("MyChart", "Health Connect data synced with status: " + HealthDataSyncService.determineSyncResult(response, readingValues, syncedLinkedId, sourceFromBundle).getValue()));
            }
        });
    }

    /**
     * Extras of the first JOB_ID job, or null. Callers change this bundle and then pass it to
     * schedule to store the changes.
     */
    private PersistableBundle getPendingBundle() {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            JobInfo next = it.next();
            if (next.getId() == JOB_ID) {
                return next.getExtras();
            }
        }
        return null;
    }

    private boolean requiresWifi(PersistableBundle persistableBundle) {
        // A missing flag defaults to 1, so older or partial bundles count as Wi-Fi only. Any
        // nonzero value means Wi-Fi only.
        return persistableBundle.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
    }

    /**
     * Only the first JOB_ID job is examined, because the loop breaks after it. An empty array
     * comes back as null, so callers cannot tell "no job" from "no rows".
     */
    private int[] getRowIds(boolean enabled) {
        if (!hasActiveLink()) {
            return null;
        }
        String key = enabled ? "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows" : "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows";
        for (JobInfo jobInfo : this.jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() != JOB_ID) {
                continue;
            }
            int[] rowIds = jobInfo.getExtras().getIntArray(key);
            if (rowIds != null && rowIds.length != 0) {
                return rowIds;
            }
            break;
        }
        return null;
    }

    /**
     * Writes alternating row id and unit joined by ':', e.g. {5→"kg", 7→"cm"} gives "5:kg:7:cm".
     * Pair order follows the HashMap's iteration. An empty map gives "". parseRows reads this
     * format back.
     */
    public static String serializeRows(ExternalAccountInfo externalAccountInfo) {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        HashMap units = externalAccountInfo.getUnits();
        for (Integer rowId : (Set<Integer>) units.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append(":");
            }
            sb.append(rowId).append(":").append((String) units.get(rowId));
        }
        return sb.toString();
    }

    /**
     * Reads (id, unit) pairs and overwrites existing entries with the same id. For example,
     * "5:kg:x:cm:9" gives {5→"kg"}: the pair starting with "x" fails the integer parse and is
     * skipped, and the trailing "9" has no unit and is dropped. Blank or null input leaves the map
     * unchanged.
     */
    public static void parseRows(String str, Map map) {
        if (StringUtils.isNullOrWhiteSpace(str)) {
            return;
        }
        String[] parts = str.split(":");
        for (int i = 0; i < parts.length; i += 2) {
            int unitIndex = i + 1;
            if (unitIndex < parts.length) {
                try {
                    map.put(Integer.valueOf(Integer.parseInt(parts[i])), parts[unitIndex]);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    private FlowsheetReadingExternalSource getSourceFromBundle(PersistableBundle persistableBundle) {
        // A missing source key defaults to Google Fit's value.
        return FlowsheetReadingExternalSource.getExternalSource(persistableBundle.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
    }

    /**
     * Callers add to and remove from the returned list and then write it back with putIntArray. A
     * missing or empty array yields an empty ArrayList.
     */
    private List getRowList(PersistableBundle persistableBundle, String key) {
        int[] rowIds = persistableBundle.getIntArray(key);
        return (rowIds == null || rowIds.length == 0) ? new ArrayList() : Arrays.stream(rowIds).boxed().collect(Collectors.toList());
    }

    /**
     * Returns "" when there is no active link or no JOB_ID job, so callers never get null from
     * here.
     */
    private String getStringExtra(String key) {
        if (!hasActiveLink()) {
            return "";
        }
        for (JobInfo jobInfo : this.jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                return jobInfo.getExtras().getString(key, "");
            }
        }
        return "";
    }

    /**
     * The linked id is read before the job is cancelled, because getLinkedId reads the pending job
     * and would return "" once the job is gone.
     */
    public void cancelSync() {
        String linkedId = getLinkedId();
        if (hasPendingJob()) {
            if (getExternalSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                // Row data is cleared only for Health Connect links, while the job still exists,
                // so that getLinkedId can still read it.
                HealthConnectUtils.clearRowData(getLinkedId());
            }
            this.jobScheduler.cancel(JOB_ID);
        }
        // Clearing the access token and resetting Health Connect happen even when no job was
        // pending.
        DeviceAuthManager.clearAccessToken(linkedId);
        HealthConnectUtils.reset();
    }

    /**
     * Static, so it can run with only a Context. Here the org id is compared exactly, not by its
     * prefix before '-'. The first JOB_ID job with a different org, or with the same URL already
     * stored, ends the method unchanged. Otherwise the new URL is put into the extras and the job
     * is rescheduled with them.
     */
    public static void updateServerUrl(Context context, String orgId, String serverUrl) {
        if (StringUtils.isNullOrWhiteSpace(orgId) || StringUtils.isNullOrWhiteSpace(serverUrl)) {
            return;
        }
        for (JobInfo jobInfo : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                PersistableBundle extras = jobInfo.getExtras();
                boolean orgIdMatches = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "").equals(orgId);
                boolean serverUrlMatches = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "").equals(serverUrl);
                if (!orgIdMatches || serverUrlMatches) {
                    return;
                }
                HealthDataSyncScheduler healthDataSyncScheduler = new HealthDataSyncScheduler(context);
                extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", serverUrl);
                healthDataSyncScheduler.schedule(extras);
            }
        }
    }

    /**
     * Looks for this device's id among the account's linked devices and removes the first match
     * from that list. If a match is found and there is no active link, the device is unlinked and
     * its stored link key removed. If a match is found and there is an active link, nothing else
     * is done. If no device matches, an active link is cancelled.
     */
    public void removeLinkedDevice(Context context, ExternalAccountInfo externalAccountInfo) {
        for (int i = 0; i < externalAccountInfo.getLinkedDevices().size(); i++) {
            LinkedDevice linkedDevice = externalAccountInfo.getLinkedDevices().get(i);
            if (DeviceAuthManager.getOrCreateDeviceId().equals(linkedDevice.getId())) {
                externalAccountInfo.getLinkedDevices().remove(i);
                if (!hasActiveLink()) {
                    ExternalAccountManager.unlinkCurrentDevice(context, externalAccountInfo.getExternalSource(), null);
                    PreferenceStore.remove(FlowsheetHelper.getLinkedAccountKey(externalAccountInfo.getExternalSource()));
                    return;
                }
                return;
            }
        }
        if (hasActiveLink()) {
            cancelSync();
        }
    }

    /**
     * Needs a current server and a signed-in person with a non-blank account id. For a JOB_ID job
     * owned by the current org and account, it reconciles the account's offered rows with the
     * stored lists and asks for permission on rows that are in neither list.
     */
    public void requestNewRowPermissions(final ExternalAccountInfo externalAccountInfo, final Fragment fragment, final ActivityResultLauncher activityResultLauncher) {
        MyChartPerson person = MyChartSession.getCurrentPerson();
        if (WebServer.currentServer == null || person == null) {
            return;
        }
        List<JobInfo> allPendingJobs = this.jobScheduler.getAllPendingJobs();
        String accountId = MyChartSession.getCurrentPerson().accountId;
        if (StringUtils.isNullOrWhiteSpace(accountId)) {
            return;
        }
        for (JobInfo jobInfo : allPendingJobs) {
            if (jobInfo.getId() == JOB_ID) {
                PersistableBundle extras = jobInfo.getExtras();
                boolean orgIdsMatch = orgIdsMatch(extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", ""), CustomStrings.getOrgId());
                boolean wprIdMatches = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "").equals(accountId);
                if (orgIdsMatch && wprIdMatches) {
                    // The account's current row ids, the reference against which both stored lists
                    // are checked.
                    List accountRows = Arrays.stream(externalAccountInfo.getRowIds()).boxed().collect(Collectors.toList());
                    List enabledRows = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
                    List disabledRows = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
                    ArrayList<Integer> newRows = new ArrayList();
                    for (Object obj : accountRows) {
                        Integer rowId = (Integer) obj;
                        // A row is new only if it has never been filed as enabled or disabled, so
                        // rows the user already declined are not asked about again.
                        if (!enabledRows.contains(rowId) && !disabledRows.contains(rowId)) {
                            newRows.add(rowId);
                        }
                    }
                    boolean rowDropped = false;
                    // Walks backwards so that remove(int index) does not shift elements not yet
                    // visited. The int argument selects removal by index, not by value.
                    for (int size = enabledRows.size() - 1; size >= 0; size--) {
                        Integer rowId = (Integer) enabledRows.get(size);
                        if (!accountRows.contains(rowId)) {
                            enabledRows.remove(size);
                            rowDropped = true;
                        }
                    }
                    for (int size2 = disabledRows.size() - 1; size2 >= 0; size2--) {
                        Integer rowId = (Integer) disabledRows.get(size2);
                        if (!accountRows.contains(rowId)) {
                            disabledRows.remove(size2);
                            rowDropped = true;
                        }
                    }
                    // Example: stored enabled [1,2], disabled [3] and account rows [1,3,4] give
                    // new rows [4]; row 2 is dropped, and the job is rescheduled with enabled [1]
                    // and disabled [3].
                    if (rowDropped) {
                        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRows.stream().mapToInt(new ToIntFunction() {
                            @Override
                            public final int applyAsInt(Object obj2) {
                                return ((Integer) obj2).intValue();
                            }
                        }).toArray());
                        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRows.stream().mapToInt(new ToIntFunction() {
                            @Override
                            public final int applyAsInt(Object obj2) {
                                return ((Integer) obj2).intValue();
                            }
                        }).toArray());
                        schedule(extras);
                    }
                    final Context context = fragment.getContext();
                    // With no attached context or no new rows, the method ends here, after any
                    // rescheduling above.
                    if (context == null || newRows.isEmpty()) {
                        return;
                    }
                    if (externalAccountInfo.getExternalSource() == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                        // This call also files each new row as enabled or disabled and
                        // reschedules, so the dialog lists only the rows that ended up disabled.
                        List<Integer> rowsMissingPermission = getRowsMissingPermission(context, newRows);
                        if (rowsMissingPermission.isEmpty()) {
                            continue;
                        }
                        // Format arguments, in order: data type labels of the rows lacking
                        // permission, the server's brand name, the link status text and the Google
                        // Fit name.
                        Object[] formatArgs = new Object[4];
                        formatArgs[0] = GoogleFitHelper.getDataTypesLabel(context, rowsMissingPermission);
                        formatArgs[1] = WebServer.currentServer.getMyChartBrandName();
                        formatArgs[2] = FlowsheetHelper.getLinkStatusText(context, hasActiveLink());
                        formatArgs[3] = context.getString(R.string.wp_google_fit_name);
                        String message = context.getString(R.string.wp_health_links_new_rows_available_to_sync, formatArgs);
                        Context context2 = fragment.getContext();
                        // The positive button opens the health links screen through a deep link
                        // tagged with the new-permissions workflow. The negative button and
                        // dismissal do nothing.
                        AlertDialogHelper.showAlert(context2, "", message, "", "", new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onNegativeClick(DialogInterface dialogInterface, int i) {
                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialogInterface, int i) {
                                HashMap hashMap = new HashMap();
                                hashMap.put("sourceWorkflow", HealthLinksActivity.SourceWorkflow.NEW_PERMISSIONS_REQUIRED.getValue());
                                DeepLinkManager.openDeepLink(context, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, hashMap));
                            }

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });
                        continue;
                    } else if (activityResultLauncher == null) {
                        continue;
                    } else {
                        // Health Connect path: requests permissions for the new rows. The outcome
                        // reaches permissionCallback and then onPermissionsResult, which files the
                        // rows.
                        HealthConnectUtils.requestPermissions(new HashSet(newRows), HealthConnectClient.getOrCreate(this.context), fragment, activityResultLauncher, this.permissionCallback);
                        continue;
                    }
                }
                // A JOB_ID job that belongs to another org or account ends the search without
                // changes.
                return;
            }
        }
    }

    /**
     * Does nothing if no job is pending or if no account info exists for the job's stored source.
     * Each account row that has a Health Connect record class and is in neither list goes to
     * enabled if its read permission is in the granted set, and to disabled otherwise. Rows
     * already filed keep their place. The job is then rescheduled with both lists.
     */
    public void onPermissionsResult(Set set) {
        PersistableBundle pendingBundle = getPendingBundle();
        if (pendingBundle == null) {
            return;
        }
        List enabledRows = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List disabledRows = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(getSourceFromBundle(pendingBundle));
        if (accountInfo != null) {
            for (int i : accountInfo.getRowIds()) {
                Integer rowId = Integer.valueOf(i);
                KClass recordClass = DataTypeLabels.getRecordClass(i);
                if (recordClass != null && !enabledRows.contains(rowId) && !disabledRows.contains(rowId)) {
                    if (set.contains(HealthPermission.getReadPermission(recordClass))) {
                        enabledRows.add(rowId);
                    } else {
                        disabledRows.add(rowId);
                    }
                }
            }
            pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRows.stream().mapToInt(new ToIntFunction() {
                @Override
                public final int applyAsInt(Object obj) {
                    return ((Integer) obj).intValue();
                }
            }).toArray());
            pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRows.stream().mapToInt(new ToIntFunction() {
                @Override
                public final int applyAsInt(Object obj) {
                    return ((Integer) obj).intValue();
                }
            }).toArray());
            schedule(pendingBundle);
        }
    }

    /**
     * Returns an empty list and changes nothing when there is no Google sign-in account or no
     * pending job. Rows with no Google Fit scope, or already in a list, are skipped. The rest go
     * to enabled if the account holds their scope, and to disabled otherwise, and only the
     * disabled ones are returned.
     */
    public List getRowsMissingPermission(Context context, ArrayList rowIds) {
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (lastSignedInAccount == null) {
            return Collections.emptyList();
        }
        PersistableBundle pendingBundle = getPendingBundle();
        if (pendingBundle == null) {
            return Collections.emptyList();
        }
        ArrayList rowsMissingPermission = new ArrayList();
        List enabledRows = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List disabledRows = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        Iterator it = rowIds.iterator();
        while (it.hasNext()) {
            Integer rowId = (Integer) it.next();
            GoogleFitScope scope = DataTypeLabels.getGoogleFitScope(rowId.intValue());
            if (scope != null && !enabledRows.contains(rowId) && !disabledRows.contains(rowId)) {
                if (GoogleSignIn.hasPermissions(lastSignedInAccount, scope.getScope())) {
                    enabledRows.add(rowId);
                } else {
                    disabledRows.add(rowId);
                    rowsMissingPermission.add(rowId);
                }
            }
        }
        pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRows.stream().mapToInt(new ToIntFunction() {
            @Override
            public final int applyAsInt(Object obj) {
                return ((Integer) obj).intValue();
            }
        }).toArray());
        pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRows.stream().mapToInt(new ToIntFunction() {
            @Override
            public final int applyAsInt(Object obj) {
                return ((Integer) obj).intValue();
            }
        }).toArray());
        // Reschedules even when no row changed, which replaces the job with the same extras.
        schedule(pendingBundle);
        return rowsMissingPermission;
    }

    /**
     * True only when there is no active link and the stored preference for this source equals the
     * current org id joined directly to the account id, e.g. org "123" and account "456" must be
     * stored as "123456".
     */
    public boolean isSourceLinked(FlowsheetReadingExternalSource flowsheetReadingExternalSource) {
        MyChartPerson person = MyChartSession.getCurrentPerson();
        if (person == null) {
            return false;
        }
        String accountId = person.accountId;
        String linkedAccount = PreferenceStore.getString(FlowsheetHelper.getLinkedAccountKey(flowsheetReadingExternalSource), "");
        return !hasActiveLink() && linkedAccount.equals(CustomStrings.getOrgId() + accountId);
    }

    private int getSyncNetworkType(boolean wifiOnly) {
        // Wi-Fi only maps to NETWORK_TYPE_UNMETERED, otherwise NETWORK_TYPE_ANY.
        return !wifiOnly ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED;
    }
}
