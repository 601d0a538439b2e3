/*
 * Stores a CListLatLng as "lat,lng" pairs, each followed by a semicolon, and rebuilds the list
 * from such text.
 */
package com.melvolor.sdk.internal.serializers;

import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;

import java.util.Locale;

public class ListLatLngSerializer {

    private static final String TAG = ListLatLngSerializer.class.getSimpleName();

    public ListLatLngSerializer() {
    }

    public Class<?> getDeserializedType() {
        return CListLatLng.class;
    }

    public Class<?> getSerializedType() {
        return String.class;
    }

    public Object serialize(final Object data) {
        if (data == null) return null;
        final CListLatLng tLatLngs = (CListLatLng) data;
        StringBuilder sb = new StringBuilder();
        for (CLatLng latlng : tLatLngs) {
            // Locale.US is required here because a comma decimal separator would clash with the
            // comma between latitude and longitude; two points give
            // "1.000000,2.000000;3.000000,4.000000;", and an empty list gives "".
            sb.append(String.format(Locale.US, "%1$f,%2$f", latlng.latitude, latlng.longitude)).append(";");
        }
        return sb.toString();
    }

    public Object deserialize(final Object data) {
        if (data == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        final String str = (String) data;
        // An empty string, which is what an empty list serializes to, maps back to an empty list.
        if (str.isEmpty()) {
            return new CListLatLng();
        }
        // String.split drops trailing empty strings, so the final ";" adds no empty entry.
        final String[] tLatLngParts = str.split(";");
        // This is reached for text made only of semicolons, such as ";", because split then
        // returns an empty array.
        if (tLatLngParts.length < 1) {
            Log.e(TAG, "Invalid serialized LatLng: " + str);
            return null;
        }
        CListLatLng polygon = new CListLatLng();
        for (int i = 0; i < tLatLngParts.length; i++) {
            // A part without a comma throws ArrayIndexOutOfBoundsException, and a part with a
            // comma decimal separator throws NumberFormatException.
            final String[] latlng = tLatLngParts[i].split(",");
            final double lat = Double.parseDouble(latlng[0]);
            final double lon = Double.parseDouble(latlng[1]);
            CLatLng latLng = new CLatLng(lat, lon);
            polygon.add(latLng);
        }
        return polygon;
    }

}
