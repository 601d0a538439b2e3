/*
 * Records screen on and off broadcasts in a static flag and asks AppFocusService to check and
 * broadcast after each change.
 */
package com.melvolor.sdk.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolor.sdk.internal.services.AppFocusService;
import com.melvolor.sdk.internal.utils.Log;

public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * Starts as true before any broadcast arrives; actions other than screen on or off leave it
     * unchanged.
     */
    public static boolean IS_SCREEN_ON = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // The flag is set before the call, so anything that reads it during
            // checkAndSendBroadcast sees the new state.
            IS_SCREEN_ON = true;
            AppFocusService.checkAndSendBroadcast(context);
            Log.d("SCREEN STATE", "ON");
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            IS_SCREEN_ON = false;
            AppFocusService.checkAndSendBroadcast(context);
            Log.d("SCREEN STATE", "OFF");
        }
    }

}
