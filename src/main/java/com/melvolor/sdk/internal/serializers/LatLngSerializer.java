/*
 * Stores a CLatLng as "lat;lng" text and parses it back.
 */
package com.melvolor.sdk.internal.serializers;

import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CLatLng;

import java.util.Locale;

public class LatLngSerializer {

    private static final String TAG = LatLngSerializer.class.getSimpleName();

    public LatLngSerializer() {
    }

    public Class<?> getDeserializedType() {
        return CLatLng.class;
    }

    public Class<?> getSerializedType() {
        return String.class;
    }

    public Object serialize(final Object data) {
        if (data == null) return null;
        final CLatLng tLatLng = (CLatLng) data;
        // Locale.US forces a dot as the decimal separator, and %f gives six decimals; for example,
        // 52.5 and 13.4 become "52.500000;13.400000".
        return String.format(Locale.US, "%1$f;%2$f", tLatLng.latitude, tLatLng.longitude);
    }

    public Object deserialize(final Object data) {
        if (data == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        final String str = (String) data;
        // Any parts beyond the first two are ignored.
        final String[] tLatLngParts = str.split(";");
        if (tLatLngParts.length < 2) {
            Log.e(TAG, "Invalid serialized LatLng: " + str);
            return null;
        }
        // Commas are turned into dots so that values written with a comma decimal separator still
        // parse; non-numeric text throws NumberFormatException.
        final double lat = Double.parseDouble(tLatLngParts[0].replace(",", "."));
        final double lon = Double.parseDouble(tLatLngParts[1].replace(",", "."));
        return new CLatLng(lat, lon);
    }

}
