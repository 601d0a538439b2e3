package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The organization whose portal the session is signed in to.
 */
public interface IPEOrganization {
    String getIdentifier();

    String getOrganizationName();

    String getMyChartBrandName();

    String getWebsiteName();

    boolean isFeatureAvailable(SupportedFeature supportedFeature);

    boolean isLicensedFeatureEnabled(String licensedFeature);

    IPETheme getTheme();

    void getBrandLogo(Context context, IImageLoaderListener listener, boolean useDarkLogo);

    void getBrandHeader(Context context, IImageLoaderListener listener);

    String getBaseImageUrlPath();

    boolean getHasAcordexLicense();

    String getCustomString(Context context, OrganizationCustomString customString);

    String getCustomString(Context context, OrganizationCustomString customString, Map<String, String> parameters);

    ArrayList<String> getOrganizationAllowedHosts();

    /**
     * The address that a SAML sign-in's cookies are stored under for the next sign-in: the scheme
     * and host of the organization's portal, when the organization is a phonebook entry.
     */
    default String getSamlLoginDomainToUseForCookiesToPersist() {
        String url = this instanceof IPEPhonebookEntry ? ((IPEPhonebookEntry) this).getUrl() : null;
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    boolean shouldSuppressHomepageOnboarding(Context context);

    /**
     * The organization's own texts for places the app lets it word.
     */
    enum OrganizationCustomString {
        COVID_ACTIVITY_TITLE,
        COVID_SCREENING_STATUS_HIGH_RISK,
        COVID_SCREENING_STATUS_LOW_RISK,
        COVID_SCREENING_STATUS_MEDIUM_RISK,
        EMERGENCY_PHONE_NUMBER
    }
}
