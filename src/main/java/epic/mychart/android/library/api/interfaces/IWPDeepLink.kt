package epic.mychart.android.library.api.interfaces

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier

/**
 * A deep link into the library, as the host app sees it.
 */
interface IWPDeepLink {
    /**
     * The link's address, for example epichttp://messages
     */
    val url: String

    fun getOptions(): Set<WPAPIDeepLinkOption>

    /**
     * The person the link is meant for, when it names one the signed-in user can see.
     */
    fun getPerson(): IWPPerson?

    /**
     * The screen the link leads to.
     */
    fun getApiActivity(): WPAPIActivityIdentifier
}
