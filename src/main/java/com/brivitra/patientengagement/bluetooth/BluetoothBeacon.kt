package com.brivitra.patientengagement.bluetooth

import androidx.annotation.Keep

/**
 * A Bluetooth beacon.
 */
@Keep
class BluetoothBeacon
/**
 * Initialize a BluetoothBeacon
 * @param uniqueId Id to uniquely identify this beacon in the app.
 * @param uuid A string representing the UUID.
 * @param major The major for this beacon.
 * @param minor The minor for this beacon.
 */
internal constructor(
        @field:Keep
        val uniqueId: String,
      val uuid: String,
        @field:Keep
        val major: Int?,
        @field:Keep
        val minor: Int?) {

    /**
     * Determines whether or not this BluetoothBeacon matches another BluetoothBeacon.
     * The beacons match if the UUID is the same and, if the major/minor is specified in this object, that it is equal in the other beacon as well.
     * @param other The BluetoothBeacon to compare against.
     * @return Returns whether or not the beacon supplied matches the given BluetoothBeacon.
     */
    fun isMatchingBeacon(other: BluetoothBeacon): Boolean {
        // if uuid isn't equal,no match
        if (!uuid.lowercase() .equals(other.uuid.lowercase())) {
            return false
        }

        // if major property exists on beacon and doesn't equal other, no match
        if (major != null && major != other.major) {
            return false
        }

        // if minor property exists on beacon and doesn't equal other, no match
        return !(minor != null && minor != other.minor)
        // otherwise, match!
    }

    @Keep
    internal companion object {
        /**
         * Attempts to create a BluetoothBeacon from Bluetooth scan data.
         * @param scanData The Bluetooth scan data received.
         * @return A new BluetoothBeacon instance or null if the scan data doesn't represent an iBeacon.
         */
        fun fromScanData(scanData: ByteArray?): BluetoothBeacon? {
            // A null or empty record can hold no chunks, so it is rejected before any parsing.
            if (scanData == null || scanData.isEmpty()) {
                return null
            }
            // Null here means a length byte ran past the end of the data or was negative.
            val chunks = parseDataChunks(scanData) ?: return null

            // There should be exactly two chunks: Flags, iBeaconData
            if (chunks.size != 2) {
                return null
            }

            // Verify the flag chunk of the scan data.
            val flagsChunk = chunks[0]
            if (!verifyFlagsChunk(flagsChunk)) {
                return null
            }

            // Parse the iBeacon data (uuid, major/minor).
            val beaconData = chunks[1]
            return parseIBeaconData(beaconData)
        }

        /**
         * Verify the flag chunk in the scan data.
         * @param flagChunk The scan data's chunk with the flag data.
         * @return A boolean specifying whether or not the flag chunk indicates a valid iBeacon scan data
         */
        private fun verifyFlagsChunk(flagChunk: ByteArray): Boolean {
            // Expected layout is [0x02 length, 0x01 type, flags byte]; the flags value itself is
            // not checked.
            if (flagChunk.size != 3) {
                return false
            }

            // 0-th value should be the chunk size (2).
            // The first value should be the data type: 0x01
            // The second value should be the flag values. Not using them currently, but they start at byte 2 in the chunk.
            if (flagChunk[0] != 0x02.toByte()) {
                return false
            }
            return (flagChunk[1] == 0x01.toByte())
        }

        /**
         * Parses the remaining scan data for the iBeacon specific data. This includes the UUID, major, and minor.
         * @param beaconData The scan data with the iBeacon specific information.
         * @return A new instance of the BluetoothBeacon or null if it failed to parse the scan data.
         */
        private fun parseIBeaconData(beaconData: ByteArray): BluetoothBeacon? {
            // Index 5 is read below, so at least six bytes are needed.
            if (beaconData.size < 6) {
                return null
            }

            // 1st value is the data type. iBeacon data has type: 0xFF
            if (beaconData[1] != 0xFF.toByte()) {
                return null
            }

            val uuidSize = 16

            // 6th value is the value group length. UUID is 16 bytes.
            // Major and minor are 2 and 2 respectively.
            val valueLength = beaconData[5].toInt()
            // The value group must fill the rest of the chunk exactly; no trailing bytes are
            // allowed.
            if (valueLength != beaconData.size - 6) {
                return null
            }
            // Guarantees the 16-byte copy at offsets 6 to 22 stays in bounds.
            if (valueLength < uuidSize) {
                return null
            }

            // Parse the UUID
            val uuidData = beaconData.copyOfRange(6, 6 + uuidSize)
            val uuid = parseUUID(uuidData) ?: return null
            // With 16 to 19 value bytes the beacon has no major/minor, and both stay null so it
            // matches any major/minor.
            if (valueLength < uuidSize + 4) {
                // The UUID string doubles as the unique id.
                return BluetoothBeacon(uuid, uuid, null, null)
            }

            // Parse the major and minor
            val major = parseInt(beaconData.copyOfRange(6 + uuidSize, 8 + uuidSize))
            val minor = parseInt(beaconData.copyOfRange(8 + uuidSize, 10 + uuidSize))
            return BluetoothBeacon(uuid, uuid, major, minor)
        }

        /**
         * Interpret a byte array as a standard 32-bit integer.
         * @param data The byte array to interpret as a 32-bit integer.
         * @return The interpreted value of the byte array as a 32-bit integer.
         */
        private fun parseInt(data: ByteArray): Int {
            val byteArray32 = ByteArray(4)
            for (i in data.indices) {
                // Input is right-aligned and big-endian, e.g. [0x01, 0x02] becomes 0x00000102 =
                // 258. Two-byte input always gives 0 to 65535.
                byteArray32[4 - data.size + i] = data[i]
            }
            // Only the top byte is left unmasked so it carries the sign. Every other byte is
            // masked with 0xFF to avoid sign extension.
            return (byteArray32[0].toInt() shl 24) or
                    (byteArray32[1].toInt() and 0xFF shl 16) or
                    (byteArray32[2].toInt() and 0xFF shl 8) or
                    (byteArray32[3].toInt() and 0xFF)
        }

        /**
         * Interpret a byte array as a UUID. This will return the interpreted UUID as a string.
         * @param uuidData The byte array to interpret as a UUID.
         * @return A string representing the UUID.
         */
        private fun parseUUID(uuidData: ByteArray): String? {
            if (uuidData.size != 16) {
                return null
            }
            val uuid = StringBuilder()
            for (i in uuidData.indices) {
                // Uppercase hex with dashes gives the 8-4-4-4-12 form, 36 characters in all.
                uuid.append(String.format("%02X", uuidData[i]))

                // Add dashes after index 3, 5, 7, 9.
                if (i == 3 || i == 5 || i == 7 || i == 9) {
                    uuid.append("-")
                }
            }
            return uuid.toString()
        }

        /**
         * Parse the scan data into chunks. Each chunk will start with the size of the chunk encoded as a single byte.
         * Parsing will be halted at the first zero byte encountered after a chunk. This means parsing will stop if length
         * is not specified. It is likely hit end of data for the scan should be fine. It just means some data in the end
         * of the scan data may not be parsable.
         * @param bytes The bytes to parse into chunks.
         * @return A list of byte arrays, or null if the data cannot be parsed.
         */
        private fun parseDataChunks(bytes: ByteArray?): MutableList<ByteArray>? {
            if (bytes == null) {
                return null
            }

            // Loop through bytes.
            var i = 0
            val result: MutableList<ByteArray> = java.util.ArrayList()
            var chunk: ByteArray? = null
            var chunkIndex = 0
            // Each chunk is its length byte followed by that many bytes, e.g. 02 01 06 yields the
            // chunk [02, 01, 06].
            while (i < bytes.size) {
                val currentByte = bytes[i]
                if (chunk == null) {
                    // Zero bytes after the last chunk are padding, so parsing ends there with the
                    // chunks gathered so far.
                    if (currentByte.compareTo(0) == 0) {
                        // If the current byte is zero, we have hit
                        // the null chunk at the end of the data.
                        return result
                    }
                    // Checks that index i + length, the chunk's last byte, is inside the data.
                    // This means a chunk can never be left half-filled at the end.
                    if (i + currentByte >= bytes.size) {
                        // If the byte length extends past the end of the data, something is wrong and the scan data cannot be parsed.
                        return null
                    }
                    if (currentByte < 0) {
                        // If the current byte is less than zero, something is wrong and the scan data cannot be parsed.
                        return null
                    }
                    chunk = ByteArray(currentByte.toInt() + 1) // + 1 to include byte length in chunk
                    chunkIndex = 0
                    chunk[chunkIndex++] = currentByte
                } else {
                    chunk[chunkIndex++] = currentByte
                    if (chunkIndex >= chunk.size) {
                        result.add(chunk)
                        chunk = null
                    }
                }
                i++
            }
            return result
        }
    }
}
