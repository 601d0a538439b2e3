package edu.ucsd.myucsdhealth;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.receivers.NotificationClickReceiver;

import epic.mychart.android.library.api.classes.WPAPIApplication;

import java.lang.ref.WeakReference;

/**
 * Application entry point. It initializes the MyChart library and registers the custom
 * notification channel before any activity starts.
 */
@SuppressWarnings("ConstantConditions")
public class MyHealthApplication extends Application {
    private static boolean sLogoutComplete;

    /**
     * Held weakly, so this static field does not keep an activity in memory. getTopActivity
     * returns null when it is unset or collected.
     */
    private static WeakReference<Activity> _topActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialization failures are only printed, so startup goes on and the channel is still
        // created.
        try {
            WPAPIApplication.initializeApplication(this);

            //Activity shown when the idle timeout expires.
            WPAPIApplication.getApplication().setIdleTimeoutActivityClass(MainActivity.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The maps SDK starts once per process, under the application ID from the app's settings.
        try {
            if (CApplication.getInstance() == null) {
                CApplication.newInstance(this);
                CApplication.createConfiguration(getString(R.string.melvolor_application_id));
                CApplication.getInstance().onCreate();
            }
            // Taps on its notifications come back as broadcasts of these actions.
            IntentFilter taps = new IntentFilter(NotificationClickReceiver.ACTION_NOTIFICATION_URL);
            taps.addAction(NotificationClickReceiver.ACTION_NOTIFICATION_BEACON);
            taps.addAction(NotificationClickReceiver.ACTION_NOTIFICATION_BUILDING);
            taps.addAction(NotificationClickReceiver.ACTION_NOTIFICATION_PRODUCT);
            ContextCompat.registerReceiver(this, new MapNotificationReceiver(), taps, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        createNotificationChannel();
    }
    public static Activity getTopActivity() {
        if(_topActivity != null) {
            return _topActivity.get();
        }
        return null;
    }

    /**
     * Creates a notification channel for the purpose of receiving a custom notification within the
     * app.
     */
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.ucsd_notification_channel_name);
        String description = getString(R.string.ucsd_notification_channel_description);
        // Must be the same resource id the push service uses when posting, or notifications go to
        // a channel that does not exist.
        String generalChannelId = getString(R.string.ucsd_notification_channel_id);

        NotificationChannel channel = new NotificationChannel(generalChannelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
