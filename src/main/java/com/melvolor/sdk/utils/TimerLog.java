/*
 * Records a message and its creation time in milliseconds.
 */
package com.melvolor.sdk.utils;

public class TimerLog {
    String logMessage;
    long startTime;

    public TimerLog(String message) {
        startTime = System.currentTimeMillis();
        logMessage = message;
    }

    public void done() {
    }
}
