/*
 * On device boot or on the SDK's own ACTION_BOOT broadcast, starts BeaconsService and schedules
 * BeaconUpdateService as a repeating wall-clock alarm.
 */
package com.melvolor.sdk.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvolor.sdk.internal.positioning.BeaconsService;
import com.melvolor.sdk.internal.services.BeaconUpdateService;
import com.melvolor.sdk.internal.utils.AlarmUtils;
import com.melvolor.sdk.internal.utils.Log;

public class BootReceiver extends BroadcastReceiver {

    public static final String ACTION_BOOT = "com.melvolor.sdk.ACTION_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals returns false for a null action, so intents without an action are
        // ignored.
        if (TextUtils.equals(intent.getAction(), ACTION_BOOT)
                || TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            context.startService(new Intent(context, BeaconsService.class));

            Intent service = new Intent(context, BeaconUpdateService.class);
            // Cancelling first means a repeated broadcast re-arms the alarm from the new start
            // time.
            AlarmUtils.cancelAlarmTask(context, service);
            // The first run is 5000 ms from now, then every 1000 × 60 × 60 × 3 = 10,800,000 ms,
            // which is three hours.
            AlarmUtils.startRTCAlarmTask(context, service, System.currentTimeMillis() + 5000, 1000 * 60 * 60 * 3);

            Log.i("BootReceiver", "onBoot received");
        }
    }

}
