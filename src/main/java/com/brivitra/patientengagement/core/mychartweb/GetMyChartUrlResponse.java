package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to GetMyChartUrl: the address of a MyChart web page in the web session already set up.
 */
public class GetMyChartUrlResponse {
    @SerializedName("RedirectURL")
    private String _redirectURL;

    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;

    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    public String getRedirectURL() {
        return _redirectURL;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public boolean shouldLaunchOutsideApp() {
        return _launchOutsideApp;
    }
}
