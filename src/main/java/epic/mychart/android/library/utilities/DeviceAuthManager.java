/*
 * Keeps per-device and per-organization login state in PreferenceStore: the device identity and
 * push status, the encrypted username, passcode and auth token, a separately encrypted biometric
 * copy of the token, failure counters and assorted UI flags. Most per-org values are written under
 * the base org id from StringUtils.getBaseOrgId and read through readSecureValue. That method
 * falls back to the exact org id and, when a base-org value exists, removes the copies held by
 * affiliated favorited orgs. Most methods that need an org but take none resolve it from
 * WebServer.currentServer and do nothing, or return an empty, false or null value, when no server
 * is set. Saving the auth token triggers refreshBiometricToken, which re-encrypts it under the
 * biometric key for later use through getBiometricCipher and decryptBiometricToken.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Cipher;

/***
 * A collection of utilities that gets device information and can save and retrieve information from stored preferences
 *
 */
public final class DeviceAuthManager {

    /**
     * Built once when the class loads and shared by every caller; resetDevice changes this object
     * in place, while resetDeviceInfo replaces it so a changed device name or model is picked up.
     */
    private static Device mDevice = new Device(getOrCreateDeviceId(), getDeviceName(), getDeviceModel());

    /**
     * With a limit of 3, the third consecutive failure makes recordBiometricFailure reset the
     * count and report true.
     */
    private static final int MAX_NUM_BIOMETRIC_FAILURES = 3;
    /**
     * Suffix for the biometric-encrypted token; clearFavoritedOrgsKey compares resource ids
     * against it to also drop the fingerprint flag of affiliated orgs.
     */
    private static final String BIOMETRIC_TOKEN_KEY = "epic.mychart.utilities.ThisDevice#biometric_oken";
    private static final String STORED_FLAG_KEY = "epic.mychart.utilities.ThisDevice#file_save_no_warning";
    /**
     * Suffix for the biometric failure count; it is written under the base org only but cleared
     * under both the base and exact org.
     */
    private static final String FAILURE_COUNT_KEY = "epic.mychart.utilities.ThisDevice#biometric_failure_count";
    /**
     * Suffix for the fingerprint flag; setFingerprintFlag sets it under the base org and clears it
     * under both.
     */
    private static final String FINGERPRINT_KEY = "epic.mychart.utilities.ThisDevice#fingerprint";

    private DeviceAuthManager() { }

    /**
     * The given id becomes the resource part of the no-alert key under the current org, so the key
     * written is current org + orgId + the no-alert suffix.
     */
    public static void setNoAlertForOrg(String orgId){
        if(getCurrentOrgId() == null){
            return;
        }
        setNoAlert(orgId, getCurrentOrgId());
    }

    /**
     * The preference holds space-separated user keys. Membership is a whole-key test on that
     * string, and a key already present is not appended again.
     */
    private static void appendUsernameTo(String preferenceKey) {
        // Needs a current user; the key is the base org id, "_", then the upper-cased username.
        String currentUserKey = buildUserKey();
        String flagState = PreferenceStore.getString(preferenceKey, "");
        // make sure we are not adding a duplicate key
        if (!(" " + flagState + " ").contains(" " + currentUserKey + " ")) {
            // Padding both sides with spaces makes the test match whole keys only: with stored "
            // ORG_AB" and key "ORG_A", " ORG_A " is not found in "  ORG_AB ", so the result is "
            // ORG_AB ORG_A".
            flagState = flagState + " " + currentUserKey;
            PreferenceStore.putString(preferenceKey, flagState);
        }
    }

    private static int getBiometricFailureCount(String orgId) {
        // Reads the base-org count only; a count under the exact org id is not seen here, though
        // clearBiometricFailures removes both.
        return PreferenceStore.getInt(StringUtils.getBaseOrgId(orgId) + FAILURE_COUNT_KEY, 0);
    }

    /**
     * @return true if the user has reached the maximum failures and the failure count has been
     * reset, false if still within limits of allowed failures
     */
    public static boolean recordBiometricFailure(String orgId) {
        // Trace: stored 0 becomes 1 and is saved, returning false; 1 becomes 2, false; 2 becomes
        // 3, reaching the limit, so both keys are removed and true is returned. The next failure
        // starts again at 1.
        int newFailureCount = getBiometricFailureCount(orgId) + 1;
        if (newFailureCount >= MAX_NUM_BIOMETRIC_FAILURES) {
            clearBiometricFailures(orgId);
            return true;
        } else {
            setBiometricFailures(orgId, newFailureCount);
            return false;
        }
    }

    /** {@link #setPasscodeFor} under the name the passcode set-up uses. */
    public static void clearPasscodeFor(Context context, String passcode) {
        // A blank passcode is ignored by savePasscode, which leaves any stored passcode in place.
        setPasscodeFor(context, passcode);
    }

    public static boolean hasBiometricToken() {
        // With no current server the org is null, and the blank check in
        // getEncryptedBiometricToken makes the result false.
        return hasBiometricTokenForCurrent();
    }

    public static void setPasscodeFor(Context context, String passcode) {
        if(getCurrentOrgId() == null){
            return;
        }
        // savePasscode ignores a blank passcode and otherwise invalidates the alert feed after
        // writing.
        savePasscode(context, passcode, getCurrentOrgId());
    }

    /**
      * Re-encrypts the stored token with the biometric key and removes the stored token if no passcode is set
     */
    public static void refreshBiometricToken(String orgId) {
        // getAuthToken returns the decrypted plain token, base-org copy first, or "" when none is
        // stored.
        String token = getAuthToken(orgId);
        if (!StringUtils.isNullOrWhiteSpace(token) && isFingerprintEnabled(orgId)) {
            try {
                // Creates the biometric key by its alias before saveBiometricToken encrypts under
                // it.
                CryptoUtil.generateKey("MyChart_BiometricTokenKey", true);
                // saveBiometricToken may call saveToken for the current org, which calls this
                // method again; on that pass the stored plain token equals the token, so the chain
                // stops.
                saveBiometricToken(token, orgId);
                if (!hasPasscode(orgId)) {
                    // Without a passcode only the biometric copy is kept; the plain token is
                    // removed under both the base and exact org.
                    clearToken(orgId);
                }
            } catch (Throwable e) {
                // Any Throwable, including one from key generation, is logged and swallowed, so
                // callers such as saveToken never see it and whatever was already written stays.
                Log.e("MyChart", "MyChart encountered an unhandled exception while updating biometric tokens");
            }
        }
    }

    /**
     * Saves the token for the current org if it has a passcode.
     */
    private static void saveTokenIfFingerprint(String token) {
        // Writes for the current org, not for whatever org the caller handled, and only when that
        // org has a passcode.
        if (!hasPasscodeForCurrentOrg()) {
            return;
        }
        saveAuthToken(token);
    }

    public static void setNewFeatureAlert(String resourceId){
        if(getCurrentOrgId() == null || StringUtils.isNullOrWhiteSpace(resourceId)){
            return;
        } else {
            // The key order is prefix, resource, then org, unlike the no-alert key which puts the
            // org first; isNewFeatureAlertSet reads the same order.
            PreferenceStore.putBoolean("epic.mychart.utilities.ThisDevice#new_feature_alerts" + resourceId + getCurrentOrgId(), true);
        }
    }

    public static void saveAuthToken(String value){
        if(getCurrentOrgId() == null){
            return;
        }
        // saveToken encrypts into the base-org key and then refreshes the biometric copy.
        saveToken(value, getCurrentOrgId());
    }

    public static void saveUsername(String value){
        if(getCurrentOrgId() == null){
            return;
        }
        saveUsernameFor(value, getCurrentOrgId());
    }

    public static void setAppReviewDismissed(boolean state) {
        // Stored globally, not per org; while true, shouldShowAppReview returns false.
        PreferenceStore.putBoolean("epic.mychart.utilities.ThisDevice#app_review_card_dismissed", state);
    }

    /**
     * Turns push notifications off and clears the device's push values.
     */
    public static void resetDevice() {
        // setPnStatus also persists OFF for a self-submitted app; the token and id are cleared
        // only on the shared Device object.
        setPnStatus(Device.PnStatus.OFF);
        getDevice().setPushToken("");
        getDevice().setPushId("");
    }

    public static void clearStoredData(Context applicationContext, String orgId) {
        // With fingerprint login enabled the stored username is kept; otherwise it is removed
        // under both the base and exact org.
        if(!isFingerprintEnabled(orgId)){
            clearUsername(orgId);
        }
        clearToken(orgId);
        // clearPasscode also invalidates the alert feed.
        clearPasscode(applicationContext, orgId);
        clearPasscodeAttempts(orgId);
    }

    private static String getDefaultPerson(String defaultKey, String orgId){
        // The key is org + defaultKey + suffix and uses the org id as given, with no base-org
        // lookup.
        String flagState = PreferenceStore.getString(orgId+defaultKey+"epic.mychart.utilities.ThisDevice#default_person", null);
        // A blank stored value is reported as null, matching setDefaultPerson, which removes the
        // key for blank values.
        if(StringUtils.isNullOrWhiteSpace(flagState)){
            return null;
        }
        return flagState;
    }

    public static boolean isNoAlertFor(String resourceId, String orgId) {
        return PreferenceStore.getBoolean(orgId + resourceId+"epic.mychart.utilities.ThisDevice#noalert", false);
    }

    public static String getAccessTokenAndExpire(String orgId) {
        // The access token record uses the exact org id, not the base org, and is written by
        // saveAccessToken.
        String accessTokenTimeExpires = PreferenceStore.getString(orgId + "ATAndExpire", "");
        if(StringUtils.isNullOrWhiteSpace(accessTokenTimeExpires)) {
            return "";
        }
        // A decryption failure gives "", the same as no record.
        return decryptToken(accessTokenTimeExpires);
    }

    public static Device getDevice() {
        return mDevice;
    }

    public static void setNoAlert(String resourceId, String orgId){
        PreferenceStore.putBoolean(orgId + resourceId+"epic.mychart.utilities.ThisDevice#noalert", true);
    }

    public static String getUsername(String orgId){
        // readSecureValue prefers the base-org copy and falls back to the exact org key.
        String name = readSecureValue(orgId, "epic.mychart.android.library.utilities.ThisDevice#username");
        if(StringUtils.isNullOrWhiteSpace(name)){
            return "";
        }
        return decryptToken(name);
    }

    public static Device.PnStatus getPnStatus() {
        // A missing key gives UNKNOWN's backing int, which toPnStatus maps back to a status.
        int status = PreferenceStore.getInt(buildPnStatusKey(), Device.PnStatus.UNKNOWN.getBackingInt());
        return Device.PnStatus.toPnStatus(status);
    }

    private static String buildPnStatusKey() {
        // With no current person the account part is empty.
        String zid = MyChartSession.getCurrentPerson() != null ? MyChartSession.getCurrentPerson().accountId : "";
        // Fields are joined with '^' as id^model^appId^accountId^pnstatus, so the status is stored
        // per device, app and account.
        return getDevice().getId() + "^" + getDevice().getModel() + "^" + CustomStrings.getAppId() + "^" + zid + "^pnstatus";
    }

    public static boolean hasSentPnToken() {
        // With no current server the token is reported as already sent.
        if (WebServer.currentServer == null) {
            // no current server
            return true;
        }

        // True only when the current user key is a whole-key member of the list that
        // markPnTokenSent appends to.
        return containsUsername("epic.mychart.utilities.ThisDevice#sent_pn_token_to_server");
    }

    /**
     * @return true if we do NOT need to consider showing the secondary onboarding, e.g. we have viewed it already OR
     *                       this does not apply to us. False in all other situations.
     */
    static boolean hasViewedSecondaryOnboarding() {
        WebServer webserver = WebServer.currentServer;

        // No server gives false; a secondary server, or secondary login disabled, gives true. Only
        // the remaining case consults the per-user list.
        if (webserver == null) {
            return false;
        } else if (webserver.isSecondary()) {
            return true;
        } else if (!AppDataCleaner.isSecondaryLoginEnabled()) {
            return true;
        } else {
            return containsUsername("epic.mychart.utilities.ThisDevice#viewed_secondary_login_onboarding");
        }
    }

    /**
     * Synchronized on the class so two first calls cannot each create a different id and overwrite
     * each other.
     */
    public synchronized static String getOrCreateDeviceId() {
        String deviceId = PreferenceStore.getString("epic.mychart.android.library.utilities.ThisDevice#id", "");
        if (StringUtils.isNullOrWhiteSpace(deviceId)) {
            // Created once and then reused on later calls for as long as the preference holds it.
            deviceId = UUID.randomUUID().toString();
            PreferenceStore.putString("epic.mychart.android.library.utilities.ThisDevice#id", deviceId);
        }
        return deviceId;
    }

    public static void incrementLoginCount() {
        int loginCount = PreferenceStore.getInt("epic.mychart.utilities.ThisDevice#number_of_logins", 0);
        // Counting stops at 3, exactly the threshold shouldShowAppReview checks, so later logins
        // write nothing.
        if (loginCount >= 3) {
            return;
        }

        ++loginCount;
        PreferenceStore.putInt("epic.mychart.utilities.ThisDevice#number_of_logins", loginCount);
    }

    public static boolean isFingerprintEnabledForCurrentOrg() {
        return getCurrentOrgId() != null && isFingerprintEnabled(getCurrentOrgId());
    }

    /**
     * @return true if there is a current org and it has a stored passcode
     */
    public static boolean hasPasscodeForCurrentOrg() {
        return getCurrentOrgId() != null && hasPasscode(getCurrentOrgId());
    }

    /**
     * Get the device model and manufacturer from Build, e.g. "Samsung SM-J727T1"
     *
     * @return The device model.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Case-sensitive prefix test: manufacturer "Acme" with model "Acme X1" returns "Acme X1",
        // while model "X1" returns the capitalized manufacturer, a space and "X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringUtil.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Recreates the device information.
     */
    public static void resetDeviceInfo() {
        // The id stays the same because getOrCreateDeviceId reuses the stored one; only the name
        // and model are read again.
        mDevice = new Device(getOrCreateDeviceId(), getDeviceName(), getDeviceModel());
    }

    public static void setEulaAccepted(){
        PreferenceStore.putBoolean("Preference_EULAAccepted_01", true);
    }

    static void markSecondaryOnboardingViewed() {
        WebServer webserver = WebServer.currentServer;

        // Records only in the case where hasViewedSecondaryOnboarding consults the list; in the
        // other cases that method answers without it.
        if (webserver != null && !webserver.isSecondary() && AppDataCleaner.isSecondaryLoginEnabled()) {
            appendUsernameTo("epic.mychart.utilities.ThisDevice#viewed_secondary_login_onboarding");
        }
    }

    public static void markPnTokenSent() {
        if (WebServer.currentServer == null) {
            return;
        }

        // Needs a current user, through buildUserKey.
        appendUsernameTo("epic.mychart.utilities.ThisDevice#sent_pn_token_to_server");
    }

    public static boolean shouldShowAppReview() {
        // A dismissal outranks every other condition.
        if (PreferenceStore.getBoolean("epic.mychart.utilities.ThisDevice#app_review_card_dismissed", false)) {
            return false;
        }

        WebServer webserver = WebServer.currentServer;

        if (webserver != null && !webserver.isAppReviewDisabled()) {
            // True from the third counted login on, since incrementLoginCount stops at 3.
            return PreferenceStore.getInt("epic.mychart.utilities.ThisDevice#number_of_logins", 0) >= 3;
        }

        return false;
    }

    private static void clearPasscodeAttempts(String orgId) {
        // Removes both the base-org key that setPasscodeAttempts writes and the exact-org key.
        PreferenceStore.remove(StringUtils.getBaseOrgId(orgId) + "epic.mychart.utilities.ThisDevice#passcode_attempts");
        PreferenceStore.remove(orgId + "epic.mychart.utilities.ThisDevice#passcode_attempts");
    }

    private static void clearUsername(String orgId) {
        // Removes both the base-org key that saveUsernameFor writes and the exact-org key.
        PreferenceStore.remove(StringUtils.getBaseOrgId(orgId) + "epic.mychart.android.library.utilities.ThisDevice#username");
        PreferenceStore.remove(orgId + "epic.mychart.android.library.utilities.ThisDevice#username");
    }

    /**
     * This device ({@link #getDevice}), as the appointment screens name it.
     */
    public static Device getCurrentDevice() {
        return getDevice();
    }

    public static void setPnStatus(Device.PnStatus status) {
        // The in-memory Device always changes; persistence happens only for a self-submitted app.
        getDevice().setPnStatus(status);

        if (MyChartManager.isSelfSubmittedApp()) {
            savePnStatus(status);
        }
    }

    /**
     * Returns the org Id of the current instance of WebServer
     */
    private static String getCurrentOrgId() {
        // Null when no server is set; the callers here test for it and skip their work.
        if (WebServer.currentServer == null) {
            return null;
        }

        return WebServer.currentServer.getOrgId();
    }

    /**
     * Returns a user name associated with the instance of WebServer
     */
    public static String getUsernameForCurrent() {
        if(getCurrentOrgId() == null){
            return "";
        }
        return getUsername(getCurrentOrgId());
    }

    /**
     * Returns a user passcode associated with the instance of WebServer
     */
    public static String getPasscodeForCurrent() {
        if(getCurrentOrgId() == null){
            return "";
        }
        return getPasscode(getCurrentOrgId());
    }

    public static String getPasscode(String orgId){
        String result = readSecureValue(orgId,"epic.mychart.utilities.ThisDevice#passcode");
        if(StringUtils.isNullOrWhiteSpace(result)){
            return "";
        }
        return decryptToken(result);
    }

    public static boolean isNoAlertForCurrent(String resourceId){
        if(getCurrentOrgId() == null){
            return false;
        }

        return isNoAlertFor(resourceId,getCurrentOrgId());
    }

    public static boolean isNewFeatureAlertSet(String featureName){
        if(getCurrentOrgId() == null){
            return false;
        } else {
            return PreferenceStore.getBoolean("epic.mychart.utilities.ThisDevice#new_feature_alerts" + featureName + getCurrentOrgId(), false);
        }
    }

    /**
     * Whether the user asked not to be warned again before a file is saved to the device.
     */
    public static boolean isStoredFlagSet() {
        return PreferenceStore.getBoolean(STORED_FLAG_KEY, false);
    }

    /**
     * Remembers the user's "don't ask again" answer to the file download warning.
     */
    public static void setStoredFlag(boolean flag) {
        PreferenceStore.putBoolean(STORED_FLAG_KEY, flag);
    }

    public static boolean isFingerprintEnabled(String orgId) {
        boolean isEnabledForBaseOrg = PreferenceStore.getBoolean(StringUtils.getBaseOrgId(orgId)+"epic.mychart.utilities.ThisDevice#fingerprint", false);
        boolean isEnabledForExactOrg = PreferenceStore.getBoolean(orgId+"epic.mychart.utilities.ThisDevice#fingerprint", false);
        // Enabled when either the base-org or the exact-org flag is true.
        return isEnabledForBaseOrg || isEnabledForExactOrg;
    }

    /**
     * @return The device's name, or the device model, like "Samsung SM-j727T1", if no name is set
     */
    public static String getDeviceName() {
        Context context = MyChartManager.applicationContext;
        // Reads the global "device_name" setting; without an application context the value is "",
        // which falls back to the model.
        String deviceName = context != null ? Settings.Global.getString(context.getContentResolver(), "device_name") : "";
        return StringUtils.isNullOrWhiteSpace(deviceName) ? getDeviceModel() : deviceName;
    }

    private static void clearBiometricFailures(String orgId) {
        PreferenceStore.remove(StringUtils.getBaseOrgId(orgId)+FAILURE_COUNT_KEY);
        PreferenceStore.remove(orgId+FAILURE_COUNT_KEY);
    }

    private static void clearBiometricToken(String orgId) {
        PreferenceStore.remove(StringUtils.getBaseOrgId(orgId)+BIOMETRIC_TOKEN_KEY);
        PreferenceStore.remove(orgId+BIOMETRIC_TOKEN_KEY);
    }

    public static String getBiometricToken() {
        if(getCurrentOrgId() == null){
            return "";
        }
        // Returns the current org's decrypted plain auth token from getAuthToken, which
        // saveBiometricToken compares against.
        return getAuthToken(getCurrentOrgId());
    }

    public static void savePnStatus(Device.PnStatus status) {
        // Same test as in setPnStatus, so direct callers also write only for a self-submitted app.
        if (!MyChartManager.isSelfSubmittedApp()) {
            return;
        }
        PreferenceStore.putInt(buildPnStatusKey(), status.getBackingInt());
    }

    public static void setDefaultPersonFor(String defaultKey, String value){
        if(getCurrentOrgId() == null){
            return;
        }
        setDefaultPerson(defaultKey, value, getCurrentOrgId());
    }

    public static void setDefaultPerson(String defaultKey, String value, String orgId){
        // A blank value removes the key, so getDefaultPerson then returns null.
        if (StringUtils.isNullOrWhiteSpace(value)) {
            PreferenceStore.remove(orgId+ defaultKey + "epic.mychart.utilities.ThisDevice#default_person");
        } else{
            PreferenceStore.putString(orgId+ defaultKey + "epic.mychart.utilities.ThisDevice#default_person", value);
        }
    }

    public static void clearOnboarding(Context context){
        if(getCurrentOrgId() == null){
            return;
        }

        AppDataCleaner.clearCredentials(context, getCurrentOrgId());
    }

    public static String getDefaultPersonFor(String defaultKey){
        if(getCurrentOrgId() == null){
            return null;
        }
        return getDefaultPerson(defaultKey, getCurrentOrgId());
    }

    private static void saveToken(String token, String orgId) {
        // A blank token writes nothing but still refreshes the biometric copy from the token
        // already stored.
        if (!StringUtils.isNullOrWhiteSpace(token)) {
            PreferenceStore.putString(StringUtils.getBaseOrgId(orgId) + "epic.mychart.utilities.ThisDevice#token", encryptToken(token));
        }
        refreshBiometricToken(orgId);
    }

    private static void saveUsernameFor(String username, String orgId) {
        if (StringUtils.isNullOrWhiteSpace(username)) {
            return;
        }
        // Written under the base org only; a blank username is ignored.
        PreferenceStore.putString(StringUtils.getBaseOrgId(orgId) + "epic.mychart.android.library.utilities.ThisDevice#username", encryptToken(username));
    }

    public static boolean hasPasscode(String orgId) {
        // A failed decryption yields "", which counts as no passcode.
        return !StringUtils.isNullOrWhiteSpace(getPasscode(orgId));
    }

    public static boolean isFlagSet() {
        return PreferenceStore.getBoolean(ActivityUtils.getFlagKey(), false);
    }

    public static void setFlag(Boolean value) {
        // The value must be non-null, since it is unboxed.
        PreferenceStore.putBoolean(ActivityUtils.getFlagKey(), value.booleanValue());
    }

    public static String getAuthToken(String orgId) {
        String token = readSecureValue(orgId, "epic.mychart.utilities.ThisDevice#token");
        if (StringUtils.isNullOrWhiteSpace(token)) {
            return "";
        }
        return decryptToken(token);
    }

    private static void clearToken(String orgId) {
        PreferenceStore.remove(StringUtils.getBaseOrgId(orgId) + "epic.mychart.utilities.ThisDevice#token");
        PreferenceStore.remove(orgId + "epic.mychart.utilities.ThisDevice#token");
    }

    private static void clearPasscode(Context context, String orgId) {
        PreferenceStore.remove(StringUtils.getBaseOrgId(orgId) + "epic.mychart.utilities.ThisDevice#passcode");
        PreferenceStore.remove(orgId + "epic.mychart.utilities.ThisDevice#passcode");
        // Passcode changes invalidate the alert feed, as savePasscode and setFingerprintFlag do.
        AlertCache.getInstance().invalidateFeed(context);
    }

    public static void savePasscode(Context context, String passcode, String orgId){
        if(StringUtils.isNullOrWhiteSpace(passcode)){
            return;
        }
        PreferenceStore.putString(StringUtils.getBaseOrgId(orgId)+"epic.mychart.utilities.ThisDevice#passcode", encryptToken(passcode));
        AlertCache.getInstance().invalidateFeed(context);
    }

    public static String getUsernameFor(String orgId) {
        return getUsername(orgId);
    }

    public static String getAuthTokenFor(String orgId) {
        return getAuthToken(orgId);
    }

    private static String getEncryptedBiometricToken(String orgId) {
        // Null for a blank org; callers test the result for blank.
        if (StringUtils.isNullOrWhiteSpace(orgId)) {
            return null;
        }
        // The value is the encoded ciphertext, not the plain token.
        String token = readSecureValue(orgId, BIOMETRIC_TOKEN_KEY);
        // The on-demand fallback checks the current org's fingerprint flag, not orgId's, and then
        // reads the base-org key directly.
        if (StringUtils.isNullOrWhiteSpace(token) && isFingerprintEnabledForCurrentOrg()) {
            // no biometric token stored yet, create it from the stored token
            refreshBiometricToken(orgId);
            return PreferenceStore.getString(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_TOKEN_KEY, "");
        }
        return token;
    }

    public static void removePreference(String key) {
        PreferenceStore.remove(key);
    }

    public static void setFingerprintEnabledForCurrent(Context context) {
        if (getCurrentOrgId() == null) { return; }
        setFingerprintFlag(context, Boolean.TRUE, getCurrentOrgId());
    }

    public static void disableFingerprint(Context context, String orgId) {
        // The username is kept while a passcode remains.
        if (!hasPasscode(orgId)) {
            clearUsername(orgId);
        }
        clearBiometricToken(orgId);
        setFingerprintFlag(context, Boolean.FALSE, orgId);
        clearBiometricFailures(orgId);
    }

    public static String buildUserKey() {
        // Example: base org "ORG1" and username "user1" give "ORG1_USER1", so list membership
        // ignores username case.
        String username = MyChartSession.getCurrentUser().getUsername().toUpperCase();
        return StringUtils.getBaseOrgId(getCurrentOrgId()) + "_" + username;
    }

    public static void clearFailures(String orgId) {
        clearBiometricFailures(orgId);
    }

    public static void setPasscodeAttempts(int attempts, String orgId) {
        // Zero clears both keys instead of storing 0.
        if (attempts == 0) {
            clearPasscodeAttempts(orgId);
            return;
        }
        PreferenceStore.putInt(StringUtils.getBaseOrgId(orgId) + "epic.mychart.utilities.ThisDevice#passcode_attempts", attempts);
    }

    private static String encryptToken(String token) {
        return encryptValue("MyChart_TokenKey", token);
    }

    private static String encryptValue(String keyName, String value) {
        try {
            // The UTF-8 bytes are encrypted under the named key, then turned into a string by
            // ActivityUtils.encode over the full array length.
            byte[] encrypted = CryptoUtil.encrypt(keyName, value.getBytes(StandardCharsets.UTF_8));
            return ActivityUtils.encode(encrypted, encrypted.length);

        }catch(Exception e){
            // Any failure returns "", so a caller that stores the result saves an empty value,
            // which reads treat as absent.
            e.printStackTrace();
            return "";
        }
    }

    private static String decryptValue(String keyName, String value) {
        try {
            // Reverses encryptValue: decode, decrypt under the named key, then read as UTF-8.
            byte[] decrypted = CryptoUtil.decrypt(keyName, ActivityUtils.decode(value));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean hasBiometricTokenForCurrent() {
        return hasBiometricToken(getCurrentOrgId());
    }

    /**
     * The cipher the biometric prompt unlocks to read the organization's biometric token, or null
     * when no token is stored.
     */
    public static Cipher getBiometricCipher(String orgId) {
        // The encoded ciphertext, possibly created just now from the plain token.
        String token = getEncryptedBiometricToken(orgId);
        if (StringUtils.isNullOrWhiteSpace(token)) {
            return null;
        }
        try {
            // Key and cipher setup failures give null, the same result as having no token.
            return CryptoUtil.getDecryptCipher("MyChart_BiometricTokenKey", ActivityUtils.decode(token));
        } catch (java.security.GeneralSecurityException e) {
            return null;
        }
    }

    public static boolean hasBiometricToken(String orgId) {
        return !StringUtils.isNullOrWhiteSpace(getEncryptedBiometricToken(orgId));
    }

    public static String decryptBiometricToken(String orgId, Cipher cipher) {
        // Decrypts the stored biometric ciphertext with the cipher the caller supplies; any
        // failure returns "".
        return decryptValueWithCipher("MyChart_BiometricTokenKey", getEncryptedBiometricToken(orgId), cipher);
    }

    public static void saveValue(String value, String key, boolean encrypt) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return;
        }
        // The key is used verbatim, with no org prefix; encryption uses the same token key as the
        // per-org values.
        PreferenceStore.putString(key, encrypt ? encryptToken(value) : value);
    }

    public static String getDecryptedBiometricToken(String orgId, Cipher cipher) {
        return decryptBiometricToken(orgId, cipher);
    }

    public static String readValue(String key, boolean decrypt) {
        String value = PreferenceStore.getString(key, "");
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return "";
        }
        return decrypt ? decryptToken(value) : value;
    }

    public static void setFingerprintFlag(Context context, Boolean isEnabled, String orgId) {
        // isEnabled must be non-null, since it is unboxed.
        if (isEnabled) {
            PreferenceStore.putBoolean(StringUtils.getBaseOrgId(orgId) + FINGERPRINT_KEY, true);
        } else {
            // Disabling removes both the base and exact keys, so isFingerprintEnabled then returns
            // false.
            PreferenceStore.remove(StringUtils.getBaseOrgId(orgId) + FINGERPRINT_KEY);
            PreferenceStore.remove(orgId + FINGERPRINT_KEY);
        }
        AlertCache.getInstance().invalidateFeed(context);
    }

    private static String decryptValueWithCipher(String keyName, String value, Cipher cipher) {
        try {
            // Decodes the value and decrypts it with the supplied cipher.
            byte[] decrypted = CryptoUtil.decryptWithCipher(ActivityUtils.decode(value), cipher);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean containsUsername(String preferenceKey) {
        String currentUserKey = buildUserKey();
        String flagState = PreferenceStore.getString(preferenceKey, "");
        // The same padded whole-key test as in appendUsernameTo.
        return (" " + flagState + " ").contains(" " + currentUserKey + " ");
    }

    private static void saveBiometricToken(String token, String orgId) {
        if (StringUtils.isNullOrWhiteSpace(token)) {
            return;
        }

        // save the token for the current org if it has changed
        if (!token.equals(getBiometricToken())) { saveTokenIfFingerprint(token); }

        // Encrypted under the biometric key alias, separate from the key used for the plain token.
        String encryptedToken = encryptValue("MyChart_BiometricTokenKey", token);
        PreferenceStore.putString(StringUtils.getBaseOrgId(orgId)+BIOMETRIC_TOKEN_KEY, encryptedToken);
    }

    private static String readSecureValue(String orgId, String resourceId){
        String baseOrgId = StringUtils.getBaseOrgId(orgId);
        // The base-org copy is tried first.
        String value = PreferenceStore.getString(baseOrgId+resourceId, "");
        if(StringUtils.isNullOrWhiteSpace(value)){
            // Falls back to the exact org key when the base-org copy is blank.
            value = PreferenceStore.getString(orgId+resourceId, "");
            return value;
        } else {
            // A read that finds a base-org value also removes the exact-org copies held by
            // affiliated favorited orgs, so reads have side effects.
            clearFavoritedOrgsKey(baseOrgId, resourceId);
            return value;
        }

    }

    public static void saveAccessToken(String orgId, String value) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return;
        }
        // Stored under the exact org id; a blank value is ignored.
        PreferenceStore.putString(orgId+ "ATAndExpire", encryptToken(value));
    }

    public static int getPasscodeAttempts(String orgId){
        // Reads the base-org key only, where setPasscodeAttempts writes.
        return PreferenceStore.getInt(StringUtils.getBaseOrgId(orgId)+"epic.mychart.utilities.ThisDevice#passcode_attempts", 0);
    }

    private static void setBiometricFailures(String orgId, int failures) {
        if (failures == 0) {
            clearBiometricFailures(orgId);
        } else {
            PreferenceStore.putInt(StringUtils.getBaseOrgId(orgId)+FAILURE_COUNT_KEY, failures);
        }
    }

    private static String decryptToken(String token) {
        return decryptValue("MyChart_TokenKey", token);
    }

    public static void clearAccessToken(String orgId) {
        String prefKey = orgId + "ATAndExpire";
        PreferenceStore.remove(prefKey);
    }

    private static void clearFavoritedOrgsKey(String orgId, String resourceId) {
        // Clear the key for all favorited orgs affiliated with this org.
        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // Without an authentication component nothing is removed.
        if (authAPI != null) {
            for (IPEPhonebookEntry entry : authAPI.getFavoritedOrgs()) {
                String otherOrgId = entry.getOrgId();
                // The org itself is skipped, compared without regard to case.
                if (!(otherOrgId.equalsIgnoreCase(orgId))) {
                    if (StringUtils.areAffiliates(otherOrgId, orgId)) {
                        String orgSpecificResId = otherOrgId + resourceId;
                        // For a biometric-token resource that org's fingerprint flag is removed
                        // too, and for a token resource its passcode, so no affiliate keeps a flag
                        // or passcode without its token.
                        PreferenceStore.remove(orgSpecificResId);
                        if (resourceId.equalsIgnoreCase(BIOMETRIC_TOKEN_KEY)) {
                            PreferenceStore.remove(otherOrgId + FINGERPRINT_KEY);
                        }
                        else if (resourceId.equalsIgnoreCase("epic.mychart.utilities.ThisDevice#token")) {
                            PreferenceStore.remove(otherOrgId + "epic.mychart.utilities.ThisDevice#passcode");
                        }
                    }
                }
            }
        }
    }

    public static void clearOnboardingForCurrent(Context context) {
        if(getCurrentOrgId() == null){
            return;
        }

        AppDataCleaner.clearSettings(context, getCurrentOrgId());
    }

    public static int handlePasscodeFailure(Context context, String passcode, String orgId) {
        // A match resets the attempt count and returns -1; the passcode argument must be non-null.
        if(passcode.equals(getPasscode(orgId))){
            clearPasscodeAttempts(orgId);
            return -1;
        }

        // Trace: with 3 stored attempts, a wrong passcode makes 4, which is stored, and 1 is
        // returned; the next wrong one makes 5, clears the credentials through AppDataCleaner and
        // returns 0.
        int fails = getPasscodeAttempts(orgId) + 1;
        final int MAX_TRIES_PASSCODE = 5;
        if(fails == MAX_TRIES_PASSCODE){
            AppDataCleaner.clearCredentials(context, orgId);
            return 0;
        } else {
            setPasscodeAttempts(fails, orgId);
            // Returns how many tries remain before the credentials are cleared.
            return MAX_TRIES_PASSCODE - fails;
        }
    }

}
