/*
 * Adds the contact information row, whose subtitle summarizes the patient's email and mobile phone
 * from the view model's preferences and is rebuilt on each refresh. A tap deep-links to personal
 * information when the server reports MO_PERSONAL_INFORMATION. Otherwise it launches the
 * notification preferences screen for a result. That result decides which verification feature
 * starts next, and a result with no verification flag reloads the view model instead.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

/** Settings item for the contact information button. */
class ContactInformationSettingsItem(viewModel: AccountSettingsManager, context: Context):
    AccountSettingsAction(
        viewModel = viewModel,
        context = context,
        title = context.getString(R.string.wp_account_settings_contact_information_title),
        subtitle = buildDescription(context, viewModel.preferences.value)
    ) {

    override fun isAvailable(context: Context): Boolean {
        return AccountSettingsApi.isContactInformationAvailable()
    }

    override fun refresh(context: Context) {
        super.refresh(context)
        // The base refresh runs first, then the subtitle is rebuilt from the latest preferences
        // and may become null.
        subtitleState.value = buildDescription(context, viewModel.preferences.value)
    }

    override fun performAction(fragment: AccountSettingsFragment) {
        // This is a nullable Boolean, so a missing server and a false answer both fall through to
        // the local preferences screen.
        val isMCC = WebServer.currentServer?.isFeatureAvailable(SupportedFeature.MO_PERSONAL_INFORMATION)
        if (isMCC == true) {
            val context = fragment.requireContext()
            val uri = DeepLinkManager.buildFeatureUrl("epichttp://", DeepLinkFeatureIdentifier.PERSONAL_INFORMATION, null)
            DeepLinkManager.openUrl(context, uri)
        } else {
            val existingPreferences = viewModel.preferences.value
            // With no preferences loaded yet, the tap does nothing.
            if (existingPreferences != null) {
                val intent = NotificationPreferencesActivity.createIntent(fragment.requireContext(), existingPreferences.email, existingPreferences.mobilePhone)
                // The result callback is bound to this item, so the reload goes through this
                // item's view model.
                fragment.launchForResult(intent) { result -> onContactVerificationResult(fragment, this, result) }
            }
        }
    }

    private fun onContactVerificationResult(
        fragment: AccountSettingsFragment,
        item: ContactInformationSettingsItem,
        result: ActivityResult,
    ) {
        // Flags are checked in the order contact, email, mobile, and the first true one wins, so a
        // result carrying several flags starts only one screen. Each screen gets the current
        // session patient context.
        if (result.data != null && result.data!!.getBooleanExtra("launch_contact_verification", false)) {
            val patientContext = WebSessionManager.getSessionPatientContext()
            fragment.startActivity(BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(fragment.requireContext(), patientContext))
        } else if (result.data != null && result.data!!.getBooleanExtra("launch_email_verification", false)) {
            val patientContext = WebSessionManager.getSessionPatientContext()
            fragment.startActivity(BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(fragment.requireContext(), patientContext))
        } else if (result.data != null && result.data!!.getBooleanExtra("launch_mobile_verification", false)) {
            val patientContext = WebSessionManager.getSessionPatientContext()
            fragment.startActivity(BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(fragment.requireContext(), patientContext))
        } else {
            // Reached when the result data is null or no flag is set, for example when the
            // activity returns with no data.
            item.viewModel.reload(fragment.requireContext())
        }
    }

    companion object {

        /** Builds a string for the contact information entries to describe email and phone. */
        private fun buildDescription(context: Context, response: GetPatientPreferencesResponse?): String? {
            // Returns null when there is no response or both values are missing or empty, which
            // leaves the row without a subtitle.
            if (response == null) return null
            val email = response.email ?: ""
            val mobile = (response.mobilePhone ?: "")
            if (email.isEmpty() && mobile.isEmpty()) return null

            val emailStr = if (email.isEmpty()) "---" else email
            val mobileStr = if (mobile.isEmpty()) "---" else mobile

            return context.getString(R.string.wp_account_settings_contact_information_description, emailStr, mobileStr)
        }
    }
}
