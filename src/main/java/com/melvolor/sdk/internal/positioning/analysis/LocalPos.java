package com.melvolor.sdk.internal.positioning.analysis;

/**
 * A tracked position of the axis analysis: sample counter, synthesized x, y, z and its latitude
 * and longitude.
 */
public class LocalPos {
    private int counter;
    private double x, y, z;
    private double lat, lng;

    public int getCounter() { return counter; }
    public void setCounter(int counter) { this.counter = counter; }
    public double getX() { return x; }
    public void setX(double x) { this.x = x; }
    public double getY() { return y; }
    public void setY(double y) { this.y = y; }
    public double getZ() { return z; }
    public void setZ(double z) { this.z = z; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
