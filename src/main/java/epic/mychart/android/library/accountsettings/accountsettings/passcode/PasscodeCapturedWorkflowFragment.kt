/*
 * Hosts a Compose screen, opened through its own intent, that either sets up a device passcode or
 * manages an existing one, chosen by an integer argument. In setup mode, or after the user taps
 * change in the manage view, one text field collects the passcode, and the finish button is
 * enabled only when the entry is exactly four characters long. A first-time submit registers the
 * device through a suspending wrapper around a callback API and shows a dimmed progress overlay
 * while it runs. It stores the returned token and passcode only when the response reports success.
 * A change submit stores the passcode locally with no network call, and the manage view can also
 * turn the passcode off by clearing app data.
 */
package epic.mychart.android.library.accountsettings.accountsettings.passcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.Validator
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.AddDeviceResponse
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.utilities.AppDataCleaner
import epic.mychart.android.library.utilities.CryptoUtil
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.StringUtil
import epic.mychart.android.library.utilities.XmlParserUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * Create a captured workflow to handle setting and updating the device passcode.
 */
class PasscodeCapturedWorkflowFragment : ComposableHostComponentFragment() {

    /**
     * Type of passcode setting action being taken
     */
    enum class PasscodeSettingType(val value: Int) {
        // Passcode has not been set, add new
        New(0),
        // Change existing passcode
        Update(1);

        companion object {
            /**
             * Maps a stored integer back to its enum entry and falls back to New for any unknown
             * value, so 1 gives Update while 5 gives New.
             */
            internal fun fromValue(value: Int): PasscodeSettingType =
                entries.firstOrNull { it.value == value } ?: New
        }
    }

    companion object {
        private const val ARG_PASSCODE_SETTING_TYPE = "PASSCODE_SETTING_TYPE"
        // Length that the passcode must be to move to form submission
        private const val VALID_PASSCODE_SIZE = 4

        /**
         * Builds the hosting activity intent. The setting type travels as its Int value in the
         * fragment's arguments, which must be set before makeIntent so the fragment can read them
         * once it is created.
         */
        @JvmStatic
        fun createIntent(context: Context, passcodeSetting: PasscodeSettingType): Intent {
            val fragment: ComposableHostComponentFragment = PasscodeCapturedWorkflowFragment()

            val args = Bundle().apply {
                putInt(ARG_PASSCODE_SETTING_TYPE, passcodeSetting.value)
            }
            fragment.arguments = args

            return ComponentActivity.makeIntent(context, fragment)
        }
    }

    // Type of setting of passcode to perform to modify the aspects of the view. Defaults to New
    private val passcodeSettingType: PasscodeSettingType
        get() {
            // Resolves to New both when there are no arguments and when the key is absent, so a
            // fragment created without createIntent behaves as a first-time setup.
            val settingTypeValue = arguments?.getInt(ARG_PASSCODE_SETTING_TYPE, PasscodeSettingType.New.value)
                ?: PasscodeSettingType.New.value
            return PasscodeSettingType.fromValue(settingTypeValue)
        }

    @Composable
    @Suppress("LongMethod")
    override fun ComposableContent(contentPadding: Float) {
        val coroutineScope = rememberCoroutineScope()
        var isLoading by remember { mutableStateOf(false) }
        val settingType = this.passcodeSettingType
        var editingPasscode by remember { mutableStateOf(false) }
        // Holds whether the finish button is disabled, not whether the entry is valid. It starts
        // as true, so the button is off while the field is empty.
        val passcodeEntryValid = remember { mutableStateOf(true) }
        var passcode by remember { mutableStateOf("") }

        // Chooses between two submit paths. While editing an existing passcode, the value is
        // handed straight to DeviceAuthManager and the screen closes. Otherwise the device is
        // registered first, and the screen closes only if that succeeds.
        val onSubmitPasscode: () -> Unit = {
            if (editingPasscode) {
                DeviceAuthManager.clearPasscodeFor(requireContext(), passcode)
                Toast.makeText(requireContext(), R.string.wp_account_settings_updated_passcode_success, Toast.LENGTH_SHORT).show()
                activity?.setResult(Activity.RESULT_OK)
                componentHost?.closeComponentFragment(id)
            } else {
                coroutineScope.launch {
                    isLoading = true
                    // Copies the passcode when the coroutine starts, so that typing during the
                    // request cannot change the value that gets stored.
                    val newPasscode = passcode

                    // On failure, addDevice has already shown a toast, so the screen stays open
                    // and the user can retry with the loading overlay removed.
                    if (addDevice(newPasscode)) {
                        activity?.setResult(Activity.RESULT_OK)
                        componentHost?.closeComponentFragment(id)
                    }
                    isLoading = false
                }
            }
        }

        // Turning the passcode off clears app data through AppDataCleaner and closes the screen
        // without setting an activity result.
        val onDisablePasscode: () -> Unit = {
            AppDataCleaner.clearAppData(requireContext())
            componentHost?.closeComponentFragment(id)
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Example: an Update screen starts with editingPasscode false and falls to the manage
            // branch below. After the user taps change, it recomposes into this entry view with a
            // back button and step 1 of 2.
            if (settingType == PasscodeSettingType.New || editingPasscode) {
                val title = LocalContext.current.getString(R.string.wp_account_settings_change_passcode)
                val body = PasscodeCapturedWorkflowLambdas.getHeaderImageLambda()

                val content = @Composable {
                    // The header distinguishes choosing a new passcode during a change from
                    // setting one up for the first time.
                    val headerTitle = if (editingPasscode) LocalContext.current.getString(R.string.wp_account_settings_new_passcode_title)
                    else LocalContext.current.getString(R.string.wp_account_settings_setup_passcode)
                    val bodyText = LocalContext.current.getString(R.string.wp_account_settings_setup_passcode_description)
                    val confirmPasscodeFooter: @Composable (() -> Unit) = {
                        androidx.compose.foundation.layout.Box(
                            modifier = Modifier.padding(top = 16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Each keystroke recomputes the disabled flag. Typing "123" makes the
                            // length 3, which sets the flag to true and disables the button.
                            // "1234" sets it to false and enables the button.
                            MyChartSecureTextField(
                                label = R.string.wp_account_settings_setup_passcode_hint,
                                value = passcode,
                                onValueChange = { newPasscode ->
                                    passcode = newPasscode
                                    passcodeEntryValid.value = passcode.length != VALID_PASSCODE_SIZE },
                                inputType = 2,
                                onImeAction = {
                                    if (Validator.Passcode.validator?.validateText(passcode) == true) {
                                        // Submitting from the keyboard is gated by the Passcode
                                        // validator rather than by the length check. If that
                                        // validator is null, the comparison with true fails and
                                        // the keyboard action does nothing.
                                        onSubmitPasscode()
                                    }
                                },
                                validator = Validator.Passcode
                            )
                        }
                    }

                    BasicBodyView(
                        header = headerTitle,
                        content = bodyText,
                        extraContent = confirmPasscodeFooter
                    )
                }

                val footer = @Composable {
                    // The state object itself is passed as buttonDisabled, so the button follows
                    // later changes to the flag without the list being rebuilt.
                    val buttonDetails = listOf(ButtonDetail(text = LocalContext.current.getString(R.string.wp_generic_finish), action = onSubmitPasscode, buttonDisabled = passcodeEntryValid))
                    BasicButtonView(buttonDetails)
                }

                CapturedWorkflowView(
                    captureWorkflowDetails = CapturedWorkflowDetails(
                        title = title,
                        body = body,
                        content = content,
                        footer = footer,
                        stepInformation = if (editingPasscode) ProgressDotDetails(stepNumber = 1, totalSteps = 2) else null,
                        showCloseButton = true,
                        showBackButton = editingPasscode,
                        onBackButtonClick = {
                            editingPasscode = false
                        },
                        onBack = {
                            if (editingPasscode) {
                                // A system back press during a change returns to the manage view
                                // instead of closing the screen. Only the first-time setup view
                                // closes on back.
                                editingPasscode = false
                            } else {
                                componentHost?.closeComponentFragment(id)
                            }
                        },
                        onClose = {
                            componentHost?.closeComponentFragment(id)
                        },
                    ),
                    safeAreaInsets = insetsState.value,
                    false
                )

            } else if (settingType == PasscodeSettingType.Update) {
                val title = LocalContext.current.getString(R.string.wp_account_settings_change_passcode)
                // The manage view takes its header image and body from
                // PasscodeCapturedWorkflowLambdas and is shown as step 0 of 2.
                val body = PasscodeCapturedWorkflowLambdas.getManageHeaderImageLambda()
                val content = PasscodeCapturedWorkflowLambdas.getManageBodyLambda()
                val footer = @Composable {
                    // Change only flips editingPasscode, so no data is touched until the new
                    // passcode is submitted. Turn off runs onDisablePasscode right away, with no
                    // confirmation step in this code.
                    val buttons = listOf(
                        ButtonDetail(
                            text = LocalContext.current.getString(R.string.wp_account_settings_change_passcode_button),
                            buttonTone = ButtonTone.NEUTRAL,
                            buttonDisabled = null,
                            action = {
                                editingPasscode = true
                            },
                        ),
                        ButtonDetail(
                            text = LocalContext.current.getString(R.string.wp_account_settings_turn_off_passcode_button),
                            buttonTone = ButtonTone.NEGATIVE,
                            buttonPriority = ButtonPriority.SECONDARY,
                            buttonDisabled = null,
                            action = onDisablePasscode,
                        ),
                    )
                    BasicButtonView(buttons)
                }
                CapturedWorkflowView(
                    captureWorkflowDetails = CapturedWorkflowDetails(
                        title = title,
                        body = body,
                        content = content,
                        footer = footer,
                        stepInformation = ProgressDotDetails(stepNumber = 0, totalSteps = 2),
                        showCloseButton = true,
                        onBack = {
                            componentHost?.closeComponentFragment(id)
                        },
                        onClose = {
                            componentHost?.closeComponentFragment(id)
                        },
                    ),
                    safeAreaInsets = insetsState.value,
                    false
                )
            }

            // The overlay is declared after the workflow view inside the same Box, so it is drawn
            // on top of it while a device registration is pending.
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0f, 0f, 0f, 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner uses the current theme's branded tint color, resolved from the
                    // composition's context.
                    CircularProgressIndicator(
                        color = Color(PEThemeProvider.currentTheme.getBrandedColor(
                            LocalContext.current,
                            IPETheme.BrandedColor.TINT_COLOR
                        ))
                    )
                }
            }
        }
    }

    /**
     * The host top bar and its close button are turned off, because each workflow view is given
     * showCloseButton = true and its own title.
     */
    @Composable
    override fun getTitle(): String = ""

    override fun shouldShowTopBar(): Boolean = false

    override fun composableContentWillHandleStartAndEndInsets() = true

    override fun shouldShowCloseButton() = false

    /**
     * Returns without a toast if the fragment is no longer attached, since a callback can arrive
     * after the screen has gone.
     */
    private fun showAddPasscodeFailure() {
        val context = context ?: return
        ToastUtil.makeText(
            context,
            R.string.wp_addpasscode_failed,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Turns the callback-based addDevice API into a Boolean suspend result. Each branch of both
     * callbacks resumes the continuation, with true only when the status is success and the local
     * saves throw nothing.
     */
    private suspend fun addDevice(newPasscode: String?) = suspendCoroutine { continuation ->
        val hostContext = requireContext()
        val currentUser = MyChartSession.getCurrentUser()
        // With no current user, the request is sent with an empty username instead of failing
        // locally.
        val username = currentUser?.username ?: ""
        AccountSettingsApi.addDevice(username, "", DeviceAuthManager.getDevice(), object : AccountSettingsApi.AddDeviceCallback {
            override fun onSuccess(data: String) {
                // An empty response body counts as a failure, just like an error callback.
                if (!StringUtil.isEmpty(data)) {
                    val addDeviceResponse = XmlParserUtils.parse(
                        data,
                        "AddDeviceResponse",
                        AddDeviceResponse::class.java
                    )
                    // A null parse result or any status other than ADD_DEVICE_SUCCEEDED both lead
                    // to the failure branch.
                    if (addDeviceResponse?.status == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        // Configures the key, then saves the username, passcode and auth token in
                        // that order. Any exception along the way turns the whole result into a
                        // failure toast and false.
                        try {
                            CryptoUtil.configureKey("MyChart_TokenKey", false)
                            // The current user is read again at callback time for saving, instead
                            // of reusing the username that was sent with the request.
                            val currentUser = MyChartSession.getCurrentUser()
                            DeviceAuthManager.saveUsername(currentUser?.username)
                            DeviceAuthManager.clearPasscodeFor(hostContext, newPasscode)
                            DeviceAuthManager.saveAuthToken(addDeviceResponse?.token)
                            continuation.resume(true)
                        } catch (ex: Exception) {
                            showAddPasscodeFailure()
                            continuation.resume(false)
                        }
                    } else {
                        showAddPasscodeFailure()
                        continuation.resume(false)
                    }
                } else {
                    showAddPasscodeFailure()
                    continuation.resume(false)
                }
            }

            // Server or transport errors are not told apart here. Each one gives the same generic
            // failure toast and a false result.
            override fun onError(info: ErrorInfo) {
                showAddPasscodeFailure()
                continuation.resume(false)
            }
        })
    }
}
