package epic.mychart.android.library.api.classes

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.homePageApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.authentication.login.utilities.deepLinkManager
import epic.mychart.android.library.api.enums.WPAPIAccessResult
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.general.MyChartDeepLink

/**
 * The library's home page, as the host app opens it after a login.
 */
object WPAPIHomepage {

    /** Whether the signed-in patient may see the home page. */
    @JvmStatic
    fun accessResultForHomepage(): WPAPIAccessResult {
        val patientContext = applicationApi?.currentPatientContext ?: return WPAPIAccessResult.NOT_AUTHENTICATED
        val result = homePageApi?.hasAccessForHomePage(patientContext) ?: ComponentAccessResult.MISSING_SERVER_UPDATE
        return WPAPIAccessResult.valueOf(result.name)
    }

    /** The library's main screen on its home page, or on the deep link the login was waiting for. */
    @JvmStatic
    fun makeHomepageIntent(context: Context, deepLink: IWPDeepLink?): Intent {
        val link = deepLink?.let { MyChartDeepLink.fromWPDeepLinkOrNull(it) }
            ?: checkNotNull(deepLinkManager) { "The deep link component is not registered" }
                .constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.MYCHART_HOME, null)
        return checkNotNull(refApi) { "The MyChartRef component is not registered" }.getMainActivityIntent(context, link)
    }
}
