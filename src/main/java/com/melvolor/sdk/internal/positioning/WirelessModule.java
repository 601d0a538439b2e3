package com.melvolor.sdk.internal.positioning;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Provides a helpful interface for wireless interaction.
 */
public class WirelessModule extends Observable {

    /**
     * Created when the class loads, so CApplication.instance() must already be available by then.
     */
    private static WirelessModule INSTANCE = new WirelessModule();

    private NetworkInfo networkInfo;
    private WifiInfo connectionInfo;
    private boolean isConnected;
    private Location lastLocation;
    private WifiManager wifi;
    private ConnectivityManager connectivityManager;

    /**
     * Default constructor.  Hidden as this is a Singleton class.
     */
    private WirelessModule() {
        // Initialise the wireless manager
        wifi = (WifiManager) CApplication.instance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) CApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);

        checkConnection();
    }

    /**
     * Returns the Singleton instance of WirelessModule.
     *
     * @return WirelessModule
     */
    public static WirelessModule get() {
        return INSTANCE;
    }

    /**
     * Returns a new instance of WirelessModule.
     *
     * @return WirelessModule
     */
    public static WirelessModule refreshInstance() {
        // Replaces the shared instance; references obtained earlier from get() keep pointing at
        // the old object.
        INSTANCE = new WirelessModule();
        return INSTANCE;
    }

    /**
     * Returns a LatLng representation of the user's location.
     *
     * @return LatLng representation of user location.
     */
    public LatLng getPosition() {
        if (lastLocation == null)
            return null;
        return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * Checks if wifi is enabled.
     *
     * @return True if wifi enabled, false otherwise.
     */
    public boolean isWifiEnabled() {
        return wifi != null ? wifi.isWifiEnabled() : false;
    }

    /**
     * Scans all wifi networks and returns the results in a list.  Ensure that wifi has been enabled
     * before scanning to see results.
     *
     * @return CWifiAccessPoint
     */
    public List<CWifiAccessPoint> scanWirelesses() {
        List<CWifiAccessPoint> result = new ArrayList<>();

        if (isWifiEnabled() && wifi != null) {
            // startScan only requests a scan; getScanResults returns the latest results available,
            // which may come from an earlier scan.
            wifi.startScan();
            List<ScanResult> scanResults = wifi.getScanResults();

            if (scanResults == null || scanResults.size() <= 0)
                return result;

            for (ScanResult model : scanResults) {

                // Entries whose BSSID is all zeros are left out of the result.
                if (model.BSSID.equals("00:00:00:00:00:00"))
                    continue;

                result.add(CWifiAccessPoint.parseScanResult(model));
            }
        }

        return result;
    }

    /**
     * Returns the signal strength of the connected wifi network.
     *
     * @return signal strength of the connected wifi network.
     */
    public int getWifiRssi() {
        // Returns 0 when not connected or when no connection info was captured.
        if (isWifiConnected() && connectionInfo != null)
            return connectionInfo.getRssi();
        return 0;
    }

    /**
     * Returns the MAC address of the device's connected wifi network.
     *
     * @return MAC address of the device's connected wifi network.
     */
    public String getWifiMacAddress() {
        if (isWifiConnected() && connectionInfo != null)
            return connectionInfo.getBSSID();
        return null;
    }

    /**
     * Returns the device's MAC address.
     *
     * @return device MAC address.
     */
    public String getMacAddress() {
        // Returned when there is no wlan0 interface, it has no hardware address, or any exception
        // occurs.
        String result = "00:00:00:00:00:00";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null)
                        return result;

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac)
                        buf.append(String.format("%02x", aMac & 0xFF)).append(":");
                    // Removes the trailing colon; an empty address array yields an empty string.
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns the SSID of the connected wifi network.
     *
     * @return SSID of connected wifi network or an empty string if not connected to one.
     */
    public String getConnectedSSID() {

        // Queries a fresh WifiManager rather than the cached field; both CONNECTED and
        // OBTAINING_IPADDR count as connected.
        WifiManager wifi = (WifiManager) CApplication.instance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        if (WifiInfo.getDetailedStateOf(info.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED ||
                WifiInfo.getDetailedStateOf(info.getSupplicantState()) == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            return info.getSSID();
        } else {
            return "";
        }
    }

    /**
     * Checks if the user is connected to a wireless network.
     *
     * @return true if connected to wireless, false otherwise.
     */
    public boolean isWifiConnected() {
        // isConnected is only as current as the last checkConnection, which runs in the
        // constructor and on each connection event.
        return isWifiEnabled() && isConnected;
    }

    /**
     * Event listener for internet connectivity changes.
     *
     * @param event InternetConnectionEvent
     */
    @Subscribe
    public void onInternetConnectionEvent(InternetConnectionEvent event) {
        // Only called when this instance is registered with an Otto bus.
        checkConnection();
    }

    /**
     * Checks whether the device is connected to a wifi network.
     */
    private void checkConnection() {
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnected = networkInfo != null && networkInfo.isConnected();
            // Clearing connectionInfo makes getWifiRssi and getWifiMacAddress fall back to 0 and
            // null; with no ConnectivityManager the previous state is left as it was.
            if (!isConnected) {
                connectionInfo = null;
                return;
            }
            if (wifi != null)
                connectionInfo = wifi.getConnectionInfo();
        }
    }
}
