package edu.ucsd.myucsdhealth;

import mapsserver.MapsServer;

/**
 * The application Robolectric runs in every test instead of MyHealthApplication (it picks a class
 * named "Test" + the manifest's application in the same package): the same start, with the maps
 * stand-in running first, so the maps SDK talks to it from its very first request in the JVM.
 */
public class TestMyHealthApplication extends MyHealthApplication {
    @Override
    public void onCreate() {
        MapsServer.shared();
        super.onCreate();
    }
}
