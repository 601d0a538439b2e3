package edu.ucsd.myucsdhealth;

import android.content.Context;
import android.content.Intent;

import com.melvolor.sdk.receivers.NotificationClickReceiver;

/**
 * Taps on the maps SDK's proximity notifications. The SDK opens a notification's URL itself; any
 * other tap brings up the campus map.
 */
public class MapNotificationReceiver extends NotificationClickReceiver {

    @Override
    protected void onReceiveImpl(Context context, Intent intent) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, null, context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
