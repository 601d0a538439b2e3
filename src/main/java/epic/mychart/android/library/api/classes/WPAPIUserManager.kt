package epic.mychart.android.library.api.classes

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.MyChartSession

/**
 * The signed-in user, as the host app sees it.
 */
object WPAPIUserManager {
    /**
     * How far the user has signed in.
     */
    @JvmStatic
    fun getAuthenticationStatus(): WPAPIAuthenticationStatus = MyChartSession.getAuthenticationStatus()
}
