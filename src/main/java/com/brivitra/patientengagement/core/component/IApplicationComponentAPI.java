package com.brivitra.patientengagement.core.component;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * An {@link IComponentAPI} for performing app-wide functions
 */
public interface IApplicationComponentAPI extends IComponentAPI {
    /**
     * Each action string is this prefix plus the interface's simple name, read at runtime.
     * Renaming the interface changes every action string, so listeners must filter on the
     * constants rather than copied literals.
     */
    String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.application.broadcast.";

    /**
     * Action string to send a broadcast notifying of an app-wide activity resume. <br/>
     * Listeners will need to include this action string in their intent filter.
     */
    String ACTION_ACTIVITY_RESUMED = BROADCAST_NAMESPACE + IApplicationComponentAPI.class.getSimpleName() + "#ACTION_ACTIVITY_RESUMED";

    /**
     * Action string to send a broadcast notifying of an app-wide foregrounding. <br/>
     * Listeners will need to include this action string in their intent filter.
     */
    String ACTION_APP_FOREGROUNDED = BROADCAST_NAMESPACE + IApplicationComponentAPI.class.getSimpleName() + "#ACTION_APP_FOREGROUNDED";

    Context getAppContext();
    Application getApplication();
    String getApplicationKey();
    ApplicationType getApplicationType();
    boolean isInternalBuild();
    boolean isSelfSubmittedApp();
    boolean isEpicSubmittedApp();
    boolean isNotAuthenticated();
    boolean isFullyAuthenticated();
    /**
     * By default the app never reports a timeout; only implementations that track one override
     * this.
     */
    default boolean isTimeout() {
        return false;
    }
    boolean isCustomServerEnabled();
    boolean isUsingCustomServer();
    PatientContext getCurrentPatientContext();
    UserContext getCurrentUserContext();
    void switchCurrentPerson(@NonNull Context context, @Nullable IPEPerson person);
    void clearLoginSession(@NonNull Context context);
    void startIdleTimer();
    void stopIdleTimer();
    void resetIdleTimer();
    String getBrandedAppOrgId(@NonNull Context context);
    String getAppDisplayName(@NonNull Context context);
    IPETheme getDefaultTheme();
    String getPrivacyPolicyURL();

    /**
     * Log the user out of the application
     * @param context The context to start CancelActivity with
     */
    default void logout(@NonNull Context context) {
        // This delegates with a null timeoutAction, so nothing is queued after CancelActivity
        // finishes.
        logout(context, null);
    }

    /**
     * Log the user out of the application
     * @param context The context to start CancelActivity with
     * @param timeoutAction A Runnable to queue after CancelActivity finishes
     */
    void logout(@NonNull Context context, @Nullable Runnable timeoutAction);

    /**
     * By default this does nothing, so the entry's stored preferred locale is not applied unless
     * an implementation overrides it.
     */
    default void applyStoredPreferredLocale(Context context, IPEPhonebookEntry entry) {
    }

    /**
     * Get the server's default locale
     * @return the {@link PELocale} that represents the server's default locale
     */
    default PELocale getServerLocale() {
        // Every locale getter in this interface defaults to English (US). An implementation that
        // supports other locales must override each getter it relies on, not just one.
        return PELocale.getEnglishUS();
    }

    /**
     * Get the app's currently configured locale
     * @return the {@link PELocale} that represents the app's currently configured locale
     */
    default PELocale getCurrentLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * Get the app's default locale, which is usually the device's current locale
     * @return the {@link PELocale} that represents the app's default locale
     */
    default PELocale getDefaultLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * Get the locale that was used to retrieve most recent server messages
     * @return the {@link PELocale} that represents the locale that was used for the most recent set of server messages
     */
    default PELocale getCommandLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * Get the locale that should be used when formatting strings, etc
     * @return the {@link PELocale} that represent the app's formatter locale
     */
    default PELocale getFormatterLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * Get the locale that should be used when formatting monetary currency, etc
     * @return the {@link PELocale} that represent the app's currency formatter locale
     */
    default PELocale getCurrencyFormatterLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * Get the debug description for locale settings. Used in the settings dev menu.
     * @param context context
     * @param isTruncated set to true to generate a shorter description
     */
    default String getLocaleSettingsDebugDescription(@NonNull Context context, boolean isTruncated) {
        // The default returns a non-null string, so callers can concatenate it without a null
        // check.
        return "";
    }

    /**
     * Get the application ID
     * @return applicationId string
     */
    default String getApplicationId(){
        return "";
    }

    /**
     * Get the unique ID of the device
     * @return the device's unique ID
     */
    default String getDeviceUId() {
        return "";
    }

    /**
     * Get the name of the device
     * @return the device's name
     */
    default String getDeviceName() {
        return "";
    }

    /**
     * Returns the {@link TokenType} to use when creating a session ticket.
     */
    default TokenType getTokenTypeForSessionTicket() {
        // Implementations that issue a different ticket type override this; all others use the
        // legacy ticket.
        return TokenType.MyChartLegacyTicket;
    };

    /**
     * Specifies whether the hamburger menu dropdown should display a logout button
     */
    default boolean shouldEnableLogoutButton() {
        // The logout button is shown unless an implementation turns it off.
        return true;
    }

    /**
     * Demo mode and app review mode are both off unless an implementation overrides them.
     */
    default boolean isDemoModeEnabled() {
        return false;
    }

    default boolean isAppReviewModeEnabled() {
        return false;
    }

    /**
     * Returns true if the app is branded and false otherwise
     */
    default boolean isBrandedApp() {
        return false;
    }

    /**
     * Returns true if this App supports printing Epic reports and documents
     */
    default boolean isPrintingSupported() {
        return false;
    }

    /**
     * Returns true if 'Save User Name' is not supported by this app
     */
    default boolean isSaveUsernameDisabled() {
        return false;
    }

    /**
     * Returns true if Customer App is only for DotNetWeb (not APEX)
     */
    default boolean isServerDotNetOnly() {
        return false;
    }

    /**
     * Returns true if the current library has expired (only applicable for expiring versions)
     */
    default boolean isTestLibraryExpired() {
        return false;
    }

    /**
     * Gets the current locale override if one has been set
     *
     * @return current locale or null if there isn't one set
     */
    default PELocale getCurrentLocaleOverride() {
        // A null return means no override is set. Callers must check for it before using the
        // locale.
        return null;
    }

    /**
     * Use when applying any locale to the context. This function will compute the correct locale to apply. This function does
     * not override the locale.
     * @param context
     * @return Context
     */
    default Context getCurrentLocaleAwareContext(Context context) {
        // By default the same context is returned unchanged, with no locale applied.
        return context;
    }

    /**
     * Recompute the stored locales.
     * @param context
     */
    default void recomputeLocales(Context context) {
        //no-op
    }

    /**
     * Returns the App's custom URL scheme for Universal links
     */
    default String getAppLaunchScheme(@NonNull Context context) { return null; }
}
