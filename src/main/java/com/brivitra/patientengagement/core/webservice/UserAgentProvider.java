package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * Creates the HTTP User-Agent string
 */
public class UserAgentProvider {
    private static final String DEFAULT_USER_AGENT = "Epic";
    private static UserAgentProvider _instance = null;
    private String _userAgentPrefix;
    private final String _epicVersion;
    private final String _modelName;
    private final String _osVersion;

    /**
     * Constructor
     * @param epicVersion The Epic version string
     * @param modelName The model name of the device
     * @param osVersion The OS version
     */
    private UserAgentProvider(final String epicVersion,
                              final String modelName,
                              final String osVersion) {
        _epicVersion = epicVersion;
        // Parentheses become underscores after whitespace has already been replaced. Example:
        // "Pixel 7 (A)" becomes "Pixel_7__A_".
        _modelName = modelName.replace('(', '_').replace(')', '_');
        _osVersion = osVersion;
        _userAgentPrefix = DEFAULT_USER_AGENT;
    }

    /**
     * Get an instance of the UserAgentProvider
     * @return An instance of the UserAgentProvider
     */
    public static UserAgentProvider getInstance() {
        // Build values are read once, on the first call; a null MODEL or RELEASE becomes an empty
        // string.
        if (_instance == null) {
            String modelName = Build.MODEL != null ? Build.MODEL.replaceAll("\\s", "_") : "";
            String osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE.replaceAll("\\s", "_") : "";
            _instance = new UserAgentProvider("11.5.3", modelName, osVersion);
        }
        return _instance;
    }

    /**
     * Sets the prefix which will be used to construct the User Agent string.
     * Defaults to Epic.
     * @param prefix The prefix which will be used to construct the User Agent string.
     */
    public void setUserAgentPrefix(String prefix) {
        _userAgentPrefix = prefix;
    }

    /**
     * Get the User-Agent string
     * @return The User-Agent string
     */
    public String getUserAgentString() {
        // Example: "Epic/11.5.3 model/Pixel_7__A_ OS/14".
        return getUserAgentPrefix() + "/" + _epicVersion + " model/" +
                _modelName + " OS/" + _osVersion;
    }

    /**
     * Get the Epic Version
     * @return The Epic Version
     */
    public String getEpicVersion() {
        return _epicVersion;
    }

    private String getUserAgentPrefix() {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Checked on every call, so app review mode overrides any prefix set through
        // setUserAgentPrefix.
        if (applicationAPI != null && applicationAPI.isAppReviewModeEnabled()) {
            // App review mode uses a fixed prefix
            return "EpicMyChart-Android";
        } else {
            return _userAgentPrefix;
        }
    }
}
