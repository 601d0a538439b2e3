package healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.changes.Change
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlin.reflect.KClass

/**
 * Stands in for the device's Health Connect store (the platform service behind
 * HealthConnectClient, which can't run on the JVM): the records the patient's apps wrote, the read
 * permissions the patient granted this app, and the change log that changes tokens point into.
 * Reading a record type without its read permission throws SecurityException, as the service does.
 */
class DeviceHealthStore : HealthConnectClient {
    private val log = ArrayList<Record>()
    private val granted = HashSet<String>()

    /** The patient lets this app read the record types. */
    fun grantRead(vararg types: KClass<out Record>) {
        types.forEach { granted.add(HealthPermission.getReadPermission(it)) }
    }

    fun revokeRead(type: KClass<out Record>) {
        granted.remove(HealthPermission.getReadPermission(type))
    }

    /** Another app (a scale, a cuff's app) writes records. */
    @Synchronized
    fun write(vararg records: Record) {
        log.addAll(records)
    }

    override val permissionController: PermissionController = object : PermissionController {
        override suspend fun getGrantedPermissions(): Set<String> = HashSet(granted)

        override suspend fun revokeAllPermissions() {
            granted.clear()
        }
    }

    /**
     * Nothing here checks a write permission or gives the records new ids, while Health Connect
     * requires write permission and assigns each inserted record a new id of its own.
     */
    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        write(*records.toTypedArray())
        return InsertRecordsResponse(records.map { it.metadata.id })
    }

    /**
     * Every matching record comes back in one response, in the order written, with no page token;
     * Health Connect sorts them by time and pages them by the request's page size.
     */
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> = synchronized(this) {
        checkRead(request.recordType)
        @Suppress("UNCHECKED_CAST")
        val records = log.filter { request.recordType.isInstance(it) && inRange(it, request.timeRangeFilter) } as List<T>
        ReadRecordsResponse(records, null)
    }

    /** A token is the position in the change log from which later changes are read, and the types. */
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = synchronized(this) {
        log.size.toString() + ":" + request.recordTypes.joinToString(",") { it.java.name }
    }

    override suspend fun getChanges(changesToken: String): ChangesResponse = synchronized(this) {
        val position = changesToken.substringBefore(':').toInt()
        val types = changesToken.substringAfter(':').split(',').filter { it.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        types.forEach { name -> checkRead((Class.forName(name) as Class<out Record>).kotlin) }
        val changes: List<Change> = log.drop(position).filter { it.javaClass.name in types }.map { UpsertionChange(it) }
        ChangesResponse(changes, log.size.toString() + ":" + types.joinToString(","), false, false)
    }

    private fun checkRead(type: KClass<out Record>) {
        if (HealthPermission.getReadPermission(type) !in granted) {
            throw SecurityException("Caller doesn't have " + HealthPermission.getReadPermission(type))
        }
    }

    private fun inRange(record: Record, filter: TimeRangeFilter): Boolean {
        val time: Instant = when (record) {
            is WeightRecord -> record.time
            is BloodPressureRecord -> record.time
            is BloodGlucoseRecord -> record.time
            is StepsRecord -> record.endTime
            is HeartRateRecord -> record.endTime
            else -> return true
        }
        // Only startTime and endTime are compared, so a filter built on local times passes every
        // record here, as do record types not listed above; Health Connect applies the filter to
        // all of them.
        val start = filter.startTime
        val end = filter.endTime
        return (start == null || !time.isBefore(start)) && (end == null || time.isBefore(end))
    }

    // What the sync does not use.
    override suspend fun updateRecords(records: List<Record>) = throw UnsupportedOperationException()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) = throw UnsupportedOperationException()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = throw UnsupportedOperationException()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = throw UnsupportedOperationException()
    override suspend fun aggregate(request: AggregateRequest): AggregationResult = throw UnsupportedOperationException()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = throw UnsupportedOperationException()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = throw UnsupportedOperationException()
}
