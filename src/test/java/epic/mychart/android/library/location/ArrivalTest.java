package epic.mychart.android.library.location;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.melvolor.sdk.playservices.PlayServicesLocation;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.ProfileSource;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.services.AppointmentArrivalService;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * Set up from its link (onboarding, then the permission cards), arrival is turned on for this
 * device at the portal and, once the phone's location is found, a visit starting soon at a clinic
 * with an arrival beacon is handed to the arrival service; once the phone sees the clinic's beacon,
 * the portal learns of the arrival and the check-in opens for the visit (by location when the
 * phone's location fix is already at the clinic).
 */
@RunWith(RobolectricTestRunner.class)
public class ArrivalTest {
    private static final String CLINIC_BEACON = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    private Application app;
    private Activity home;
    /** Where the phone's location is found once arrival is turned on: downtown, away from the clinic. */
    private Location phone = PlayServicesLocation.fix(32.7157, -117.1611, 0f);

    @Before
    public void signIn() {
        PortalServer.shared().reset();
        JsonObject visit = JsonParser.parseString("{\"Csn\": \"8103\", \"MinutesFromNow\": 20, \"VisitType\": \"Lab Visit\","
                + " \"IsLocationBasedArrivalAllowed\": true, \"Provider\": {\"ID\": \"P100\", \"Name\": \"Dana Lee, MD\"},"
                + " \"Department\": {\"ID\": \"D10\", \"Name\": \"Family Medicine\", \"Address\": \"9400 Campus Point Dr\","
                + " \"Latitude\": \"32.8801\", \"Longitude\": \"-117.2340\", \"BeaconUuid\": \"" + CLINIC_BEACON + "\","
                + " \"BeaconMajor\": \"7\", \"BeaconMinor\": \"3\"}}").getAsJsonObject();
        PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonArray("A1001").add(visit);
        JsonArray securityPoints = PortalServer.shared().data().account("1001", "pat").user.getAsJsonObject("FeatureInformation")
                .getAsJsonArray("EnabledFeatures");
        securityPoints.add("GEOLOCATIONSELFARRIVAL");
        securityPoints.add("APPTREVIEW");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        home = AppUser.signInToHome("pat", "Sunny-Day-42");
        // A fresh device: arrival never set up (the preferences outlive a test).
        PreferenceStore.remove(ActivityUtils.getArrivalEnabledKey());
        PreferenceStore.remove(ActivityUtils.getArrivalPromptShownKey());
        PreferenceStore.remove("wp_arrival_blacklist");
    }

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static String arrivalEvent(String csn) {
        for (JsonElement visit : PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonArray("A1001")) {
            if (csn.equals(visit.getAsJsonObject().get("Csn").getAsString()) && visit.getAsJsonObject().has("ArrivalEvent")) {
                return visit.getAsJsonObject().get("ArrivalEvent").getAsString();
            }
        }
        return null;
    }

    /** Whether the portal holds this device's arrival setting as on. */
    private static boolean arrivalOnAtThePortal() {
        JsonObject saved = PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonObject("deviceSettings");
        return saved.entrySet().iterator().next().getValue().getAsJsonObject().get("IsArrivalEnabled").getAsBoolean();
    }

    /** The services and screens the app started since the last call that are of the class. */
    private List<Intent> started(String className) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                found.add(intent);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The advertisement of an iBeacon: the flags, then Apple's iBeacon data (uuid, major, minor, power). */
    private static ScanRecord iBeacon(String uuid, int major, int minor) throws Exception {
        byte[] bytes = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, bytes, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            bytes[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        bytes[26] = (byte) major;
        bytes[28] = (byte) minor;
        bytes[29] = (byte) 0xC5;
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        return (ScanRecord) parse.invoke(null, (Object) bytes);
    }

    /** The setup link's screen: the onboarding the first time, the permission cards after. */
    private Activity openSetup() {
        return AppUser.openLink(home, "epichttp://appointmentarrival/setup");
    }

    /** The onboarding's Begin: the permission cards. */
    private Activity begin(Activity onboarding) {
        new ComposeScreen(onboarding).click("Begin");
        Activity cards = AppUser.next(onboarding);
        ShadowLooper.idleMainLooper();
        return cards;
    }

    /**
     * Turns arrival on from the permission cards; once the phone's location is found, the visits
     * are watched (kept by the app and handed to the arrival service): the service's last start.
     */
    private Intent turnOnArrival(Activity cards) {
        new ComposeScreen(cards).click("Turn on arrival");
        awaitOnMain(cards::isFinishing);
        ShadowLooper.idleMainLooper();
        PlayServicesLocation.deliver(phone);
        List<Intent> monitoring = new ArrayList<>();
        awaitOnMain(() -> {
            monitoring.addAll(started(AppointmentArrivalService.class.getName()));
            return !monitoring.isEmpty() && !AppointmentArrivalMonitoringManager.getMonitoredAppointments(app).isEmpty();
        });
        return monitoring.get(monitoring.size() - 1);
    }

    @Test
    public void theSetupLinkWatchesTheVisitAndTheClinicsBeaconChecksThePatientIn() throws Exception {
        Activity onboarding = openSetup();
        assertTrue(new ComposeScreen(onboarding).texts().contains("Check in when you arrive"));
        Intent monitoring = turnOnArrival(begin(onboarding));
        assertTrue(LocationUtil.isArrivalEnabled() && arrivalOnAtThePortal());
        MonitoredForArrivalAppointment watched = new MonitoredForArrivalAppointment(
                monitoring.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT"));
        assertEquals(CLINIC_BEACON, watched.getBeaconUuid());
        AppointmentArrivalService service = Robolectric.buildService(AppointmentArrivalService.class, monitoring).create().get();
        BluetoothAdapter adapter = service.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        service.onStartCommand(monitoring, 0, 1);

        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getScanCallbacks().size());
        scanner.getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), iBeacon(CLINIC_BEACON, 7, 3), -60, 0));

        awaitOnMain(() -> arrivalEvent("8103") != null);
        assertEquals("Beacon", arrivalEvent("8103"));
        assertEquals(1, started(AppointmentArrivalCheckInActivity.class.getName()).size());
    }

    /**
     * At the clinic when arrival is turned on, the arrival service finds the phone's location
     * fix within the visit's place: the portal learns of the arrival as by location, though the
     * clinic has a beacon. In a sandbox of its own: the app keeps the last fix for the process.
     */
    @Test
    @Config(instrumentedPackages = "epic.mychart.android.library.location.models")
    public void aLocationFixAtTheClinicReportsTheArrivalByLocation() {
        phone = PlayServicesLocation.fix(32.8801, -117.2340, 0f);
        Intent monitoring = turnOnArrival(begin(openSetup()));
        Robolectric.buildService(AppointmentArrivalService.class, monitoring).create().get().onStartCommand(monitoring, 0, 1);
        awaitOnMain(() -> arrivalEvent("8103") != null);
        assertEquals("Geofence", arrivalEvent("8103"));
    }

    /** The monitoring list shows each visit watched for arrival with its beacon. */
    @Test
    public void theMonitoringListShowsTheWatchedVisit() {
        turnOnArrival(begin(openSetup()));
        Activity list = AppUser.openLink(home, "epichttp://internal_appointment_monitoring");
        RecyclerView rows = list.findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(CLINIC_BEACON, ((TextView) rows.getChildAt(0).findViewById(R.id.wp_regionmonitor_firstidentifier_value)).getText().toString());
        assertEquals("8103", ((TextView) rows.getChildAt(0).findViewById(R.id.wp_regionmonitor_CSN_value)).getText().toString());
    }

    private static void declined(Activity screen) {
        awaitOnMain(screen::isFinishing);
        assertFalse(LocationUtil.isArrivalEnabled());
        assertEquals("You can turn on appointment arrival later in Account Settings.", ShadowToast.getTextOfLatestToast());
    }

    /** Setup declined at once: "No thanks" closes the onboarding, arrival stays off and the reminder says where to turn it on. */
    @Test
    public void noThanksOnTheOnboardingLeavesArrivalOff() {
        Activity onboarding = openSetup();
        new ComposeScreen(onboarding).click("No thanks");
        declined(onboarding);
        assertEquals(LocationUtil.ArrivalFeatureStatus.FEATURE_DECLINED, LocationUtil.getArrivalFeatureStatus());
    }

    /** Setup without "all the time" location: arrival cannot be turned on; declining tells the portal it is off for this device. */
    @Test
    public void withoutBackgroundLocationTheSetupCanOnlyBeDeclined() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity cards = begin(openSetup());
        assertTrue(((CoreButton) cards.findViewById(R.id.wp_enable_button)).isDisabled());
        assertTrue(new ComposeScreen(cards).texts().contains("In the next screen, choose Allow all the time and turn on precise location."));

        new ComposeScreen(cards).click("No thanks");
        declined(cards);
        assertFalse(arrivalOnAtThePortal());
    }

    /** Settings toggle: turning arrival off from Account settings stops watching the visits and tells the portal. */
    @Test
    public void turningArrivalOffInAccountSettingsStopsWatching() {
        turnOnArrival(begin(openSetup()));
        ComponentActivity settings = (ComponentActivity) AppUser.openLink(home, "epichttp://accountsettings");
        ComposeScreen hub = new ComposeScreen(settings);
        String row = app.getString(R.string.wp_account_settings_appointment_arrival_title);
        awaitOnMain(() -> hub.texts().contains(app.getString(R.string.wp_account_settings_group_notifications)));
        awaitOnMain(() -> hub.descriptions().toString().contains(row));
        hub.clickDescribed(row);

        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        ComponentActivity turnOff = Robolectric.buildActivity(ComponentActivity.class, asked).setup().get();
        new ComposeScreen(turnOff).click("Turn off");
        assertTrue(turnOff.isFinishing());
        shadowOf(settings).receiveResult(asked, shadowOf(turnOff).getResultCode(), null);

        assertTrue(AppointmentArrivalMonitoringManager.getMonitoredAppointments(app).isEmpty());
        awaitOnMain(() -> !arrivalOnAtThePortal());
        // The settings reload once the portal has it; its answers must not reach the next test's sign-in.
        awaitOnMain(() -> {
            ShadowLooper.idleMainLooper();
            return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("web-service") && t.getState() == Thread.State.RUNNABLE)
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * Check-in link: the link the host app builds for an arrival (WPAPIActivityIdentifier) opens
     * the watched visit's check-in, the portal's self-arrival page; a check-in the page could not
     * complete stops watching the visit, also once arrival is set up again.
     */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void theCheckInLinkOpensTheVisitsCheckInAndAFailedOneStopsWatchingIt() {
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        turnOnArrival(begin(openSetup()));
        MonitoredForArrivalAppointment watched = AppointmentArrivalMonitoringManager.getMonitoredAppointment(app);
        String link = new WPAPIActivityIdentifier.AppointmentArrivalCheckIn("8103", (ProfileSource) MyChartSession.getCurrentPatient(),
                watched.getAppointmentStartTime(), WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS).deepLinkUrl();
        Activity checkIn = AppUser.openLink(home, link);
        assertEquals(AppointmentArrivalCheckInActivity.class, checkIn.getClass());
        WebView page = ((MyChartWebViewFragment) ((AppointmentArrivalCheckInActivity) checkIn).getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/selfarrival"));
        assertTrue(PortalServer.shared().requests().stream().anyMatch(r -> r.body != null && r.body.contains("selfarrival") && r.body.contains("8103")));

        ((MyChartJavascriptInterface) shadowOf(page).getJavascriptInterface("Android")).setWebViewStateChanged("SelfArrivalFailed");
        ShadowLooper.idleMainLooper();
        assertTrue(AppointmentArrivalMonitoringManager.getMonitoredAppointments(app).isEmpty());

        // Set up again with a second visit at the clinic: only that one is watched.
        JsonArray visits = PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonArray("A1001");
        JsonObject other = visits.get(visits.size() - 1).getAsJsonObject().deepCopy();
        other.addProperty("Csn", "8104");
        visits.add(other);
        turnOnArrival(openSetup());
        assertNull(AppointmentArrivalMonitoringManager.getMonitoredAppointment(app, watched.getAppointmentId(), false));
    }
}
