/*
 * Runs a paged Compose flow that finds, confirms and links a Bluetooth Low Energy health sensor.
 * onCreate builds the ordered step list and registers the fragment with BluetoothDeviceManager. It
 * then hands the view model callbacks for scanning, paging, dialogs and closing. The screen shows
 * a spinner until the view model calls onLoadDataCallback, then a pager that moves only through
 * goToNextPage. GATT events from BluetoothDeviceManager arrive through the GattEventListener
 * overrides, and their UI work is posted to the main looper. Permissions are requested in a fixed
 * chain: disclosures, Bluetooth, location, background location, then the next page.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.fragments

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getCharacteristicType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getDeviceInfoText
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothServiceType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.GattEventListener
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views.BluetoothDeviceConnectedView
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views.BluetoothDeviceScanningView
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views.BluetoothPermissionsView
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceConnectionViewModel
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.PermissionUtil

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements GattEventListener so BluetoothDeviceManager can report connection and characteristic
 * events here. Implements PermissionUtil.PermissionListener so PermissionUtil can register, launch
 * and answer permission requests through this fragment.
 */
class BluetoothDeviceConnectionFragment : ComposableHostComponentFragment(), GattEventListener, PermissionUtil.PermissionListener {

    private var hostContext: Context? = null
    /**
     * pagerState and coroutineScope are assigned inside DeviceConnectionPager, so goToNextPage
     * must not run before the pager has been composed.
     */
    private lateinit var pagerState: PagerState
    private lateinit var pages: ArrayList<OnboardingStep>
    private lateinit var coroutineScope: CoroutineScope
    /**
     * Assigned on every composition of ComposableContent; onLoadDataCallback writes to it, so that
     * callback needs the content to have been composed first.
     */
    private lateinit var isLoadingData: MutableState<Boolean>
    /**
     * Created in onCreate and read by ConnectionDialogListener, which is why it is internal rather
     * than private.
     */
    internal lateinit var viewModel: BluetoothDeviceConnectionViewModel
    /**
     * May be null; it is only used through a safe call when hiding the loading indicator.
     */
    private val onboardingApi = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
    private val permissionLauncher = PermissionUtil.createPermissionLauncher(this)
    /**
     * Holds the listener of the latest permission request, so the launcher's result can be routed
     * back to it through getPermissionListener.
     */
    private var permissionListener: PermissionUtil.PermissionRequest2? = null
    private var visiblePages: List<OnboardingStep>? = null

    /**
     * Lazy, so the system service is looked up on first use; the cast is not a safe cast, so that
     * first use needs an attached activity.
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        val bluetoothManager = activity?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }
    private val bluetoothLeScanner by lazy { bluetoothAdapter.bluetoothLeScanner }

    /**
     * Only results that viewModel.addScanResult accepts (returns true for) trigger a spoken
     * announcement, and only when accessibility services are enabled.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if (viewModel.addScanResult(result)) {
                // The safe cast turns a missing or unexpected service into null, which ends the
                // chain without announcing.
                activity?.getSystemService(Context.ACCESSIBILITY_SERVICE)
                    .let { service -> service as? AccessibilityManager }
                    ?.let { accessibilityManager ->
                        if (!accessibilityManager.isEnabled)
                            return@let // If accessibility is disabled, just exit without actually doing anything.

                        // If it is enabled, we should fire an alert off though.
                        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)

                        event.text.add(getString(R.string.wp_bluetooth_ax_new_device_found))
                        accessibilityManager.sendAccessibilityEvent(event)
                    }
            }
        }

        // A failed scan is only logged; the view model and the UI are not told.
        override fun onScanFailed(errorCode: Int) {
            Log.e("MyChart", "onScanFailed: code $errorCode")
        }
    }
    /**
     * Low-latency mode scans aggressively, and the filter limits results to devices advertising
     * the generic health sensor service UUID.
     */
    private val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    private val scanFilter = ScanFilter.Builder().setServiceUuid(BluetoothServiceType.GENERIC_HEALTH_SENSOR.parcelUuid).build()
    /**
     * Whatever the settings screen returns, Bluetooth is checked again, so the disabled dialog
     * reappears or scanning starts.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkBluetoothEnabled()
        }

    /**
     * The host's top bar and close button are turned off, so this title is never shown and stays
     * empty.
     */
    @Composable
    override fun getTitle(): String {
        return ""
    }
    override fun shouldShowTopBar(): Boolean {
        return false
    }
    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Everything below needs a context; if there is none, neither the GATT listener nor
        // viewModel is set.
        val context = context ?: return
        // Registers for GATT callbacks for the fragment's lifetime; onDestroy clears the
        // registration.
        BluetoothDeviceManager.setListener(this)

        // Page order follows this list. With permissions missing the pages are BLE_PERMISSIONS,
        // BLE_SCANNING, BLE_DEVICE_CONNECTED; with them granted only the last two remain.
        val steps = arrayListOf(
            OnboardingStep.BLE_SCANNING,
            OnboardingStep.BLE_DEVICE_CONNECTED
        )

        if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionProminentDisclosure.BLUETOOTH_DEVICE_CONNECTION.permissions)) {
            // If we don't have permissions, add the permission request step.
            steps.add(0, OnboardingStep.BLE_PERMISSIONS)
        }

        // Instantiate the viewmodel out here
        viewModel = BluetoothDeviceConnectionViewModel(
            steps,
            ::onLoadDataCallback,
            ::closeFragment,
            ::startScanning,
            ::stopScanning,
            { device: BluetoothDevice? ->
                if (device == null) {
                    // A null device means linking failed; the toast is posted to the main looper
                    // because this callback may run on any thread.
                    Handler(Looper.getMainLooper()).post { showLinkingErrorToast(context) }
                } else {
                    // On success the pager moves to the connected page first, and the device is
                    // disconnected afterwards.
                    goToNextPageCallback()
                    BluetoothDeviceManager.disconnect(device)
                }
            },
            { message: Int -> showFailureDialogCallback(message) },
            ::showExistingConnectionCallback
        )
    }
    override fun onDestroy() {
        super.onDestroy()

        // Clears the listener so GATT events stop reaching a destroyed fragment.
        BluetoothDeviceManager.setListener(null)

        // Any exception while stopping the scan, including an uninitialized viewModel, is
        // swallowed so destruction still completes.
        try {
            viewModel.stopScanning()
        }
        catch (e: Exception) {}
    }

    @Composable
    override fun ComposableContent(padding: Float) {
        // remember keeps one state object across recompositions, and the field is pointed at it so
        // onLoadDataCallback can clear the spinner.
        val isLoading = remember { mutableStateOf(true) }.also { isLoadingData = it }
        // Runs once when the content enters composition. It checks Bluetooth first, which may
        // start scanning, then asks the view model about an existing link.
        LaunchedEffect(Unit) {
            checkBluetoothEnabledCallback()
            viewModel.checkExistingLink()
        }

        // Stays true until the view model reports loaded data through onLoadDataCallback.
        if (isLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(colorResource(id = com.brivitra.patientengagement.core.R.color.wp_ExtremelyLightGrey)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(36.dp),
                    color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))
                )
            }
        }
        else {
            // rememberSaveable captures the steps value on first composition and returns that same
            // value on later recompositions.
            pages = rememberSaveable { viewModel.onboardingSteps }
            // Filter out the welcome step.
            visiblePages = pages.filter { step -> step != OnboardingStep.WELCOME }
            Column(
                modifier = Modifier
                    .background(Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.BACKGROUND_COLOR)))
            ) {
                // insetsState comes from the host base class and is passed down so each page can
                // pad for system bars.
                DeviceConnectionPager(insetsState.value)
            }
        }
    }

    override fun getRequiredContext(): Context = requireContext()

    override fun requestPermissions(
        permissions: Array<String>,
        requestPermissionListener: PermissionUtil.PermissionRequest2
    ) {
        // The listener must be stored before launching, because the launch result looks it up
        // through getPermissionListener.
        permissionListener = requestPermissionListener
        permissionLauncher?.launch(permissions)
    }

    override fun registerPermissionLauncher(contract: ActivityResultContracts.RequestMultiplePermissions, activityResultCallback: ActivityResultCallback<Map<String, Boolean>>): ActivityResultLauncher<Array<String>> {
        return registerForActivityResult(contract, activityResultCallback)
    }

    override fun getPermissionListener(): PermissionUtil.PermissionRequest2? = permissionListener

    override fun getComponentActivity(): ComponentActivity = requireActivity()

    /**
     * Disabled Bluetooth shows a blocking dialog with settings and cancel. Enabled Bluetooth with
     * granted permissions starts scanning. Enabled without permissions does nothing, and the
     * permissions page drives the flow. The dialog call is the whole body of the unbraced if, so
     * the else-if pairs with it.
     */
    private fun checkBluetoothEnabled() {
        val context = this.context ?: return

        if (!bluetoothAdapter.isEnabled)
            // Show the error dialog.
            AlertDialogHelper.showAlertDialog(
                context,
                getString(R.string.wp_generic_failure_title),
                getString(R.string.wp_bluetooth_device_connection_bluetooth_disabled_alert_message, getString(R.string.wp_bluetooth_name)),
                getString(R.string.wp_generic_go_to_settings),
                getString(R.string.wp_generic_cancel),
                false,
                object : AlertDialogHelper.AlertDialogListener {
                    override fun onDismiss(di: DialogInterface) { /* Do nothing */ }

                    // Cancelling leaves the flow entirely by closing the component.
                    override fun onNegativeButtonClick(di: DialogInterface, i: Int) {
                        // Dispatch an event to dismiss this component
                        componentHost?.closeComponentFragment(id)
                    }


                    // The Bluetooth settings screen is preferred; if no activity resolves that
                    // intent, the general settings screen opens instead.
                    override fun onPositiveButtonClick(di: DialogInterface, i: Int) {

                        var intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                        intent = if (intent.resolveActivity(requireActivity().packageManager) != null) {
                            intent
                        }
                        else {
                            Intent(Settings.ACTION_SETTINGS)
                        }
                        activityLauncher.launch(intent)
                    }

                }
            )

        else if (com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionProminentDisclosure.BLUETOOTH_DEVICE_CONNECTION.permissions))
            viewModel.startScanning()

    }

    @OptIn(ExperimentalFoundationApi::class)
    @SuppressLint("MissingPermission")
    @Composable
    fun DeviceConnectionPager(
        insets: WindowInsetsCompat? = null
    ) {
        // The page count reads pages.size, and the pager state and coroutine scope are stored for
        // goToNextPage to use outside composition.
        pagerState = rememberPagerState { pages.size }
        hostContext = LocalContext.current
        coroutineScope = rememberCoroutineScope()

        // Swiping is disabled, so the page changes only through goToNextPage.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = false,
        ) { pageIndex ->

            GetPageForPager(
                step = pages[pageIndex],
                insets = insets
            )
        }
    }

    @Composable
    fun GetPageForPager(
        step: OnboardingStep?,
        insets: WindowInsetsCompat? = null
    ) {
        // Any step without a dedicated view, such as WELCOME or null, renders as an empty
        // full-size spacer.
        when (step) {
            OnboardingStep.BLE_SCANNING -> { BluetoothDeviceScanningView(viewModel, insets) }
            OnboardingStep.BLE_DEVICE_CONNECTED -> { BluetoothDeviceConnectedView(viewModel, insets) }
            OnboardingStep.BLE_PERMISSIONS -> { BluetoothPermissionsView(
                { showDisclosuresCallback() },
                viewModel,
                insets
            )}
            else -> { Spacer(modifier = Modifier.fillMaxSize()) }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onGattConnected(gatt: BluetoothGatt) {
        // A connected GATT session is treated as the device being linked in the view model.
        val device = gatt.device
        viewModel.onDeviceLinked(device)
    }

    override fun onValueWritten(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        val characteristicType = characteristic.getCharacteristicType()

        // Only a write to the SECURITY_LEVELS characteristic triggers the confirmation dialog;
        // every other characteristic is ignored.
        when (characteristicType) {
            BluetoothCharacteristicType.SECURITY_LEVELS -> {
                // A security level was written, so ask the user to confirm the connection.
                Handler(Looper.getMainLooper()).post { showConnectConfirmationCallback() }
            }
            else -> { /* Do nothing here, catch-all */ }
        }
    }

    override fun onValueWrittenRead(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        // Events for any device other than the one the user selected are dropped.
        if (device != viewModel.selectedDevice)
            // This isn't the device we're looking at, so skip it.
            return

        val deviceInfo = BluetoothDeviceManager.getDeviceInfo(device) ?: return // if we don't have device info, skip the device

        val deviceLinkInfo = ExternalAccountRegistry.getAccountInfo(FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)

        // A missing registry entry counts as not linked, so the link simply proceeds.
        if (deviceLinkInfo == null || !deviceLinkInfo.isDeviceLinked(deviceInfo.id)) {
            viewModel.setLinkInProgress()
            return
        }

        // If we got here, that means that we are currently linked to this device already; show the override/leave it as is alert.
        val title = getString(R.string.wp_generic_failure_title)

        // Don't show the alert if we don't have a brand name or profile
        val brandName = WebServer.currentServer?.myChartBrandName ?: return
        val profile = MyChartSession.currentPatient ?: return

        // For a proxy profile the message also names the patient, using the patient's full name.
        val message = if (profile.isProxy())
            getString(R.string.wp_bluetooth_device_connection_already_linked_message_proxy, device.name, brandName, profile.fullname)
        else
            getString(R.string.wp_bluetooth_device_connection_already_linked_message, device.name, brandName)
        val positiveButton = getString(R.string.wp_bluetooth_device_connection_already_linked_override_button)
        val negativeButton = getString(R.string.wp_health_links_leave_as_is_button)

        // Posted to the main looper because the dialog must be shown on the UI thread.
        Handler(Looper.getMainLooper()).post { showExistingLinkAlert(title, message, positiveButton, negativeButton) }
    }

    override fun onInvalidPeripheral(device: BluetoothDevice) {
        val context = context ?: return

        // The message names the device and the app; the toast is posted to the main thread, while
        // the device is excluded right away on the calling thread.
        val message = getString(R.string.wp_bluetooth_device_connection_invalid_peripheral, device.name, MyChartManager.getApplicationName(context))
        Handler(Looper.getMainLooper()).post { showErrorToast(context, message) }
        viewModel.excludeDevice(device)
    }

    override fun onGattDisconnected(gatt: BluetoothGatt) {
        val context = context ?: return

        // A dropped GATT connection shows a generic error toast and clears the selection, so the
        // user can pick a device again.
        val message = getString(R.string.wp_bluetooth_device_connection_unknown_error, gatt.device.name)
        Handler(Looper.getMainLooper()).post { showErrorToast(context, message) }
        viewModel.resetSelection()
    }

    /**
     * Reports the view model's current selection as the listener's device.
     */
    override val device: BluetoothDevice? get() = viewModel.selectedDevice

    override fun onDeviceDisconnected(device: BluetoothDevice) = viewModel.onDeviceDisconnected(device)

    private fun checkBluetoothEnabledCallback() = checkBluetoothEnabled()
    private fun closeFragment() {
        componentHost?.closeComponentFragment(id)
    }
    @SuppressLint("MissingPermission")
    private fun startScanning() { bluetoothLeScanner.startScan(listOf(scanFilter), scanSettings, scanCallback) }
    @SuppressLint("MissingPermission")
    private fun stopScanning() { bluetoothLeScanner.stopScan(scanCallback) }
    /**
     * Clearing the flag swaps the spinner for the pager on the next recomposition.
     */
    private fun onLoadDataCallback() { isLoadingData.value = false }
    private fun goToNextPageCallback() { goToNextPage() }
    private fun requestLocationPermissionsCallback() { requestLocationPermissions() }
    private fun requestBackgroundLocationCallback (){ requestBackgroundLocation() }
    private fun showFailureDialogCallback(message: Int) { showFailureDialog(message) }
    private fun showExistingConnectionCallback() { showExistingConnectionDialog() }
    private fun showDisclosuresCallback() { showProminentDisclosures() }
    /**
     * Does nothing without a context or a selected device. Cancel disconnects and clears the
     * selection; Connect starts bonding.
     */
    private fun showConnectConfirmationCallback() {
        val context = context ?: return
        val content = viewModel.selectedDevice
            ?: return

        val title = getString(R.string.wp_bluetooth_device_connection_confirmation_alert_title, viewModel.displayName)
        val message = content.getDeviceInfoText(context)
        val positiveButton = getString(R.string.wp_bluetooth_device_connection_connect_button_text)
        val negativeButton = getString(R.string.wp_generic_cancel)

        AlertDialogHelper.showAlertDialog(context, title, message, positiveButton, negativeButton, false, object : AlertDialogHelper.AlertDialogListener {
            override fun onDismiss(dialog: DialogInterface) { /* Do nothing */ }

            override fun onNegativeButtonClick(dialog: DialogInterface?, which: Int) {
                // Disconnect from the device
                viewModel.selectedDevice?.let { BluetoothDeviceManager.disconnect(it) }
                viewModel.resetSelection()
            }

            override fun onPositiveButtonClick(dialog: DialogInterface?, which: Int) {
                viewModel.startBonding()
            }
        })
    }

    private fun goToNextPage() {
        // With 3 pages on page 2, nextPage is 3, which equals pageCount, so the method returns and
        // the last page stays.
        val nextPage = pagerState.currentPage + 1
        if (nextPage == pagerState.pageCount) return

        // The scroll animates in a coroutine. The loading indicator is hidden and advanceStep runs
        // immediately, without waiting for the animation to finish.
        coroutineScope.launch {
            pagerState.animateScrollToPage(nextPage)
        }

        onboardingApi?.hideOnboardingLoadingIndicator(requireContext())
        viewModel.advanceStep()
    }

    /**
     * Last link of the permission chain: it shows a rationale for background location, and a grant
     * advances the pager.
     */
    private fun requestBackgroundLocation() {
        showPermissionRationale(
            PermissionGroup.BACKGROUND_LOCATION,
            R.string.wp_bluetooth_device_connection_background_location_permissions_rationale_title,
            R.string.wp_bluetooth_device_connection_background_location_permissions_rationale_message
        ) { goToNextPageCallback() }
    }

    /**
     * First link of the chain, reached after the disclosures complete; a grant moves on to
     * location permissions.
     */
    private fun requestBluetoothPermissions() {
        showPermissionRationale(
            PermissionGroup.BLUETOOTH_ALL
        ) { requestLocationPermissionsCallback() }
    }

    /**
     * Second link: a location grant moves on to the background location request.
     */
    private fun requestLocationPermissions() {
        showPermissionRationale(
            PermissionGroup.LOCATION
        ) { requestBackgroundLocationCallback() }
    }

    /**
     * Any dismissal of this failure dialog closes the whole component.
     */
    private fun showFailureDialog(message: Int) {
        AlertDialogHelper.showMessageDialog(
            context,
            R.string.wp_generic_failure_title,
            message,
        0,
            object : AlertDialogHelper.DialogDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    componentHost?.closeComponentFragment(id)
                }

                override fun onButtonClick(dialog: DialogInterface?, which: Int) {}

            }
        )
    }

    private fun showExistingConnectionDialog() {
        val context = this.context ?: return

        // Missing organization or nickname values become empty strings, so the dialog still shows.
        val organizationName = WebServer.currentServer?.organizationName ?: ""
        val profileName = MyChartSession.currentPatient?.nickname ?: ""
        val title = getString(R.string.wp_health_links_existing_connection_title)
        val message = getString(R.string.wp_health_links_existing_connection_message, MyChartManager.getApplicationName(context), getString(R.string.wp_bluetooth_name), getString(R.string.wp_bluetooth_name), profileName, organizationName)
        val positiveButton = getString(R.string.wp_health_links_override_existing_connection_button)
        val negativeButton = getString(R.string.wp_health_links_leave_as_is_button)

        // Override links the selected device anyway; leave-as-is closes the component.
        AlertDialogHelper.showAlertDialog(context, title, message, positiveButton, negativeButton, false,
            object : AlertDialogHelper.AlertDialogListener {
                override fun onDismiss(dialog: DialogInterface) { /* Do nothing */ }

                override fun onNegativeButtonClick(dialog: DialogInterface, which: Int) {
                    // Exit out of the component fragment
                    componentHost?.closeComponentFragment(id)
                }

                override fun onPositiveButtonClick(dialog: DialogInterface, which: Int) {
                    viewModel.linkSelectedDevice()
                }
            }
        )
    }

    /**
     * Completing the disclosures starts the permission chain with the Bluetooth group. Dismissing
     * them posts a toast and closes the component at once.
     */
    fun showProminentDisclosures() {

        val context = this.context ?: return
        com.brivitra.patientengagement.core.permissions.PermissionUtil.showProminentDisclosures(context, PermissionProminentDisclosure.BLUETOOTH_DEVICE_CONNECTION,
            object : IOnProminentDisclosuresCompleted {
                override fun onCompleted() {
                    requestBluetoothPermissions()
                }

                override fun onDismissed() {
                    Handler(Looper.getMainLooper()).post { showMessageToast(context, R.string.wp_prominent_disclosures_skip_missing_permission_toast) }
                    componentHost?.closeComponentFragment(id)
                }

            }
        )
    }

    private fun showLinkingErrorToast(context: Context) {
        showErrorToast(context, R.string.wp_bluetooth_device_connection_linking_error_toast)
    }

    /**
     * Message toasts use the long duration; the error toasts below use the short one.
     */
    private fun showMessageToast(context: Context, messageResource: Int) {
        Toast.makeText(context, messageResource, Toast.LENGTH_LONG).show()
    }

    private fun showErrorToast(context: Context?, message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    private fun showErrorToast(context: Context?, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * ConnectionDialogListener handles the buttons: override continues linking, and leave-as-is
     * disconnects and clears the selection.
     */
    private fun showExistingLinkAlert(title: String, content: String, positiveButton: String, negativeButton: String) {
        AlertDialogHelper.showConfirmationDialog(context, title, content, positiveButton, negativeButton, ConnectionDialogListener(this))
    }

    /**
     * Rationale title and message default to 0 when the caller has none. Denial always shows the
     * missing-permissions error dialog. The result listener keeps every argument so a retry can
     * repeat the same request.
     */
    internal fun showPermissionRationale(group: PermissionGroup, rationaleTitle: Int = 0, rationaleMessage: Int = 0, onPermissionsGranted: () -> Unit) {
        PermissionUtil.requestPermissionGroup(
            this,
            group,
            rationaleTitle,
            rationaleMessage,
            PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR,
            R.string.wp_generic_failure_title,
            R.string.wp_bluetooth_device_connection_missing_permissions_message_android,
            R.string.wp_utils_permission_set_permissions,
            R.string.wp_generic_cancel,
            true,
            PermissionResultListener(onPermissionsGranted, this, group, rationaleTitle, rationaleMessage)
        )
    }

}
