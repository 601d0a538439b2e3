package com.brivitra.patientengagement.authentication.passkey

import android.os.Build
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.PasskeyCreationResult
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import kotlinx.coroutines.launch

/**
 * Runs the passkey management page. The page asks for a new passkey with an epichttp link naming
 * [CREATE_PASSKEY_ACTION]; the device creates it and the server stores it, then the page is loaded
 * again so it lists the new passkey. An expired session closes the page like a forced logout. Every
 * other link takes the usual way.
 */
class PasskeyWebViewListener : MyChartWebViewFragmentManager() {

    override fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        externalOrgInfo: PEOrganizationInfo?
    ) {
        if (!isCreatePasskeyRequest(deepLink.url)) {
            super.onEpicHttpRequest(fragment, deepLink, externalOrgInfo)
            return
        }
        val activity = fragment.activity ?: return
        val userContext = webArgs(fragment)?.userContext ?: return
        fragment.lifecycleScope.launch {
            when (PasskeyUtilities.createPasskey(activity, userContext)) {
                PasskeyCreationResult.SUCCESS -> fragment.webView?.reload()
                PasskeyCreationResult.AUTH_EXPIRATION -> onForcedLogout(fragment)
                else -> Unit
            }
        }
    }

    private fun webArgs(fragment: MyChartWebViewFragment): MyChartWebArgs? {
        val arguments = fragment.arguments ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(MyChartWebViewFragment.KEY_WEBVIEW_ARGS, MyChartWebArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable(MyChartWebViewFragment.KEY_WEBVIEW_ARGS)
        }
    }

    companion object {
        /** The action in the page's epichttp link that asks for a new passkey. */
        const val CREATE_PASSKEY_ACTION = "createpasskey"

        @JvmStatic
        fun isCreatePasskeyRequest(url: String?): Boolean =
            url?.lowercase()?.contains(CREATE_PASSKEY_ACTION) == true
    }
}
