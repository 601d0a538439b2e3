/*
 * Robolectric tests that set up a Health Connect link and its pending sync job, put records into
 * the shadow Health Connect store, and then check what readings the shared PortalServer receives.
 * The sync is driven three ways: by the app's start, by the job service, and directly through
 * ExternalAccountManager. Each test first calls linkHealthConnect, which resets the shadow store,
 * adds the link to the server's healthData section and schedules the job with its extras. waitFor
 * idles the main looper until enough readings arrive, and resetServer clears the shared server
 * after each test.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.units.Mass;
import androidx.health.connect.client.units.Pressure;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import edu.ucsd.myucsdhealth.MainActivity;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager;
import epic.mychart.android.library.prelogin.SplashActivity;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import healthconnect.ShadowHealthConnectClient;
import portalserver.HealthDataEndpoints;
import portalserver.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * With Health Connect linked (a pending sync job, as the health links screen schedules it), the
 * app's start reads the new records from the device's Health Connect store and posts them to the
 * organization, where they arrive as flowsheet readings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHealthConnectClient.class, instrumentedPackages = "androidx.health.connect.client")
public class HealthDataSyncTest {
    /**
     * The server is a process-wide shared instance, so anything a test adds to it stays until
     * resetServer runs after that test.
     */
    private final PortalServer server = PortalServer.shared();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Links Health Connect under its own link id (the app keeps each link's sync position). */
    private void linkHealthConnect(String linkId) {
        // The shadow store is static, so resetting here drops grants and records an earlier test
        // left; tests grant and write only after linking.
        ShadowHealthConnectClient.reset();
        JsonObject link = new JsonObject();
        link.addProperty("LinkID", linkId);
        link.addProperty("Account", "A1001");
        link.addProperty("Platform", "HealthConnect");
        JsonObject device = new JsonObject();
        device.addProperty("ID", "test-device");
        link.add("Device", device);
        // The link is appended to the server's existing links array under account A1001, the same
        // account whose readings the tests read back.
        server.data().section("healthData").getAsJsonObject().getAsJsonArray("links").add(link);

        // The extras use the scheduler's own keys. The enabled rows are the four row ids the first
        // test looks up, and the external source value tags the readings as Health Connect's.
        PersistableBundle job = new PersistableBundle();
        job.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", server.apiUrl("1001"));
        job.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkId);
        job.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "1001");
        job.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "A1001");
        job.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", new int[]{32001, 32007, 32008, 32105});
        job.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.HEALTH_CONNECT.getValue());
        // Scheduling leaves a pending job with the system JobScheduler, which the background-job
        // test reads back and runs.
        new HealthDataSyncScheduler(context).schedule(job);
    }

    /** The app's start: MainActivity opens the library's splash, which runs its start-up steps. */
    private static void startTheApp() {
        // setup() takes MainActivity through create, start and resume, so it has already started
        // its next activity; the splash is built from that intent.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @After
    public void resetServer() {
        server.reset();
    }

    @Test
    public void startingTheAppSendsTheNewHealthConnectRecords() {
        linkHealthConnect("LINK-7");
        // Two hours back and truncated to whole minutes, so the timestamp has no seconds or
        // fractions.
        Instant taken = Instant.now().minus(2, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MINUTES);
        // Read access is granted for both record types, so both records are expected in the sync.
        ShadowHealthConnectClient.store.grantRead(kotlin.jvm.JvmClassMappingKt.getKotlinClass(WeightRecord.class),
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(BloodPressureRecord.class));
        ShadowHealthConnectClient.store.write(
                new WeightRecord(taken, null, Mass.kilograms(72.5), Metadata.manualEntry()),
                new BloodPressureRecord(taken, null, Metadata.manualEntry(), Pressure.millimetersOfMercury(121),
                        Pressure.millimetersOfMercury(79), 0, 0));

        startTheApp();
        // Four readings are awaited. The assertions expect weight under 32001, the two pressures
        // under 32007 and 32008, and the pair as text under 32105, so one blood pressure record
        // yields three readings.
        JsonArray readings = waitFor(() -> HealthDataEndpoints.readings(server, "A1001"), 4);

        // Values are compared as strings: single numbers come back with a decimal part ("121.0"),
        // while the combined pair keeps whole numbers ("121/79").
        assertEquals("72.5", value(readings, "32001"));
        assertEquals("121.0", value(readings, "32007"));
        assertEquals("79.0", value(readings, "32008"));
        assertEquals("121/79", value(readings, "32105"));
    }

    @Test
    public void aRecordTypeThePatientNoLongerAllowsIsLeftOut() {
        linkHealthConnect("LINK-8");
        Instant taken = Instant.now().minus(1, ChronoUnit.HOURS);
        // Only weight is granted, yet a blood pressure record is still written, so the store holds
        // a type the read permission doesn't cover.
        ShadowHealthConnectClient.store.grantRead(kotlin.jvm.JvmClassMappingKt.getKotlinClass(WeightRecord.class));
        ShadowHealthConnectClient.store.write(
                new WeightRecord(taken, null, Mass.kilograms(80), Metadata.manualEntry()),
                new BloodPressureRecord(taken, null, Metadata.manualEntry(), Pressure.millimetersOfMercury(130),
                        Pressure.millimetersOfMercury(85), 0, 0));

        startTheApp();
        // Waits for a single reading; the size check below then confirms that no blood pressure
        // reading came with it.
        JsonArray readings = waitFor(() -> HealthDataEndpoints.readings(server, "A1001"), 1);

        assertEquals(1, readings.size());
        assertEquals("80.0", value(readings, "32001"));
    }

    /** The system runs the scheduled job in the service the app declares for jobs; it posts the new records. */
    @Test
    public void theScheduledJobSendsTheNewRecordsInTheBackground() throws Exception {
        linkHealthConnect("LINK-9");
        ShadowHealthConnectClient.store.grantRead(kotlin.jvm.JvmClassMappingKt.getKotlinClass(WeightRecord.class));
        ShadowHealthConnectClient.store.write(new WeightRecord(Instant.now().minus(1, ChronoUnit.HOURS), null,
                Mass.kilograms(64), Metadata.manualEntry()));

        // Takes the first pending job, the one linkHealthConnect scheduled in this test.
        JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        // Job services must be guarded by BIND_JOB_SERVICE for the system to bind them; this
        // checks that the job's declared service is.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, context.getPackageManager().getServiceInfo(job.getService(), 0).permission);
        // The system's own constructor (the one taking the job's extras).
        Constructor<?> made = Arrays.stream(JobParameters.class.getConstructors()).max(Comparator.comparingInt(Constructor::getParameterCount)).get();
        // Fills each argument of the widest constructor with a default: 0 for ints, false for
        // booleans, the job's extras for the PersistableBundle, and null for anything else. The
        // service then sees the scheduled extras in getExtras().
        Object[] args = new Object[made.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = made.getParameterTypes()[i];
            args[i] = type == int.class ? 0 : type == boolean.class ? false : type == PersistableBundle.class ? job.getExtras() : null;
        }
        // The service is created through Robolectric, and onStartJob is called directly, as the
        // system would call it when the job runs.
        Robolectric.buildService(HealthDataSyncService.class).create().get().onStartJob((JobParameters) made.newInstance(args));

        // The 64 kg record is expected as "64.0" under 32001.
        assertEquals("64.0", value(waitFor(() -> HealthDataEndpoints.readings(server, "A1001"), 1), "32001"));
    }

    /** Two syncs at once (the background job's and Sync now's) each get their own rows' results. */
    @Test
    public void twoSyncsAtOnceEachReportTheirOwnRows() {
        // Their timing can't be set from the screens, so they are started as those callers start them.
        linkHealthConnect("LINK-10");
        // Each callback copies its results into a TreeMap, which orders entries by row id, so
        // toString gives a fixed order for the string comparisons below.
        List<Map<Integer, ?>> first = new ArrayList<>();
        List<Map<Integer, ?>> second = new ArrayList<>();
        // Both calls use the same link but different rows and a different flag. The second call
        // starts before the first one's results come back.
        ExternalAccountManager.syncFlowsheetReadings(server.apiUrl("1001"), "LINK-10", Map.of(32007, List.of(reading("32007", "120")),
                32008, List.of(reading("32008", "80"))), false, FlowsheetReadingExternalSource.HEALTH_CONNECT, results -> first.add(new TreeMap<>(results)));
        ExternalAccountManager.syncFlowsheetReadings(server.apiUrl("1001"), "LINK-10", Map.of(32001, List.of(reading("32001", "70"))),
                true, FlowsheetReadingExternalSource.HEALTH_CONNECT, results -> second.add(new TreeMap<>(results)));
        // Waits until both callbacks have recorded their results.
        awaitOnMain(() -> !first.isEmpty() && !second.isEmpty());

        // Each list holds exactly one map: each callback fired once, with only the rows its own
        // call sent.
        assertEquals("[{32007=SUCCESS, 32008=SUCCESS}]", first.toString());
        assertEquals("[{32001=SUCCESS}]", second.toString());
    }

    private static Map<String, String> reading(String dataType, String value) {
        // InstantTaken is the current time in ISO-8601 form, as Instant.toString gives it.
        return Map.of("DataType", dataType, "Value", value, "InstantTaken", Instant.now().toString());
    }

    /**
     * Returns the Value of the first reading whose DataType matches, or null when none does, so a
     * missing row fails the assertEquals it feeds.
     */
    private static String value(JsonArray readings, String dataType) {
        for (JsonElement reading : readings) {
            JsonObject object = reading.getAsJsonObject();
            if (object.get("DataType").getAsString().equals(dataType)) {
                return object.get("Value").getAsString();
            }
        }
        return null;
    }

    /** Lets the sync's background work and its posts finish, until the server has the readings. */
    private static JsonArray waitFor(Supplier<JsonArray> readings, int count) {
        // Polls for up to 10 seconds, about every 20 ms, idling the main looper each round so the
        // sync's posted callbacks run.
        long end = System.currentTimeMillis() + 10_000;
        while (readings.get().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything still posted before the final check. If too few readings came
        // in time, the assertion message shows the ones that did arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("readings arrived: " + readings.get(), readings.get().size() >= count);
        return readings.get();
    }
}
