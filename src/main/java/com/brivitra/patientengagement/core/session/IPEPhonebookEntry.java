package com.brivitra.patientengagement.core.session;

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
}
