package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * An {@link IComponentAPI} for retrieving MyChartRef services
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {


    /**
     * Each action string is this prefix plus the interface's simple name, read at runtime. A
     * rename changes them all, so receivers must register with these constants rather than literal
     * copies.
     */
    String BROADCAST_NAMESPACE = "epic.mychart.android.library.broadcast.";

    /**
     * Notification broadcast action used to broadcast message after induction executes successfully
     */
    String ACTION_COMMUNITY_CONNECTION_UPDATE = BROADCAST_NAMESPACE + IMyChartRefComponentAPI.class.getSimpleName() + "#ACTION_COMMUNITY_CONNECTION_UPDATE";
    String ACTION_REFRESH_ACCOUNT_SETTINGS = BROADCAST_NAMESPACE + IMyChartRefComponentAPI.class.getSimpleName() + "#ACTION_REFRESH_ACCOUNT_SETTINGS";
    String ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION = BROADCAST_NAMESPACE + IMyChartRefComponentAPI.class.getSimpleName() + "#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION";
    String ACTION_REFRESH_H2G_DATA = BROADCAST_NAMESPACE + IMyChartRefComponentAPI.class.getSimpleName() + "#ACTION_REFRESH_H2G_DATA";
    /**
     * The string suffix here differs from the field name, so a filter built by hand from the field
     * name will never match. Always use the constant.
     */
    String ACTION_REFRESH_COMMUNITY_BANNER = BROADCAST_NAMESPACE + IMyChartRefComponentAPI.class.getSimpleName() + "#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER";
    /**
     * This is an intent extra key, not an action, so it has no broadcast namespace prefix.
     */
    String EXTRA_COMMUNITY_REFRESH_BANNER_INFO = IMyChartRefComponentAPI.class.getSimpleName() + "#EXTRA_COMMUNITY_REFRESH_BANNER_INFO";
    String ACTION_RELOAD_CARE_TEAM_WIDGET = BROADCAST_NAMESPACE + IMyChartRefComponentAPI.class.getSimpleName() + "#ACTION_RELOAD_CARE_TEAM_WIDGET";

    //Android only request code for Health Settings deep link
    int ANDROID_SETTINGS_REQUEST_CODE = 1500;

    /**
     * Activity results are told apart only by request code. This value must therefore stay
     * distinct from ANDROID_SETTINGS_REQUEST_CODE and from any other code handled by the same
     * activity.
     */
    int GOOGLE_HEALTH_CONNECT_REQUEST_CODE = 7783;

    /**
     * The status of data access for Health Connect background reads.
     * <ul>
     * <li>{@link #PROMINENT_DISCLOSURE_DECLINED} - the user declined Health Connect background access prominent disclosure</li>
     * <li>{@link #PERMISSION_DECLINED} - Health Connect background read permissions were declined</li>
     * <li>{@link #GRANTED} - access was granted</li>
     * <li>{@link #POWER_SAVER_MODE} - battery saver mode is turned on</li>
     * <li>{@link #APP_HIBERNATION_ENABLED} - app hibernation is enabled</li>
     * </ul>
     */
    enum HealthConnectBackgroundAccessStatus {
        /**
         * UNKNOWN is what getEnum returns for any int that matches no constant.
         */
        UNKNOWN(0),
        PROMINENT_DISCLOSURE_DECLINED(1),
        PERMISSION_DECLINED(2),
        GRANTED(3),
        POWER_SAVER_MODE(4),
        APP_HIBERNATION_ENABLED(5);

        /**
         * Conversion in both directions uses this explicit value, not the ordinal. Reordering the
         * constants keeps the mapping, but editing a value changes what getEnum returns for that
         * int.
         */
        private final int _value;

        HealthConnectBackgroundAccessStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Get a {@link HealthConnectBackgroundAccessStatus} from a provided int.
         */
        public static HealthConnectBackgroundAccessStatus getEnum(int value) {
            // This is a linear scan over the constants. For example, getEnum(3) returns GRANTED,
            // while getEnum(9) and getEnum(-1) both return UNKNOWN.
            for (HealthConnectBackgroundAccessStatus type : HealthConnectBackgroundAccessStatus.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return HealthConnectBackgroundAccessStatus.UNKNOWN;
        }
    }

    /**
     * Unlike HealthConnectBackgroundAccessStatus, this enum has no explicit int values. Any int
     * form of it would be its ordinal, which follows declaration order.
     */
    enum SecondaryLoginMethod {
        PASSCODE,
        BIOMETRIC,
        PASSKEY
    }

    /**
     * Returns a view that shows a list of basic information about a context provider.
     * @param context The current context.
     * @param contextProviderId The id of the context provider, which will get populated mapped to the user information.
     * @param displayName The display name of the context provider.
     * @param userSpecialty The specialty of the context provider.
     * @param location The location of the context provider.
     * @param phoneNumber The phone number of the context provider.
     * @param showLocationPill Should display the location pill Y/N.
     * @param showPhonePill Should display the phone pill Y/N.
     * @param showRequestVisitPill Should display the request visit pill Y/N.
     * @param showVirtualVisitPill Should display the virtual visit pill Y/N.
     * @param contextProviderDisplayName Used in Request Visit and Virtual Visit.
     * @param showVirtualVisitPillForNewPatient Determines if we show the Virtual Visit Btn to known/new patients.
     * @param imageUrl Image url of the context provider.
     * @param additionalRoleInformation Additional info for accessibility.
     */
    View getProviderDetailedView(@NonNull Context context, @NonNull String contextProviderId, @NonNull String displayName,
                                 @Nullable String userSpecialty, @Nullable String location, @Nullable String phoneNumber, boolean showLocationPill,
                                 boolean showPhonePill, boolean showRequestVisitPill, boolean showVirtualVisitPill,
                                 @Nullable String contextProviderDisplayName, boolean showVirtualVisitPillForNewPatient,
                                 @Nullable String imageUrl, @Nullable String additionalRoleInformation);

    /**
     * Returns whether the toolbar should be hidden.
     */
    boolean shouldHideToolBar();

    /**
     * Checks to see if it is appropriate for the current statusCode and return value
     * to invalidate the biometrics token for a user.
     *
     * @param errorMessage The localized error message returned by the error
     * @return Whether or not to invalidate the token
     */
    boolean shouldInvalidateBiometricTokenOnError(String errorMessage);

    /**
     * @param userId The userId that just logged in with biometrics.
     */
    void didSucceedBiometricLogin(String userId);

    void removeBiometricLogin(Context context, String userId);

    void removeBiometricLoginForFavoriteOrgs(Context context);

    IPETheme getMyChartTheme(String orgId, List<ThemeSettings> themeSettings,
                             String themeId, boolean isInDarkMode, IPEPhonebookEntry org);

    List<String> getWebCSSColorKeys(IPETheme.BrandedColor brandedColor);

    /**
     * Returns the app's display name.
     */
    String getAppDisplayName(Context context);

    /**
     * Returns the {@link Intent} used to launch the app settings {@link Activity}.
     *
     * <p>Note that {@link #hasAppPreferencesIntent(Context)} should be called first to verify
     * an intent exists prior to retrieving it with this method.</p>
     *
     * @throws IllegalStateException if an intent is not available
     * @see #hasAppPreferencesIntent(Context)
     */
    Intent getAppPreferencesIntent(@NonNull Context context) throws IllegalStateException;

    /**
     * Returns whether or not an {@link Intent} exists to launch the app settings {@link Activity}.
     */
    boolean hasAppPreferencesIntent(@NonNull Context context);

    /**
     * Returns whether or not the device should display a custom "wrong person org" warning whenever a user pushes the
     * share button.
     */
    boolean shouldShowShareWarning();

    void disableShareWarning();

    /**
     * Loads all phonebook entries.
     * @param context Context
     * @param callback The task to perform when the data has been loaded
     */
    void loadAllPhonebookEntries(@NonNull Context context, @NonNull OnWebServiceCompleteListener<List<IPEPhonebookEntry>> callback);

    /**
     * Saves push notification preferences for the current user id and org id.
     * @param orgId the org id
     * @param preferencesJson the preferences values in JSON format
     * @see IMyChartNowComponentAPI service methods for retrieving the preferences structure
     */
    AsyncTask saveNotificationPreferences(String orgId, String preferencesJson);

    /**
     * Clears the cookies in the given domain.
     */
    void clearCookiesInDomain(@Nullable String domain, boolean otherDomains);

    /**
     * Returns an intent for the org selection screen.
     *
     * @param context The context used to build the intent.
     */
    Intent getOrgSelectionIntent(@NonNull Context context);

    /**
     * Returns the cached phonebook entries.
     */
    List<IPEPhonebookEntry> getCachedPhonebookEntries();

    /**
     * Clears the cached phonebook entries for the user
     */
    void clearPhonebookCache();

    /**
     * Returns the Legacy Phonebook Entry as obtained by PhoneBookResponse only and not SvcsPhonebook
     * @return Phonebook List
     */
    List<IPEPhonebookEntry> getCachedMyChartCentralPhonebookEntries();

    List<String> getApplicationKeys();

    /**
     * Determines any action necessary when a
     * Preferred Organizations collection is modified,
     * and if so, takes it.
     */
    void handlePreferredOrganizationsChanged();

    void removeWebServerFromPreferred(Context context, String webServer);

    /**
     * Returns a default person stable wpr ID, given an orgId.
     */
    String getDefaultPersonWprId(String orgId, Boolean fallback);

    /**
     * Sets a default person stable wpr ID.
     */
    void setDefaultPersonWprId(String orgId, @Nullable String personUserWprId);

    void updateHealthConnectBackgroundAccessStatus(ComponentActivity activity,
                                                   boolean shouldWarnIfShowingProminentDisclosure);

    /**
     * Sets whether the user has dismissed the Health Connect background access card.
     *
     * @param isDismissed whether the card is dismissed
     */
    void setHealthConnectBackgroundAccessCardDismissed(boolean isDismissed);

    /**
     * Returns true if the user has dismissed the health connect card due to background access being declined.
     */
    boolean getHealthConnectBackgroundAccessCardDismissed();

    /**
     * Gets the status of available data for Health Connect background access.
     *
     * @return the status of available data
     */
    HealthConnectBackgroundAccessStatus getHealthConnectBackgroundAccessStatus();

    /**
     * Retrieves the Organization specific terms and conditions.
     * @param ignoreCachedTermsConditions whether cached terms conditions should be ignored
     * @param listener listener to be called with the terms conditions
     */
    void getOrgTermsConditions(boolean ignoreCachedTermsConditions, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener);

    /**
     * Sets org specific terms conditions as accepted by the user
     * @param onAcceptOrgTermsConditionListener listener to be called when user terms conditions setup
     */
    void setUserAcceptedOrgTermsConditions(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener onAcceptOrgTermsConditionListener);

    /**
     * Sets org specific terms conditions as declined by the user
     */
    void setUserDeclinedOrgTermsConditions();

    /**
     * Denies the terms conditions for the current patient.
     * @param listener Listener for Account Deactivation Callbacks
     */
     void denyTermsConditions(IOnboardingComponentAPI.IOnDeactivateAccountListener listener);

    /**
     * Returns whether the EULA was accepted by the user.
     */
    boolean getEulaAccepted(Context context);

    /**
     * Sets the EULA as accepted by the user.
     */
    void setEulaAccepted();

    /**
     * Returns true when should hide eula checkbox for certain users
     */
    boolean getShouldHideEulaCheckbox();

    /**
     * Returns the time of the last Privacy Policy update
     */
    ZonedDateTime getLastPrivacyPolicyUpdateInstantEpicSubmitted();

    /**
     * Retrieves an intent to show the language picker activity
     * @return The language picker intent
     */
    Intent getLanguagePickerIntent(Context ctx, UserContext context);

    /**
     * The result is a boxed Boolean. Unboxing a null result into a boolean throws
     * NullPointerException, so callers should compare with Boolean.TRUE.
     */
    Boolean isLanguagePickerAvailable(Context context);

    /**
     * Removes device stored string from shared preference storage
     */
    void removeDeviceStoredString(String key);

    /**
     * Adds device stored string to shared preferences storage
     */
    void setDeviceStoredString(String key, String value, boolean isEncrypted);

    /**
     * Return device stored string from shared preference storage that could be encrypted or decrypted
     */
    String getDeviceStoredString(String key, boolean isDecrypted);

    /**
     * Check if device setup for encryption
     */
    void setupDeviceForEncryption(Context context) throws Exception;

    /**
     * Returns the date parsed from the server date format
     */
    Date getDateFromServerDateFormat(String dateString);

    /**
     * Returns whether or not the  order of the month and weekday in dates should be swapped based on
     * format configuration.
     */
    boolean isOrderMonthWeekday();

    boolean isSelfSubmittedCustomerUsingHomepage();

    boolean isEpicSubmittedApp();

    boolean handleProminentDisclosure(@NonNull final Context context, String[] healthPermissions, @NonNull IOnProminentDisclosuresCompleted onCompleted);

    void auditToWpr(AuditUtil.LogType logType, AuditUtil.CommandActionType commandActionType, String displayText, boolean isAuth);

    void incrementLoginCounter();

    /**
     * The Continuing Care web view manager calls this after every page finishes loading, but only
     * when a context is available.
     */
    void invalidateAlertsForPatient(Context context);

    boolean hasUserViewedPreLoginOnboarding(@NonNull Context context);

    boolean hasUserViewedNotificationsOnboarding();

    void setNotificationsOnboardingViewed();

    boolean shouldSuppressNotificationsOnboarding(@NonNull Context context);

    boolean shouldSuppressPrintingOnboarding(@NonNull Context context);

    boolean hasUserViewedLocationOnboarding();

    void setLocationOnboardingViewed();

    boolean hasUserViewedAppHibernationOnboarding();

    void setAppHibernationOnboardingViewed();

    boolean hasUserViewedSecondaryLogin();

    void setSecondaryLoginViewed();

    boolean supportsBrandedAppPushNotifications();

    boolean isDeepLinkComingFromPushNotification();

    boolean hasPreloginCovidStatusToken();

    boolean shouldDisplayAppReviewCard();

    void setAppReviewCardDismiss(boolean isDismissed);

    @Deprecated
    Intent getHealthAdvisoryActivityIntent(PatientContext currentPatientContext, Context context, String wpId, String encounterCsn, String questionnaireId, String profileName);

    ComponentAccessResult hasAccessForHealthAdvisoryActivity(@Nullable PatientContext patientContext);

    /**
     * The caller supplies the launcher. androidx requires activity result launchers to be
     * registered before the activity reaches STARTED, so one cannot be created inside this call.
     */
    void tryDownloadFileWithPermissionCheck(@NonNull FragmentActivity activity, @NonNull ActivityResultLauncher<Intent> launcher, @NonNull String fileUrl, @Nullable String accessToken, @Nullable byte[] fileData, boolean showErrorDialog, @Nullable IOnDownloadFileListener onDownloadFileListener);

    /**
     * The result is a boxed Boolean, so unboxing a null result throws NullPointerException.
     * Compare with Boolean.TRUE instead.
     */
    Boolean hasDynamicPatientAccessList(@NonNull Context context);

    void scanOrgSelectQRCode(@NonNull Context context);

    void setBiometrics(IOnboardingComponentAPI.IOnEnableBiometricsListener listener);

    Intent getSetPasscodeIntent(Context context);

    List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context);

    void setPreventSecondaryLoginAlert();

    void removeSecondaryLogin(Context context, String userId);

    boolean isSecondaryLoginEnabledForOtherUser();

    Drawable getBrandingSplashImage();

    int getBrandingLoginLogo();

    int getBrandingWelcomeLogo();

    Bitmap convertToPortraitBitMap(Context context, Bitmap bitmap, int left, int top, int width, int height);

    /**
     * This declares the checked exceptions of a timed wait, so callers must handle a timeout as
     * well as interruption. On InterruptedException, set the thread's interrupt flag again.
     */
    boolean isAppExemptedFromHibernation(@NonNull Context context) throws ExecutionException, InterruptedException, TimeoutException;

    Intent getMainActivityIntent(@NonNull Context context, @NonNull IDeepLink deepLink);

    /**
     * Retrieves the CSN of the current appointment the user is monitoring
     * @param context The context.
     * @return CSN of current appointment the user has selected to monitor
     */
    String getMonitoredAppointmentCSN(@NonNull Context context);

    /**
     * Saves the detailed push notifications setting
     * @param context Context
     * @param userContext User Context
     * @param isEnabled Should be enabled or not
     */
    void saveDetailedPushNotifications(@NonNull Context context, @Nullable UserContext userContext, boolean isEnabled, @Nullable IEnableDetailedPushCallback iEnableDetailedPushCallback);

    /**
     * Indicates whether non-citizen secondary login is supported or not
     */
    boolean canLaunchSignUpWorkflow(IPEPhonebookEntry ipePhonebookEntry);
}
