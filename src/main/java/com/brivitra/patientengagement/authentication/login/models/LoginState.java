/*
 * Holds one boolean per post-authentication step, each false on a new instance.
 * AuthenticateResponse builds one as a transient field, so each response starts with no step done,
 * and Gson neither fills nor writes it. The flags are public fields. The getter and setter pairs
 * wrap only some of them, reading and writing the same field, so callers may use either form.
 */
package com.brivitra.patientengagement.authentication.login.models;

/**
 * Which steps of the work after a successful authentication are done. LoginHelper runs the steps
 * again after each one that waits for a screen or a server, and skips the ones marked here.
 */
public class LoginState {
    /**
     * Nothing here links one flag to another: each stays as set until a caller changes it or a new
     * instance replaces the whole state.
     */
    public boolean hasSessionBeenCleared;
    public boolean isCustomStringsLoadingDone;
    public boolean brandingSettingsLoadedDone;
    public boolean twoFactorSuccessful;
    public boolean passwordExpiredSuccessful;
    public boolean isGetPatientAccessDone;
    public boolean isPreloadPatientAndUserImagesDone;
    public boolean termsAndConditionsSuccessful;
    public boolean fullPatientAccessDone;
    public boolean myChartRefAsyncLoginDone;
    public boolean secondaryLoginSetupSuccessful;
    public boolean pushNotificationSetupSuccessful;
    public boolean oidcFederatedLogoutRequested;

    /**
     * Reads the same field as brandingSettingsLoadedDone; its bean name differs from the field's
     * name, so search for both when tracing where the flag is used.
     */
    public boolean isBrandingSettingsLoadedDone() {
        return brandingSettingsLoadedDone;
    }

    public void setBrandingSettingsLoadedDone(boolean done) {
        brandingSettingsLoadedDone = done;
    }

    public boolean isTwoFactorSuccessful() {
        return twoFactorSuccessful;
    }

    public void setTwoFactorSuccessful(boolean successful) {
        twoFactorSuccessful = successful;
    }

    public boolean isPasswordExpiredSuccessful() {
        return passwordExpiredSuccessful;
    }

    public void setPasswordExpiredSuccessful(boolean successful) {
        passwordExpiredSuccessful = successful;
    }

    public boolean isTermsAndConditionsSuccessful() {
        return termsAndConditionsSuccessful;
    }

    public void setTermsAndConditionsSuccessful(boolean successful) {
        termsAndConditionsSuccessful = successful;
    }

    public boolean isMyChartRefAsyncLoginDone() {
        return myChartRefAsyncLoginDone;
    }

    public void setMyChartRefAsyncLoginDone(boolean done) {
        myChartRefAsyncLoginDone = done;
    }

    public boolean isSecondaryLoginSetupSuccessful() {
        return secondaryLoginSetupSuccessful;
    }

    public void setSecondaryLoginSetupSuccessful(boolean successful) {
        secondaryLoginSetupSuccessful = successful;
    }

    public boolean isPushNotificationSetupSuccessful() {
        return pushNotificationSetupSuccessful;
    }

    public void setPushNotificationSetupSuccessful(boolean successful) {
        pushNotificationSetupSuccessful = successful;
    }
}
