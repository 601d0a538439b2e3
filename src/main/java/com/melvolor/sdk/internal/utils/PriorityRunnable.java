/*
 * Runnable base that sets the running thread's priority (background unless the constructor gives
 * one) and then calls runImpl; run is final, so every subclass gets the priority set.
 */
package com.melvolor.sdk.internal.utils;

import android.os.Process;

public abstract class PriorityRunnable implements Runnable
{
    private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

    public PriorityRunnable() {
    }

    public PriorityRunnable(final int threadPriority) {
        this.threadPriority = threadPriority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(threadPriority);
        runImpl();
    }

    public int getPriority() {
        return threadPriority;
    }

    protected abstract void runImpl();
}
