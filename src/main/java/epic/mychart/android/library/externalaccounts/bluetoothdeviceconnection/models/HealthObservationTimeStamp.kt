package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationTimeResolution
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationTimeSyncSource
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.TimeStampFlag

import java.nio.ByteBuffer
import java.util.Date
import java.util.TimeZone

/**
 * Data class helper for time stamps.
 *
 * @property date This is the absolute time of the reading
 *
 * @property flagData the bit flag that determines the resolution of the time value when converting to bytes and
 * all other derived booleans if date is to be interpreted as UTC Time or First Date Since Epoch etc.
 *
 * @property timeSyncSource The source that synchronized the measurement
 * time. [HealthObservationTimeSyncSource]
 */
internal data class HealthObservationTimeStamp(
    val date: Date,
    val flagData: UByte,
    val timeSyncSource: HealthObservationTimeSyncSource = HealthObservationTimeSyncSource.UNKNOWN
) {

    companion object {
        /**
         * Number of bytes in a time stamp after the flags byte
         */
        const val ENCODED_LENGTH = 8

        /**
         * The time stamp uses 2000/1/1/00:00 as its epoch. To accommodate that we set default date as
         * epoch
         */
        val EPOCH = Date(946684800000L)

        /**
         * Default flags for stamps created from the current time
         */
        private val DEFAULT_FLAGS: UByte = 50u

        /**
         *
         * Parse a HealthObservationTimeStamp from the byte array.
         *
         * @param array: an unsigned byte array that encodes for the time stamp.
         * Byte array should contain:
         * 1. Flag bits
         * 2. 6 bytes for time value
         * 3. 1 byte for synchronization source
         * 4. 1 byte for offset
         *
         * @return a HealthObservationTimeStamp or null if it can't be parsed correctly.
         */
        fun parse(array: ByteReader): HealthObservationTimeStamp? {
            // A stamp needs 9 bytes from the current position: the flags byte plus 8 more. For
            // example, a 9-byte array gives end = 0, so only position 0 parses. The reader is not
            // advanced when this returns null.
            val end = array.data.size - ENCODED_LENGTH - 1
            if(array.position > end || array.position < 0) {
                return null
            }
            val flags = array.readByte()
            if(TimeStampFlag.IS_TICK_COUNTER.isPresent(flags)) {
                // Skips the rest of a tick-counter stamp so the reader lands after it, even though
                // null is returned.
                array.position += ENCODED_LENGTH
                return null
            }

            // time stamp does not need the first two bytes since long
            // converts the bytes to big-endian.
            val timeValue = array.readLong(ENCODED_LENGTH - 2)
            // The sync source byte comes before the offset byte, matching the encoded layout.
            val synSource = HealthObservationTimeSyncSource.fromArray(array)
            val offsetTime = array.readByte()
            val timeValueResolution = HealthObservationTimeResolution.fromBits(flags)
            var testDate = Date(EPOCH.time + timeValueResolution.convertTimeValueToMilliseconds(timeValue))

            /**
             * ASTMTimeProtocol handles zoning of a date and time by using a UTC bit to designate if the time value encodes the time in UTC
             * or from the local time zone. It also allows for the capacity to encode a timezone offset.
             *
             * The test date is returned with date being a copy of source encoded as UTC
             */
            if(!TimeStampFlag.IS_UTC.isPresent(flags)) {
                var offset = if(TimeStampFlag.OFFSET_USED.isPresent(flags)){
                    // The offset is a signed count of 15-minute steps. For example, byte 0xFC is
                    // -4, which is -3,600,000 ms. Subtracting it turns local time into UTC.
                    offsetTime.toByte() * 900 * 1000
                } else {
                    // Without an encoded offset, the device's own zone at that instant is used.
                    TimeZone.getDefault().getOffset(testDate.time)
                }
                testDate = Date(testDate.time - offset)
            }

            return HealthObservationTimeStamp(testDate, flags, synSource)
        }

        /**
         *
         * Factory for creating instances of [HealthObservationTimeStamp] from the current
         * time of the device.
         *
         * @param resolution if specified will use the time resolution flag specified.
         *
         */
        fun fromCurrentTime(
            resolution: HealthObservationTimeResolution? = null
        ) = HealthObservationTimeStamp(
            Date(),
            HealthObservationTimeResolution.withResolution(DEFAULT_FLAGS, resolution)
        )
    }


    val isFromCurrentTimeline: Boolean
        get() = TimeStampFlag.FROM_CURRENT_TIMELINE.isPresent(flagData)

    /**
     * Encodes the flags, a 6-byte time value, the time sync source and the offset.
     */
    fun encode(): UByteArray {
        val bytes = mutableListOf<UByte>()

        // add the flags byte
        bytes.add(flagData)

        // since the epoch time of this stamp starts from 2000 January 1st 12:00am in UTC we'll subtract the epoch time
        val epicEpochTime = date.time - EPOCH.time

        val timeZoneOffset = TimeZone.getDefault().getOffset(date.time)

        // Account for timezone offset
        var workingTime: Long = if(!(TimeStampFlag.IS_UTC.isPresent(flagData))) {
            // Mirrors parse. Local stamps carry the zone offset added, and parse subtracts it
            // again.
            epicEpochTime + timeZoneOffset
        } else {
            epicEpochTime
        }

        // read flags to determine resolution of the time value
        workingTime = HealthObservationTimeResolution.fromBits(flagData)
            .convertMillisecondsToTimeValue(workingTime)

        // Convert the time to a byte array.
        // Drop the two high bytes as the time value is encoded in 6 bytes, least significant first.
        val timeArray = ByteBuffer.allocate(Long.SIZE_BYTES).apply {
            // ByteBuffer writes big-endian. Values that need more than 48 bits lose their high
            // bits when the two top bytes are dropped.
            putLong(workingTime)
        }.array().toUByteArray().drop(2).reversed()

        // This is the actual time value
        bytes.addAll(timeArray)
        // add the source Id of the time sync data
        bytes.add(timeSyncSource.value)

        // the offset is encoded as a number of 15-minute intervals
        if(TimeStampFlag.OFFSET_USED.isPresent(flagData)) {
            // Integer division truncates toward zero. A negative result wraps as two's complement.
            // For example, -5 h is -18,000,000 ms, which gives -20 and is stored as 236. Parse
            // reads that back as -20 through toByte.
            bytes.add((timeZoneOffset / (900 * 1000)).toUByte())
        } else {
            bytes.add(0.toUByte())
        }

        // Always 9 bytes: flags, 6 time bytes, sync source and offset.
        return bytes.toUByteArray()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HealthObservationTimeStamp) return false

        if (date != other.date) return false
        if (flagData != other.flagData) return false
        if (timeSyncSource != other.timeSyncSource) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + flagData.hashCode()
        result = 31 * result + timeSyncSource.hashCode()
        return result
    }


}
