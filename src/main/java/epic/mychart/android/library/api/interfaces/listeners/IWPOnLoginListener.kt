package epic.mychart.android.library.api.interfaces.listeners

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import epic.mychart.android.library.api.interfaces.IWPDeepLink

/**
 * The host screen that starts a sign-in: the library starts its screens from it and hands the
 * result back to it.
 */
interface IWPOnLoginListener {
    /**
     * The fragment to start the sign-in screens from, or null to use [getFragmentActivity].
     */
    fun getFragment(): Fragment?

    fun getFragmentActivity(): FragmentActivity

    /**
     * The sign-in's result, with the deep link that was waiting for it, if any.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, deepLinkData: IWPDeepLink?)
}
