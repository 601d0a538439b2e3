package epic.mychart.android.library.api.classes

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.component.util.infectionControlApi
import epic.mychart.android.library.prelogin.WebServer

/**
 * The COVID status the host app may show on its login screen, for the user who allowed it on this
 * device (a restricted-access token of the app's organization is stored).
 */
object WPAPIInfectionControl {

    private fun server(): WebServer? = WebServer.currentServer ?: WebServer.getDefaultServer()

    @JvmStatic
    fun isPreloginCovidStatusEnabled(context: Context): Boolean {
        val server = server() ?: return false
        val token = authenticationApi?.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
        return infectionControlApi != null && token != null && token.hasValues() &&
                token.orgId.equals(server.getOrgId(), ignoreCase = true)
    }

    /** The status widget, which logs in with the stored token to show the status. */
    @JvmStatic
    fun makePreloginCovidStatusWidget(context: Context, activity: FragmentActivity): View? {
        val server = server() ?: return null
        return infectionControlApi?.makePreloginCovidStatusWidget(context, activity, activity, server, server.getTheme(), null)
    }
}
