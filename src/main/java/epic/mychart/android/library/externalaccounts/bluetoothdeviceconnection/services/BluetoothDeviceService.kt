/*
 * Runs a foreground service that keeps bonded Bluetooth devices connected when
 * LinkedOrganizationStorage's map reports their address as linked. The companion start() hands an
 * address straight to a running instance, or else starts the service with an org id extra.
 * onStartCommand then stores that id, builds or reuses the notification, promotes the service to
 * the foreground and connects every linked bonded device. A local receiver registered in onCreate
 * stops the service on "BluetoothOrgUnlinked" and handles adapter state changes. On those changes
 * it rebuilds the notification and, when Bluetooth turns on, reconnects.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncLogger
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.utilities.NotificationUtil

class BluetoothDeviceService : Service() {

    private lateinit var notificationManager: NotificationManager
    private lateinit var bluetoothAdapter: BluetoothAdapter

    /**
     * Kept across start commands; it is replaced only when an incoming intent yields a non-null
     * unwrapped extra.
     */
    private var orgId = ""
    /**
     * Cached so later start commands reuse it; the adapter-state handler replaces it so it
     * reflects whether Bluetooth is on.
     */
    private var notification: Notification? = null

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null only while the service
         * exists.
         */
        internal var instance: BluetoothDeviceService? = null

        /** Starts the service, or connects directly to the given address if the service is already running. */
        @JvmStatic
        fun start(context: Context, orgId: String, address: String? = null) {
            // If already running and an address is given, connect to it without restarting
            val service = instance
            // With a running service but no address, control falls through and re-sends the start
            // intent, which reconnects all linked devices.
            if(service != null) {
                address?.let {
                    service.connectToAddress(it)
                    return
                }
            }

            val intent = Intent(context, BluetoothDeviceService::class.java)
                .putExtra("BluetoothDeviceService#OrgId", orgId)
            // A service started this way must call startForeground promptly, which onStartCommand
            // does on every start.
            context.startForegroundService(intent)
        }

        /**
         * Returns false whenever the service is not running.
         */
        fun hasInternetConnection(): Boolean = instance?.let { WebUtil.hasInternetConnection(it) } ?: false
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts with no intent or action are ignored.
            val action: String = intent?.action ?: return
            when(action) {
                "BluetoothOrgUnlinked" -> { stopSelf() }
                BluetoothAdapter.ACTION_STATE_CHANGED -> { handleAdapterState(context, intent) }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        HealthDataSyncLogger.logBluetoothMessage("Service created")
        BroadcastManager.registerLocalReceiver(this, broadcastReceiver,
            intentFilterOf("BluetoothOrgUnlinked", BluetoothAdapter.ACTION_STATE_CHANGED))
        bluetoothAdapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onDestroy() {
        super.onDestroy()
        HealthDataSyncLogger.logBluetoothMessage("Service destroyed")
        BroadcastManager.unregisterReceiver(this, broadcastReceiver)
        instance = null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If got orgId from intent, use it, otherwise use the previously received one
        StringUtils.unwrap(intent?.getStringExtra("BluetoothDeviceService#OrgId"))?.let { orgId = it }

        val notification = this.notification ?: NotificationUtil.buildBluetoothNotification(this, orgId, bluetoothAdapter.isEnabled).also { this.notification = it }

        startForegroundNotification(notification)
        connectLinkedDevices()
        // The system may recreate a sticky service with a null intent; the orgId line above then
        // leaves the field unchanged.
        return START_STICKY
    }

    private fun handleAdapterState(context: Context?, intent: Intent) {
        // Falls back to the service itself when the receiver was given no context.
        val context: Context = context ?: this
        // A missing extra gives -1, which matches no case; transitional states are also ignored.
        when(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
            BluetoothAdapter.STATE_ON -> {
                // Reconnects only when a linked map exists and Bluetooth permissions are granted;
                // otherwise the notification is left as it was.
                if(LinkedOrganizationStorage.map != null && PermissionUtil.checkPermission(context, PermissionGroup.BLUETOOTH_ALL)) {
                    notification = NotificationUtil.buildBluetoothNotification(this, orgId, true)
                    // Uses the same id as startForeground, so it replaces the foreground
                    // notification in place.
                    notificationManager.notify(52025, notification)
                    connectLinkedDevices()
                }
            }
            // Bluetooth turned off: update the notification
            BluetoothAdapter.STATE_OFF -> {
                notification = NotificationUtil.buildBluetoothNotification(this, orgId, false)
                notificationManager.notify(52025, notification)
            }
        }
    }

    private fun startForegroundNotification(notification: Notification) {
        // From Android Q onward, the service type is declared as connected-device.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(52025,
                notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
        } else {
            startForeground(52025, notification)
        }
    }

    /** Gets the set of already bonded devices. */
    private fun getBondedDevices(): Set<BluetoothDevice>? {
        // A disabled adapter yields null, so callers return without connecting anything.
        return if(bluetoothAdapter.isEnabled) {
            try {
                bluetoothAdapter.bondedDevices
            } catch (e: SecurityException) {
                null
            }
        } else null
    }

    /** Looks through the list of currently bonded devices, and ensures they're connected. */
    private fun connectLinkedDevices() {
        // Returns early if there are no bonded devices or no linked organization map.
        val pairedDevices: Set<BluetoothDevice> = getBondedDevices() ?: return
        val linkedMap: LinkedOrganizationMap = LinkedOrganizationStorage.map ?: return

        // For each bonded device, if the device's organization is linked, then create a new connection.
        for(device in pairedDevices) {
            // Bonded devices whose address is not linked are skipped.
            if(linkedMap.isLinkedToAddress(device.address)) {
                BluetoothDeviceManager.createPendingConnection(device, this)
            }
        }
    }

    // Connects to the device associated with the given address
    private fun connectToAddress(address: String) {
        val pairedDevices: Set<BluetoothDevice> = getBondedDevices() ?: return
        val linkedMap: LinkedOrganizationMap = LinkedOrganizationStorage.map ?: return
        // Only an already bonded device whose address matches exactly is used; unbonded addresses
        // are dropped silently.
        val device: BluetoothDevice = pairedDevices.firstOrNull { it.address == address } ?: return
        if(linkedMap.isLinkedToAddress(device.address)) {
            // Create a new connection
            BluetoothDeviceManager.createPendingConnection(device, this)
        }
    }
}
