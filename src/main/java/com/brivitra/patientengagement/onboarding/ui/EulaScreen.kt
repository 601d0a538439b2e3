package com.brivitra.patientengagement.onboarding.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EULA (End User License Agreement) screen in the onboarding flow.
 */
@Serializable
@SerialName("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.EulaScreen")
data object EulaScreen
