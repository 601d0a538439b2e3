package com.brivitra.patientengagement.core.extensibility.interfaces;

import java.util.ArrayList;

/**
 * Told how the launch of a third-party (extensibility) link goes.
 */
public interface IOnExtensibilityActionListener {
    /** The link service was called; a screen typically shows that it is loading. */
    void onExtensibilityWebServiceStarted();

    /** The link service answered (or failed). */
    void onExtensibilityWebServiceComplete();

    /** The link could not be opened. */
    void onLaunchFailure();

    /**
     * The link opens inside the app, in a web view limited to the allowed hosts.
     */
    void performInternalLaunch(String url, ArrayList<String> allowedHosts);
}
