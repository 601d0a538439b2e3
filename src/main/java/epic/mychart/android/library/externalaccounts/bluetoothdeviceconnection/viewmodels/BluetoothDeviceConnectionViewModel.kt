/*
 * Holds the state of a Bluetooth LE device onboarding flow: the scan results, the chosen device,
 * scanning, selection and bonding flags exposed as StateFlows, and the current onboarding step.
 * The host passes in callbacks for starting and stopping the scan, reporting a link, showing
 * alerts and leaving the workflow, and the view model calls them as its state changes. In the
 * usual path, addScanResult fills scanResults, selectDevice picks a device, connectSelectedDevice
 * stops scanning and connects, and linkSelectedDevice links the device through
 * ExternalAccountManager. A link failure, an exclusion or a disconnect of the selected device goes
 * through resetSelection, which drops that device from the list and starts scanning again.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothServiceType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getScanResultName
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountActionListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountInfoListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.AccountLinkCallback
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/*
* This class is to handle the data of scan results and selected device
* */
class BluetoothDeviceConnectionViewModel(
    val onboardingSteps: ArrayList<IOnboardingComponentAPI.OnboardingStep>,
    val didLoadData: () -> Unit,
    val dismissWorkflow: () -> Unit,
    private val startScan: () -> Unit,
    private val stopScan: () -> Unit,
    val onDeviceLinked: (BluetoothDevice?) -> Unit,
    val showErrorAlert: (Int) -> Unit,
    private val showExistingLinkAlert: () -> Unit,
) : ViewModel() {
    /**
     * Changed only through setSelectedDevice, so the selection flag and the bonding flag stay in
     * step with it.
     */
    var selectedDevice: BluetoothDevice? = null
        private set
    private val applicationContext = MyChartManager.applicationContext
    private val onboardingApi: IOnboardingComponentAPI? = ComponentAPIProvider.get(
        ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java
    )
    /**
     * Set before a link request starts and cleared only when that request fails. While it is set,
     * a second link request is ignored and a disconnect does not reset the selection.
     */
    private var isLinkInProgress = false
    /**
     * After a successful link this holds the device info's display name, not the id passed to
     * onSucceeded. displayName reads it first.
     */
    private var linkId = ""

    private val scanningState = MutableStateFlow(false)
    private val deviceSelectedState = MutableStateFlow(false)
    private val bondingState = MutableStateFlow(false)

    /**
     * Sets the bonding flag even when no device is selected. setSelectedDevice clears the flag
     * again on every selection change.
     */
    fun startBonding() {
        bondingState.value = true
        selectedDevice?.let {
            BluetoothDeviceManager.initiateBonding(it)
        }
    }

    /**
     * Used by checkExistingLink when the registry has no account info yet. Once loading finishes,
     * it reads the registry again and runs the same checks.
     */
    private val loadDataCallback = object : AccountInfoListener {
        override fun onLoaded() {
            ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)?.let {
                handleAccountInfo(it)
            }
        }

        override fun onError(
            error: ErrorInfo?,
        ) {
            showErrorAlert(R.string.wp_generic_data_cannot_be_loaded_message)
        }
    }

    val scanningFlow = scanningState.asStateFlow()
    val deviceSelectedFlow = deviceSelectedState.asStateFlow()
    val bondingFlow = bondingState.asStateFlow()
    val scanResults = mutableStateListOf<ScanResult>()
    /**
     * Addresses that addScanResult always rejects. Nothing in this class removes entries from it.
     */
    private val excludedAddresses = mutableListOf<String>()

    /**
     * Starts at the first step, so an empty onboardingSteps list makes construction throw.
     */
    private var currentStep: OnboardingStep = onboardingSteps[0]

    /**
     * Uses the unwrapped linked name when there is one. Otherwise it uses the scan name of the
     * selected device's result, and otherwise an empty string.
     */
    val displayName: String
        get() = StringUtils.unwrap(linkId) ?: scanResults.firstOrNull { it.device == selectedDevice }?.getScanResultName() ?: ""

    fun connectSelectedDevice(context: Context) {
        val device = selectedDevice ?: return

        // Scanning stops before the connection attempt and before the loading indicator stays up
        // until resetSelection hides it.
        stopScanning()
        onboardingApi?.showOnboardingLoadingIndicator(context)
        BluetoothDeviceManager.connect(device, context)
        // Copies the name and specializations from the selected device's scan record into
        // BluetoothDeviceManager.
        applyScanRecord(device)
    }

    fun linkSelectedDevice() {
        // Does nothing when nothing is selected or BluetoothDeviceManager returns no device info;
        // in those cases the in-progress flag stays false.
        if (isLinkInProgress) return

        selectedDevice?.let { device ->
            BluetoothDeviceManager.getDeviceInfo(device)?.let { deviceInfo ->
                isLinkInProgress = true

                ExternalAccountManager.linkDevice(applicationContext, deviceInfo, object : AccountLinkCallback {
                    override fun onSucceeded(linkId: String) {
                        this@BluetoothDeviceConnectionViewModel.linkId = deviceInfo.getDisplayName()
                        onDeviceLinked(device)
                    }

                    // Reports a null device, disconnects, and clears the in-progress flag before
                    // resetSelection so that scanning and selection can start over.
                    override fun onError(e: ErrorInfo?) {
                        onDeviceLinked(null)
                        BluetoothDeviceManager.disconnect(device)
                        isLinkInProgress = false
                        resetSelection()
                    }
                })
            }
        }
    }

    /** The selected device is to be linked: links it ([linkSelectedDevice]). */
    fun setLinkInProgress() = linkSelectedDevice()

    /** The user leaves the workflow. */
    fun onExit() = dismissWorkflow()

    /**
     * Uses cached account info when it is present. Otherwise it fetches the info using the stored
     * link id and lets loadDataCallback handle the result.
     */
    fun checkExistingLink() {
        val accountInfo = ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
        accountInfo?.let {
            handleAccountInfo(it)
            return
        }

        // If info isn't loaded for any reason, load data
        val organizationMap = LinkedOrganizationStorage.getMapForCurrentOrgAndPatient()
        // When no organization map exists, an empty id is sent.
        val persistentId = organizationMap?.linkId ?: ""
        ExternalAccountManager.getExternalAccountInfo(persistentId, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY, loadDataCallback)
    }

    fun resetSelection() {
        onboardingApi?.hideOnboardingLoadingIndicator(applicationContext)
        // The device is removed from the visible list. A later advertisement can add it back,
        // because addScanResult appends any address that is missing.
        scanResults.removeAll { it.device == selectedDevice }
        setSelectedDevice(null)
        onboardingApi?.disablePositiveButton(applicationContext)
        startScanning()
    }

    /**
     * Calling this twice only starts the scan once; stopScanning is guarded the same way.
     */
    fun startScanning() {
        if (scanningState.value) return

        startScan()
        scanningState.value = true
    }

    fun stopScanning() {
        if (!scanningState.value) return

        stopScan()
        scanningState.value = false
    }

    fun unlinkAccount() {
        ExternalAccountManager.unlinkCurrentDevice(applicationContext, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY,
            object: AccountActionListener {
                override fun onSucceeded() { didLoadData() }

                override fun onError(
                    error: ErrorInfo?,
                ) { showErrorAlert(R.string.wp_bluetooth_device_connection_unlinking_error_toast) }
            })
    }

    /**
     * The address is remembered even when the device is not selected, so later scan results from
     * it are dropped.
     */
    fun excludeDevice(device: BluetoothDevice) {
        excludedAddresses.add(device.address)

        if (selectedDevice == device) {
            resetSelection()
        }
    }

    /**
     * The positive button is enabled only when going from no selection to a selection. Switching
     * between devices leaves it as it is.
     */
    fun selectDevice(device: BluetoothDevice) {
        if (selectedDevice == null) {
            onboardingApi?.enablePositiveButton(applicationContext)
        }
        setSelectedDevice(device)
    }

    private fun setSelectedDevice(device: BluetoothDevice?) {
        selectedDevice = device
        deviceSelectedState.value = device != null
        bondingState.value = false
    }

    /**
     * Returns true only when a new address is appended. A repeat address replaces its old entry
     * and returns false. For example, results from addresses A, B, A leave two entries, with A
     * updated in place.
     */
    fun addScanResult(result: ScanResult): Boolean {
        val address = result.device.address
        if (excludedAddresses.contains(address)) return false

        val organizationMap = LinkedOrganizationStorage.map
        // Devices whose address is already linked in the stored organization map are hidden.
        if (organizationMap?.isLinkedToAddress(address) == true) {
            return false
        }

        val newResultIndex = scanResults.indexOfFirst { it.device.address == address }
        if (newResultIndex == -1) {
            scanResults.add(result)
            return true
        }

        scanResults[newResultIndex] = result
        return false
    }

    /**
     * A disconnect during a link is left to the link callbacks.
     */
    fun onDeviceDisconnected(device: BluetoothDevice) {
        if (device == selectedDevice && !isLinkInProgress) {
            resetSelection()
        }
    }


    fun applyScanRecord(device: BluetoothDevice) {
        // Outside the BLE_SCANNING step nothing is applied.
        if (currentStep != OnboardingStep.BLE_SCANNING) return

        // Looks up the scan result of the current selection, while the values are stored against
        // the device passed in.
        val newResult = scanResults.firstOrNull { it.device == selectedDevice }
        val scanRecord = newResult?.scanRecord

        val deviceName = StringUtils.unwrap(scanRecord?.deviceName)
        if (deviceName != null) {
            BluetoothDeviceManager.setDeviceName(device, deviceName)
        }

        scanRecord?.serviceData?.get(BluetoothServiceType.GENERIC_HEALTH_SENSOR.parcelUuid)?.let {
            val reader = ByteReader(it.toUByteArray())
            // The first byte is the number of device codes. For example, a count of 2 means two
            // fromReader calls, and any call that returns null is dropped from the list.
            val deviceCodeCount = reader.readUByte()

            val deviceCodes = (0 until deviceCodeCount.toInt()).mapNotNull {
                DeviceCode.fromReader(reader)
            }

            BluetoothDeviceManager.setSpecializations(device, deviceCodes)
        }
    }

    fun handleAccountInfo(info: ExternalAccountInfo) {
        // Without security, an error alert is shown and didLoadData is not called.
        if (!info.hasSecurity()) {
            showErrorAlert(R.string.wp_deeplink_nosecurity)
            return
        }

        // An account that is linked but not identity-verified is treated like a link from another
        // organization: the existing-link alert is shown.
        val identityVerificationFailed = info.getLinkStatus().isLinked && !info.getLinkStatus().isIdentityVerified

        // True only when a map exists and is not linked to the current organization. With no map,
        // this is false.
        val movedOrganization = LinkedOrganizationStorage.map?.isLinkedToCurrentOrg()?.not() ?: false
        if (identityVerificationFailed || movedOrganization) {
            showExistingLinkAlert()
            return
        }

        didLoadData()
    }

    /**
     * Moves to the next step in onboardingSteps. It does nothing on the last step or when the
     * current step is not in the list; for example, with three steps at index 2, the step stays
     * the same.
     */
    fun advanceStep() {
        val currentStepIndex = onboardingSteps.indexOf(currentStep)
        if (currentStepIndex == -1 || currentStepIndex == onboardingSteps.size - 1) return

        currentStep = onboardingSteps[currentStepIndex + 1]
    }
}
