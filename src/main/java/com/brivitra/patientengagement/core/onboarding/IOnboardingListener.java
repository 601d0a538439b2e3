package com.brivitra.patientengagement.core.onboarding;

/**
 * Told when an onboarding screen goes away.
 */
public interface IOnboardingListener {
    /** @param onboardingActionCompleted true when the user finished the onboarding's action, false when it was skipped */
    void onboardingDismissed(boolean onboardingActionCompleted);
}
