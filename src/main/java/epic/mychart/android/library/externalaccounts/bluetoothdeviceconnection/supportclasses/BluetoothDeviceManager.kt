/*
 * A single object driving Android's GATT callbacks. open() creates one BluetoothGatt per address
 * and stores it with the device's HealthDevice. The callback object then runs discovery, a
 * per-address list of characteristic reads, and the shared request queue; each completion calls
 * readNext or next to start the next step. The connections map, the queue and the pending request
 * are shared by all devices, so at most one queued write or descriptor write is in flight at a
 * time across every device. Reads follow their own per-device chain and are not counted as
 * pending.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationClassType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.ObservationFieldFlag
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationUnit
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothServiceType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.bytesToUtf8String
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.dropFirstByte
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.findClientConfigDescriptor
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.findDeviceIdentifierCharacteristic
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.findService
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getCharacteristicType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.hasRequiredServices
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.isBitSet
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.startLiveObservations
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.toHexString
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.writeCharacteristicCompat
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.writeDescriptorCompat
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.GattEventListener
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ConnectionRequest
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthObservationTimeStamp
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.SetNotifyValue
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.WriteValue
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncLogger
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import java.util.LinkedList
import kotlin.math.pow

/**
 * Keeps the app's GATT connections to Bluetooth health devices, by address. Setting a device up,
 * it discovers the services (a device without the required ones is invalid), reads what may be
 * read before pairing (name, model, manufacturer, features, security levels: [GattEventListener.onValueWritten]),
 * and once the user has the device bonded ([initiateBonding]) its identifier
 * ([GattEventListener.onValueWrittenRead]), all into the device's [HealthDevice]; the connection
 * screen listens through [setListener]. A linked device's pending connection starts its live
 * observations; each numeric observation it sends is uploaded to the linked organization as a
 * reading of the flowsheet row its type names. GATT takes one operation at a time, so writes and
 * notification changes wait in a queue.
 */
@SuppressLint("MissingPermission")
object BluetoothDeviceManager {
    /**
     * One entry per address, holding the device, its GATT client and its HealthDevice;
     * disconnect(address) removes the entry and closes the client.
     */
    private val connections = HashMap<String, ConnectedDevice>()
    /**
     * FIFO of queued writes and notification changes for all devices; next() takes requests from
     * the front.
     */
    private val queue = LinkedList<ConnectionRequest>()
    /**
     * The request whose GATT callback hasn't arrived yet; null means next() may start another one.
     */
    private var pending: ConnectionRequest? = null
    private var listener: GattEventListener? = null
    /** The addresses connected whenever in range (linked devices), as against being set up. */
    private val pendingAddresses = HashSet<String>()

    internal fun setListener(listener: GattEventListener?) {
        this.listener = listener
    }

    /** Connects now; used while the patient sets a device up. */
    fun connect(device: BluetoothDevice, context: Context) = open(device, context, false)

    /** Connects whenever the (bonded) device comes in range; used for linked devices. */
    fun createPendingConnection(device: BluetoothDevice, context: Context) = open(device, context, true)

    private fun open(device: BluetoothDevice, context: Context, autoConnect: Boolean) {
        // This address already has a client, so no second connectGatt is made, even when
        // autoConnect differs.
        if (connections[device.address]?.gatt != null) return
        // Keeps the HealthDevice already gathered for this address; otherwise starts one with the
        // advertised name, or an empty name when there is none.
        val info = connections[device.address]?.info
            ?: HealthDevice(device.address, device.name.orEmpty(), address = device.address)
        // Recorded before connectGatt because onServicesDiscovered checks this set to choose live
        // observations over setup.
        if (autoConnect) pendingAddresses.add(device.address) else pendingAddresses.remove(device.address)
        // Registers at most once per application context; a repeat call with the same context
        // returns early.
        registerBondReceiver(context.applicationContext)
        // TRANSPORT_LE forces a Low Energy link on dual-mode devices; with autoConnect true, the
        // system waits for the device to come in range instead of timing out.
        val gatt = device.connectGatt(context.applicationContext, autoConnect, callback, BluetoothDevice.TRANSPORT_LE)
        connections[device.address] = ConnectedDevice(device, gatt, info)
    }

    fun disconnect(device: BluetoothDevice) = disconnect(device.address)

    @Synchronized
    fun disconnect(address: String) {
        // Unknown address: nothing to close or drop.
        val connected = connections.remove(address) ?: return
        // Drops this device's queued requests. If the in-flight request was this device's, its
        // callback may never come, so next() frees the slot for another device's request.
        queue.removeAll { it.device.address == address }
        if (pending?.device?.address == address) next()
        // disconnect and then close release the client. The map entry is already gone, so the
        // callback's identity check ignores anything this client still reports.
        connected.gatt?.disconnect()
        connected.gatt?.close()
    }

    /** Bonds the device (the system asks the user to pair); once bonded its identifier is read. */
    fun initiateBonding(device: BluetoothDevice): Boolean {
        // Already bonded: no pairing prompt and no bond-state broadcast will come, so the
        // identifier is read now.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            readIdentifier(device)
            return true
        }
        // Starts pairing, and the bond receiver reads the identifier once BOND_BONDED arrives;
        // false when the system refuses to start bonding.
        return device.createBond()
    }

    private fun readIdentifier(device: BluetoothDevice) {
        // Without an open client or an identifier characteristic, nothing is read.
        val gatt = connections[device.address]?.gatt ?: return
        val identifier = gatt.findDeviceIdentifierCharacteristic() ?: return
        // Replaces any reads still left for this address with the identifier alone.
        reads[device.address] = mutableListOf(identifier)
        readNext(gatt)
    }

    /** The application context the bond receiver is registered with. */
    private var bondReceiverContext: Context? = null

    private val bondReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            // Reacts only for devices being set up: an address with no connection, or one in
            // pendingAddresses, is skipped.
            if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED
                && connections.containsKey(device.address) && device.address !in pendingAddresses) {
                readIdentifier(device)
            }
        }
    }

    private fun registerBondReceiver(context: Context) {
        // Identity check on the context; a different context registers the same receiver again.
        if (bondReceiverContext === context) return
        // Exported because the bond-state broadcast comes from the system Bluetooth process.
        ContextCompat.registerReceiver(context, bondReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED)
        bondReceiverContext = context
    }

    /**
     * Null when the device was never opened or has been disconnected.
     */
    fun getDeviceInfo(device: BluetoothDevice): HealthDevice? = connections[device.address]?.info

    fun setDeviceName(device: BluetoothDevice, name: String) {
        // No-op when the device has no connection entry; the same holds for setSpecializations.
        getDeviceInfo(device)?.name = name
    }

    fun setSpecializations(device: BluetoothDevice, codes: List<DeviceCode>) {
        getDeviceInfo(device)?.setSpecializations(codes)
    }

    /**
     * The characteristic is stored by type and looked up again when the request runs, so it must
     * still be found among the device's services then.
     */
    internal fun write(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
        enqueue(WriteValue(device, characteristic.getCharacteristicType(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, value))

    internal fun setNotifyValue(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        val value = when {
            // A characteristic that supports indications gets indications rather than
            // notifications; for example, properties with PROPERTY_INDICATE set yield
            // ENABLE_INDICATION_VALUE.
            !enabled -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        }
        enqueue(SetNotifyValue(device, characteristic.getCharacteristicType(), value))
    }

    @Synchronized
    private fun enqueue(request: ConnectionRequest) {
        queue.add(request)
        // Starts work only when nothing is in flight; otherwise the next completion callback's
        // next() reaches this request.
        if (pending == null) next()
    }

    @Synchronized
    private fun next() {
        // Clears the slot first, because callers reach next() after a completion or after dropping
        // the in-flight request.
        pending = null
        while (pending == null && queue.isNotEmpty()) {
            val request = queue.poll() ?: return
            // A request for a device without an open client is dropped, and the loop moves on.
            val gatt = connections[request.device.address]?.gatt ?: continue
            when (request) {
                is WriteValue -> gatt.findCharacteristic(request.characteristicType)?.let {
                    pending = request
                    gatt.writeCharacteristicCompat(it, request.bytes, request.writeType)
                }
                is SetNotifyValue -> gatt.findCharacteristic(request.characteristicType)?.let {
                    // Local notification delivery is switched on even if the descriptor write is
                    // skipped below; with no descriptor there is no callback, so pending stays
                    // null and the loop continues.
                    gatt.setCharacteristicNotification(it, request.enabled)
                    val descriptor = it.findClientConfigDescriptor() ?: return@let
                    // Set just before the write so the next() in onDescriptorWrite clears this
                    // request.
                    pending = request
                    gatt.writeDescriptorCompat(descriptor, request.bytes)
                }
            }
        }
    }

    /**
     * Searches every service; the first characteristic of the type wins.
     */
    private fun BluetoothGatt.findCharacteristic(type: BluetoothCharacteristicType): BluetoothGattCharacteristic? =
        services.flatMap { it.characteristics }.firstOrNull { it.getCharacteristicType() == type }

    /** The characteristics to read before pairing that the device has, in their order. */
    private fun informationToRead(gatt: BluetoothGatt): MutableList<BluetoothGattCharacteristic> =
        BluetoothCharacteristicType.typesToReadBeforePairing.mapNotNull { gatt.findCharacteristic(it) }.toMutableList()

    /**
     * Characteristics still to read, by address; a missing or empty list means reading is done.
     */
    private val reads = HashMap<String, MutableList<BluetoothGattCharacteristic>>()

    private fun readNext(gatt: BluetoothGatt) {
        val remaining = reads[gatt.device.address]
        // Reading is finished, so the list is removed and queued requests get a turn if nothing is
        // in flight.
        if (remaining.isNullOrEmpty()) {
            reads.remove(gatt.device.address)
            synchronized(this) { if (pending == null) next() }
        } else {
            // Reads the head; onCharacteristicRead calls readNext again, so reads run one at a
            // time per device.
            gatt.readCharacteristic(remaining.removeAt(0))
        }
    }

    /** The observation segments received so far, by address (an observation may span notifications). */
    private val segments = HashMap<String, ByteArray>()

    /** Each segment starts with a header: bit 0 marks the first segment, bit 1 the last. */
    private fun onObservationSegment(device: BluetoothDevice, value: ByteArray) {
        // An empty notification is ignored.
        val header = value.firstOrNull() ?: return
        // A first segment starts a new buffer, and a later one appends to the saved buffer; a
        // later segment with nothing saved is dropped. For example, headers 0x01, 0x00, 0x02 join
        // three payloads, and a lone 0x03 is a whole observation.
        val observation = (if (header.isBitSet(0)) ByteArray(0) else segments[device.address] ?: return) + value.dropFirstByte()
        // Not the last segment: store the buffer and wait for more.
        if (!header.isBitSet(1)) {
            segments[device.address] = observation
            return
        }
        segments.remove(device.address)
        // With no stored linked-organization map there is nowhere to upload, and the assembled
        // observation is discarded.
        val map = LinkedOrganizationStorage.map ?: return
        val reading = readNumericObservation(ByteReader(observation.toUByteArray())) ?: return
        // Uploads a single reading keyed by its type; the completion only logs the result.
        ExternalAccountManager.syncReadingsByKey(map.dataSyncUrl, map.linkId, mapOf(reading.getType() to listOf(reading)),
            map.getHealthDevice(device.address)?.encryptedId, false, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY) {
            HealthDataSyncLogger.logBluetoothMessage("Readings from ${device.address} synced: $it")
        }
    }

    /**
     * A numeric observation (class, length, flags, the fields the flags name, then unit and FLOAT
     * value) as a reading of the flowsheet row of its type; other observations give null.
     */
    private fun readNumericObservation(reader: ByteReader): NewFlowsheetReading? {
        // The class is read first; a non-numeric observation returns before anything more is read.
        if (HealthObservationClassType.fromArray(reader) != HealthObservationClassType.NUMERIC) return null
        reader.readUInt16() // the observation's length
        val flags = reader.readUInt16().toInt()
        // The same bit test as FlagValue.isPresent, applied to the 16-bit flags.
        fun has(flag: ObservationFieldFlag) = (flags shr flag.getValue()) and 1 == 1
        // Fields come in a fixed order, so each present one must be consumed, or the unit and
        // value would be read from the wrong offset.
        val type = if (has(ObservationFieldFlag.OBSERVATION_TYPE)) HealthObservationType.findByArray(reader) else null
        val time = if (has(ObservationFieldFlag.TIME_STAMP)) HealthObservationTimeStamp.parse(reader) else null
        // Fixed-size fields are skipped: duration 4, status 2, observation id 4 and patient id 1
        // bytes. For example, status plus observation id moves the position by 6.
        reader.position += listOf(ObservationFieldFlag.MEASUREMENT_DURATION to 4, ObservationFieldFlag.MEASUREMENT_STATUS to 2,
            ObservationFieldFlag.OBSERVATION_ID to 4, ObservationFieldFlag.PATIENT_ID to 1).sumOf { (flag, size) -> if (has(flag)) size else 0 }
        // Each of these lists is a count byte followed by 4 bytes per entry; a count of 3 skips 12
        // bytes after the count.
        listOf(ObservationFieldFlag.SUPPLEMENTAL_INFO, ObservationFieldFlag.DERIVED_FROM, ObservationFieldFlag.IS_MEMBER_OF)
            .filter { has(it) }.forEach { reader.position += 4 * reader.readByte().toInt() }
        val unit = HealthObservationUnit.findByArray(reader)
        val float = reader.readUInt32().toInt() // 8-bit exponent, 24-bit mantissa
        // A missing type flag, an unknown type or an unknown unit drops the reading.
        if (type == null || unit == null) return null
        // This is the IEEE 11073 32-bit FLOAT. Shifting left then arithmetically right by 8
        // sign-extends the mantissa, and the top byte is the signed exponent. For example,
        // 0xFE0004D2 gives 1234 × 10^-2 = 12.34. Without a time stamp the current time is used.
        return NewFlowsheetReading.createNumeric((float shl 8 shr 8) * 10.0.pow(float shr 24), FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY,
            type.dataType, unit.readingUnit, (time?.date ?: java.util.Date()).time)
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val device = gatt.device
            // A closed connection (see disconnect) reports nothing more.
            if (connections[device.address]?.gatt !== gatt) return
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                HealthDataSyncLogger.logBluetoothMessage("Connected to ${device.address}")
                listener?.onDeviceConnected(device)
                // Discovery runs on every connect, reconnects included; onServicesDiscovered then
                // chooses setup or live observations.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                HealthDataSyncLogger.logBluetoothMessage("Disconnected from ${device.address}")
                listener?.onDeviceDisconnected(device)
                listener?.onGattDisconnected(gatt)
                // A linked device keeps its pending connection, which reconnects when in range.
                if (LinkedOrganizationStorage.map?.isLinkedToAddress(device.address) != true) {
                    // Not linked: the entry is removed and the client closed, so it will not
                    // reconnect.
                    disconnect(device.address)
                } else synchronized(this@BluetoothDeviceManager) {
                    queue.removeAll { it.device.address == device.address }
                    if (pending?.device?.address == device.address) next()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Linked devices skip the service check and the information reads.
            if (gatt.device.address in pendingAddresses) {
                listener?.onGattConnected(gatt)
                gatt.startLiveObservations()
                return
            }
            if (!gatt.hasRequiredServices()) {
                listener?.onInvalidPeripheral(gatt.device)
                return
            }
            // Reads the pre-pairing characteristics the device has, one after another.
            reads[gatt.device.address] = informationToRead(gatt)
            readNext(gatt)
        }

        @Deprecated("Kept for devices before Android 13")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Older path: the value is taken from the characteristic, with null becoming empty,
            // and passed to the newer overload so both share one handler.
            @Suppress("DEPRECATION")
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            val info = getDeviceInfo(gatt.device)
            val type = characteristic.getCharacteristicType()
            // A failed read, or a device no longer in the map, stores nothing, but the read chain
            // still continues.
            if (status == BluetoothGatt.GATT_SUCCESS && info != null) {
                when (type) {
                    BluetoothCharacteristicType.DEVICE_NAME -> info.name = value.bytesToUtf8String()
                    BluetoothCharacteristicType.MANUFACTURER_NAME -> info.manufacturerName = value.bytesToUtf8String()
                    BluetoothCharacteristicType.MODEL_NUMBER -> info.modelNumber = value.bytesToUtf8String()
                    BluetoothCharacteristicType.MEDICAL_UDI -> info.id = value.bytesToUtf8String()
                    // Several types set the id, so whichever of them is read last wins.
                    BluetoothCharacteristicType.SERIAL_NUMBER, BluetoothCharacteristicType.SYSTEM_ID -> info.id = value.toHexString()
                    else -> {}
                }
            }
            // The raw read is reported for every status.
            listener?.onCharacteristicRead(gatt.device, characteristic, value)
            if (status == BluetoothGatt.GATT_SUCCESS && info != null) {
                // A type whose hasEncryptedValue is true goes to onValueWrittenRead; others go to
                // onValueWritten.
                if (type.hasEncryptedValue()) listener?.onValueWrittenRead(gatt.device, characteristic, value)
                else listener?.onValueWritten(gatt.device, characteristic, value)
            }
            // Called even after a failure so one bad read doesn't stop the rest.
            readNext(gatt)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            listener?.onCharacteristicWrite(gatt.device, characteristic)
            // Frees the in-flight slot whatever the status, starting the next queued request.
            next()
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            listener?.onNotificationSent(gatt.device, descriptor.characteristic)
            // Same as for writes: whatever the status, the next queued request starts.
            next()
        }

        @Deprecated("Kept for devices before Android 13")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // Live observation notifications are assembled and uploaded before the listener sees
            // the raw value.
            if (characteristic.getCharacteristicType() == BluetoothCharacteristicType.LIVE_HEALTH_OBSERVATIONS) onObservationSegment(gatt.device, value)
            listener?.onCharacteristicChanged(gatt.device, characteristic, value)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // Only reported to the listener; the queue is not touched.
            listener?.onMtuChanged(gatt.device, mtu)
        }
    }
}
