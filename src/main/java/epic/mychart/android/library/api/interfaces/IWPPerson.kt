package epic.mychart.android.library.api.interfaces

/**
 * A person the signed-in user acts for (the user or one of their patients), as the host app sees it.
 */
interface IWPPerson {
    fun getNickname(): String?
}
