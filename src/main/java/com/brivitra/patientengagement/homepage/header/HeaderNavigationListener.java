package com.brivitra.patientengagement.homepage.header;

/**
 * Told when content in the header (the fun facts) opens a deep link.
 */
public interface HeaderNavigationListener {
    void onDeepLinkExecuted(String deepLink);
}
