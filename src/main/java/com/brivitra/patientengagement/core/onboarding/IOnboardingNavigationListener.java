package com.brivitra.patientengagement.core.onboarding;

/**
 * Told about taps on the buttons of an {@link OnboardingNavigationControlView}.
 */
public interface IOnboardingNavigationListener {
    void actionTapped();

    void backTapped();

    void nextTapped();

    void playTapped();
}
