package com.melvolor.sdk.internal.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: the UI thread, a pool for background work and a scheduler for delayed and
 * periodic tasks. Pool threads are daemons, so they never keep the process alive.
 */
public final class ThreadUtils {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = newExecutor(4, "MelvolorBackground");
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newScheduledThreadPool(2, threadFactory("MelvolorScheduler"));

    private ThreadUtils() {
    }

    /**
     * Runs the task at once when called on the UI thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    /**
     * Posts the task to the UI thread to run after the delay in milliseconds.
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static Future<?> runInBackground(Runnable runnable) {
        return BACKGROUND.submit(runnable);
    }

    /**
     * Runs the task in the background pool when shared, otherwise on a thread of its own (for a
     * task that keeps its thread, such as one running a Looper). Cancelling with interrupt stops
     * either.
     */
    public static Future<?> runInBackground(Runnable runnable, boolean shared) {
        if (shared) {
            return runInBackground(runnable);
        }
        java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<>(runnable, null);
        Thread thread = new Thread(task, "MelvolorBackgroundOwn");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        return SCHEDULER.schedule(runnable, delay, unit);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long initialDelay, long period,
                                                         TimeUnit unit) {
        return SCHEDULER.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    public static ExecutorService newExecutor(int threads, String name) {
        return Executors.newFixedThreadPool(threads, threadFactory(name));
    }

    private static ThreadFactory threadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
