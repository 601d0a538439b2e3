/*
 * Starts one process-wide repeating task the first time the service is started. That task keeps
 * running after the service is destroyed, but it only does its checks while the static active flag
 * is set. onStartCommand sets the flag and onDestroy clears it.
 */
package com.melvolor.sdk.internal.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ServiceUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;

/**
 * Sticky service that, 5 s after its first start in the process and then every 5 s while it runs,
 * checks whether the nearby-user and check-nearby services are running.
 */
public class CheckImportantServices extends Service {

    private static final long DELAY = 5000;
    private static final long PERIOD = 5000;

    /**
     * This flag is static and is set once per process, so repeated starts or a recreated service
     * never schedule a second task.
     */
    private static boolean scheduled;
    private static volatile boolean active;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set before scheduling, so the first run after DELAY finds the service
        // active.
        active = true;
        checkServices();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    private void checkServices() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        ThreadUtils.scheduleAtFixedRate(new PriorityRunnable() {
            @Override
            public void runImpl() {
                if (!active) {
                    return;
                }
                ServiceUtils.isServiceRunning(NearbyUsersService.class);
                ServiceUtils.isServiceRunning(CheckNearbyService.class);
            }
        }, DELAY, PERIOD, TimeUnit.MILLISECONDS);
    }

}
