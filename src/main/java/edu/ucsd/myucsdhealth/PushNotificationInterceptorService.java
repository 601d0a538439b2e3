/*
 * Push message service built on the library's Firebase service. When a message's notification part
 * names the channel "UCSD-NOTIFICATION", it posts a local notification on the app's own channel
 * and shows its title and body in a toast. Any message with non-null data, including those, is
 * then handed to the library's handler. Exceptions in the custom handling are swallowed, so the
 * library call still runs.
 */
package edu.ucsd.myucsdhealth;

import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;

public class PushNotificationInterceptorService extends WPAPIFirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage,
                                  @Nullable IWPDeepLink deepLink) {
        if (remoteMessage != null && remoteMessage.getData() != null) {
            try {
                // getNotification returns null for data-only messages, and the channel ID can be
                // null. The resulting exception is caught below, leaving only the library call.
                String channel = remoteMessage.getNotification().getChannelId();

                if (!channel.isEmpty()) {
                    if(channel.equals("UCSD-NOTIFICATION"))
                    {
                        String title = remoteMessage.getNotification().getTitle();
                        String body = remoteMessage.getNotification().getBody();

                        // The local notification uses the app's channel from resources, not the
                        // incoming channel name.
                        String channelId = getString(R.string.ucsd_notification_channel_id);
                        NotificationCompat.Builder notificationBuilder =
                                new NotificationCompat.Builder(this, channelId)
                                        .setContentTitle(title)
                                        .setContentText(body)
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                        .setStyle(new NotificationCompat.BigTextStyle())
                                        .setSound(RingtoneManager
                                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .setSmallIcon(R.drawable.branding_notification_icon)
                                        .setColor(
                                                ContextCompat.getColor(getBaseContext(), R.color.wp_White))
                                        .setAutoCancel(true);
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed ID 0 means each new notification posted here replaces the
                        // previous one.
                        notificationManager.notify(0, notificationBuilder.build());

                        // For example, title "Alert" and body "Clinic closed" give "Alert - Clinic
                        // closed".
                        final String pnReceived = title + " - " + body;
                        // A toast must be created on the main thread, while Firebase delivers
                        // messages on a background thread, so the toast is posted to the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PushNotificationInterceptorService.this, pnReceived, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }

            // Runs for every message that passed the null checks, and passes null rather than the
            // deepLink it received.
            super.onMessageReceived(remoteMessage, null);
        }
    }
}
