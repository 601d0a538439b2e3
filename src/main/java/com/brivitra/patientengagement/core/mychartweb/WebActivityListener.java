package com.brivitra.patientengagement.core.mychartweb;

/**
 * Told about the user's activity around a MyChart web page.
 */
public interface WebActivityListener {
    /** The user did something in the app, so the web session should count as active. */
    void onActivity();

    /** Ends the web session and closes the page. */
    void logoutAndClose();
}
