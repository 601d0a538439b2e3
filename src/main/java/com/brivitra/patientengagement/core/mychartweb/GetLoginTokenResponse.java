/*
 * Holds the reply of a login-token web service call, with its fields filled by Gson from the JSON
 * names given in @SerializedName. The getters pass those values through unchanged, apart from two
 * that derive a result. One builds a form-encoded SSO post body from the parameter list. The other
 * reports token-jump support only when a location id is also present.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the results of a login token web service call
 */
public class GetLoginTokenResponse {
    @SerializedName("RedirectURL")
    private String _redirectURL;

    @SerializedName("SSOParams")
    private List<Parameter> _ssoParams;

    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;

    @SerializedName("IsSSOPost")
    private boolean _isSSOPost;

    /**
     * Stays false when the reply omits LaunchOutsideApp.
     */
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    @SerializedName("SupportMobileTokenJump")
    private boolean _supportMobileTokenJump;

    @SerializedName("SupportMobilePrinting")
    private boolean _supportMobilePrinting;

    @SerializedName("CELocationId")
    private String _ceLocationId;

    @SerializedName("FallbackCELocationId")
    private String _fallbackCELocationId;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;

    public String getRedirectURL(){
        return _redirectURL;
    }

    boolean isSSOPost() {
        return _isSSOPost;
    }

    /**
     * @return list of allowed hosts.
     */
    public List<String> getAllowedHosts(){
        return _allowedHosts;
    }

    /**
     * @return name value pair used for sso post message
     */
    String getUriEncodedSsoPostData() {
            // With no SSO parameters the post body is the empty string rather than null.
            if (_ssoParams == null || _ssoParams.isEmpty()) {
                return "";
            }

            // Uri.Builder percent-encodes each name and value, so [("a","1"), ("b","x y")] becomes
            // "a=1&b=x%20y". Pairs keep the list's order, and repeated names are all kept.
            Uri.Builder uriBuilder = new Uri.Builder();
            for (Parameter keyValue : _ssoParams) {
                uriBuilder.appendQueryParameter(keyValue.getName(), keyValue.getValue());
            }

            return uriBuilder.build().getEncodedQuery();
    }

    public boolean shouldLaunchOutsideApp() { return _launchOutsideApp; }

    public boolean doesSupportMobileTokenJump() {
        // The flag alone is not enough; at least one of the two location ids must contain
        // non-whitespace text. For example, a true flag with ceLocationId "  " and fallback "12"
        // gives true, but with both blank it gives false.
        return _supportMobileTokenJump && (!StringUtils.isNullOrWhiteSpace(_ceLocationId) || !StringUtils.isNullOrWhiteSpace(_fallbackCELocationId));
    }

    public boolean doesSupportMobilePrinting() {
        return _supportMobilePrinting;
    }

    public String getCELocationId() {
        return _ceLocationId;
    }

    public String getFallbackCELocationId() {
        return _fallbackCELocationId;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }
}
