/*
 * Holds a link description read from JSON through Gson's SerializedName mappings, and decides how
 * the app should open it. launchType makes the decision: a package-prefixed URL or any app store
 * URL means an external app. An http or https URL opens in-app only when the launch mode is
 * internal and isHostInAllowedList passes, and anything else is unknown. LaunchMode maps the
 * numeric codes 1 to 3 and falls back to external for an unmatched code.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetExtensibleLinkResponse {
    @SerializedName("Url")
    private String _url;
    @SerializedName("appStoreUrl")
    private String _appStoreUrl;
    @SerializedName("launchMode")
    private LaunchMode _launchMode;
    @SerializedName("allowedHosts")
    private ArrayList<String> _allowedHosts;
    @SerializedName("isWebRTC")
    private boolean _isWebRTC;

    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";
    private static final String PACKAGE_PREFIX = "package=";

    public String getUrl() {
        return _url;
    }

    public String getAppStoreUrl() {
        return _appStoreUrl;
    }

    public LaunchMode getLaunchMode() {
        return _launchMode;
    }

    public ArrayList<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public boolean getIsWebRTC() {
        return _isWebRTC;
    }

    /**
     * Returns true only when the URL is non-blank, parses to a host, the allowed-host list has
     * entries, and WebUtil.applicationShouldHandleUrlWithAllowedHosts returns false for it; every
     * other case returns false.
     */
    public boolean isHostInAllowedList() {
        if (StringUtils.isNullOrWhiteSpace(_url)) {
            return false;
        }

        if (Uri.parse(_url).getHost() == null
                || _allowedHosts == null || _allowedHosts.isEmpty()
                || WebUtil.applicationShouldHandleUrlWithAllowedHosts(_url, _allowedHosts)) {
            return false;
        }
        return true;
    }

    public ExtensibilityLaunchTypeEnum launchType() {
        // The app check runs first, so a non-blank app store URL yields APP_EXTERNAL even when the
        // URL itself starts with https.
        if (StringUtils.usLowerCase(_url).startsWith(PACKAGE_PREFIX) || !StringUtils.isNullOrWhiteSpace(_appStoreUrl)) {
            return ExtensibilityLaunchTypeEnum.APP_EXTERNAL;
        } else if (StringUtils.usLowerCase(_url).startsWith(HTTP_PREFIX) || StringUtils.usLowerCase(_url).startsWith(HTTPS_PREFIX)) {
            // Both conditions must hold, so an internal launch mode whose host check fails still
            // opens externally.
            if (_launchMode == LaunchMode.LAUNCH_INTERNAL && isHostInAllowedList()) {
                return ExtensibilityLaunchTypeEnum.WEB_INTERNAL;
            } else {
                return ExtensibilityLaunchTypeEnum.WEB_EXTERNAL;
            }
        } else {
            return ExtensibilityLaunchTypeEnum.UNKNOWN;
        }
    }

    public enum LaunchMode {
        @SerializedName("1")
        LAUNCH_INTERNAL(1),
        @SerializedName("2")
        LAUNCH_EXTERNAL(2),
        @SerializedName("3")
        LAUNCH_EXTERNAL_TAB(3);

        private int mValue;

        LaunchMode(int value) { mValue = value;}

        public int getValue() {
            return mValue;
        }

        public static LaunchMode getEnum(int value) {
            for (LaunchMode launchMode : LaunchMode.values()) {
                if (launchMode.getValue() == value) {
                    return launchMode;
                }
            }
            // Codes outside 1 to 3 map to LAUNCH_EXTERNAL, so getEnum(7) returns LAUNCH_EXTERNAL.
            return LAUNCH_EXTERNAL;
        }
    }
}
