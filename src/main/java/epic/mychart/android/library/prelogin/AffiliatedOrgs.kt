package epic.mychart.android.library.prelogin

import epic.mychart.android.library.prelogin.phonebook.PhonebookManager

/**
 * The organizations the app offers for sign-in: the current one once it is known, else every
 * organization of the phonebook.
 */
object AffiliatedOrgs {
    private var currentOrgId: String? = null

    /**
     * Narrows the offered organizations to this one.
     */
    @JvmStatic
    fun setCurrentOrgId(orgId: String?) {
        currentOrgId = orgId
    }

    /**
     * The ids of the offered organizations; the list is the caller's to change.
     */
    @JvmStatic
    fun getAffiliatedOrgIds(): MutableList<String> =
        currentOrgId?.let { mutableListOf(it) }
            ?: PhonebookManager.getCachedPhonebook()?.items.orEmpty().map { it.getOrgId() }.toMutableList()
}
