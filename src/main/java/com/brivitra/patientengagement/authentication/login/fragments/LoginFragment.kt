package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LoginFragment :
    PageControllerFragment<OrganizationController?>(), PageController {

    /**
     * Returns without fetching when onboarding is shown; otherwise retries after each failed fetch
     * until a non-failure result, then rebuilds the pager.
     */
    suspend fun loadOrganizations(invalidatePhonebook: Boolean) {
        withContext(Dispatchers.IO) {
            // Phonebook loading isn't necessary when a workflow is launched directly with specified org/client ID
            if (shouldDisplayOnboarding) {
                return@withContext
            }
            // The block runs on IO, so indicator changes hop to Main.
            withContext(Dispatchers.Main) {
                showLoadingIndicator(LoadingIndicatorType.Phonebook)
            }
            var result = loginLiveModel.fetchOrganizations(context, invalidatePhonebook)
            withContext(Dispatchers.Main) {
                hideLoadingIndicator(LoadingIndicatorType.Phonebook)
            }
            // No retry limit: each failure waits for the user to dismiss the alert, then fetches
            // again.
            while (result == LoginLiveModel.FetchResult.FAILURE) {
                // Wait until the user responds to the alert before retrying
                suspendCoroutine<Unit> { continuation ->
                    showPhonebookLoadingFailedAlert { continuation.resume(Unit) }
                }
                withContext(Dispatchers.Main) {
                    showLoadingIndicator(LoadingIndicatorType.Phonebook)
                }
                result = loginLiveModel.fetchOrganizations(context)
                withContext(Dispatchers.Main) {
                    hideLoadingIndicator(LoadingIndicatorType.Phonebook)
                }
            }
            // Reached only after a non-failure fetch.
            rebuildLoginPager()
            loadMyChartCentralPhonebookIfNeeded(context, invalidatePhonebook)
        }
    }
}
