/*
 * Base for stored entities placed on a map, keeping a location both as a CLatLng and as separate
 * latitude and longitude values named by COLUMN_LATITUDE and COLUMN_LONGITUDE. setPosition keeps
 * the three in step, while getPosition reads the CLatLng first and falls back to the two numbers.
 * A static helper turns a centre and a distance into a rectangular SQL condition on those two
 * columns.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.internal.utils.MapUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public abstract class CMapItem<T extends CMelvolorEntity<T>> extends CMelvolorEntity<T> implements Serializable {

    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_POSITION = "position";

    private CLatLng position;

    /**
     * Boxed so that null can mean no location; setLatitude and setLongitude change only these two
     * values and never position.
     */
    private Double latitude;

    private Double longitude;

    public void setPosition(LatLng position) {
        if (position == null) {
            this.position = null;
            latitude = null;
            longitude = null;
        } else {
            this.position = new CLatLng(position);
            latitude = position.latitude;
            longitude = position.longitude;
        }
    }

    /**
     * A non-null position wins, so values set later through setLatitude or setLongitude are not
     * seen while it is set; with position null, both numbers must be non-null or the result is
     * null.
     */
    public LatLng getPosition() {
        if (position == null) {
            if (latitude == null || longitude == null) {
                return null;
            }
            return new LatLng(latitude, longitude);
        } else {
            return position.asLatLng();
        }
    }

    /**
     * Copies the base state, then the location only when the source is also a map item; going
     * through getPosition means a source holding only latitude and longitude still yields a
     * position here.
     */
    public void copyFrom(CMelvolorEntity object){
        super.copyFrom(object);
        if(object instanceof CMapItem){
            CMapItem mapItem = (CMapItem) object;
            setPosition(mapItem.getPosition());
        }
    }

    /**
     * Joins the simple class name and the server id, e.g. a subclass named Shop with server id 42
     * gives "Shop|42", so equal server ids from different subclasses produce different strings.
     */
    public String getUniqueId(){
        return getClass().getSimpleName().concat("|").concat(String.valueOf(getServerId()));
    }

    /**
     * Builds a WHERE fragment for a latitude and longitude box around userLocation from points
     * derived at bearings 0, 90, 180 and 270. A derived point's x is used as latitude and its y as
     * longitude, the comparisons are strict, and the numbers go into the string in Double's
     * default text form; e.g. distance 100 is widened to 110 before the four points are derived.
     */
    public static String getWhereDistanceStatement(LatLng userLocation, double distance){
        // 10% overhead to make sure nothing near the edge is missed
        distance *= 1.1;
        MapUtils.PointD topLocation = MapUtils.calculateDerivedPosition(userLocation, distance, 0);
        MapUtils.PointD rightLocation = MapUtils.calculateDerivedPosition(userLocation, distance, 90);
        MapUtils.PointD bottomLocation = MapUtils.calculateDerivedPosition(userLocation, distance, 180);
        MapUtils.PointD leftLocation = MapUtils.calculateDerivedPosition(userLocation, distance, 270);
        return COLUMN_LATITUDE + " > " + bottomLocation.x + " AND " + COLUMN_LATITUDE + " < " + topLocation.x + " AND "
                + COLUMN_LONGITUDE + " < " + rightLocation.y + " AND " + COLUMN_LONGITUDE + " > " + leftLocation.y;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
