package com.brivitra.patientengagement.onboarding.service

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyDocumentRepository
import java.time.Clock
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.time.toJavaDuration

/** Tracks reprompt timing for Epic-submitted builds after privacy policy updates. */
internal object EpicSubmittedAppPrompt {

    /**
     * Compare the stored submitted-app timestamp with the document's update timestamp.
     *
     * @return true if there is no update timestamp or it is earlier than the stored timestamp,
     *   false otherwise or when this isn't an Epic-submitted build.
     */
    private fun hasSubmittedAppTimestamp(): Boolean {
        // If this isn't an Epic-submitted App Store build it doesn't run through check
        if (applicationApi?.isEpicSubmittedApp != true) return false

        // No stored timestamp means there is nothing to reprompt against
        val storedTimestamp = PrivacyPolicyDocumentRepository.submittedTimestamp ?: return false

        // No update timestamp has been fetched yet, so prompt
        val updatedTimestamp = PrivacyPolicyDocumentRepository.updatedTimestamp ?: return true

        // The comparison is strict, so equal timestamps don't prompt.
        return updatedTimestamp < storedTimestamp
    }

    private fun clearStoredTimestamp() {
        // Builds that aren't Epic-submitted leave any submitted timestamp untouched.
        if (applicationApi?.isEpicSubmittedApp == true) {
            val storedTimestamp = PrivacyPolicyDocumentRepository.submittedTimestamp

            if (storedTimestamp != null) {
                PrivacyPolicyDocumentRepository.removeTimestamp(storedTimestamp)
            }
        }
    }

    /**
     * Records the current time as the privacy policy acceptance timestamp, then clears the
     * stored submitted-app timestamp for Epic-submitted builds.
     */
    fun recordEulaAcceptance() {
        val now = ZonedDateTime.now(ZoneOffset.UTC)

        // The acceptance is saved before clearing, so it is recorded even when there is no
        // submitted timestamp to clear.
        PrivacyPolicyDocumentRepository.saveTimestamp(now)

        clearStoredTimestamp()
    }

    /**
     * Checks if the EULA needs to be accepted, based on 2 different checks.
     *
     * @return True if the EULA needs to be accepted, otherwise false.
     */
    suspend fun isEulaRequired(): Boolean {

        // Reprompt when the reprompt window is open or the submitted-app check asks for it
        val submittedAppReprompt = isRepromptWindowOpen()

        // The || short-circuits, so the submitted-app check is skipped when the window is already
        // open.
        return submittedAppReprompt || hasSubmittedAppTimestamp()
    }

    /**
     * Check whether we should reprompt the user for re-acceptance: there must be a stored
     * timestamp, and either no latest timestamp has been fetched yet, or the latest timestamp is
     * earlier than the stored one and the reprompt delay has passed since the stored timestamp.
     *
     * @return true if the user should be reprompted, false otherwise.
     */
    private suspend fun isRepromptWindowOpen(): Boolean {

        // No stored timestamp means the user was never prompted, so there is no reprompt
        val storedTimestamp = PrivacyPolicyDocumentRepository.fetchTimestamp() ?: return false

        // The app hasn't fetched the latest timestamp yet. Error on the side of caution and prompt
        // the user.
        val latestTimestamp =
            PrivacyPolicyDocumentRepository.previousTimestamp ?: return true

        val reminderDelay =
            SubmittedAppRepromptWindow.duration.toJavaDuration()
        // With a 30-day window, a time stored at T gives a reminder time of T+30d. Both
        // comparisons below are strict, so equal times don't reprompt.
        val reminderTimestamp = storedTimestamp.plus(reminderDelay)
        // UTC here matches the UTC time saved on acceptance, which keeps the comparisons on one
        // offset.
        val now = ZonedDateTime.now(Clock.systemUTC())

        return (latestTimestamp < storedTimestamp) && (now > reminderTimestamp)
    }
}
