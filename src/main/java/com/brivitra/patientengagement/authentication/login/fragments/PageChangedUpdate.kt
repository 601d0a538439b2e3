package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.delay

internal class PageChangedUpdate {
    private val index: Int
    private suspend fun LoginFragment.update() {
        // Enforce the locked organization, warning the user when paging away from it
        val lockedOrgState = lockedOrgState
        if (lockedOrgState != null && shouldEnforceLockedOrgData(lockedOrgState.org, index)) {
            val  (org, newPage, hasShownWarning) = lockedOrgState
            // On the next page change after the warning, drop the lock instead of warning again.
            if (hasShownWarning) {
                clearLockedOrgState()
            } else {
                // We only show one warning per selection sequence
                this.lockedOrgState?.hasShownWarning = true
                // The alert's action scrolls back to the page stored in the lock state.
                showOrgSwitchWarningAlert(org) { scrollToPage(newPage, true) }
            }
        }

        updateUIForPage(index)

        val visibleFragmentsSize = visibleFragments.size
        // With at most one visible fragment, wait 100 ms before marking the selected card.
        if (visibleFragmentsSize <= 1) {
            // Short wait while at most one page fragment is visible
            delay(100)
        }

        // If no org is found, only a card whose orgId is null gets marked selected.
        val visibleOrg = orgAdapter?.getOrgAtPosition(index)
        visibleFragments
            .forEach { if (it is OrganizationCardFragment) {
                it.setIsSelectedOrganizationCard(visibleOrg?.orgId == it.orgId)
            } }
    }

    private var fragment: LoginFragment

    constructor(fragment: LoginFragment, index: Int) {
        this.fragment = fragment
        this.index = index
    }

    suspend operator fun invoke() = fragment.let { it.update() }
}
