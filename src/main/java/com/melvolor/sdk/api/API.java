/*
 * Entry point that hands out one module object per service area; all functionality is reached
 * through these accessors.
 */
package com.melvolor.sdk.api;

public interface API {

    ModuleAdaptiveDisplays adaptiveDisplays();
    ModuleAds ads();
    ModuleBase base();
    ModuleBeacons beacons();
    ModuleBuildings buildings();
    ModuleChat chat();
    ModuleContainers containers();
    /**
     * Seven accessors, this one included, declare UnsupportedOperationException, which is
     * unchecked, so the clause only documents that the call may throw and callers are not forced
     * to catch it.
     */
    ModuleDPS dps() throws UnsupportedOperationException;
    ModuleEmployees employees();
    ModuleGoogleDirections googleDirections() throws UnsupportedOperationException;
    ModuleHeatmarkers heatmarkers();
    ModuleIcons icons();
    ModuleLabels labels();
    ModuleLocations locations();
    ModulePrint print() throws UnsupportedOperationException;
    ModuleProducts products();
    ModuleRegions regions();
    ModuleRetailigence retailigence() throws UnsupportedOperationException;
    ModuleRoutes routes() throws UnsupportedOperationException;
    ModuleRuckus ruckus() throws UnsupportedOperationException;
    ModuleTms tms() throws UnsupportedOperationException;
    ModuleTours tours();
    ModuleTransits transits();
    ModuleUsers users();
    ModuleWifiAccessPoint wifiAccessPoints();
}
