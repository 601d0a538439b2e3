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

/**
 * Padding is optional and is handed to the onboarding step as its parent padding.
 */
@Composable
fun BluetoothPermissionsView(requestPermissions: () -> Unit, viewModel: BluetoothDeviceConnectionViewModel, padding: WindowInsetsCompat? = null) {

    // Each visible string has a matching accessibility variant that substitutes
    // wp_bluetooth_name_accessibility. Skipping the secondary button and dismissing the sheet both
    // end the workflow.
    val details = IOnboardingComponentAPI.OnboardingDetails(
        step = IOnboardingComponentAPI.OnboardingStep.BLE_PERMISSIONS,
        steps = viewModel.getOnboardingSteps(),
        sheetTitle = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_workflow_title, LocalContext.current.getString(R.string.wp_bluetooth_name)),
        sheetTitleAccessibility = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_workflow_title, LocalContext.current.getString(R.string.wp_bluetooth_name_accessibility)),
        resourceId = R.drawable.wp_scanning_device,
        bodyCaption = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_permissions_step_body_caption, LocalContext.current.getString(R.string.wp_bluetooth_name)),
        bodyCaptionAccessibility = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_permissions_step_body_caption, LocalContext.current.getString(R.string.wp_bluetooth_name_accessibility)),
        bodyText = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_permissions_body_content_android, MyChartManager.getApplicationName(LocalContext.current)),
        primaryButtonText = LocalContext.current.getString(R.string.wp_generic_continue),
        primaryAction = { requestPermissions() },
        secondaryAction = { viewModel.dismissWorkflow() },
        onDismissSheet = { viewModel.dismissWorkflow() },
        isTransparent = true)

    val onboardingComponentAPI = ComponentAPIProvider.get(
        ComponentAPIKey.Onboarding,
        IOnboardingComponentAPI::class.java
    )

    // If no Onboarding component is available, the lookup yields null and this view draws nothing,
    // so the permissions request can't be reached from here.
    onboardingComponentAPI?.OnboardingStepView(
        details = details,
        parentPadding = padding
    )
}
