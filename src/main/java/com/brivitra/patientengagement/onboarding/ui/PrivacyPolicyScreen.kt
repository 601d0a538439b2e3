package com.brivitra.patientengagement.onboarding.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Privacy Policy screen in the onboarding flow.
 */
@Serializable
@SerialName("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.PrivacyPolicyScreen")
data object PrivacyPolicyScreen
