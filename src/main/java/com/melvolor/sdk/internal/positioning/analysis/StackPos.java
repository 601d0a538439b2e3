/*
 * Plain data holder with no logic: one fitted and predicted point of the axis analysis, built on
 * LocalPos.
 */
package com.melvolor.sdk.internal.positioning.analysis;

/**
 * An entry of the axis analysis position stack: a LocalPos with its time, bearing, the cubic fit
 * coefficients of x and y, the mean step count and the predicted x and y.
 */
public class StackPos extends LocalPos {
    /**
     * Every field is zero until its setter is called, as Java fields default to zero.
     */
    private long time;
    private double bearing;
    /**
     * Four coefficients of the cubic fitted to x, c0X to c3X, each with its matching getter and
     * setter.
     */
    private double c0X, c1X, c2X, c3X;
    /**
     * The same four coefficients for y; c3Y is reached through getC3y and setC3y.
     */
    private double c0Y, c1Y, c2Y, c3Y;
    private double meanStepCount;
    /**
     * The point the fit predicts, held apart from the tracked x and y inherited from LocalPos.
     */
    private double predictedX, predictedY;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public double getBearing() { return bearing; }
    public void setBearing(double bearing) { this.bearing = bearing; }
    public double getC0X() { return c0X; }
    public void setC0X(double c0X) { this.c0X = c0X; }
    public double getC1X() { return c1X; }
    public void setC1X(double c1X) { this.c1X = c1X; }
    public double getC2X() { return c2X; }
    public void setC2X(double c2X) { this.c2X = c2X; }
    public double getC3X() { return c3X; }
    public void setC3X(double c3X) { this.c3X = c3X; }
    public double getC0Y() { return c0Y; }
    public void setC0Y(double c0Y) { this.c0Y = c0Y; }
    public double getC1Y() { return c1Y; }
    public void setC1Y(double c1Y) { this.c1Y = c1Y; }
    public double getC2Y() { return c2Y; }
    public void setC2Y(double c2Y) { this.c2Y = c2Y; }
    public double getC3y() { return c3Y; }
    public void setC3y(double c3Y) { this.c3Y = c3Y; }
    public double getMeanStepCount() { return meanStepCount; }
    public void setMeanStepCount(double meanStepCount) { this.meanStepCount = meanStepCount; }
    public double getPredictedX() { return predictedX; }
    public void setPredictedX(double predictedX) { this.predictedX = predictedX; }
    public double getPredictedY() { return predictedY; }
    public void setPredictedY(double predictedY) { this.predictedY = predictedY; }
}
