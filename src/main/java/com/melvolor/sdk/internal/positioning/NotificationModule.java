/*
 * Singleton that joins scan and position events to the beacon and building notification submodules
 * and shows their results as Android notifications. The constructor creates both submodules and
 * observes them, so NotificationData they publish comes back into update and on to
 * displayNotification. The beacon list is loaded once in the constructor and again on each
 * BeaconsLoadedEvent from an Otto bus. The Bundle helpers read the extras placed in notification
 * intents, such as the EXTRA_POI flag set by getContentIntent.
 */
package com.melvolor.sdk.internal.positioning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.INotificationModule;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.BeaconsLoadedEvent;
import com.melvolor.sdk.internal.events.LeScanEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.models.CBeaconNotification;
import com.melvolor.sdk.internal.models.CBuildingNotification;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * Relays scan and GPS events to the beacon and building notification modules and builds notifications
 * from their results.
 */

public class NotificationModule implements Observer, INotificationModule {

    /**
     * Built eagerly when the class loads, so CApplication.instance() must already be available the
     * first time NotificationModule is touched.
     */
    private static final NotificationModule INSTANCE = new NotificationModule(CApplication.instance());
    private Context context;
    private NotificationManager notificationManager;
    private final BeaconNotificationModule beaconNotificationModule;
    private final BuildingNotificationModule buildingNotificationModule;

    private NotificationModule(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        beaconNotificationModule = new BeaconNotificationModule(context);
        buildingNotificationModule = new BuildingNotificationModule(context);

        beaconNotificationModule.addObserver(this);
        buildingNotificationModule.addObserver(this);

        // Update the beacons now that the observers are registered.
        beaconNotificationModule.updateBeacons();
    }

    public ShowPoiEvent parsePoiEvent(Bundle bundle) {
        if (!hasPoiEvent(bundle)) {
            return null;
        }
        return AbstractNotificationModule.parsePoiEvent(bundle);
    }

    /**
     * Missing extras give -1 for both ids and null for the action, and an action of neither kind
     * removes nothing. Only beacon notifications are also cleared through the beacon submodule;
     * building ones are only passed to CBuildingNotification.deleteNotification.
     */
    public void removeNotification(Bundle bundle) {
        int notificationId = bundle.getInt("com.melvolor.sdk.EXTRA_NOTIFICATION_ID", -1);
        long id = bundle.getLong("com.melvolor.sdk.EXTRA_ID", -1);
        String action = bundle.getString("com.melvolor.sdk.EXTRA_ACTION");
        if ("com.melvolor.sdk.ACTION_NOTIFICATION_BEACON".equals(action)) {
            beaconNotificationModule.removeNotification(notificationId);
            CBeaconNotification.deleteNotification(id);
        } else if ("com.melvolor.sdk.ACTION_NOTIFICATION_BUILDING".equals(action)) {
            CBuildingNotification.deleteNotification(id);
        }
    }

    public String getNotificationUrl(Bundle bundle) {
        return bundle.getString("com.melvolor.sdk.EXTRA_URL");
    }

    @Override
    public boolean hasPoiEvent(Bundle bundle) {
        return bundle.getBoolean("com.melvolor.sdk.EXTRA_POI", false);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Title, text, default sound and lights, auto-cancel, small icon and accent color are always
     * set; content intent, delete intent and large icon only when present. Notifying with an id
     * that is already shown replaces that notification.
     */
    private void displayNotification(AbstractNotificationModule.NotificationData data) {
        Notification.Builder builder = new Notification.Builder(getContext())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(data.getTitle())
                .setContentText(data.getMessage())
                .setAutoCancel(true);

        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(CApplication.instance().getResources().getColor(R.color.theme_color_accent));

        if (data.getContentIntent() != null) {
            builder.setContentIntent(data.getContentIntent());
        }
        if (data.getCancelIntent() != null) {
            builder.setDeleteIntent(data.getCancelIntent());
        }
        if (data.getLargeIcon() != null) {
            builder.setLargeIcon(data.getLargeIcon());
        }
        notificationManager.notify(data.getId(), builder.build());
    }

    @Override
    public void update(Observable observable, Object data) {
        // Branches are tried in order: a LeScanEvent goes to both submodules whatever its source.
        // The last branch needs a notification submodule as source and NotificationData as
        // payload, and anything else is ignored.
        if (data instanceof LeScanEvent) {
            LeScanEvent leScanEvent = (LeScanEvent) data;
            beaconNotificationModule.onLeScanEvent(leScanEvent);
            buildingNotificationModule.onLeScanEvent(leScanEvent);
        } else if (observable instanceof OutdoorModule) {
            OutdoorModule outdoorModule = (OutdoorModule) observable;
            // The position is read from the observable itself; the data argument is not used here.
            buildingNotificationModule.onGpsEvent(outdoorModule.getPosition());
        } else if (observable instanceof AbstractNotificationModule && data instanceof AbstractNotificationModule.NotificationData) {
            AbstractNotificationModule.NotificationData notificationData = (AbstractNotificationModule.NotificationData) data;
            displayNotification(notificationData);
        }
    }

    /**
     * Otto calls this only while this instance is registered on a bus.
     */
    @Subscribe
    public void onBeaconsLoadedEvent(BeaconsLoadedEvent event) {
        beaconNotificationModule.updateBeacons();
    }

    public static NotificationModule get() {
        return INSTANCE;
    }

    /**
     * When poiEvent is null the content intent is null, so the notification is shown without one.
     */
    public void showNotification(int notificationId, String title, String message, ShowPoiEvent poiEvent) {
        displayNotification(new AbstractNotificationModule.NotificationData.Builder(notificationId, title, message)
                .setContentIntent(getContentIntent(notificationId, poiEvent)).build()
        );
    }

    /**
     * Sends a broadcast intent with the POI's position, building, floor, zoom and product, plus
     * EXTRA_POI true so hasPoiEvent and parsePoiEvent accept it later.
     */
    private PendingIntent getContentIntent(int notificationId, ShowPoiEvent poiEvent) {
        if (poiEvent == null) {
            return null;
        }

        Intent intent = new Intent("com.melvolor.sdk.ACTION_NOTIFICATION_PRODUCT");
        intent.putExtra("com.melvolor.sdk.EXTRA_ACTION", "com.melvolor.sdk.ACTION_NOTIFICATION_PRODUCT");
        intent.putExtra("com.melvolor.sdk.EXTRA_NOTIFICATION_ID", notificationId);

        LatLng ll = poiEvent.getPosition();

        intent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LAT", ll.latitude);
        intent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LON", ll.longitude);
        intent.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", poiEvent.getBuildingId());
        intent.putExtra("com.melvolor.sdk.EXTRA_FLOOR_ID", poiEvent.getFloorId());
        // A zoom above 21 becomes 20, so 22 turns into 20, while 21 and lower pass unchanged.
        intent.putExtra("com.melvolor.sdk.EXTRA_ZOOM", poiEvent.getZoom() > 21f ? 20f : poiEvent.getZoom());
        intent.putExtra("com.melvolor.sdk.EXTRA_POI", true);
        intent.putExtra("com.melvolor.sdk.EXTRA_PRODUCT", poiEvent.getProduct());

        // The notification id is also the request code, so intents for different ids stay
        // separate. FLAG_CANCEL_CURRENT drops an earlier PendingIntent for the same id so the new
        // extras apply, and FLAG_IMMUTABLE keeps them from being changed.
        return PendingIntent.getBroadcast(getContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
