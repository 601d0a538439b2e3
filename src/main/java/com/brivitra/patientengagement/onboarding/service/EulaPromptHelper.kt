package com.brivitra.patientengagement.onboarding.service

import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.onboarding.repository.EulaAcceptanceStore
import java.time.Clock
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.time.toJavaDuration

/** Coordinates EULA reprompt timing against stored timestamps. */
internal object EulaPromptHelper {

    /**
     * Decide whether the EULA checkbox UI should stay hidden.
     *
     * @return The API hint used to suppress the checkbox.
     */
    fun isEulaCheckboxHidden(): Boolean {
        // A null refApi or a null hint counts as not hidden, so the checkbox shows by default.
        return refApi?.shouldHideEulaCheckbox == true
    }

    fun recordCurrentTime() {
        val now = ZonedDateTime.now(ZoneOffset.UTC)

        EulaAcceptanceStore.saveTimestamp(now)
    }

    /**
     * Decide whether updated legal copy should be re-presented.
     *
     * @return Whether the app should prompt for the EULA again.
     */
    suspend fun shouldRepromptEula(): Boolean {
        // A hidden checkbox rules out any reprompt before the store is read.
        if (isEulaCheckboxHidden()) return false

        // The app hasn't prompted for the EULA yet. Can't do a re-prompt.
        val timestamp = EulaAcceptanceStore.fetchTimestamp() ?: return false

        // The app hasn't fetched the latest timestamp yet. Error on the side of caution and prompt
        // the user.
        val latestTimestamp = EulaAcceptanceStore.getLatestTimestamp() ?: return true

        val reminderDelay = EulaRepromptWindow.duration.toJavaDuration()
        // With a 7-day window, a time stored at T gives a reminder time of T+7d, and now must be
        // strictly later than that.
        val reminderTimestamp = timestamp.plus(reminderDelay)
        val now = ZonedDateTime.now(Clock.systemUTC())

        return (latestTimestamp < timestamp) && (now > reminderTimestamp)
    }
}
