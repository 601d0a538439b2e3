/*
 * Persists a single linked-organization map, holding the organization, patient, sync server and
 * Bluetooth health devices, as text in an internal file. The map property loads the file lazily on
 * first read and calls storeMap on each assignment, while methods that change the map in place
 * call storeMap themselves. Linking a device creates the map for the current organization and
 * patient, or adds to the existing one. Unlinking the last device disconnects devices, clears the
 * stored map, resets the mute preference and broadcasts the unlink.
 */
package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import android.util.Log
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.PreferenceStore
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

class LinkedOrganizationStorage {
    companion object {
        const val MUTE_SUCCESS_NOTIFICATIONS_ACTION = "muteSuccessNotifications"
        const val VIEW_READINGS_ACTION = "viewReadings"
        /**
         * Set after the first load attempt, even a failed one, so the getter reads the file at
         * most once per process.
         */
        private var isMapLoaded: Boolean = false

        // Loaded lazily from disk on first access; every assignment is persisted.
        @JvmStatic
        public var map: LinkedOrganizationMap? = null
            get() {
                if (!isMapLoaded) {
                    field = loadMap()
                    isMapLoaded = true
                }
                return field
            }
            set(value) {
                field = value
                storeMap()
            }

        /**
         * Resolved once when the companion is initialized, so MyChartManager.applicationContext
         * must already be set before any non-constant member is used.
         */
        private val _filePath: File = FileUtil.getFilePath(MyChartManager.applicationContext, FileUtil.FileType.MYCHART_INTERNAL_PERMANENT, "LinkedOrganizationMap-" + FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY.value + ".txt")

        private fun loadMap(): LinkedOrganizationMap? {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader(_filePath.absoluteFile))
                // The unwrapped text is parsed only when it is non-null; otherwise, or on any I/O
                // error, the method returns null. A missing file is not logged.
                val linkedOrgMapString = StringUtils.unwrap(reader.readText())
                if (linkedOrgMapString != null) {
                    return LinkedOrganizationMap.parse(linkedOrgMapString)
                }
            } catch (e: IOException) {
                if (e !is FileNotFoundException) {
                    Log.e("MyChart", "Error loading linked organization map: $e)")
                }
            } finally {
                reader?.close()
            }
            return null
        }

        fun checkForServerUrlChanges(context: Context, orgId: String, serverUrl: String) {
            // Update the stored LinkedOrganizationMap server url.
            val linkedOrgMap = map
            // Only a stored map for the same base organization is updated; the scheduler below
            // gets the new url either way.
            if (linkedOrgMap != null && linkedOrgMap.orgId == StringUtils.getBaseOrgId(orgId)) {
                if (linkedOrgMap.dataSyncUrl != serverUrl) {
                    linkedOrgMap.dataSyncUrl = serverUrl
                    // Changing the map object bypasses the property setter, so the map is written
                    // here explicitly.
                    storeMap()
                }
            }

            HealthDataSyncScheduler.updateServerUrl(context, orgId, serverUrl)
        }

        @JvmStatic
        fun getMapForCurrentOrg(): LinkedOrganizationMap? {
            val map = map
            if (map != null && map.isLinkedToCurrentOrg()) {
                    return this.map
                }
            return null
        }

        @JvmStatic
        fun getMapForCurrentOrgAndPatient(): LinkedOrganizationMap? {
            val map = map
            // Unlike getMapForCurrentOrg, this also requires the map's patient to be the signed-in
            // patient.
            if (map != null && map.isLinkedToCurrentOrg() && map.isLinkedToCurrentPatient()) {
                return map
            }
            return null
        }

        fun onDeviceLinked(device: HealthDevice, linkId: String) {
            // Linking needs a current server, registry info for the device's source and a
            // signed-in patient; if any of these is missing, the device is not recorded.
            val webServer = WebServer.current ?: return

            val info = ExternalAccountRegistry.getAccountInfo(device.source) ?: return

            val currentPatient = MyChartSession.currentPatient ?: return

            val currentOrg = StringUtils.getBaseOrgId(webServer.orgId)
            val linkedOrg = map
            // A map for another organization or patient blocks linking, so devices from two
            // organizations or patients never mix.
            if (linkedOrg != null && (linkedOrg.orgId != currentOrg || !linkedOrg.isLinkedToCurrentPatient())) return

            // A new map takes its sync days and allowed rows from the registry info and its server
            // url from the current web server.
            val healthDeviceMap = linkedOrg ?: LinkedOrganizationMap(
                currentOrg,
                currentPatient.accountId,
                linkId,
                webServer.url,
                info.maxSyncDays,
                info.allowedRows
            )

            healthDeviceMap.healthDevices.add(device)
            // Assigning through the setter persists the map, including the newly added device.
            map = healthDeviceMap
            storeMap()
        }

        fun onDeviceUnlinked(device: LinkedDevice) {
            val map = map
            if (map != null && device is HealthDevice) {
                // A device is removed when its id matches, ignoring case, or when its address
                // matches.
                map.healthDevices.removeAll { healthDevice ->
                    healthDevice.id.equals(device.id, true) || healthDevice.address == device.address
                }
                // Removing the last device unlinks the whole organization; otherwise the shorter
                // list is saved.
                if (map.healthDevices.isEmpty()) {
                    unlinkMap()
                } else {
                    storeMap()
                }
                device.address?.let { BluetoothDeviceManager.disconnect(it) }
            }
        }

        fun storeMap() {
            var writer: BufferedWriter? = null
            try {
                writer = BufferedWriter(FileWriter(_filePath.absoluteFile))
                // A null map is written as empty text, replacing any earlier contents of the file.
                writer.write(map?.toString() ?: "")
            } catch (e: IOException) {
                Log.e("MyChart", "Error storing linked organization map: $e)")
            } finally {
                writer?.close()
            }
        }

        @JvmStatic
        fun unlinkMap() {
            map?.let {
                // Each stored device that has an address is disconnected before the map is
                // discarded.
                it.healthDevices?.forEach { device ->
                    device.address?.let { address ->
                        BluetoothDeviceManager.disconnect(address)
                    }
                }
            }
            map = null
            // Success-notification muting is reset, and listeners are told through a local
            // broadcast.
            PreferenceStore.storeBoolean(MuteSuccessNotificationsKey, false)
            BroadcastManager.sendLocalBroadcast(MyChartManager.applicationContext, "BluetoothOrgUnlinked")
        }

        @JvmStatic
        fun updateMapWithInfo(info: ExternalAccountInfo) {
            val linkedOrg = map
            if (linkedOrg != null) {
                linkedOrg.maxSyncDays = info.maxSyncDays
                linkedOrg.rows = info.allowedRows
                // Only server devices paired to this installation's client id count, with ids
                // compared ignoring case.
                val serverDevices = info.linkedDevices.filter { serverDevice ->
                    serverDevice.pairedClientId.equals(DeviceAuthManager.getOrCreateDeviceId(), true)
                }
                // Local devices whose id is absent from the filtered list are dropped; for
                // example, local ids A and B checked against server id a keep only A.
                linkedOrg.healthDevices.removeAll { device ->
                    !serverDevices.any { serverDevice -> serverDevice.id.equals(device.id, true) }
                }
            }
            // The file is rewritten even when no map is stored.
            storeMap()
        }

        const val MuteSuccessNotificationsKey = "epic.mychart.android.library.externalaccounts#MuteSuccessNotifications"
    }
}
