/*
 * Plain holder with no logic for one sensor sample of the axis analysis.
 */
package com.melvolor.sdk.internal.positioning.analysis;

/**
 * One sensor sample of the axis analysis: time, acceleration (x, y, z), magnetic field
 * (bX, bY, bZ) and orientation angles.
 */
public class StateVector {
    private long time;
    /**
     * Acceleration along x, y and z, stored as float like the other readings.
     */
    private float x, y, z;
    /**
     * Magnetic field components, reached through getbX, getbY and getbZ.
     */
    private float bX, bY, bZ;
    /**
     * Orientation angles; every field stays zero until its setter runs.
     */
    private float azimuth, pitch, roll;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getZ() { return z; }
    public void setZ(float z) { this.z = z; }
    public float getbX() { return bX; }
    public void setbX(float bX) { this.bX = bX; }
    public float getbY() { return bY; }
    public void setbY(float bY) { this.bY = bY; }
    public float getbZ() { return bZ; }
    public void setbZ(float bZ) { this.bZ = bZ; }
    public float getAzimuth() { return azimuth; }
    public void setAzimuth(float azimuth) { this.azimuth = azimuth; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public float getRoll() { return roll; }
    public void setRoll(float roll) { this.roll = roll; }
}
