package com.brivitra.patientengagement.onboarding.service

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days

/** How long after an acceptance the EULA may be asked for again. */
internal object EulaRepromptWindow {
    val duration: Duration = 7.days
}

/** How long after an acceptance a submitted build may ask for the privacy policy again. */
internal object SubmittedAppRepromptWindow {
    val duration: Duration = 30.days
}
