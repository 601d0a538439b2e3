package com.brivitra.patientengagement.core.utilities

/**
 * The organization [OrgResolutionUtil] resolved: the element, its position in its list and the
 * list it came from.
 */
data class ResolvedOrgData<Element>(val result: Element, val index: Int, val source: OrgSource)

/**
 * What a search of one list of organizations found.
 */
sealed class FindOrgResult<Element> {
    /** The organization itself. */
    class Exact<Element>(val index: Int, val result: Element) : FindOrgResult<Element>()

    /** An organization affiliated with it. */
    class Affiliate<Element>(val index: Int, val result: Element) : FindOrgResult<Element>()

    class NotFound<Element> : FindOrgResult<Element>()
}
