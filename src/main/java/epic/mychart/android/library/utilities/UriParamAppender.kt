package epic.mychart.android.library.utilities

import android.net.Uri
import android.webkit.CookieManager

/**
 * Adds the app's parameters to the addresses of portal web pages, and clears a site's cookies.
 */
object UriParamAppender {
    private const val MOBILE_PARAMETER = "mobile"
    private const val LOCALE_PARAMETER = "lang"

    /**
     * The address with the parameters every portal page the app opens carries: that it is shown
     * in the app, and the app's language. Parameters already present are kept. A screen without
     * an address yet (it asks the portal for one) keeps none.
     */
    @JvmStatic
    fun appendParameters(url: String?): String? {
        if (url == null) {
            return null
        }
        var result = url
        if (Uri.parse(url).getQueryParameter(MOBILE_PARAMETER) == null) {
            result = appendQueryParameter(result, MOBILE_PARAMETER, "1")
        }
        if (Uri.parse(url).getQueryParameter(LOCALE_PARAMETER) == null) {
            result = appendQueryParameter(result, LOCALE_PARAMETER, LocaleUtil.currentPELocale.code)
        }
        return result
    }

    @JvmStatic
    fun appendQueryParameter(url: String, name: String, value: String?): String =
        Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString()

    @JvmStatic
    fun appendQueryParameter(uri: Uri?, name: String, value: String?): Uri? =
        uri?.buildUpon()?.appendQueryParameter(name, value)?.build()

    /**
     * Removes the cookies of the address's site, and with allPaths those of its other paths too.
     */
    @JvmStatic
    fun clearCookies(url: String?, allPaths: Boolean) {
        if (url.isNullOrEmpty()) {
            return
        }
        val manager = CookieManager.getInstance()
        val uri = Uri.parse(url)
        val siteUrl = if (allPaths) "${uri.scheme}://${uri.host}" else url
        manager.getCookie(siteUrl)?.split(";")?.forEach { cookie ->
            manager.setCookie(siteUrl, cookie.substringBefore("=").trim() + "=; Max-Age=0")
        }
        manager.flush()
    }
}
