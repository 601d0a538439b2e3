package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MainActivity;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services.BluetoothDeviceService;
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.SplashActivity;
import portalserver.HealthDataEndpoints;
import portalserver.PortalServer;

/**
 * The connectbluetoothdevice link (run from the home page) scans for Generic Health Sensors;
 * the patient picks the one found, confirms it and pairs it, and the organization records the
 * device linked to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothDevice device;
    private ComposeScreen screen;

    @Before
    public void turnBluetoothOn() {
        PortalServer.shared().reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    }

    /** Pat runs the connectbluetoothdevice link from the home page; the screen starts its scan. */
    private ShadowBluetoothLeScanner openTheLink() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        // No endless animations (the spinners while scanning and connecting) in a test that waits for the screen to settle.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        Activity activity = AppUser.openLink(home, "epichttp://connectbluetoothdevice");
        screen = new ComposeScreen(activity);
        ShadowBluetoothLeScanner scanner = shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        // The screen composes its steps as it is laid out.
        awaitOnMain(() -> !screen.texts().isEmpty() && !scanner.getScanCallbacks().isEmpty());
        return scanner;
    }

    /** The scan finds the device, which advertises those bytes. */
    private static void found(ShadowBluetoothLeScanner scanner, BluetoothDevice device, byte[] advertised) throws Exception {
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        scanner.getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(device, (ScanRecord) parse.invoke(null, (Object) advertised), -50, 0));
    }

    /** The sensor the scan finds, "Cuff", is picked and confirmed. */
    private void openTheLinkAndPickTheSensor() throws Exception {
        ShadowBluetoothLeScanner scanner = openTheLink();
        device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Cuff");
        // The sensor advertises its service and its name: flags, 16-bit service 0x1840, "Cuff".
        found(scanner, device, new byte[] {0x02, 0x01, 0x06, 0x03, 0x03, 0x40, 0x18, 0x05, 0x09, 'C', 'u', 'f', 'f'});
        screen.click("Cuff");
        screen.click("Continue");
    }

    @After
    public void signOut() {
        BluetoothDeviceManager.INSTANCE.disconnect(ADDRESS);
        LinkedOrganizationStorage.setMap(null);
        AppUser.signOut();
    }

    private static BluetoothGattService service(String uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid((String) characteristics[i]),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.setValue(((String) characteristics[i + 1]).getBytes(StandardCharsets.UTF_8));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** The device's GATT server answers the connection with its services. */
    private void answer(BluetoothGattService... services) {
        awaitOnMain(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        ShadowBluetoothGatt server = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        for (BluetoothGattService service : services) {
            server.addDiscoverableService(service);
        }
        server.notifyConnection(ADDRESS);
    }

    @Test
    public void theChosenSensorIsPairedAndLinkedToTheAccount() throws Exception {
        openTheLinkAndPickTheSensor();
        answer(service("1840", "2BF5", "\u0001"), service("183F"),
                service("180A", "2A29", "Acme", "2A24", "BP-7", "2BFF", "UDI-42"));
        awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String details = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains("Acme") && details.contains("BP-7"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The system pairs the device.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        JsonArray links = PortalServer.shared().data().section("healthData").getAsJsonObject().getAsJsonArray("links");
        awaitOnMain(() -> links.size() == 1);
        JsonObject linked = links.get(0).getAsJsonObject();
        assertEquals("BluetoothLowEnergy", linked.get("Platform").getAsString());
        assertEquals("UDI-42", linked.getAsJsonObject("Device").get("ID").getAsString());
        awaitOnMain(() -> screen.texts().contains("Cuff is connected"));
        assertEquals(ADDRESS, LinkedOrganizationStorage.getMap().getHealthDevice(ADDRESS).getAddress());
    }

    /** A sensor that advertises no name, and whose name the system doesn't know, is listed too. */
    @Test
    public void aSensorWithoutANameIsListed() throws Exception {
        ShadowBluetoothLeScanner scanner = openTheLink();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Flags and the 16-bit service 0x1840 only; then "Cuff", which names itself.
        found(scanner, adapter.getRemoteDevice("66:77:88:99:AA:BB"), new byte[] {0x02, 0x01, 0x06, 0x03, 0x03, 0x40, 0x18});
        found(scanner, adapter.getRemoteDevice(ADDRESS), new byte[] {0x02, 0x01, 0x06, 0x03, 0x03, 0x40, 0x18, 0x05, 0x09, 'C', 'u', 'f', 'f'});
        awaitOnMain(() -> screen.texts().contains("Cuff"));
    }

    @Test
    public void aDeviceWithoutTheHealthSensorServicesIsRefused() throws Exception {
        openTheLinkAndPickTheSensor();
        answer(service("180A", "2A29", "Acme"));
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Cuff"));
        assertFalse(screen.texts().contains("Cuff"));
        assertEquals(0, PortalServer.shared().data().section("healthData").getAsJsonObject().getAsJsonArray("links").size());
    }

    /**
     * At the app's start the Bluetooth service, which the app declares, reconnects a bonded device
     * linked earlier; the device's live observations go to the organization as flowsheet readings.
     */
    @Test
    public void theAppsStartReconnectsALinkedDeviceAndUploadsItsReadings() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice linked = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(adapter).setBondedDevices(Collections.singleton(linked));
        JsonObject link = new JsonObject();
        link.addProperty("LinkID", "L");
        link.addProperty("Account", "A1001");
        link.addProperty("Platform", "BluetoothLowEnergy");
        PortalServer.shared().data().section("healthData").getAsJsonObject().getAsJsonArray("links").add(link);
        LinkedOrganizationStorage.setMap(LinkedOrganizationMap.Companion.parse("{\"OrgId\":\"1001\",\"PatientAccountId\":\"A\",\"LinkId\":\"L\","
                + "\"DataSyncUrl\":\"" + PortalServer.shared().apiUrl("1001") + "\",\"MaxSyncDays\":9,\"Rows\":[],\"HealthDevices\":[{\"Address\":\"66:77:88:99:AA:BB\"}]}"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        ServiceController<BluetoothDeviceService> service = Robolectric.buildService(BluetoothDeviceService.class, start).create().startCommand(0, 1);
        try {
            assertEquals(1, shadowOf(linked).getBluetoothGatts().size());
            BluetoothGatt gatt = shadowOf(linked).getBluetoothGatts().get(0);
            BluetoothGattService sensor = service("1840", "2BF4", "", "2B8B", "");
            shadowOf(gatt).addDiscoverableService(sensor);
            shadowOf(gatt).notifyConnection(linked.getAddress());
            // One segment (header 3): a numeric observation of a systolic pressure, 2026-01-01 UTC, 120 mmHg.
            byte[] observation = {3, 1, 24, 0, 3, 0, 0x05, 0x4A, 0x02, 0, 2, (byte) 0x80, 0x75, (byte) 0xE8, 0x30, 0, 0, 0, 0, 0x20, 0x0F, 120, 0, 0, 0};
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, sensor.getCharacteristic(uuid("2B8B")), observation);
            awaitOnMain(() -> HealthDataEndpoints.readings(PortalServer.shared(), "A1001").size() == 1);
            JsonObject reading = HealthDataEndpoints.readings(PortalServer.shared(), "A1001").get(0).getAsJsonObject();
            assertEquals("32007", reading.get("DataType").getAsString());
            assertEquals(120.0, reading.get("Value").getAsDouble(), 0);
        } finally {
            service.destroy();
            BluetoothDeviceManager.INSTANCE.disconnect(linked);
        }
    }

    /**
     * A portal page's disconnectbluetoothdevice link (run through the app's router, as the page's
     * link is) unlinks the linked device it names by its encrypted id.
     */
    @Test
    public void theDisconnectLinkUnlinksTheDevice() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        JsonObject link = JsonParser.parseString("{\"LinkID\":\"L\",\"Account\":\"A1001\",\"Platform\":\"BluetoothLowEnergy\",\"Device\":{\"ID\":\"UDI-42\"}}").getAsJsonObject();
        JsonArray links = PortalServer.shared().data().section("healthData").getAsJsonObject().getAsJsonArray("links");
        links.add(link);
        String encryptedId = Integer.toHexString("L".hashCode());
        LinkedOrganizationStorage.setMap(LinkedOrganizationMap.Companion.parse("{\"OrgId\":\"1001\",\"PatientAccountId\":\"" + MyChartSession.getCurrentPatient().accountId + "\",\"LinkId\":\"L\",\"Rows\":[],"
                + "\"HealthDevices\":[{\"ID\":\"UDI-42\",\"EncryptedId\":\"" + encryptedId + "\",\"Address\":\"" + ADDRESS + "\"}]}"));
        assertEquals(WPAPIDeepLinkExecuteResult.ExecuteSuccess, DeepLinkManager.executeDeepLink(home, "epichttp://disconnectbluetoothdevice?deviceId=" + encryptedId));
        awaitOnMain(() -> links.size() == 0);
        awaitOnMain(() -> LinkedOrganizationStorage.getMap() == null);
    }
}
