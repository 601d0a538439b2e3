package epic.mychart.android.library.externalaccounts.shared.models

import android.util.Log
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer

/**
 * Contains information about what rows a user can access for a patient.
 *
 * @property orgId The organization ID.
 * @property patientAccountId The patient account ID that the AllowedRows are associated to.
 * @property linkId The link ID.
 * @property dataSyncUrl The url for data sync
 * @property maxSyncDays The maximum number of days to sync
 * @property rows The list of [AllowedRowInformation] entries that correspond to the rows that the
 * user is allowed access to.
 *
 * @property hasFailedBackgroundSyncOnce Whether or not this linked organization has failed a background sync at least once
 * @property healthDevices The set of health devices linked to this organization
 */
data class LinkedOrganizationMap(
        @SerializedName("OrgId")
        val orgId: String,
        @SerializedName("PatientAccountId")
        val patientAccountId: String,
        @SerializedName("LinkId")
        val linkId: String,
        @SerializedName("DataSyncUrl")
        var dataSyncUrl: String,
        @SerializedName("MaxSyncDays")
        var maxSyncDays: Int,
        @SerializedName("Rows")
        var rows: List<AllowedRowInformation>
) {
    @SerializedName("HasFailedBackgroundSyncOnce")
    var hasFailedBackgroundSyncOnce: Boolean = false

    @SerializedName("HealthDevices")
    var healthDevices = HashSet<HealthDevice>()

    /**
     * @return The unit for an allowed row's flowsheet type.
     */
    fun unitForType(type: Int): String? = rows.firstOrNull { it.type == type }?.unit

    fun getHealthDevice(address: String): HealthDevice? {
        // When unwrap gives null, no device is searched and null is returned.
        val strippedAddress = StringUtils.unwrap(address) ?: return null
        return (this.healthDevices.firstOrNull { it.address == strippedAddress })
    }

    fun getLinkedDevice(deviceId: String, isEncrypted: Boolean = false): LinkedDevice? =
            this.healthDevices.firstOrNull { if (isEncrypted) it.encryptedId == deviceId else it.id == deviceId }

    fun getLinkedUserIndex(deviceId: String): Int? {
        // A match that is not a HealthDevice is treated like no match and yields null.
        val linkedDevice: HealthDevice = getLinkedDevice(deviceId) as? HealthDevice ?: return null
        return linkedDevice.linkedUserIndex
    }

    fun isLinkedToAddress(address: String): Boolean {
        val strippedAddress = StringUtils.unwrap(address) ?: return false
        return healthDevices.any { it.address == strippedAddress }
    }

    fun isLinkedToCurrentOrg(): Boolean {
        // False when there is no current server.
        return WebServer.currentServer?.let { isLinkedToOrg(it.orgId) } ?: false
    }

    /**
     * Checks if this [LinkedOrganizationMap] is linked to the current patient.
     *
     * @return True if the patient account IDs match, false if they do not or if the [MyChartSession]
     * no longer exists.
     */
    fun isLinkedToCurrentPatient(): Boolean = MyChartSession.currentPatient?.accountId == patientAccountId
    /**
     * Only the argument is reduced with getBaseOrgId. The stored orgId is compared as-is, so a
     * match needs it to already be in base form.
     */
    fun isLinkedToOrg(orgId: String): Boolean = (StringUtils.getBaseOrgId(orgId) == this.orgId)

    fun setLinkedUserIndex(index: Int, deviceId: String) {
        // Does nothing when no HealthDevice has this unencrypted id.
        val linkedDevice: HealthDevice = getLinkedDevice(deviceId) as? HealthDevice ?: return
        linkedDevice.linkedUserIndex = index
    }

    /**
     * Gson output uses the SerializedName keys and also includes the body properties.
     */
    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * Equality and hashCode cover only the constructor properties, so two maps that differ only in
     * hasFailedBackgroundSyncOnce or healthDevices compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedOrganizationMap) return false

        if (orgId != other.orgId) return false
        if (patientAccountId != other.patientAccountId) return false
        if (linkId != other.linkId) return false
        if (dataSyncUrl != other.dataSyncUrl) return false
        if (maxSyncDays != other.maxSyncDays) return false
        if (rows != other.rows) return false

        return true
    }

    override fun hashCode(): Int {
        var result = orgId.hashCode()
        result = 31 * result + patientAccountId.hashCode()
        result = 31 * result + linkId.hashCode()
        result = 31 * result + dataSyncUrl.hashCode()
        result = 31 * result + maxSyncDays.hashCode()
        result = 31 * result + rows.hashCode()
        return result
    }

    companion object {

        /** @return A [LinkedOrganizationMap] from the given JSON string. */
        fun parse(stringValue: String): LinkedOrganizationMap? {
            // Only JsonParseException is caught and turned into null; other exceptions reach the
            // caller.
            try {
                val gson = Gson()
                return gson.fromJson(stringValue, LinkedOrganizationMap::class.java)
            } catch (exception: JsonParseException) {
                Log.e("MyChart", "Error parsing LinkedOrganizationMap from JSON")
            }
            return null
        }
    }
}
