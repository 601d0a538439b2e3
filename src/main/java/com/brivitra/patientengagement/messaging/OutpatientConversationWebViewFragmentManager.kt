/*
 * Configures a web view fragment manager for messaging screens. The constructor writes the mode
 * and the external flag into args, and setArgs reads them back. Each Epic HTTP request has its
 * deep link rebuilt so that a remoteOrgId query parameter is renamed to h2g_org_id before the
 * parent handles it. The H2G launch context is always supported and is launched locally unless the
 * manager is external.
 */
package com.brivitra.patientengagement.messaging

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import java.util.Locale

/**
 * Manages the loading of messages.
 */
open class OutpatientConversationWebViewFragmentManager @JvmOverloads constructor(mode: MessagingMode? = null, isExternal: Boolean = false):
        MyChartWebViewFragmentManager() {

    private var messagingMode: MessagingMode? = mode
    private var isExternal: Boolean = isExternal

    init {
        args.putParcelable(modeKey, this.messagingMode)
        args.putBoolean(isExternalKey, this.isExternal)
    }

    override fun setArgs(args: Bundle?) {
        super.setArgs(args)
        val adapterMode = args?.getParcelableCompat<MessagingMode>(modeKey, MessagingMode::class.java)
        // A missing or null mode leaves the current one in place.
        if (adapterMode != null) {
            messagingMode = adapterMode
        }
        // Unlike the mode, the flag is overwritten whenever a Bundle is given; getBoolean gives
        // false when the key is absent, so such a Bundle makes an external manager internal.
        if(args != null) {
            isExternal = args.getBoolean(isExternalKey)
        }
    }

    override fun onEpicHttpRequest(fragment: MyChartWebViewFragment, deepLink: IDeepLink, forOrganization: PEOrganizationInfo?) {
        // The link is rewritten before the parent sees it, so the parent only gets the renamed
        // parameter.
        super.onEpicHttpRequest(fragment, replaceOrgIdInDeepLink(deepLink), forOrganization)
    }

    private fun replaceOrgIdInDeepLink(deepLink: IDeepLink): IDeepLink {
        val deepLinkApi: IDeepLinkComponentAPI? = ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
        // Without a registered deep link API, the original link is passed on unchanged.
        if (deepLinkApi != null) {
            Uri.parse(deepLink.url)?.let { uri ->
                val updatedUri: Uri = replaceQueryParameter(uri, "remoteOrgId", "h2g_org_id")
                return deepLinkApi.constructDeepLinkFromUri(updatedUri)
            }
        }
        return deepLink
    }

    private fun replaceQueryParameter(uri: Uri, keyToReplace: String, newKey: String): Uri{
        val builder = uri.buildUpon()
        // The query is rebuilt name by name. For example, remoteOrgId=12&x=1 becomes
        // h2g_org_id=12&x=1. getQueryParameter returns only the first value, so a repeated name
        // such as a=1&a=2 keeps only a=1.
        builder.clearQuery()

        for (queryParamName in uri.queryParameterNames) {
            val value: String? = uri.getQueryParameter(queryParamName)
            // Case-insensitive, so REMOTEORGID is renamed too; the ROOT locale keeps the match
            // independent of the device language.
            if (queryParamName.lowercase(Locale.ROOT) == keyToReplace.lowercase(Locale.ROOT)) {
                builder.appendQueryParameter(newKey, value)
            } else {
                builder.appendQueryParameter(queryParamName, value)
            }
        }

        return builder.build()
    }

    override fun supportsH2GLaunchContext(): Boolean {
        return true
    }

    override fun launchesH2GContextLocally(): Boolean {
        return !isExternal
    }

    companion object {
        private const val modeKey = "KEY_MESSAGING_MODE"
        private const val isExternalKey = "KEY_IS_EXTERNAL"
    }
}
