package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.melvolor.sdk.internal.positioning.WirelessModule;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the SDK: unit conversions, travel times, colours, locations and the
 * Wi-Fi address string ("mac=rssi" pairs joined by commas) that fingerprints store.
 */
public final class Utils {

    private static final double FEET_PER_METER = 3.28084;
    /** Average speeds in metres per second. */
    private static final double WALKING_SPEED = 1.4;
    private static final double BICYCLING_SPEED = 4.2;
    private static final double DRIVING_SPEED = 11.1;

    private Utils() {
    }

    public static double convertMetersToFeet(double meters) {
        return meters * FEET_PER_METER;
    }

    /**
     * Metres as a whole number, in feet when isFeet is set: 10 m gives "33" in feet, "10" in metres.
     */
    public static String convertDistance(double meters, boolean isFeet) {
        return String.valueOf(Math.round(isFeet ? convertMetersToFeet(meters) : meters));
    }

    /** Seconds needed to cover the distance in metres. */
    public static double calculateWalkingTime(double meters) {
        return meters / WALKING_SPEED;
    }

    public static double calculateBicyclingTime(double meters) {
        return meters / BICYCLING_SPEED;
    }

    public static double calculateDrivingTime(double meters) {
        return meters / DRIVING_SPEED;
    }

    public static Location createLocation(LatLng position) {
        Location location = new Location("");
        if (position != null) {
            location.setLatitude(position.latitude);
            location.setLongitude(position.longitude);
        }
        return location;
    }

    /** Bearing in degrees clockwise from north, from start towards end. */
    public static float getBearing(LatLng start, LatLng end) {
        return createLocation(start).bearingTo(createLocation(end));
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the "#" may be left out); empty or invalid text gives
     * defaultColor.
     */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static Spanned toHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The file path behind a content URI, or the URI's own path when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Log.e("Utils", "Cannot resolve " + uri, e);
        }
        return uri.getPath();
    }

    /**
     * The scanned access points as "mac=rssi" pairs, or plain MACs without withRss, joined by
     * commas. connectedOnly keeps just the network the device is connected to.
     */
    public static String getWifiAddresses(boolean withRss, boolean connectedOnly) {
        WirelessModule wireless = WirelessModule.get();
        List<String> items = new ArrayList<>();
        if (connectedOnly) {
            String mac = wireless.getWifiMacAddress();
            if (mac != null) {
                items.add(withRss ? mac + "=" + wireless.getWifiRssi() : mac);
            }
        } else {
            for (CWifiAccessPoint point : wireless.scanWirelesses()) {
                items.add(withRss ? point.getMacAddress() + "=" + point.getRssi() : point.getMacAddress());
            }
        }
        return TextUtils.join(",", items);
    }

    /**
     * Reads getWifiAddresses(true, ...) text back into (mac, rssi) pairs; malformed entries are
     * skipped and empty text gives an empty list.
     */
    public static List<Pair<String, Integer>> parseWifiData(String data) {
        List<Pair<String, Integer>> result = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return result;
        }
        for (String item : data.split(",")) {
            int separator = item.lastIndexOf('=');
            if (separator <= 0) {
                continue;
            }
            try {
                result.add(new Pair<>(item.substring(0, separator).trim(),
                        Integer.parseInt(item.substring(separator + 1).trim())));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }
}
