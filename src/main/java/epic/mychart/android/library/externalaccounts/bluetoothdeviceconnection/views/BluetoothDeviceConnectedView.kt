/*
 * Builds the last onboarding step shown after a Bluetooth device is linked. It fills an
 * OnboardingDetails from the view model and string resources, then hands it to the onboarding
 * component to draw. The Done button and the system back button both call dismissWorkflow on the
 * view model, so either one ends the workflow. Nothing is drawn unless ComponentAPIProvider
 * returns an onboarding component.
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

/**
 * The last step of the workflow: the device is linked, and its readings go to the organization.
 * Done ends the workflow.
 */
@Composable
fun BluetoothDeviceConnectedView(viewModel: BluetoothDeviceConnectionViewModel, insets: WindowInsetsCompat? = null) {
    // The composition's context resolves every string resource below, plus the application name
    // shown in the body text.
    val context = LocalContext.current
    // The header title puts the Bluetooth name into the workflow title. The caption uses the view
    // model's displayName. The step list comes from viewModel.onboardingSteps, so the progress
    // indicator can mark this step as current.
    val details = IOnboardingComponentAPI.OnboardingDetails(
        currentStep = IOnboardingComponentAPI.OnboardingStep.BLE_DEVICE_CONNECTED,
        onboardingSteps = viewModel.onboardingSteps,
        headerTitle = context.getString(R.string.wp_bluetooth_device_connection_workflow_title, context.getString(R.string.wp_bluetooth_name)),
        headerImage = R.drawable.wp_scanning_device,
        bodyCaption = context.getString(R.string.wp_bluetooth_device_connection_connected_caption, viewModel.displayName),
        bodyContent = context.getString(R.string.wp_bluetooth_device_connection_connected_message, MyChartManager.getApplicationName(context)),
        positiveButtonText = context.getString(R.string.wp_bluetooth_device_connection_done_button),
        positiveButtonAction = { viewModel.dismissWorkflow() },
        systemBackButtonAction = { viewModel.dismissWorkflow() },
        showProgressIndicator = true)

    // The result is nullable, as the ?. calls below show. When no onboarding component is
    // registered, this composable emits no UI at all.
    val onboardingComponentAPI = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
    // The overload that takes insets is used only when the caller passes them; otherwise the
    // component's default overload lays out the step.
    if (insets != null) onboardingComponentAPI?.OnboardingStepView(details, insets)
    else onboardingComponentAPI?.OnboardingStepView(details)
}
