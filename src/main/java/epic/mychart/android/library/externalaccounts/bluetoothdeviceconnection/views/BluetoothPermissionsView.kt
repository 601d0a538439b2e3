/*
 * Renders the Bluetooth permissions step of the device connection onboarding flow. It fills in an
 * OnboardingDetails description and hands it to the onboarding component's step view. The
 * component is looked up from ComponentAPIProvider on each composition. Its continue button runs
 * the caller's requestPermissions callback, and both cancel and the system back button close the
 * workflow through the view model.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceConnectionViewModel

@Composable
fun BluetoothPermissionsView(requestPermissions: () -> Unit, viewModel: BluetoothDeviceConnectionViewModel, padding: WindowInsetsCompat? = null) {

    // The header and body caption each come in two forms from the same template. The visible text
    // fills in wp_bluetooth_name, and the accessibility label fills in
    // wp_bluetooth_name_accessibility. The body text names the host app through
    // MyChartManager.getApplicationName.
    val details = IOnboardingComponentAPI.OnboardingDetails(
        currentStep = IOnboardingComponentAPI.OnboardingStep.BLE_PERMISSIONS,
        onboardingSteps = viewModel.onboardingSteps,
        headerTitle = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_workflow_title, LocalContext.current.getString(R.string.wp_bluetooth_name)),
        headerTitleAccessibilityLabel = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_workflow_title, LocalContext.current.getString(R.string.wp_bluetooth_name_accessibility)),
        headerImage = R.drawable.wp_scanning_device,
        bodyCaption = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_permissions_step_body_caption, LocalContext.current.getString(R.string.wp_bluetooth_name)),
        bodyCaptionAccessibilityLabel = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_permissions_step_body_caption, LocalContext.current.getString(R.string.wp_bluetooth_name_accessibility)),
        bodyContent = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_permissions_body_content_android, MyChartManager.getApplicationName(LocalContext.current)),
        positiveButtonText = LocalContext.current.getString(R.string.wp_generic_continue),
        positiveButtonAction = { requestPermissions() },
        cancelButtonAction = { viewModel.dismissWorkflow() },
        systemBackButtonAction = { viewModel.dismissWorkflow() },
        showProgressIndicator = true)

    // The result is nullable; when it is null, the safe calls below render nothing for this step.
    val onboardingComponentAPI = ComponentAPIProvider.get(
        ComponentAPIKey.Onboarding,
        IOnboardingComponentAPI::class.java
    )

    // Padding is passed only when the caller supplied insets; otherwise the overload without
    // insets is used.
    if (padding != null) onboardingComponentAPI?.OnboardingStepView(details, padding)
    else onboardingComponentAPI?.OnboardingStepView(details)
}
