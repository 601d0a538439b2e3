package com.brivitra.patientengagement.onboarding.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Welcome screen in the onboarding flow.
 */
@Serializable
@SerialName("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.OnboardingWelcomeScreen")
data object OnboardingWelcomeScreen
