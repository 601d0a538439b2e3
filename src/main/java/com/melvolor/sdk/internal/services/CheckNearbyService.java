/*
 * Keeps a single process-wide repeating task behind a compare-and-set guard. The task is not
 * cancelled anywhere in this class, including when the service is destroyed.
 */
package com.melvolor.sdk.internal.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ServiceUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sticky service that, 8 s after its first start in the process and then every 8 s, checks whether the nearby-users
 * service is running.
 */
public class CheckNearbyService extends Service {

    private static final long DELAY = 8000;
    private static final long PERIOD = 8000;

    /**
     * compareAndSet flips false to true atomically, so even concurrent onStartCommand calls
     * schedule the task exactly once. There is no active flag here as in CheckImportantServices,
     * so runs continue whether or not the service exists.
     */
    private static final AtomicBoolean sScheduled = new AtomicBoolean(false);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkService();
        return START_STICKY;
    }

    private void checkService() {
        if (!sScheduled.compareAndSet(false, true)) {
            return;
        }
        ThreadUtils.scheduleAtFixedRate(new PriorityRunnable() {
            @Override
            public void runImpl() {
                ServiceUtils.isServiceRunning(NearbyUsersService.class);
            }
        }, DELAY, PERIOD, TimeUnit.MILLISECONDS);
    }

}
