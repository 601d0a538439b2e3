package com.brivitra.patientengagement.authentication.interfaces;

/**
 * Implemented by the activities that host the two-factor screens. The screens report the end of
 * their step through it; every form ends the whole workflow.
 */
public interface TwoFactorFlowListener {
    /**
     * @param successful      whether the user finished two-factor authentication
     * @param patientEnrolled sent along with the result under the user-canceled key
     */
    void finishWorkflow(boolean successful, boolean patientEnrolled);

    default void onTwoFactorAuthenticationFinished(boolean successful, boolean patientEnrolled) {
        finishWorkflow(successful, patientEnrolled);
    }

    default void onTwoFactorComplete(boolean successful, boolean patientEnrolled) {
        finishWorkflow(successful, patientEnrolled);
    }

    default void onWorkflowComplete(boolean successful, boolean patientEnrolled) {
        finishWorkflow(successful, patientEnrolled);
    }

    default void onTwoFactorWorkflowComplete(boolean successful, boolean patientEnrolled) {
        finishWorkflow(successful, patientEnrolled);
    }
}
