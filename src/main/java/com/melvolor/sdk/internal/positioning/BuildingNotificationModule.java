/*
 * Raises a "building nearby" notification from two inputs: GPS positions passed to onGpsEvent and
 * beacons passed to checkAndShowNotification. A GPS position is checked on a background thread
 * against nearby buildings by testing whether it falls inside the lat/lng box around any of the
 * building's floors. A beacon is resolved through the database to its floor and then to its
 * building, each query running on an IO thread with the result handled on the main thread. Both
 * paths end in showNotification, which throttles per user and building, records the showing in the
 * database, and hands the notification data to observers.
 */
package com.melvolor.sdk.internal.positioning;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.models.CBuildingNotification;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BuildingNotificationModule extends AbstractBeaconsModule {

    /**
     * Search radius handed to CBuilding.getNearby, in whatever unit that method takes.
     */
    private static final int DEFAULT_RADIUS = 200;
    /**
     * Minimum gap between two showings of the same building to the same user: 30 days, or
     * 2,592,000,000 ms.
     */
    private static final long DELAY = TimeUnit.DAYS.toMillis(30);


    public BuildingNotificationModule(Context context) {
        super(context);
    }

    @Override
    protected void onGpsEvent(final LatLng position) {
        // The database lookup and the corner geometry run inside ThreadUtils.runInBackground, so
        // showNotification is also reached from that background thread on this path.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<CBuilding> buildings = CBuilding.getNearby(position, DEFAULT_RADIUS);

                // A null list means there is nothing to check, so the position is dropped without
                // a notification.
                if (buildings == null) {
                    return;
                }

                for (CBuilding building : buildings) {
                    // Each building that passes is notified separately, so one position can raise
                    // several notifications; allConditionsMet returns true here, so only the floor
                    // test decides.
                    if (nearBuilding(building, position) && allConditionsMet(building)) {
                        showNotification(building);
                    }
                }
            }
        });
    }

    /**
     * Returns true at the first floor whose box contains the position; a building with no floors
     * gives false.
     */
    private boolean nearBuilding(CBuilding building, LatLng position) {
        Collection<CFloor> floors = building.getFloors();

        for (CFloor floor : floors) {
            if (layOnFloor(floor, position)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats the floor position as the rectangle's center and finds the four corners by
     * MapUtils.move, at half the diagonal and at the diagonal's angle turned by the floor
     * rotation. For width 30 and height 40: angle = atan(0.75) ≈ 36.87°, radius = sqrt(15² + 20²)
     * = 25, so at rotation 0 the corners lie at 36.87, -36.87, 216.87 and 143.13 degrees.
     */
    private boolean layOnFloor(final CFloor floor, LatLng position) {
        double rotation = floor.getRotation();

        double angle = Math.toDegrees(Math.atan(floor.getWidth() / floor.getHeight()));
        double radius = Math.sqrt(Math.pow(floor.getWidth() / 2f, 2) + Math.pow(floor.getHeight() / 2f, 2));

        LatLng leftTop = MapUtils.move(floor.getPosition(),
                radius,
                (rotation + angle) % 360d);
        LatLng leftBottom = MapUtils.move(floor.getPosition(),
                radius,
                (rotation - angle) % 360d);
        LatLng rightTop = MapUtils.move(floor.getPosition(),
                radius,
                (rotation + angle + 180) % 360f);
        LatLng rightBottom = MapUtils.move(floor.getPosition(),
                radius,
                (rotation - angle + 180) % 360f);

        // The box spans the minimum and maximum over all four corners. When the rotation is not a
        // multiple of 90 it is larger than the floor, so points just outside a corner still count
        // as near.
        double north = Math.max(
                Math.max(leftTop.latitude, leftBottom.latitude),
                Math.max(rightTop.latitude, rightBottom.latitude));
        double south = Math.min(
                Math.min(leftBottom.latitude, rightTop.latitude),
                Math.min(leftTop.latitude, rightBottom.latitude));
        double east = Math.max(
                Math.max(leftTop.longitude, leftBottom.longitude),
                Math.max(rightTop.longitude, rightBottom.longitude));
        double west = Math.min(
                Math.min(leftBottom.longitude, rightTop.longitude),
                Math.min(leftTop.longitude, rightBottom.longitude));

        // LatLngBounds takes the south-west corner first and the north-east corner second.
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));

        return bounds.contains(position);
    }

    @Override
    protected void checkAndShowNotification(CBeacon existedBeacon) {
        // The query runs on the IO scheduler and onSuccess runs on the main thread. A failed
        // lookup lands in the empty onError and nothing is shown.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .floorDao()
                .getWithRx(existedBeacon.getFloorId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<CFloor>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(CFloor floor) {
                        checkBuilgingByBeacon(floor);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Second step of the beacon path: it loads the floor's building in the same IO-then-main way,
     * so showNotification runs on the main thread here.
     */
    private void checkBuilgingByBeacon(CFloor floor) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .buildingsDao()
                .getWithRx(floor.getBuildingId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<CBuilding>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(CBuilding building) {
                        if (allConditionsMet(building)) {
                            showNotification(building);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Returns true for every building, so on both paths the throttle in showNotification is the
     * only filter.
     */
    private boolean allConditionsMet(final CBuilding building) {
        return true;
    }

    /**
     * Shows "you are near" for the building, at most once per DELAY for the current user; each
     * showing is recorded as the user's CBuildingNotification of that building.
     */
    private void showNotification(CBuilding building) {
        CUser user = CUser.current();
        // If there is no current user, or the building has server id 0, nothing is recorded or
        // shown.
        if (user == null || building.getServerId() == 0) {
            return;
        }
        CBuildingNotification notification = CBuildingNotification.load(building, user.getServerId());
        long now = System.currentTimeMillis();
        // Skips only when a record exists, is not marked deleted, and is younger than DELAY. A
        // showing 10 days ago gives 864,000,000 < 2,592,000,000 and returns; a deleted or
        // 31-day-old record lets the notification through.
        if (notification != null && !notification.isDeleted() && now - notification.getTimestamp() < DELAY) {
            return;
        }
        // The first showing for this user and building creates the record and binds it to the
        // user.
        if (notification == null) {
            notification = new CBuildingNotification(building.getServerId());
            notification.setUser(user);
            notification.setUserId(user.getServerId());
        }
        notification.setTotalTimesShown(notification.getTotalTimesShown() + 1);
        // Must run before setTimestamp, because isCurrentDay reads the previous showing's time. If
        // that time is outside the current day, the daily count restarts at 1.
        notification.setDailyTimesShown(isCurrentDay(notification.getTimestamp()) ? notification.getDailyTimesShown() + 1 : 1);
        notification.setTimestamp(now);
        // Clears the deleted flag so the throttle above applies again to this record.
        notification.setDeleted(false);
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .buildingNotificationDao().add(notification);

        // The id depends only on the building's server id, so the same building always reuses one
        // id, for example "building|42".hashCode(). The id also serves as the PendingIntent
        // request code.
        int notificationId = ("building|" + building.getServerId()).hashCode();
        Intent intent = new Intent("com.melvolor.sdk.ACTION_NOTIFICATION_BUILDING");
        intent.putExtra("com.melvolor.sdk.EXTRA_ACTION", "com.melvolor.sdk.ACTION_NOTIFICATION_BUILDING");
        intent.putExtra("com.melvolor.sdk.EXTRA_NOTIFICATION_ID", notificationId);
        intent.putExtra("com.melvolor.sdk.EXTRA_ID", building.getServerId());
        intent.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", building.getServerId());
        intent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LAT", building.getPosition().latitude);
        intent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LON", building.getPosition().longitude);
        intent.putExtra("com.melvolor.sdk.EXTRA_ZOOM", 18f);
        intent.putExtra("com.melvolor.sdk.EXTRA_POI", true);
        // With the per-building request code, FLAG_CANCEL_CURRENT replaces an earlier
        // PendingIntent for the same building, and FLAG_IMMUTABLE keeps the extras fixed.
        PendingIntent contentIntent = PendingIntent.getBroadcast(getContext(), notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setChanged comes right before notifyObservers. Observers receive the id, the app name as
        // title, the nearby text with the building name, and the broadcast PendingIntent.
        setChanged();
        notifyObservers(new NotificationData.Builder(notificationId,
                getContext().getString(R.string.app_name),
                getContext().getString(R.string.notification_building_nearby, building.getName()))
                .setContentIntent(contentIntent)
                .build());
    }
}
