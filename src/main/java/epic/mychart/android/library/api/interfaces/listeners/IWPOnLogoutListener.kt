package epic.mychart.android.library.api.interfaces.listeners

/**
 * Told when the user has been signed out.
 */
interface IWPOnLogoutListener {
    /**
     * True when the library may close its screens now; false when the host app closes them itself.
     */
    fun canDismissUI(): Boolean
}
