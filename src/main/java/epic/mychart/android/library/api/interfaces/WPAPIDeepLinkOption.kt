package epic.mychart.android.library.api.interfaces

/**
 * An enum for defining the options available when executing deep links.
 */
enum class WPAPIDeepLinkOption {
    /**
     * Changes the current patient to the patient specified by the deep link
     */
    SwitchPersonContext
}
