package com.melvolor.sdk.internal.positioning;

class CumulativeSignalPowerTD {

    private static final double NANO = Math.pow(10, 9);

    private double power;
    private long lastTimestamp;

    public CumulativeSignalPowerTD() {
        reset();
    }

    /**
     * Only power is cleared; lastTimestamp is kept, so the next push after a reset still adds a
     * term.
     */
    public void reset() {
        power = 0.0;
    }

    /**
     * Timestamps are in nanoseconds. The first push, and any push while lastTimestamp is still 0,
     * only records the time.
     */
    public void push(long timestamp, double voltage) {
        if (lastTimestamp == 0) {
            lastTimestamp = timestamp;
            return;
        }
        // For pushes 1e9 ns apart with voltage 2, td is 1.0 and power grows by 4. Equal timestamps
        // make td 0, so they add no term.
        double td = (timestamp - lastTimestamp) / NANO;
        if (td != 0) {
            power += voltage * voltage / td;
        }

        lastTimestamp = timestamp;
    }

    public double getValue() {
        return power;
    }

}
