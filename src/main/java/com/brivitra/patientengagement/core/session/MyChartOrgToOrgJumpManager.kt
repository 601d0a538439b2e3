/*
 * Keeps at most one pending deep link in process-wide companion state. tryToJumpToRemoteOrg checks
 * the login-token response and web arguments, then loads phonebook entries asynchronously and
 * finds the one matching the response's location ID. On a match it logs out, stores a tokenlogin
 * URI through setJumpUri, and reports true. Launch code can then test hasLaunchUri and take the
 * URI once with getAndClearLaunchUri. Any failed check reports false through IOrgToOrgCallback.
 */
package com.brivitra.patientengagement.core.session

import android.content.Context
import android.util.Log
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener

class MyChartOrgToOrgJumpManager {
    companion object {

        /**
         * Null or whitespace means no jump is pending. This field is shared by every caller and is
         * not synchronized.
         */
        private var autoJumpDeepLinkUrl: String? = null

        @JvmStatic
        fun getAndClearLaunchUri(): android.net.Uri? {
            if (StringUtils.isNullOrWhiteSpace(autoJumpDeepLinkUrl)) {
                return null
            }
            val uri = android.net.Uri.parse(autoJumpDeepLinkUrl)
            // Cleared so the URI is handed out only once; a second call returns null until
            // setJumpUri runs again.
            autoJumpDeepLinkUrl = null
            return uri
        }

        @JvmStatic
        fun hasLaunchUri(): Boolean {
            return !StringUtils.isNullOrWhiteSpace(autoJumpDeepLinkUrl)
        }

        /**
         *
         * @param deepLinkUrl expected format epichttp://tokenlogin?oauthtoken=token&orgid=orgId
         */
        @JvmStatic
        fun setJumpUri(deepLinkUrl: String) {
            val uri = android.net.Uri.parse(deepLinkUrl)
            // A host other than tokenlogin only produces a log line. The URL is still stored on
            // the next line either way.
            guard(uri.host.equals("tokenlogin", ignoreCase = true))?.let {
                Log.e("MyChart", "setJumpToken: illegal jump uri format send to jump manager")
            }
            autoJumpDeepLinkUrl = deepLinkUrl
        }

        @JvmStatic
        fun tryToJumpToRemoteOrg(
            context: Context, data: GetLoginTokenResponse?, jumpArgs: MyChartWebArgs?,
            callback: IOrgToOrgCallback
        ) {
            // Without a response there is nothing to jump with, so false is reported
            // synchronously.
            if (data == null) {
                callback.orgToOrgResult(false)
                return
            }
            val mychartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java
            )
            val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )
            // Taken from the redirect URL before any checks run. The token is null when that URL
            // has no token query parameter.
            val jumpToken = getJumpToken(data.getRedirectURL())

            guard(
                jumpArgs != null,
                mychartRefComponentAPI != null,
                applicationComponentAPI != null,
                applicationComponentAPI?.isBrandedApp() != true,
                data.doesSupportMobileTokenJump(),
                jumpArgs?.getMode() == "handleepichttp",
                jumpArgs?.getParameters()?.find { it: Parameter ->
                    it.name == "epichttp"
                    && it.value.startsWith("epichttp://home")
                } != null
            )?.let {
                callback.orgToOrgResult(false)
                return
            }


            mychartRefComponentAPI?.loadAllPhonebookEntries(
                context,
                object : OnWebServiceCompleteListener<List<IPEPhonebookEntry>?> {
                    override fun onWebServiceComplete(
                        entries: List<IPEPhonebookEntry>?
                    ) {
                        // Fetched again when the load completes, rather than reusing the value
                        // captured before the asynchronous call.
                        val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                            ComponentAPIKey.Application,
                            IApplicationComponentAPI::class.java
                        )
                        // The first entry whose DXO ID equals the response's location ID wins. A
                        // null list gives no match, which is reported as false.
                        val correspondingPhonebookEntry = entries?.find {
                            it.getDxoId() == data.getCELocationId()
                        }
                        guard(correspondingPhonebookEntry != null, applicationComponentAPI != null)?.let {
                            callback.orgToOrgResult(false)
                            return
                        }

                        // The order matters: log out, then store the jump URI, then report
                        // success, so the stored URI is set after the logout call.
                        applicationComponentAPI?.logout(context)
                        jumpToken?.let {
                            setJumpUri("epichttp://tokenlogin?oauthtoken=" + android.net.Uri.encode(it) + "&orgid=" + correspondingPhonebookEntry?.getOrgId())
                        } ?: kotlin.run  {
                            setJumpUri("epichttp://tokenlogin?orgid=" + correspondingPhonebookEntry?.getOrgId())
                        }
                        callback.orgToOrgResult(true)
                    }
                })
        }

        /**
         * getQueryParameter returns the decoded value of the first token parameter, or null when
         * there is none.
         */
        private fun getJumpToken(redirectUrl: String): String? {
            val uri = android.net.Uri.parse(redirectUrl)
            return uri.getQueryParameter("token")
        }
    }
}
