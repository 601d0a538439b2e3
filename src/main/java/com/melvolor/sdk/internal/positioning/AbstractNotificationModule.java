/*
 * Shared base for the proximity notification modules. It holds the Android context, a thread-safe
 * set of notification ids, a same-day date check, and the parsing of a tapped notification's
 * extras back into a ShowPoiEvent. addNotification and removeNotification maintain that set, and
 * notificationsCount reports its size. NotificationData and its Builder package a notification's
 * text, icon and intents for the module's java.util.Observable observers.
 */
package com.melvolor.sdk.internal.positioning;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the modules that decide on proximity notifications. A module hands each notification it
 * wants shown to its observers as NotificationData, and keeps the ids of those still on screen.
 */
abstract class AbstractNotificationModule extends java.util.Observable {

    private final Context context;
    /**
     * A concurrent set lets ids be added and removed from different threads; adding an id twice
     * keeps one entry, so the count is of distinct ids.
     */
    private final Set<Integer> notifications = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    AbstractNotificationModule(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected void addNotification(int notificationId) {
        notifications.add(notificationId);
    }

    protected void removeNotification(int notificationId) {
        notifications.remove(notificationId);
    }

    protected int notificationsCount() {
        return notifications.size();
    }

    /**
     * Whether the timestamp (in milliseconds) falls on today's date in the device's time zone.
     */
    protected static boolean isCurrentDay(long timestamp) {
        // Both year and day of year must match: 23:59 yesterday against 00:01 now differs in day
        // of year, and the same date a year ago differs in year.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The place a tapped notification points at, read from the extras the modules put in its
     * intent.
     */
    static ShowPoiEvent parsePoiEvent(Bundle bundle) {
        // Missing extras read as defaults (coordinates 0.0, ids 0, zoom 0), so a bundle without
        // them yields an event at 0,0.
        LatLng position = new LatLng(bundle.getDouble("com.melvolor.sdk.EXTRA_POSITION_LAT"),
                bundle.getDouble("com.melvolor.sdk.EXTRA_POSITION_LON"));
        ShowPoiEvent event = new ShowPoiEvent(bundle.getLong("com.melvolor.sdk.EXTRA_BUILDING_ID"),
                bundle.getLong("com.melvolor.sdk.EXTRA_FLOOR_ID"),
                bundle.getFloat("com.melvolor.sdk.EXTRA_ZOOM"), position);
        // A path is drawn only when the bundle asks for one; an absent flag means false.
        event.setDrawPath(bundle.getBoolean("com.melvolor.sdk.EXTRA_DRAW_PATH", false));
        ProductWrapper product = bundle.getParcelable("com.melvolor.sdk.EXTRA_PRODUCT");
        // A missing product leaves the event's own product unset instead of calling the setter
        // with null.
        if (product != null) {
            event.setProduct(product);
        }
        return event;
    }

    /**
     * What one notification shows and what tapping or dismissing it sends.
     */
    static class NotificationData {
        private final int id;
        private final String title;
        private final String message;
        private Bitmap largeIcon;
        private PendingIntent contentIntent;
        private PendingIntent cancelIntent;

        /**
         * The constructor is private, so a NotificationData can come only from its Builder; the
         * icon and both intents stay null unless set.
         */
        private NotificationData(int id, String title, String message) {
            this.id = id;
            this.title = title;
            this.message = message;
        }

        int getId() {
            return id;
        }

        String getTitle() {
            return title;
        }

        String getMessage() {
            return message;
        }

        Bitmap getLargeIcon() {
            return largeIcon;
        }

        PendingIntent getContentIntent() {
            return contentIntent;
        }

        PendingIntent getCancelIntent() {
            return cancelIntent;
        }

        static class Builder {
            private final NotificationData data;

            Builder(int id, String title, String message) {
                data = new NotificationData(id, title, message);
            }

            Builder setLargeIcon(Bitmap largeIcon) {
                data.largeIcon = largeIcon;
                return this;
            }

            Builder setContentIntent(PendingIntent contentIntent) {
                data.contentIntent = contentIntent;
                return this;
            }

            Builder setCancelIntent(PendingIntent cancelIntent) {
                data.cancelIntent = cancelIntent;
                return this;
            }

            /**
             * Returns the same instance each time, so setters called after build still change data
             * already handed out.
             */
            NotificationData build() {
                return data;
            }
        }
    }
}
