package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig;

import android.content.Context;

/**
 * An organization's entry in the phonebook: where its server is and how its login looks.
 */
public interface IPEPhonebookEntry {
    String getOrgId();

    /**
     * @return the organization's web service root
     */
    String getUrl();

    String getWebsiteName();

    String getOrganizationName();

    String getMyChartBrandName();

    String getWebsiteBrandingUrl();

    String getOrgLoginLogoUrl();

    String getDxoId();

    String getSupportEmailAddress();

    String getSupportPhoneNumber();

    String getDefaultLanguage();

    String getAllowedLanguages();

    String getFormatterLocale();

    int getLoginBackgroundColor(Context context);

    int getLoginActionBarColor(Context context);

    int getLoginActionBarButtonColor(Context context);

    int getLoginActionBarTextColor(Context context);

    int getLoginStatusBarColor(Context context);

    int getNeutralButtonColor(Context context);

    int getNeutralButtonTextColor(Context context);

    void saveUsername(String username);

    void removeSecondaryLogin(Context context);

    void removeBiometricLogin(Context context);

    void removePasscodeLogin(Context context);

    // The members below have defaults so that an entry which does not hold the value still
    // compiles; the portal library's WebServer overrides them with the organization's own settings.

    /** The organization's own word for "username", or null for the default. */
    default String getUsernameText() {
        return null;
    }

    /** The organization's own word for "password", or null for the default. */
    default String getPasswordText() {
        return null;
    }

    /** The organization's help page for signing in, or null when it has none. */
    default String getFaqUrl() {
        return null;
    }

    /** Whether the organization lets users log in with a username and password on the app. */
    default boolean isUsernamePasswordLoginAllowed() {
        return true;
    }

    /** Whether a passcode login is set up on this device for the organization. */
    default boolean hasPasscodeSetUp() {
        return false;
    }

    /** Whether a biometric login is set up on this device for the organization. */
    default boolean hasBiometricsSetUp(Context context) {
        return false;
    }

    /** Whether the user keeps this organization among their preferred ones. */
    default boolean isInPreferredList() {
        return false;
    }

    /** Keeps the theme loaded for the organization; entries that hold no theme ignore it. */
    default void setTheme(IPETheme theme) {
    }

    /** How the organization signs users in through MyChart Central, when it does. */
    default MyChartCentralPreloginConfig getCentralConfig() {
        return null;
    }

    default void setCentralConfig(MyChartCentralPreloginConfig centralConfig) {
    }

    /** Remembers the MyChart Central login (its username and passkey state) for the next login. */
    default void saveCentralLoginInfo(String myChartCentralDxoId, MyChartCentralLoginInfo centralLoginInfo) {
    }
}
