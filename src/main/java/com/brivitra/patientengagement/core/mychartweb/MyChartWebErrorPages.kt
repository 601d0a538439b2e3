package com.brivitra.patientengagement.core.mychartweb

import android.net.Uri

import kotlin.jvm.JvmStatic

/**
 * Utility class for detecting MyChartWeb error pages during web navigation in context of specific MyChartWeb implementations.
 */
object MyChartWebErrorPages {
    private const val ERROR_KEY = "error"
    private const val MODE_VALUE_ERROR = "error"
    // .asp specific error constants (http://host/mychart/servlet/inside.asp?mode=error or http://host/mychart/servlet/err.asp)
    private const val ERROR_PAGE = "err.asp"
    private const val INSIDE_PAGE = "inside.asp"
    // .NET specific error constants
    private const val FOUR_O_FOUR_ERROR = "404.aspx"
    private const val FIVE_HUNDRED_ERROR = "500.aspx"
    /**
     * Page names must equal the whole last path segment, ignoring case, so "/fourohfour" matches
     * but "/FourOhFour.aspx" does not.
     */
    private const val FOUR_O_FOUR_ERROR_2 = "FourOhFour"
    private const val FIVE_HUNDRED_ERROR_2 = "FiveHundred"
    private const val DOTNET_ERROR_PAGE = "home/error"
    private const val INSIDE_ASP_MODE_ERROR_PAGE = "InsideAsp/Mode"

    /**
     * @param url The url of the page being navigated to
     * @return true if this is a MyChartWeb error page; false otherwise
     */
    @JvmStatic
    fun isMyChartWebErrorPage(url: String): Boolean {
        return isMyChartWebErrorPage(Uri.parse(url))
    }

    /**
     * @param uri The uri of the page being navigated to
     * @return true if this is a MyChartWeb error page; false otherwise
     */
    @JvmStatic
    fun isMyChartWebErrorPage(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        var error: String? = null
        var mode: String? = null
        var hideCentral: String? = null
        var isHideCentralTrue = false

        // getQueryParameter throws on opaque URIs such as mailto:, so query rules run only for
        // hierarchical ones. For other URIs, error, mode and hideCentral stay null and only the
        // page-name and path checks run.
        if (uri.isHierarchical) {
            // If there's an error parameter, this is an error
            error = uri.getQueryParameter(ERROR_KEY)


            // Mode parameter is used within .asp pages
            mode = uri.getQueryParameter("mode")

            // HideCentral == true marks the page as not being an error
            hideCentral = uri.getQueryParameter("hideCentral")?.lowercase()
            // The value is lowercased first, so "TRUE" also counts. hideCentral only cancels the
            // error-parameter rule below; the page-name and path checks still apply.
            isHideCentralTrue = hideCentral == "true"
        }

        // If there's an error parameter, this is an error unless hideCentral is true
        if (!error.isNullOrBlank() && !isHideCentralTrue) {
            return true
        }

        // Otherwise check for other indicative signs that we've reached an error page
        val pageName = uri.lastPathSegment ?: return false

        // .asp specific error checks
        // If the last path segment of the url is the pre-determined error page, return true
        if (pageName.equals(ERROR_PAGE, ignoreCase = true)) {
            return true
        }

        // If this is inside.asp and the mode query parameter (?mode=<values>) indicates that this is an error page, return true
        if (pageName.equals(INSIDE_PAGE, ignoreCase = true)) {
            // If mode is null, the query format is not the expected format, so skip this check
            mode?.let {
                // Only the first comma-separated mode counts: "error,list" matches, but
                // "list,error" and ",error" do not. Trailing empties are dropped, so a blank mode
                // gives no entries.
                val modes = it.split(",".toRegex()).dropLastWhile { value -> value.isEmpty() }.toTypedArray()
                if (modes.isNotEmpty() && modes[0].equals(MODE_VALUE_ERROR, ignoreCase = true)) {
                    return true
                }
            }
        }

        // Check if the overall URI path is the base error page path (http://host/mychart/Home/Error),
        // or the .asp mode error path together with an error parameter
        if (uri.path.let {
                (it?.endsWith(DOTNET_ERROR_PAGE, ignoreCase = true) == true) ||
                        (it?.endsWith("$DOTNET_ERROR_PAGE/", ignoreCase = true) == true) || // Check with the trailing slash as well
                        ((it?.endsWith(INSIDE_ASP_MODE_ERROR_PAGE, ignoreCase = true) == true) || // Check for the .asp 2nd error scenario
                                (it?.endsWith("$INSIDE_ASP_MODE_ERROR_PAGE/", ignoreCase = true) == true)) &&
                        (!error.isNullOrBlank())
            }) {
            // && binds tighter than ||, so a path ending in Home/Error matches on its own. A path
            // ending in InsideAsp/Mode also needs a non-blank error parameter.
            return true
        }

        // Default when unknown
        return ((pageName.equals(FOUR_O_FOUR_ERROR, ignoreCase = true)) ||
                (pageName.equals(FIVE_HUNDRED_ERROR, ignoreCase = true)) ||
                (pageName.equals(FOUR_O_FOUR_ERROR_2, ignoreCase = true)) ||
                (pageName.equals(FIVE_HUNDRED_ERROR_2, ignoreCase = true)))
    }
}
