package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.PreferenceStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
* Health Connect for the health data sync: whether it is there, its permissions, reading the
* flowsheet rows' records from it, and the changes tokens kept for each row.
*/
class HealthConnectUtils {
    enum class HealthConnectSdkStatus { AVAILABLE, UPDATE_REQUIRED, UNINSTALLED }

    companion object {
        private const val BACKGROUND_PERMISSION = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"
        private const val BACKGROUND_STATUS_KEY = "epic.mychart.android.library.healthconnect#BackgroundAccessStatus"

        @JvmStatic
        fun getSdkStatus(context: Context): HealthConnectSdkStatus = when (HealthConnectClient.getSdkStatus(context)) {
            HealthConnectClient.SDK_AVAILABLE -> HealthConnectSdkStatus.AVAILABLE
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> HealthConnectSdkStatus.UPDATE_REQUIRED
            else -> HealthConnectSdkStatus.UNINSTALLED
        }

        @JvmStatic
        fun isHealthConnectAvailable(context: Context): Boolean = getSdkStatus(context) == HealthConnectSdkStatus.AVAILABLE

        /** Opens the store page of the Health Connect app, to install or update it. */
        @JvmStatic
        fun getInstallIntent(): Intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding"))

        /** The source new links use: Health Connect where the device has it, else Google Fit. */
        @JvmStatic
        fun getSource(context: Context): FlowsheetReadingExternalSource =
            if (isHealthConnectAvailable(context)) FlowsheetReadingExternalSource.HEALTH_CONNECT else FlowsheetReadingExternalSource.GOOGLE_FIT

        /** The linked source while a link is active, else the one a new link would use. */
        @JvmStatic
        fun getActiveSource(context: Context, syncSettings: HealthDataSyncScheduler): FlowsheetReadingExternalSource =
            if (syncSettings.hasActiveLink()) syncSettings.externalSource else getSource(context)

        /** The platform the portal's Track My Health pages offer to connect: [getSource]. */
        @JvmStatic
        fun getDevicePlatform(context: Context): FlowsheetReadingExternalSource = getSource(context)

        /** [getActiveSource] as Track My Health names it: the source its readings come from. */
        @JvmStatic
        fun getReadingSource(context: Context, syncSettings: HealthDataSyncScheduler): FlowsheetReadingExternalSource =
            getActiveSource(context, syncSettings)

        @JvmStatic
        fun getSourceDisplayName(context: Context, source: FlowsheetReadingExternalSource): String = context.getString(when (source) {
            FlowsheetReadingExternalSource.HEALTH_CONNECT -> R.string.wp_health_connect_name
            FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY -> R.string.wp_bluetooth_name
            else -> R.string.wp_google_fit_name
        })

        /** The rows this app can read from a source: those with a record type or a Fit scope. */
        @JvmStatic
        fun filterSupportedRows(context: Context, rowIds: IntArray): IntArray = rowIds.filter {
            DataTypeLabels.getRecordClass(it) != null || DataTypeLabels.getGoogleFitScope(it) != null
        }.toIntArray()

        @JvmStatic
        fun shouldShowOnboarding(context: Context): Boolean = isHealthConnectAvailable(context)

        // region Background access
        @JvmStatic
        fun getBackgroundAccessStatus(): HealthConnectBackgroundAccessStatus =
            HealthConnectBackgroundAccessStatus.getEnum(PreferenceStore.getInt(BACKGROUND_STATUS_KEY, 0))

        @JvmStatic
        @JvmOverloads
        fun setBackgroundAccessStatus(status: HealthConnectBackgroundAccessStatus, syncToCds: Boolean = true) {
            PreferenceStore.putInt(BACKGROUND_STATUS_KEY, status.value)
        }

        /** Before Android 15, Health Connect reads in the background without a permission. */
        @JvmStatic
        fun isBackgroundAccessNotNeeded(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM

        @JvmStatic
        fun isBackgroundAccessGranted(context: Context): Boolean = isBackgroundAccessNotNeeded() ||
            ContextCompat.checkSelfPermission(context, BACKGROUND_PERMISSION) == android.content.pm.PackageManager.PERMISSION_GRANTED

        @JvmStatic
        fun checkBackgroundAccess(context: Context): Boolean = isBackgroundAccessGranted(context)

        @JvmStatic
        fun requestBackgroundPermission(client: HealthConnectClient, fragment: Fragment,
                                        launcher: ActivityResultLauncher<Set<String>>, callback: ActivityResultCallback<Set<String>>) {
            fragment.lifecycleScope.launch { BackgroundAccessPermissionCheck(client, callback, launcher) }
        }

        /** Forgets the background access answer, as the link it was given for is gone. */
        @JvmStatic
        fun reset() {
            PreferenceStore.remove(BACKGROUND_STATUS_KEY)
        }
        // endregion

        /**
         * Asks Health Connect for read access to the rows' records. When all are granted already
         * the callback gets the granted set at once, else the permission screen is launched.
         */
        @JvmStatic
        fun requestPermissions(rowIds: Set<Int>, client: HealthConnectClient, fragment: Fragment,
                               launcher: ActivityResultLauncher<Set<String>>, callback: ActivityResultCallback<Set<String>>) {
            val permissions = rowIds.mapNotNull { DataTypeLabels.getRecordClass(it) }
                .map { HealthPermission.getReadPermission(it) }.toSet()
            if (permissions.isEmpty()) return
            fragment.lifecycleScope.launch {
                val granted = client.permissionController.getGrantedPermissions()
                if (granted.containsAll(permissions)) callback.onActivityResult(granted) else launcher.launch(permissions)
            }
        }

        /**
         * Reads the new records of each row: with the row's saved changes token, the changes since
         * the last sync that the server accepted; without one, the records of the last
         * lookbackDays. The token to save once the server takes the readings goes in pageTokens.
         * A row whose read permission was taken back is skipped and the patient told.
         */
        @JvmStatic
        fun readFlowsheetReadings(context: Context?, userId: String?, syncKey: String, lookbackDays: Int, isManual: Boolean,
                                  flowsheetTypes: IntArray, units: Map<Int, String>, client: HealthConnectClient,
                                  pageTokens: HashMap<Int, String>): MutableMap<Int, List<NewFlowsheetReading>> {
            val savedTokens = loadRowValues(syncKey, flowsheetTypes)
            val readings = HashMap<Int, List<NewFlowsheetReading>>()
            for (type in flowsheetTypes) {
                val recordClass = DataTypeLabels.getRecordClass(type) ?: continue
                try {
                    val records = ArrayList<Record>()
                    runBlocking {
                        var token = savedTokens[type]
                        if (token != null) {
                            do {
                                val changes = client.getChanges(token!!)
                                if (changes.changesTokenExpired) {
                                    records.clear()
                                    token = null
                                    break
                                }
                                changes.changes.filterIsInstance<UpsertionChange>().forEach { records.add(it.record) }
                                token = changes.nextChangesToken
                            } while (changes.hasMore)
                        }
                        if (token == null) {
                            val start = Instant.now().minus(lookbackDays.toLong(), ChronoUnit.DAYS)
                            var pageToken: String? = null
                            do {
                                val response = client.readRecords(ReadRecordsRequest(recordClass, TimeRangeFilter.after(start), pageToken = pageToken))
                                records.addAll(response.records)
                                pageToken = response.pageToken
                            } while (pageToken != null)
                            token = client.getChangesToken(ChangesTokenRequest(setOf(recordClass)))
                        }
                        pageTokens[type] = token!!
                    }
                    val rowReadings = records.flatMap { toReadings(type, it, isManual) }
                    if (rowReadings.isNotEmpty()) readings[type] = rowReadings
                } catch (e: SecurityException) {
                    context?.let { NotificationUtil.sendHealthConnectSyncError(it, type, userId) }
                }
            }
            return readings
        }

        private fun toReadings(type: Int, record: Record, wifiOnly: Boolean): List<NewFlowsheetReading> {
            fun reading(value: Double, unit: FlowsheetReadingUnit, time: Instant) = NewFlowsheetReading.createNumeric(value,
                FlowsheetReadingExternalSource.HEALTH_CONNECT, type, unit, time.toEpochMilli(), false, null, wifiOnly)
                .also { it.setMetadata(record.metadata) }
            return when (record) {
                is WeightRecord -> listOf(reading(record.weight.inKilograms, FlowsheetReadingUnit.Kilogram, record.time))
                is StepsRecord -> listOf(reading(record.count.toDouble(), FlowsheetReadingUnit.Count, record.endTime))
                is HeartRateRecord -> record.samples.map { reading(it.beatsPerMinute.toDouble(), FlowsheetReadingUnit.BeatsPerMinute, it.time) }
                is BloodGlucoseRecord -> listOf(reading(record.level.inMilligramsPerDeciliter, FlowsheetReadingUnit.MilligramsPerDeciliter, record.time))
                is BloodPressureRecord -> listOf(reading(if (type == 32008) record.diastolic.inMillimetersOfMercury
                    else record.systolic.inMillimetersOfMercury, FlowsheetReadingUnit.MillimetersOfMercury, record.time))
                else -> emptyList()
            }
        }

        // region Row Data Storage
        // The Health Connect API gives its own changes token. This token is saved for each row type,
        // and each row type ID that has a saved token is tracked in a set.
        /**
         * Updates changes token (used by the Health Connect API) that is tied to a particular row type.
         *
         * @param linkId The link ID, which is unique.
         * @param rowType The row type ID that this changes token is associated with.
         * @param changesToken The changes token that is given by the Health Connect API.
         */
        @JvmStatic
        fun saveRowValue(linkId: String, rowType: Int, changesToken: String?) {
            // The token is written before its row type is tracked below.
            PreferenceStore.putString(changesTokenKey(linkId, rowType), changesToken)
            // Record that we've seen a changes token for this row type
            val rowTypes = loadRowTypes(linkId) ?: HashSet()
            // Row types are tracked as strings. When no set is stored yet, a new one is started;
            // clearRowData only removes tokens for row types in the tracked set.
            if (!rowTypes.contains(rowType.toString())) {
                rowTypes.add(rowType.toString())
                saveRowTypes(linkId, rowTypes)
            }
        }

        /**
         * Retrieves any changes token that was previously stored for given row types.
         *
         * @param linkId The link ID, which is unique.
         * @param enabledRowTypes The rows that we would like to load from the stored data.
         */
        fun loadRowValues(linkId: String, enabledRowTypes: IntArray): MutableMap<Int, String> {
            val values = HashMap<Int, String>()
            for (rowType in enabledRowTypes) {
                // A missing key reads as "" and is skipped with blank tokens, so the result holds
                // only row types with a non-blank token. Empty input gives an empty map.
                val rowVal = PreferenceStore.getString(changesTokenKey(linkId, rowType), "")
                if (rowVal != null && !StringUtils.isNullOrWhiteSpace(rowVal)) {
                    values[rowType] = rowVal
                }
            }

            return values
        }

        /**
         * Clears association for row data with the given link ID.
         *
         * @param linkId The link ID, which is unique.
         */
        @JvmStatic
        fun clearRowData(linkId: String) {
            val rowTypes = loadRowTypes(linkId)
            if (rowTypes != null) {
                // Entries that do not parse as integers are skipped, yet the whole set is still
                // removed below.
                val ids = rowTypes.mapNotNull { rowType -> rowType.toIntOrNull() }
                for (id in ids) {
                    PreferenceStore.remove(changesTokenKey(linkId, id))
                }
                removeRowTypes(linkId)
            }
        }
        // endregion

        // region Private Storage Details
        private fun changesTokenKey(linkId: String, rowType: Int): String {
            // Plain concatenation, e.g. link ID "abc" and row type 5 give "abcChangesToken5".
            return "${linkId}ChangesToken${rowType}"
        }

        private fun rowTypeSetKey(linkId: String): String {
            // E.g. link ID "abc" gives "abcRowTypeSet".
            return "${linkId}RowTypeSet"
        }

        private fun saveRowTypes(linkId: String, typeIds: Set<String>) {
            PreferenceStore.putStringSet(rowTypeSetKey(linkId), typeIds)
        }

        private fun loadRowTypes(linkId: String): HashSet<String>? {
            return PreferenceStore.getStringSet(rowTypeSetKey(linkId))?.let { HashSet(it) }
        }

        private fun removeRowTypes(linkId: String) {
            PreferenceStore.remove(rowTypeSetKey(linkId))
        }
        // endregion
    }
}
