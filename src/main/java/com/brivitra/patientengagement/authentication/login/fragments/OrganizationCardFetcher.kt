/*
 * Suspends until the fragment's orgAdapter adds the OrganizationCardFragment for the page at
 * index, then returns that card. It returns null at once when no adapter is set, and otherwise
 * waits on a transaction callback that inspects each added fragment.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class OrganizationCardFetcher {
    private val index: Int
    private suspend fun LoginFragment.fetchOrganizationCard(): OrganizationCardFragment? =
        suspendCoroutine { cont ->
            val fragmentAdapter = this.orgAdapter
            if (fragmentAdapter == null) {
                cont.resume(null)
                return@suspendCoroutine
            }
            // Resume once the card for the requested page has been added by the adapter
            fragmentAdapter.registerFragmentTransactionCallback(object : FragmentStateAdapter.FragmentTransactionCallback() {
                override fun onFragmentPreAdded(added: Fragment): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
                    return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
                        // A card counts only when its orgId equals that of the org the adapter
                        // holds at index, so any other added fragment leaves the callback
                        // registered.
                        if (added is OrganizationCardFragment && added.orgId == fragmentAdapter.getOrgAtPosition(index)?.orgId) {
                            // Removing the callback before resuming stops a later matching add
                            // from resuming the same continuation a second time, which would
                            // throw.
                            fragmentAdapter.unregisterFragmentTransactionCallback(this)
                            cont.resume(added)
                        }
                    }
                }
            })
        }

    private var fragment: LoginFragment

    constructor(fragment: LoginFragment, index: Int) {
        this.fragment = fragment
        this.index = index
    }

    suspend operator fun invoke() = fragment.let { it.fetchOrganizationCard() }
}
