/*
 * Keeps an in-memory, process-wide registry of external account info, with one entry per reading
 * source, which callers fill with addAccountInfo and then query or change. Each entry's link state
 * is held in its status flags and its device list. Adding a device turns both flags on. Unlinking
 * or removing devices turns them off, and for Bluetooth Low Energy this happens only once no
 * linked devices remain. Entries are changed in place, so any holder of a returned
 * ExternalAccountInfo sees these changes.
 */
package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource.GOOGLE_FIT
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource.HEALTH_CONNECT
import epic.mychart.android.library.utilities.DeviceAuthManager

class ExternalAccountRegistry {
    companion object {
        @JvmStatic
        var _registry = HashMap<FlowsheetReadingExternalSource, ExternalAccountInfo>()
            private set

        /**
         * Add an ExternalAccountInfo to the ExternalAccountRegistry after validating it first.
         */
        fun addAccountInfo(accountInfo: ExternalAccountInfo) {
            // Validate the given information
            accountInfo.validate()

            val source = accountInfo.source
            // A second info for the same source replaces the earlier entry, including its linked
            // devices.
            _registry[source] = accountInfo
        }

        /**
         * Google Fit and Health Connect only have their flags cleared. Bluetooth Low Energy
         * removes just the devices paired to this installation's client id, so devices paired from
         * other clients keep the account linked. Other sources and missing entries are ignored.
         */
        fun unlinkSource(source: FlowsheetReadingExternalSource) {
            when (source) {
                GOOGLE_FIT, HEALTH_CONNECT -> {
                    val accountType = _registry[source]
                    accountType?.status?.isLinked = false
                    accountType?.status?.isSyncEnabled = false
                }
                BLUETOOTH_LOW_ENERGY -> {
                    val accountInfo = _registry[source] ?: return
                    val clientId = DeviceAuthManager.getOrCreateDeviceId()
                    accountInfo.linkedDevices.removeAll { d ->
                        isDeviceOfType(clientId, d)
                    }

                    // For example, with two devices of which one was paired here, one device
                    // remains and both flags stay on.
                    if (accountInfo.linkedDevices.isEmpty()) {
                        accountInfo.status.isLinked = false
                        accountInfo.status.isSyncEnabled = false
                    }
                }
                else -> return
            }
        }

        @JvmStatic
        fun getAccountInfo(source: FlowsheetReadingExternalSource): ExternalAccountInfo? {
            return _registry[source]
        }

        @JvmStatic
        public fun getAccountInfo(context: Context): ExternalAccountInfo? {
            val source = HealthConnectUtils.getSource(context)
            return _registry[source]
        }

        @JvmStatic
        fun clearAll() {
            _registry.clear()
        }

        fun addLinkedDevice(device: LinkedDevice) {
            val accountInfo = _registry[device.source]
            if (accountInfo != null) {
                accountInfo.status.isLinked = true
                accountInfo.status.isSyncEnabled = true
                accountInfo.linkedDevices?.add(device)
            }
        }

        private fun isDeviceOfType(
            pairedClientId: String,
            device: LinkedDevice
        ): Boolean {
            // Client ids are compared without regard to case.
            return (device.pairedClientId.equals(pairedClientId, ignoreCase = true) )
        }

        fun removeLinkedDevice(device: LinkedDevice) {
            val accountInfo = _registry[device.source]
            if (accountInfo != null) {
                // Devices are matched by id, not by object identity.
                val linkedDevice = accountInfo.linkedDevices.firstOrNull { it.id == device.id }
                if (linkedDevice != null) {
                    accountInfo.linkedDevices.remove(linkedDevice)
                    if(device.source == BLUETOOTH_LOW_ENERGY && accountInfo.linkedDevices.isEmpty()) {
                        accountInfo.status.isLinked = false
                        accountInfo.status.isSyncEnabled = false
                    }
                } else if (device.source == BLUETOOTH_LOW_ENERGY) {
                    _registry.remove(device.source)
                    val verificationId = LinkedOrganizationStorage.getMapForCurrentOrg()?.linkId.orEmpty()
                    ExternalAccountManager.getExternalAccountInfo(verificationId , device.source)
                }
            }
        }
    }
}
