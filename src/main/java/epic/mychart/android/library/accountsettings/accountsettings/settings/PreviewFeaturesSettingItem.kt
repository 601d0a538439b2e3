/*
 * Toggles preview features for the signed-in user by sending the new value to a web service. The
 * stored preference changes only after a successful response. The toggle starts from the cached
 * preferences, performAction starts the request, and the companion callbacks settle the loading
 * state and either apply the value or show a failure toast.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.PreviewFeaturesSetResponse
import epic.mychart.android.library.accountsettings.WebServiceFactory
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer

/**
 * A [SettingItem] representing a toggle for preview features within MyChart.
 */
internal class PreviewFeaturesSettingItem(
        viewModel: AccountSettingsManager,
        context: Context
) : StatefulSettingItem(
        viewModel,
        context,
        context.getString(R.string.wp_account_settings_preview_features_title),
        context.getString(R.string.wp_account_settings_preview_features_description)
) {
    init {
        // Null preferences count as disabled, so the toggle starts off.
        toggleState.value = viewModel.preferences.value?.isPreviewFeaturesEnabled == true
        isBusy.value = true
    }

    override fun buildNotificationsGroup(context: Context): Boolean =
        viewModel.preferences.value?.isPreviewFeaturesEnabled == true

    /**
     * Returns true only when the server reports the preview features capability; with no WebServer
     * instance it returns false.
     */
    override fun buildAccessGroup(context: Context): Boolean =
        WebServer.instance?.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES) == true

    override fun performAction(fragment: AccountSettingsFragment, isChecked: Boolean) {
        updatePreviewFeatures(fragment.requireContext(), isChecked)
    }

    /**
     * Only shows the failure toast; every failure path in this class ends here.
     */
    private fun buildAccountManagementGroup(context: Context) {
        Toast.makeText(context, context.getString(R.string.wp_account_settings_preview_features_failed_message), Toast.LENGTH_SHORT).show()
    }

    companion object {
        private fun onUpdateResponse(
            settingItem: PreviewFeaturesSettingItem,
            isEnabled: Boolean,
            context: Context,
            response: PreviewFeaturesSetResponse?
        ) {
            // A null response is treated the same as an unsuccessful one.
            if (response?.isSuccessful != true) {
                // Handle Failure
                settingItem.viewModel.stopLoading()
                settingItem.buildAccountManagementGroup(context)
                return
            }

            // The cached preference and the toggle change only on success, so after a failure the
            // toggle keeps its previous value.
            settingItem.viewModel.preferences.value?.isPreviewFeaturesEnabled = isEnabled
            settingItem.viewModel.stopLoading()
            settingItem.toggleState.value = isEnabled
        }

        /**
         * Transport failures end the same way as a rejected response; the exception itself is not
         * inspected.
         */
        private fun onUpdateError(
            settingItem: PreviewFeaturesSettingItem,
            context: Context,
            exception: WebServiceFailedException
        ) {
            // Handle Failure
            settingItem.viewModel.stopLoading()
            settingItem.buildAccountManagementGroup(context)
        }

    }

    private fun updatePreviewFeatures(context: Context, isEnabled: Boolean) {
        val userContext = MyChartSession.userContext
        // Without a user context the request is never sent and loading was never started, so only
        // the toast is shown.
        if (userContext == null) {
            buildAccountManagementGroup(context)
            return
        }

        val webService = WebServiceFactory.instance.previewFeaturesSetService(userContext, isEnabled)
        if (webService != null) {
            viewModel.startLoading()
            // Each listener captures this item and the caller's context, so the companion handlers
            // can update them once the call finishes.
            webService.setCompleteListener { onUpdateResponse(this, isEnabled, context, it) }
            webService.setErrorListener { onUpdateError(this, context, it) }
            webService.run()
        } else {
            viewModel.stopLoading()
            buildAccountManagementGroup(context)
        }
    }
}
