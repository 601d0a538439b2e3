package com.brivitra.patientengagement.core.utilities

import kotlin.jvm.JvmStatic

/**
 * Provides utilities related to organization resolution.
 */
object OrgResolutionUtil {
    /**
     * Method to resolve an organization to its list item of origin. An exact match in the favorites gets priority.
     * Unless exact matches are preferred, a favorites affiliate comes next. After that an exact phonebook match,
     * then a favorites affiliate, then a phonebook affiliate.
     *
     * @param [orgId] The id of the org to resolve to get organization information.
     * @param [favoriteOrgs] The list of favorited organizations to resolve the given orgId to.
     * @param [phonebookOrgs] The list of phonebook organizations to resolve the given orgId to.
     * @param [preferExactOrgMatch] If true, an exact phonebook match is preferred over an affiliate favorites match
     * @param [orgIdTransform] The reverse transform for the org object returning id so that this function can handle the org objects of this entire generic
     * @param [websiteName] The org name to use for affiliate-org resolution, null if you would prefer using the overload without this field
     * @param [websiteNameTransform] The reverse transform for the org object returning name so that this function can handle the org objects of this entire generic
     * @return Returns the first match associated with the given org id or null if no match (see details above).
     */
    @JvmStatic
    fun <Element> resolveOrg(
        orgId: String,
        favoriteOrgs: List<Element>,
        phonebookOrgs: List<Element>,
        preferExactOrgMatch: Boolean,
        orgIdTransform: (Element) -> String,
        websiteName: String?,
        websiteNameTransform: (Element) -> String
    ): ResolvedOrgData<Element>? {
        // Favorites are always searched first, and the phonebook is searched only when favorites
        // cannot settle the result.
        val favoritesResult = favoriteOrgs.findOrg(orgId, orgIdTransform, websiteName, websiteNameTransform)

        // Exact org match in favorites results gets priority by default
        if (favoritesResult is FindOrgResult.Exact) {
            return ResolvedOrgData(
                favoritesResult.result,
                favoritesResult.index,
                OrgSource.FAVORITES
            )
        }

        // Favorite affiliates come next unless exact matches are preferred
        if (!preferExactOrgMatch && favoritesResult is FindOrgResult.Affiliate) {
            // With preferExactOrgMatch false, a favorites affiliate beats even an exact phonebook
            // match, and the phonebook list is never searched.
            return ResolvedOrgData(
                favoritesResult.result,
                favoritesResult.index,
                OrgSource.FAVORITES
            )
        }

        // This is reached only when favorites had no exact match, and either had no affiliate or
        // preferExactOrgMatch is true.
        val phonebookResult = phonebookOrgs.findOrg(orgId, orgIdTransform, websiteName, websiteNameTransform)

        if (phonebookResult is FindOrgResult.Exact) {
            return ResolvedOrgData(
                phonebookResult.result,
                phonebookResult.index,
                OrgSource.PHONEBOOK
            )
        }

        // Finally, affiliate matches, favorites first
        if (favoritesResult is FindOrgResult.Affiliate) {
            // This is reached only when preferExactOrgMatch is true and the phonebook had no exact
            // match.
            return ResolvedOrgData(
                favoritesResult.result,
                favoritesResult.index,
                OrgSource.FAVORITES
            )
        }

        if (phonebookResult is FindOrgResult.Affiliate) {
            return ResolvedOrgData(
                phonebookResult.result,
                phonebookResult.index,
                OrgSource.PHONEBOOK
            )
        }

        // Null means neither list had an exact or affiliate match, which includes both lists being
        // empty.
        return null
    }

    /**
     * Method to resolve an organization to its list item of origin, without website name matching.
     *
     * @param [orgId] The id of the org to resolve to get organization information.
     * @param [favoriteOrgs] The list of favorited organizations to resolve the given orgId to.
     * @param [phonebookOrgs] The list of phonebook organizations to resolve the given orgId to.
     * @param [preferExactOrgMatch] If true, an exact phonebook match is preferred over an affiliate favorites match
     * @param [orgIdTransform] The reverse transform for the org object returning id so that this function can handle the org objects of this entire generic
     * @return Returns the first match associated with the given org id or null if no match.
     */
    @JvmStatic
    fun <Element> resolveOrg(
        orgId: String,
        favoriteOrgs: List<Element>,
        phonebookOrgs: List<Element>,
        preferExactOrgMatch: Boolean,
        orgIdTransform: (Element) -> String
    ): ResolvedOrgData<Element>? =
        resolveOrg(orgId, favoriteOrgs, phonebookOrgs, preferExactOrgMatch, orgIdTransform,
            null) { "" }

    /**
     * Method to resolve an organization to its list item of origin, matching website names against an empty name.
     *
     * @param [orgId] The id of the org to resolve to get organization information.
     * @param [favoriteOrgs] The list of favorited organizations to resolve the given orgId to.
     * @param [phonebookOrgs] The list of phonebook organizations to resolve the given orgId to.
     * @param [preferExactOrgMatch] If true, an exact phonebook match is preferred over an affiliate favorites match
     * @param [orgIdTransform] The reverse transform for the org object returning id so that this function can handle the org objects of this entire generic
     * @param [websiteName] The org name to use for affiliate-org resolution, null if you would prefer using the overload without this field
     * @return Returns the first match associated with the given org id or null if no match.
     */
    @JvmStatic
    fun <Element> resolveOrg(
        orgId: String,
        favoriteOrgs: List<Element>,
        phonebookOrgs: List<Element>,
        preferExactOrgMatch: Boolean,
        orgIdTransform: (Element) -> String,
        websiteName: String?
    ): ResolvedOrgData<Element>? =
        resolveOrg(orgId, favoriteOrgs, phonebookOrgs, preferExactOrgMatch, orgIdTransform,
            websiteName) { "" }
}

/**
 * Finds the matching organization given the list of orgs, the org id to find, and a transformation that defines the org-id to string conversion.
 * An exact id match (with a matching website name, if one is given) is returned immediately. Otherwise an affiliate whose website name
 * matches is returned, then the stored affiliate match, or NotFound.
 *
 * @param [orgId] The org id value to find in these orgs
 * @param [orgIdTransform] The reverse transform for the org object returning id so that this function can handle the org objects of this entire generic
 * @param [websiteName] The org name to use for affiliate-org resolution, null if you would prefer using the overload without this field
 * @param [websiteNameTransform] The reverse transforms for pulling website name from the org object type so that this function can handle the org objects of this entire generic
 * @return A FindOrgResult detailing the index and org found
 */
internal fun <Element> List<Element>.findOrg(
    orgId: String,
    orgIdTransform: (Element) -> String,
    websiteName: String? = null,
    websiteNameTransform: (Element) -> String = { "" }
): FindOrgResult<Element> {
    // This holds the first affiliate whose website name matches. It is reported as Exact even
    // though its id differs from orgId.
    var websiteNameMatch: FindOrgResult<Element>? = null
    // The first candidate is always stored, and any later candidate without a hyphen in its id
    // replaces it. For candidates "100-1", "100", "100-2" the result is "100"; with no hyphen-free
    // id, the first candidate stays.
    var affiliateMatch: FindOrgResult<Element>? = null
    // The index is counted by hand because forEach supplies none. It is the element's position in
    // the list.
    var index = 0

    // forEach is inline, so the returns inside exit findOrg itself, not just the lambda.
    forEach {
        val currentOrgId = orgIdTransform(it)
        val currentWebsiteName = websiteNameTransform(it)

        // Ids are compared case-insensitively.
        if (currentOrgId.equals(orgId, true)) {
            // Without a website name, the first id match returns at once.
            if (websiteName == null) return FindOrgResult.Exact(index, it) // Return exact result based on the org-org id match
            // With a website name, an id match is exact only if the names also match, ignoring
            // case.
            if (websiteName.equals(currentWebsiteName, true)) return FindOrgResult.Exact(index, it) // Return an exact result based on the org-website name match
            // An id match whose website name differs is kept only as an affiliate candidate.
            if (affiliateMatch == null || !currentOrgId.contains("-"))
                affiliateMatch = FindOrgResult.Affiliate(index, it)
        } else if (StringUtils.areAffiliates(currentOrgId, orgId)) {
            // If we have not stored a website name match and we have an org name to work with, attempt to store one
            if ((websiteNameMatch == null) && (
                        (websiteName != null)
                            && websiteName.equals(currentWebsiteName, true)))
                websiteNameMatch = FindOrgResult.Exact(index, it)

            if (affiliateMatch == null || !currentOrgId.contains("-"))
                affiliateMatch = FindOrgResult.Affiliate(index, it)
        }
        // This is incremented for every element, matched or not.
        index++
    }

    // Precedence is: exact id match (returned early), then an affiliate with a matching website
    // name, then the affiliate candidate, then NotFound.
    return websiteNameMatch ?: affiliateMatch ?: FindOrgResult.NotFound()
}
