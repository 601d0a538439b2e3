/*
 * Names which group of algorithm settings changed, using one of three int codes; the constructor
 * does not check that the value is one of them.
 */
package com.melvolor.sdk.internal.events;

public class AlgorithmSettingsChanged {

    public static final int TYPE_DIAGNOSTIC = 1;
    public static final int TYPE_THRESHOLD = 2;
    public static final int TYPE_AXIS_ANALYSIS = 3;
    private int type;

    public AlgorithmSettingsChanged(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
