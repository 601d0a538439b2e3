package com.brivitra.patientengagement.core.onboarding;

/**
 * Told about taps in an {@link OnboardingHeaderView}.
 */
public interface IOnboardingHeaderListener {
    void skipTapped();
}
