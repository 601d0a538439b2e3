package com.melvolor.sdk.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A serializable latitude and longitude pair, for the places where a LatLng (which is not
 * Serializable) must travel in an Intent, a Serializable model or the cache.
 */
public class CLatLng implements Serializable {
    public final double latitude;
    public final double longitude;

    public CLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public CLatLng(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public LatLng asLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CLatLng)) return false;
        CLatLng other = (CLatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "CLatLng(" + latitude + "," + longitude + ")";
    }
}
