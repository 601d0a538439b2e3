/*
 * Renders the Bluetooth device scanning step of an onboarding workflow, plus a troubleshooting
 * sheet that can be opened from it. BluetoothDeviceScanningView builds an OnboardingDetails value
 * whose buttons call into the view model and whose body is BodyContentView. It then hands that
 * value to the onboarding component fetched from ComponentAPIProvider. The view model's
 * scanningFlow drives both the Continue button's enabled state and which text BodyContentView
 * shows, while bondingFlow adds pairing instructions. A local isSheetVisible flag, set by the
 * troubleshooting button and cleared on dismiss, controls a ModalBottomSheet that lists tips and
 * any support contacts taken from the current server.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceConnectionViewModel
import epic.mychart.android.library.prelogin.WebServer

/**
 * Shows the scanning step; windowInsetsCompat is forwarded to the onboarding view only when it is
 * supplied, and both back and cancel end in disconnectAndExit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BluetoothDeviceScanningView(
    viewModel: BluetoothDeviceConnectionViewModel,
    windowInsetsCompat: WindowInsetsCompat? = null
) {
    // SideEffect runs after every successful composition of this function, so startScanning is
    // called again on each recomposition (for example whenever scanningFlow or isSheetVisible
    // changes), not only on first display.
    SideEffect {
        viewModel.startScanning()
    }

    // skipPartiallyExpanded makes the sheet open straight to its full height instead of stopping
    // at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Kept with remember, so it survives recomposition but resets to hidden when this view leaves
    // composition.
    var isSheetVisible by remember { mutableStateOf(false) }

    // True whenever scanningFlow holds false; it is passed as isPositiveButtonDisabled, so
    // Continue is enabled only while scanningFlow is true. collectAsStateWithLifecycle collects
    // only while the lifecycle is at least STARTED.
    val isConnecting = !viewModel.scanningFlow.collectAsStateWithLifecycle().value

    // Null when the current server is not an IPEPhonebookEntry; both support values below are then
    // null, and the sheet shows the contact-your-organization message instead of buttons.
    val phonebookEntry = WebServer.currentServer as? IPEPhonebookEntry

    val supportEmail = phonebookEntry?.supportEmailAddress
    val supportPhone = (WebServer.currentServer as? IPEPhonebookEntry)?.supportPhoneNumber

    val context = LocalContext.current
    // The header title and its accessibility label use the same format string, filled with the
    // displayed and the spoken form of the Bluetooth name respectively.
    val onboardingStepDetails = IOnboardingComponentAPI.OnboardingDetails(
        currentStep = IOnboardingComponentAPI.OnboardingStep.BLE_SCANNING,
        headerTitle = context.getString(R.string.wp_bluetooth_device_connection_workflow_title,
            context.getString(R.string.wp_bluetooth_name)),
        headerTitleAccessibilityLabel = context.getString(R.string.wp_bluetooth_device_connection_workflow_title,
            context.getString(R.string.wp_bluetooth_name_accessibility)),
        headerImage = R.drawable.wp_scanning_device,
        positiveButtonText = context.getString(R.string.wp_generic_continue),
        negativeButtonText = context.getString(R.string.wp_bluetooth_device_connection_open_troubleshooting_button),
        isPositiveButtonDisabled = isConnecting,
        positiveButtonAction = { viewModel.connectSelectedDevice(context) },
        negativeButtonAction = { isSheetVisible = true },
        backButtonAction = { disconnectAndExit(viewModel) },
        cancelButtonAction = { disconnectAndExit(viewModel) },
        onboardingSteps = viewModel.onboardingSteps,
        bodyContentView = {
            BodyContentView(LocalContext.current, viewModel)
        },
        showProgressIndicator = true
    )

    // The Scaffold's contentPadding is applied only to the bottom sheet, not to the onboarding
    // view.
    Scaffold { contentPadding ->
        val onboardingView = ComponentAPIProvider
            .get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
        // If the provider returns null for the onboarding key, the safe calls skip rendering and
        // the step shows nothing.
        if (windowInsetsCompat != null) onboardingView?.OnboardingStepView(onboardingStepDetails, windowInsetsCompat)
        else onboardingView?.OnboardingStepView(onboardingStepDetails)

        if (isSheetVisible) {
            // Dp.Unspecified removes the default maximum sheet width so it can span wide screens;
            // dismissing the sheet resets isSheetVisible, which removes it from composition.
            ModalBottomSheet(
                onDismissRequest = { isSheetVisible = false },
                modifier = Modifier.padding(contentPadding),
                sheetState = sheetState,
                sheetMaxWidth = Dp.Unspecified,
                content = {
                    TroubleshootingView(
                        context = LocalContext.current,
                        supportEmail = supportEmail,
                        supportPhone = supportPhone
                    )
                }
            )
        }
    }
}

// Disconnects the selected device, if any, before leaving the workflow
private fun disconnectAndExit(viewModel: BluetoothDeviceConnectionViewModel) {
    viewModel.selectedDevice?.let { BluetoothDeviceManager.disconnect(it) }
    // onExit runs whether or not a device was selected.
    viewModel.onExit()
}

/**
 * Wraps a view-based CoreButton that opens the dialer. The factory runs once when the view is
 * created and no update block is given, so the label and click target keep the phone value from
 * that moment.
 */
@Composable
private fun PhoneButton(phone: String) {
    AndroidView(
        factory = { context ->
            val btn = CoreButton(context).apply {
                setIcon(R.drawable.wp_icon_call)
                text = phone
                tone = ButtonTone.NEUTRAL
                setOnClickListener {
                    val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                        // ACTION_DIAL with a tel: URI only prefills the dialer and needs no call
                        // permission; the user still places the call.
                        data = Uri.parse("tel:$phone")
                    }
                    // startActivity throws ActivityNotFoundException when no activity resolves the
                    // intent; catching it makes the tap do nothing instead of crashing.
                    try {
                        context.startActivity(dialIntent)
                    } catch (e: ActivityNotFoundException) {
                        // No app on this device can handle the dial intent.
                    }
                }
            }
            return@AndroidView btn
        },
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}

/**
 * Same shape as PhoneButton, but it opens an email composer addressed to the given address, which
 * is likewise fixed when the view is created.
 */
@Composable
private fun EmailButton(email: String) {
    AndroidView(
        factory = { context ->
            val btn = CoreButton(context).apply {
                setIcon(R.drawable.wp_icon_email)
                text = email
                tone = ButtonTone.NEUTRAL
                setOnClickListener {
                    // ACTION_SENDTO with a bare mailto: URI limits the target to apps that handle
                    // mailto, and the recipient is passed through EXTRA_EMAIL as a one-element
                    // array.
                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                    }
                    try {
                        context.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        // No app on this device can handle the email intent.
                    }
                }
            }
            return@AndroidView btn
        },
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}

/**
 * Scrollable troubleshooting content: title, generic tips, compatibility text with a badge image,
 * forget-device text, then either support buttons or a generic contact message. appName fills
 * placeholders in several of these strings.
 */
@Composable
private fun TroubleshootingView(
    context: Context,
    supportEmail: String?,
    supportPhone: String?
) {
    val appName = MyChartManager.getApplicationName(context)
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        MyChartText(
            text = context.getString(
                R.string.wp_bluetooth_device_connection_troubleshooting_page_title,
                context.getString(R.string.wp_bluetooth_name)
            ),
            fontRamp = FontRamp.H1,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 12.dp)
                .semantics {
                    // The semantics description swaps in the accessibility form of the Bluetooth
                    // name for screen readers, while the visible text keeps the display form.
                    contentDescription = context.getString(
                        R.string.wp_bluetooth_device_connection_troubleshooting_page_title,
                        context.getString(R.string.wp_bluetooth_name_accessibility)
                    )
                },
            align = TextAlign.Center
        )

        MyChartText(
            text = context.getString(
                R.string.wp_bluetooth_device_connection_troubleshooting_generic_tips,
                appName
            ),
            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
        )

        MyChartText(
            text = context.getString(
                R.string.wp_bluetooth_device_connection_troubleshooting_compatibility,
                appName
            ),
            modifier = Modifier.padding(top = 4.dp, bottom = 0.dp)
        )

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Our desired height is 75.dp, but we want to make sure we maintain the aspect ratio
            // on each screen, while not exceeding our width restrictions
            val aspectRatio = UiUtils.getAspectRatio(context, R.drawable.works_with_mychart)
            
            // Allow for some padding, if we're on a smaller screen, so it won't be cut off
            val availableWidth = this.maxWidth - 48.dp

            val initialIdealHeight = 75.dp
            var idealHeight = initialIdealHeight
            // aspectRatio is used as width divided by height: at the 75dp target height, the width
            // is 75dp times the ratio.
            var idealWidth = initialIdealHeight * aspectRatio

            // This is the maximum we want to scale our width on a narrower screen
            if (idealWidth > availableWidth) {
                // Example: with a ratio of 4 and a maxWidth of 300dp, availableWidth is 252dp. The
                // 75dp height would need 300dp of width, so height drops to 252 / 4 = 63dp and
                // width becomes 252dp. With a maxWidth of 400dp, the 300dp width fits within
                // 352dp, so the 75dp height is kept.
                idealHeight = availableWidth / aspectRatio
                idealWidth = availableWidth
            }

            Image(
                painter = painterResource(R.drawable.works_with_mychart),
                contentDescription = context.getString(
                    R.string.wp_works_with_epic_mychart_badge_text
                ),
                modifier = Modifier
                    .width(idealWidth)
                    .height(idealHeight),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop
            )
        }

        MyChartText(
            text = context.getString(
                R.string.wp_bluetooth_device_connection_troubleshooting_forget_device,
                appName,
                context.getString(R.string.wp_bluetooth_name)
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 0.dp, bottom = 4.dp)
                .semantics {
                    // Same swap as the title: screen readers hear the accessibility form of the
                    // Bluetooth name inside the forget-device text.
                    contentDescription = context.getString(
                        R.string.wp_bluetooth_device_connection_troubleshooting_forget_device,
                        appName,
                        context.getString(R.string.wp_bluetooth_name_accessibility)
                    )
                }
        )

        // The support heading and buttons appear when at least one value is non-empty; an empty
        // string is treated like null here.
        if (!supportEmail.isNullOrEmpty() || !supportPhone.isNullOrEmpty()) {
            MyChartText(
                text = context.getString(
                    R.string.wp_bluetooth_device_connection_troubleshooting_support_options
                ),
                modifier = Modifier.padding(top = 4.dp, bottom = 20.dp)
            )

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Each button is drawn only when StringUtils.unwrap returns a non-null value for
                // that field.
                StringUtils.unwrap(supportEmail)?.let {
                    EmailButton(it)
                }

                StringUtils.unwrap(supportPhone)?.let {
                    PhoneButton(it)
                }
            }
        } else {
            // If no support options are available, fall back to displaying a generic
            // message to instruct the patient to contact their org for help.
            MyChartText(
                text = context.getString(
                    R.string.wp_bluetooth_device_connection_troubleshooting_contact_your_organization
                ),
                modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
            )
        }

        // Fixed 32dp gap after the last item, inside the scrolling column.
        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * Body of the onboarding step, switching on scanningFlow. While it is true, this shows the
 * scanning heading and ScanningControls; once it is false, it shows a connecting message with the
 * view model's displayName, plus pairing instructions when bondingFlow is true.
 */
@Composable
private fun BodyContentView(
    context: Context,
    viewModel: BluetoothDeviceConnectionViewModel
) {
    val isScanning = viewModel.scanningFlow.collectAsStateWithLifecycle().value
    val isPairingInstructionShown = viewModel.bondingFlow.collectAsStateWithLifecycle().value
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (isScanning) {
            MyChartText(
                text = context.getString(
                    R.string.wp_bluetooth_device_connection_scanning_text
                ),
                fontRamp = FontRamp.H2
            )

            ScanningControls(viewModel)

        } else {
            // displayName fills both the connecting message and the pairing instructions.
            val deviceName = viewModel.displayName
            MyChartText(
                text = context.getString(
                    R.string.wp_bluetooth_device_connection_connecting_to_device_text,
                    deviceName
                ),
                fontRamp = FontRamp.H2,
                modifier = Modifier
                    .align(Alignment.Start)
                    .focusable()
            )

            if (isPairingInstructionShown) {
                // An empty Spacer padded 4dp on each side takes 8dp of height, separating the
                // instructions from the message above.
                Spacer(Modifier.padding(4.dp))

                MyChartText(
                    text = context.getString(
                        R.string.wp_bluetooth_device_connection_pairing_instructions,
                        deviceName
                    ),
                    fontRamp = FontRamp.Body
                )
            }
        }
    }
}
