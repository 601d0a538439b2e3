package epic.mychart.android.library.api.interfaces.listeners

import android.app.Activity

/**
 * The host app's part in signing out: it may show its own sign-out screen instead of the library's.
 */
interface IWPOnLogoutListener {
    /**
     * True when the host app shows its own screen while signing out.
     */
    fun shouldUseCustomUI(): Boolean

    /**
     * Signing out has started from the given screen; the host app shows its sign-out screen.
     */
    fun onLogoutStarted(activity: Activity)

    /**
     * Signing out is done; the host app may close its sign-out screen.
     */
    fun canDismissUI()
}
