/*
 * Adds the password change row, with its title from the organization's custom strings. Its detail
 * line shows when the password was last changed and is set in init and again on every refresh. A
 * lazily created Boolean state hides the row while true, whatever the API allows. A tap deep-links
 * to CHANGE_PASSWORD with the current user's identifier as the WprId parameter and the
 * SwitchPersonContext option.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.utilities.DateUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartSession

/**
 * Settings item for the password reset button.
 */
class PasswordResetSettingsItem(viewModel: AccountSettingsManager, context: Context): AccountSettingsAction(
    viewModel = viewModel,
    context = context,
    title = CustomStrings.get(context, CustomStrings.StringType.PASSWORD_RESET_TITLE),
    subtitle = null
) {

    init {
        // Init blocks and property initializers run in declaration order, so this runs before
        // passwordStateLazy is set, and updateLastChangedText must not touch that state.
        updateLastChangedText(context = context)
    }

    private val passwordStateLazy: kotlin.Lazy<MutableState<Boolean>> = lazy {
        createPasswordState()
    }

    /** Updates the text for when the password was last changed. */
    private fun updateLastChangedText(context: Context) {
        // A missing date clears any earlier text, so a refresh after the date disappears removes
        // the line.
        val date = viewModel.preferences.value?.passwordLastChanged
        if (date == null) {
            detailTextState.value = null
            return
        }
        val formattedDate = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)
        detailTextState.value = context.getString(R.string.wp_account_settings_last_change_password, formattedDate)
    }

    /** Creates an instance of the state for the reset password button. */
    private fun createPasswordState() = mutableStateOf(false)

    override fun isAvailable(context: Context): Boolean {
        // The hide flag is checked first, so while it is true the API is not consulted.
        return if (getPasswordState().value) false else AccountSettingsApi.isPasswordChangeAvailable()
    }

    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        val uri = DeepLinkManager.buildFeatureUrl("epichttp://", DeepLinkFeatureIdentifier.CHANGE_PASSWORD, null)
        // With no current user, the identifier falls back to an empty string, which is still sent
        // as WprId.
        val patientContext = MyChartSession.getCurrentUser()?.run {
            identifier
        } ?: ""

        val params = mutableMapOf(Pair(DeepLinkParam.WprId, patientContext))
        val options = mutableSetOf(DeepLinkOption.SwitchPersonContext)
        DeepLinkManager.openUrlWithParams(context, uri, params, options)
    }

    override fun refresh(context: Context) {
        super.refresh(context)
        updateLastChangedText(context = context)
    }

    /**
     * Gets the state that hides this item while it is true.
     *
     * @return The [MutableState] that backs this flag.
     */
    fun getPasswordState(): MutableState<Boolean> = passwordStateLazy.value
}
