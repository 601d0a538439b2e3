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

    /** The organization's own word for "username", or null for the default. */
    String getUsernameText();

    /** The organization's own word for "password", or null for the default. */
    String getPasswordText();

    String getFaqUrl();

    /** Whether the organization lets users log in with a username and password on the app. */
    boolean isUsernamePasswordLoginAllowed();

    /** Whether a passcode login is set up on this device for the organization. */
    boolean hasPasscodeSetUp();

    /** Whether a biometric login is set up on this device for the organization. */
    boolean hasBiometricsSetUp(Context context);

    boolean isInPreferredList();

    void setTheme(IPETheme theme);

    /** How the organization signs users in through MyChart Central, when it does. */
    MyChartCentralPreloginConfig getCentralConfig();

    void setCentralConfig(MyChartCentralPreloginConfig centralConfig);

    /** Remembers the MyChart Central login (its username and passkey state) for the next login. */
    void saveCentralLoginInfo(String myChartCentralDxoId, MyChartCentralLoginInfo centralLoginInfo);
}
