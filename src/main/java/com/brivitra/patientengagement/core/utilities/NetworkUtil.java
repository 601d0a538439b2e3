/*
 * Classifies the active network by its transport into one of four constants. It returns none
 * whenever the context, the connectivity service, the active network or its capabilities is
 * missing.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The device's network connection.
 */
public final class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_VPN = 3;

    private NetworkUtil() {
    }

    /**
     * @return how the device is connected: {@link #TYPE_MOBILE}, {@link #TYPE_WIFI},
     * {@link #TYPE_VPN}, or {@link #TYPE_NONE}
     */
    public static int getNetworkInfo(Context context) {
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager != null ? manager.getActiveNetwork() : null;
        NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
        if (capabilities == null) {
            return TYPE_NONE;
        }
        // When a network reports several transports, the first match in this order decides: VPN,
        // then Wi-Fi, then cellular.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return TYPE_VPN;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        // Transports other than these three, such as Ethernet or Bluetooth, count as none.
        return TYPE_NONE;
    }
}
