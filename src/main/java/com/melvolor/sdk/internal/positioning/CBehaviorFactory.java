/*
 * Maps behavior type codes 0, 1 and 2 to the three behavior classes and to the class of each one's
 * data. The named methods build each kind directly. getDataType and create work from a numeric
 * code, with create casting the given data to the class that getDataType names. Both throw
 * UnsupportedOperationException for any other code.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.models.CLatLng;
import com.google.android.gms.maps.model.LatLng;

public class CBehaviorFactory {
    public static final int TYPE_CURRENT_LOCATION = 0;
    public static final int TYPE_CUSTOM_LOCATION = 1;
    public static final int TYPE_URL = 2;

    /**
     * Private, so the class serves only as a holder of static methods.
     */
    private CBehaviorFactory() {

    }

    public static CBehavior currentLocation() {
        return new CBehaviorCurrentLocation();
    }

    public static CBehavior customLocation(CLatLng location, long floorId) {
        return new CBehaviorCustomLocation(
                new CBehaviorCustomLocation.CustomLocationData(location, floorId));
    }

    /**
     * Wraps the Google LatLng in a CLatLng, so both overloads store the same data type.
     */
    public static CBehavior customLocation(LatLng location, long floorId) {
        return new CBehaviorCustomLocation(
                new CBehaviorCustomLocation.CustomLocationData(new CLatLng(location), floorId));
    }

    public static CBehavior url(String value) {
        return new CBehaviorUrl(value);
    }

    public static Class<?> getDataType(int type) throws UnsupportedOperationException {
            switch (type) {
                case TYPE_CURRENT_LOCATION:
                    return Void.class;
                case TYPE_CUSTOM_LOCATION:
                    return CBehaviorCustomLocation.CustomLocationData.class;
                case TYPE_URL:
                    return String.class;
                default:
                    throw new UnsupportedOperationException("Unsupported type: " + type);
            }
    }

    /**
     * Ignores data for TYPE_CURRENT_LOCATION. Data of the wrong class throws ClassCastException,
     * while null passes the cast and is stored as is.
     */
    @SuppressWarnings("unchecked")
    public static CBehavior create(int type, Object data)
            throws UnsupportedOperationException {
            switch (type) {
                case TYPE_CURRENT_LOCATION:
                    return currentLocation();
                case TYPE_CUSTOM_LOCATION:
                    return new CBehaviorCustomLocation((CBehaviorCustomLocation.CustomLocationData) data);
                case TYPE_URL:
                    return new CBehaviorUrl((String) data);
                default:
                    throw new UnsupportedOperationException("Unsupported type: " + type);
            }
    }
}
