package com.melvolor.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvolor.sdk.internal.positioning.NotificationModule;

public abstract class NotificationClickReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_PRODUCT = "com.melvolor.sdk.ACTION_NOTIFICATION_PRODUCT";
    public static final String ACTION_NOTIFICATION_BEACON = "com.melvolor.sdk.ACTION_NOTIFICATION_BEACON";
    public static final String ACTION_NOTIFICATION_URL = "com.melvolor.sdk.ACTION_NOTIFICATION_URL";
    public static final String ACTION_NOTIFICATION_BUILDING = "com.melvolor.sdk.ACTION_NOTIFICATION_BUILDING";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_BEACON.equals(intent.getAction())) {
            NotificationModule.get().removeNotification(intent.getExtras());
        } else if (ACTION_NOTIFICATION_URL.equals(intent.getAction())) {

            NotificationModule.get().removeNotification(intent.getExtras());

            String notificationUrl = NotificationModule.get().getNotificationUrl(intent.getExtras());

            if (!notificationUrl.startsWith("http://") && !notificationUrl.startsWith("https://")) {
                notificationUrl = "http://" + notificationUrl;
            }

            Intent startWebBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationUrl));
            // A broadcast receiver's context has no task of its own, so starting an activity from
            // it needs FLAG_ACTIVITY_NEW_TASK.
            startWebBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startWebBrowserIntent);

            return;
        }

        // Product, building and any other action reach the subclass; onReceive is final, so
        // subclasses cannot skip the beacon and URL handling.
        onReceiveImpl(context, intent);
    }

    protected abstract void onReceiveImpl(Context context, Intent intent);

}
