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

/**
 * Drives one periodic sync job identified by JOB_ID. All link state (org, account, rows, units,
 * tokens, server URL) lives in that job's extras, so each getter scans the pending jobs and falls
 * back to a default when none is found.
 */
public final class HealthDataSyncScheduler {
    public static final int JOB_ID = 993314966;
    private final Context context;
    private final JobScheduler jobScheduler;
    public final ActivityResultCallback permissionCallback = new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object obj) {
            HealthDataSyncScheduler.this.onPermissionsResult((Set) obj);
        }
    };

    public HealthDataSyncScheduler(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private boolean hasPendingJob() {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            if (it.next().getId() == JOB_ID) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPendingJobForOrg(String str) {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            JobInfo next = it.next();
            // A missing org id in the extras compares as "".
            if (next.getId() == JOB_ID && orgIdsMatch(next.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", ""), str)) {
                return true;
            }
        }
        return false;
    }

    public int[] getDisabledRows() {
        return getRowIds(false);
    }

    public int[] getEnabledRows() {
        return getRowIds(true);
    }

    /**
     * Returns UNKNOWN when no job is pending; does not check the current person.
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
     * Empty when there is no active link or the key is absent.
     */
    public String getRefreshToken() {
        return getStringExtra("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken");
    }

    public String getLinkedId() {
        return getStringExtra("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid");
    }

    /**
     * False with no signed-in person. Org ids match by prefix, account ids exactly.
     */
    public boolean hasActiveLink() {
        MyChartPerson person = MyChartSession.getCurrentPerson();
        return person != null && matchesOrgAndWpr(CustomStrings.getOrgId(), person.accountId);
    }

    public boolean isScheduled() {
        return hasPendingJob();
    }

    /**
     * Defaults to true with no active link or no pending job.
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

    public boolean matchesOrgAndWpr(String str, String str2) {
        Iterator<JobInfo> it = this.jobScheduler.getAllPendingJobs().iterator();
        while (it.hasNext()) {
            JobInfo next = it.next();
            if (next.getId() == JOB_ID) {
                PersistableBundle extras = next.getExtras();
                boolean orgIdsMatch = orgIdsMatch(extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", ""), str);
                boolean equals = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "").equals(str2);
                if (orgIdsMatch && equals) {
                    return true;
                }
            }
        }
        return false;
    }

    public void schedule(PersistableBundle persistableBundle) {
        boolean requiresWifi = requiresWifi(persistableBundle);
        // Periodic every 30 minutes (1,800,000 ms) and persisted so it survives a reboot.
        JobInfo build = new JobInfo.Builder(JOB_ID, new ComponentName(this.context, HealthDataSyncService.class)).setRequiredNetworkType(getSyncNetworkType(requiresWifi)).setRequiresCharging(false).setRequiresDeviceIdle(false).setPersisted(true).setPeriodic(TimeUnit.MINUTES.toMillis(30L)).setExtras(persistableBundle).build();
        // A second schedule with JOB_ID would replace the job anyway. The job is cancelled
        // directly, so Health Connect state and the access token are kept on a reschedule.
        if (hasPendingJob()) {
            this.jobScheduler.cancel(JOB_ID);
        }
        this.jobScheduler.schedule(build);
    }

    // Org ids are compared only up to the first '-'
    private boolean orgIdsMatch(String str, String str2) {
        // 45 is '-'. For example "ORG-1" and "ORG-2" match, "ORG" and "ORG-9" match, but "ORG1"
        // and "ORG" do not.
        int indexOf = str.indexOf(45);
        int indexOf2 = str2.indexOf(45);
        if (indexOf > -1) {
            str = str.substring(0, indexOf);
        }
        if (indexOf2 > -1) {
            str2 = str2.substring(0, indexOf2);
        }
        return str2.equals(str);
    }

    /**
     * Starts an immediate sync only when the pending job is a Health Connect job with nonblank org
     * id, linked id and server URL. Up to 90 days are read when maxsyncdays is absent. The outcome
     * is only logged.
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
        String string = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid");
        // linkedId is assigned only when the org id is not blank, because of short-circuit
        // evaluation.
        if (StringUtils.isNullOrWhiteSpace(string) || StringUtils.isNullOrWhiteSpace((linkedId = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid")))) {
            return;
        }
        final String string2 = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl");
        if (StringUtils.isNullOrWhiteSpace(string2)) {
            return;
        }
        int[] intArray = pendingBundle.getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        String string3 = pendingBundle.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit");
        final HashMap hashMap = new HashMap();
        parseRows(string3, hashMap);
        final String str = linkedId;
        HealthDataSyncTask.startHealthConnectSync(context, string, str, pendingBundle.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90), intArray, hashMap, requiresWifi(pendingBundle), new SyncCallback() {
            @Override
            public void onNoNewData(boolean z) {
                Log.i("MyChart", "No new Health Connect data.");
            }

            @Override
            public void onDataRead(Map map, Map map2) {
                ExternalAccountManager.syncFlowsheetReadings(string2, str, map, false, sourceFromBundle, response -> Log.i("MyChart", "Health Connect data synced with status: " + HealthDataSyncService.determineSyncResult(response, map2, str, sourceFromBundle).getValue()));
            }
        });
    }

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
        // A missing flag counts as 1, so jobs default to Wi-Fi only; any nonzero value means Wi-Fi
        // only.
        return persistableBundle.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
    }

    /**
     * Returns null when there is no active link, no job, or the stored array is missing or empty;
     * never returns an empty array.
     */
    private int[] getRowIds(boolean enabled) {
        if (!hasActiveLink()) {
            return null;
        }
        String str = enabled ? "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows" : "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows";
        for (JobInfo jobInfo : this.jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() != JOB_ID) {
                continue;
            }
            int[] intArray = jobInfo.getExtras().getIntArray(str);
            if (intArray != null && intArray.length != 0) {
                return intArray;
            }
            // Only the first JOB_ID job is considered.
            break;
        }
        return null;
    }

    /**
     * Flattens units into "id:unit" pairs joined by ':', e.g. {3="kg", 7="lb"} gives "3:kg:7:lb".
     * Pair order follows the map's iteration order. Units must not contain ':' for parseRows to
     * read the pairs back.
     */
    public static String serializeRows(ExternalAccountInfo externalAccountInfo) {
        boolean z = true;
        StringBuilder sb = new StringBuilder();
        HashMap units = externalAccountInfo.getUnits();
        for (Integer num : (Set<Integer>) units.keySet()) {
            if (z) {
                z = false;
            } else {
                sb.append(":");
            }
            sb.append(num).append(":").append((String) units.get(num));
        }
        return sb.toString();
    }

    /**
     * Reads pairs written by serializeRows into map, adding to any existing entries. Null or blank
     * input leaves map unchanged. A trailing unpaired element is ignored and a pair with a
     * non-numeric id is skipped, e.g. "3:kg:x:lb:9" yields {3="kg"}.
     */
    public static void parseRows(String str, Map map) {
        if (StringUtils.isNullOrWhiteSpace(str)) {
            return;
        }
        String[] split = str.split(":");
        for (int i = 0; i < split.length; i += 2) {
            int i2 = i + 1;
            if (i2 < split.length) {
                try {
                    map.put(Integer.valueOf(Integer.parseInt(split[i])), split[i2]);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    private FlowsheetReadingExternalSource getSourceFromBundle(PersistableBundle persistableBundle) {
        // A bundle without a source is treated as Google Fit.
        return FlowsheetReadingExternalSource.getExternalSource(persistableBundle.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
    }

    /**
     * Always returns a fresh list, which callers add to and remove from before writing it back.
     */
    private List getRowList(PersistableBundle persistableBundle, String str) {
        int[] intArray = persistableBundle.getIntArray(str);
        return (intArray == null || intArray.length == 0) ? new ArrayList() : Arrays.stream(intArray).boxed().collect(Collectors.toList());
    }

    private String getStringExtra(String str) {
        if (!hasActiveLink()) {
            return "";
        }
        for (JobInfo jobInfo : this.jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                return jobInfo.getExtras().getString(str, "");
            }
        }
        return "";
    }

    public void cancelSync() {
        String linkedId = getLinkedId();
        if (hasPendingJob()) {
            if (getExternalSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                // Runs before the cancel because getLinkedId reads the pending job's extras; once
                // the job is cancelled it returns "".
                HealthConnectUtils.clearRowData(getLinkedId());
            }
            this.jobScheduler.cancel(JOB_ID);
        }
        // Runs whether or not a job was pending.
        DeviceAuthManager.clearAccessToken(linkedId);
        HealthConnectUtils.reset();
    }

    public static void updateServerUrl(Context context, String str, String str2) {
        if (StringUtils.isNullOrWhiteSpace(str) || StringUtils.isNullOrWhiteSpace(str2)) {
            return;
        }
        for (JobInfo jobInfo : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                PersistableBundle extras = jobInfo.getExtras();
                boolean equals = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "").equals(str);
                boolean equals2 = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "").equals(str2);
                // Org ids are compared exactly here, unlike orgIdsMatch. Stops at the first JOB_ID
                // job when the org differs or the URL is already current; otherwise the updated
                // bundle is rescheduled.
                if (!equals || equals2) {
                    return;
                }
                HealthDataSyncScheduler healthDataSyncScheduler = new HealthDataSyncScheduler(context);
                extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", str2);
                healthDataSyncScheduler.schedule(extras);
            }
        }
    }

    /**
     * Removes this device's entry from the account; the device is unlinked only when no active
     * link remains for the current person. When this device is not listed, an active link's sync
     * is cancelled instead.
     */
    public void removeLinkedDevice(Context context, ExternalAccountInfo externalAccountInfo) {
        for (int i = 0; i < externalAccountInfo.getLinkedDevices().size(); i++) {
            LinkedDevice linkedDevice = externalAccountInfo.getLinkedDevices().get(i);
            if (DeviceAuthManager.getOrCreateDeviceId().equals(linkedDevice.getId())) {
                // Returns right after removing, so the shifted index is never read again.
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
     * Reconciles the account's current row ids with the job's enabled and disabled lists. Rows in
     * neither list are new and need permission; rows the account no longer offers are dropped from
     * both. Only the first JOB_ID job is looked at, and if it belongs to another org or account
     * the method returns.
     */
    public void requestNewRowPermissions(final ExternalAccountInfo externalAccountInfo, final Fragment fragment, final ActivityResultLauncher activityResultLauncher) {
        MyChartPerson person = MyChartSession.getCurrentPerson();
        if (WebServer.currentServer == null || person == null) {
            return;
        }
        List<JobInfo> allPendingJobs = this.jobScheduler.getAllPendingJobs();
        // Same person as checked above, so it is not null here.
        String accountId = MyChartSession.getCurrentPerson().accountId;
        if (StringUtils.isNullOrWhiteSpace(accountId)) {
            return;
        }
        for (JobInfo jobInfo : allPendingJobs) {
            if (jobInfo.getId() == JOB_ID) {
                PersistableBundle extras = jobInfo.getExtras();
                boolean orgIdsMatch = orgIdsMatch(extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", ""), CustomStrings.getOrgId());
                boolean equals = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "").equals(accountId);
                if (orgIdsMatch && equals) {
                    List list = Arrays.stream(externalAccountInfo.getRowIds()).boxed().collect(Collectors.toList());
                    List list2 = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
                    List list3 = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
                    ArrayList<Integer> arrayList = new ArrayList();
                    for (Object obj : list) {
                        Integer num = (Integer) obj;
                        if (!list2.contains(num) && !list3.contains(num)) {
                            arrayList.add(num);
                        }
                    }
                    boolean z = false;
                    // Walks backwards so remove(size) drops an entry by index without shifting
                    // entries not yet visited. size is an int, so this is List.remove(int), not
                    // remove(Object).
                    for (int size = list2.size() - 1; size >= 0; size--) {
                        Integer num2 = (Integer) list2.get(size);
                        if (!list.contains(num2)) {
                            list2.remove(size);
                            z = true;
                        }
                    }
                    for (int size2 = list3.size() - 1; size2 >= 0; size2--) {
                        Integer num3 = (Integer) list3.get(size2);
                        if (!list.contains(num3)) {
                            list3.remove(size2);
                            z = true;
                        }
                    }
                    // Reschedules only when a row was dropped; new rows are classified later by
                    // the permission checks.
                    if (z) {
                        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", list2.stream().mapToInt(new ToIntFunction() {
                            @Override
                            public final int applyAsInt(Object obj2) {
                                return ((Integer) obj2).intValue();
                            }
                        }).toArray());
                        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", list3.stream().mapToInt(new ToIntFunction() {
                            @Override
                            public final int applyAsInt(Object obj2) {
                                return ((Integer) obj2).intValue();
                            }
                        }).toArray());
                        schedule(extras);
                    }
                    final Context context = fragment.getContext();
                    // No new rows or a detached fragment means there is nothing to ask for.
                    if (context == null || arrayList.isEmpty()) {
                        return;
                    }
                    if (externalAccountInfo.getExternalSource() == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                        // getRowsMissingPermission also files each checked row as enabled or
                        // disabled and reschedules, so the dialog lists only rows not yet granted.
                        List<Integer> rowsMissingPermission = getRowsMissingPermission(context, arrayList);
                        if (rowsMissingPermission.isEmpty()) {
                            continue;
                        }
                        Object[] objArr = new Object[4];
                        objArr[0] = GoogleFitHelper.getDataTypesLabel(context, rowsMissingPermission);
                        objArr[1] = WebServer.currentServer.getMyChartBrandName();
                        objArr[2] = FlowsheetHelper.getLinkStatusText(context, hasActiveLink());
                        objArr[3] = context.getString(R.string.wp_google_fit_name);
                        String string = context.getString(R.string.wp_health_links_new_rows_available_to_sync, objArr);
                        Context context2 = fragment.getContext();
                        AlertDialogHelper.showAlert(context2, "", string, "", "", new AlertDialogHelper.AlertDialogListener() {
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
                        // permissionCallback routes the result to onPermissionsResult.
                        HealthConnectUtils.requestPermissions(new HashSet(arrayList), HealthConnectClient.getOrCreate(this.context), fragment, activityResultLauncher, this.permissionCallback);
                        continue;
                    }
                }
                return;
            }
        }
    }

    /**
     * set holds the granted Health Connect permissions. Each account row that maps to a record
     * class and is in neither list becomes enabled if its read permission is in set, else
     * disabled. Nothing is rescheduled when the source has no registered account info.
     */
    public void onPermissionsResult(Set set) {
        PersistableBundle pendingBundle = getPendingBundle();
        if (pendingBundle == null) {
            return;
        }
        List list = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List list2 = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        ExternalAccountInfo accountInfo = ExternalAccountRegistry.getAccountInfo(getSourceFromBundle(pendingBundle));
        if (accountInfo != null) {
            for (int i : accountInfo.getRowIds()) {
                Integer valueOf = Integer.valueOf(i);
                KClass recordClass = DataTypeLabels.getRecordClass(i);
                if (recordClass != null && !list.contains(valueOf) && !list2.contains(valueOf)) {
                    if (set.contains(HealthPermission.getReadPermission(recordClass))) {
                        list.add(valueOf);
                    } else {
                        list2.add(valueOf);
                    }
                }
            }
            pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", list.stream().mapToInt(new ToIntFunction() {
                @Override
                public final int applyAsInt(Object obj) {
                    return ((Integer) obj).intValue();
                }
            }).toArray());
            pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", list2.stream().mapToInt(new ToIntFunction() {
                @Override
                public final int applyAsInt(Object obj) {
                    return ((Integer) obj).intValue();
                }
            }).toArray());
            schedule(pendingBundle);
        }
    }

    /**
     * Files each unclassified row that has a Google Fit scope as enabled or disabled by the
     * signed-in account's permissions, and returns only the rows newly disabled. Returns an empty
     * list with no signed-in account or no pending job; otherwise the job is rescheduled even if
     * nothing changed.
     */
    public List getRowsMissingPermission(Context context, ArrayList arrayList) {
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (lastSignedInAccount == null) {
            return Collections.emptyList();
        }
        PersistableBundle pendingBundle = getPendingBundle();
        if (pendingBundle == null) {
            return Collections.emptyList();
        }
        ArrayList arrayList2 = new ArrayList();
        List list = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List list2 = getRowList(pendingBundle, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            GoogleFitScope scope = DataTypeLabels.getGoogleFitScope(num.intValue());
            if (scope != null && !list.contains(num) && !list2.contains(num)) {
                if (GoogleSignIn.hasPermissions(lastSignedInAccount, scope.getScope())) {
                    list.add(num);
                } else {
                    list2.add(num);
                    arrayList2.add(num);
                }
            }
        }
        pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", list.stream().mapToInt(new ToIntFunction() {
            @Override
            public final int applyAsInt(Object obj) {
                return ((Integer) obj).intValue();
            }
        }).toArray());
        pendingBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", list2.stream().mapToInt(new ToIntFunction() {
            @Override
            public final int applyAsInt(Object obj) {
                return ((Integer) obj).intValue();
            }
        }).toArray());
        schedule(pendingBundle);
        return arrayList2;
    }

    /**
     * True only when there is no active job link and the stored value equals the org id followed
     * directly by the account id, e.g. "ORG" and "123" stored as "ORG123".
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

    private int getSyncNetworkType(boolean z) {
        // Either way the job waits for some network connection.
        return !z ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED;
    }
}
