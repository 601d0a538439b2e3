package epic.mychart.android.library.api.classes

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.homePageApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.homepage.HomePageComponentAPI
import epic.mychart.android.library.api.enums.WPAPIAccessResult
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.components.ComponentActivity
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

    /**
     * The library's main screen on the deep link the login was waiting for; without one, the home
     * page of the signed-in user.
     */
    @JvmStatic
    fun makeHomepageIntent(context: Context, deepLink: IWPDeepLink?): Intent {
        MyChartDeepLink.fromWPDeepLinkOrNull(deepLink)?.let { link ->
            return checkNotNull(refApi) { "The MyChartRef component is not registered" }.getMainActivityIntent(context, link)
        }
        val userContext = checkNotNull(applicationApi?.currentUserContext) { "No one is signed in" }
        val homePage = checkNotNull(homePageApi as? HomePageComponentAPI) { "The home page component is not registered" }
        val fragment = homePage.getHomePageFragment(userContext, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null)
        return ComponentActivity.makeIntent(context, fragment)
    }
}
