/*
 * The static lists and map below are the state shared between the proxy clients and the test
 * helpers. locationClient and orientationClient build proxy interfaces that add registrations into
 * that state and remove them again. deliver and orient read it to push values to whatever is
 * registered at that moment. A test therefore needs the code under test to register first; a fix
 * or heading sent earlier reaches no one, though the last fix is kept for getLastLocation.
 * ConnectedClient stands apart: it only tracks its own connection flag and callbacks.
 */
package com.melvolor.sdk.playservices;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.DeviceOrientation;
import com.google.android.gms.location.DeviceOrientationListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.FusedOrientationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Google Play services side of the fused location and orientation providers,
 * which Robolectric lacks (there an API client never connects and no fix ever comes). An API
 * client made by GoogleApiClient.Builder connects at once; the location and orientation clients
 * of LocationServices keep the callbacks the code registers, and a test hands them fixes with
 * deliver and headings with orient, as the device would. It computes nothing itself.
 */
public final class PlayServicesLocation {

    /**
     * Kept in registration order; the same callback added twice is called twice, and each removal
     * takes out one occurrence.
     */
    private static final List<LocationCallback> LOCATION_CALLBACKS = new ArrayList<>();
    /**
     * Keyed by listener, so registering the same listener again keeps one entry with the newer
     * executor. Insertion order fixes the order of calls.
     */
    private static final Map<DeviceOrientationListener, Executor> ORIENTATION_LISTENERS = new LinkedHashMap<>();
    /**
     * Null until the first deliver, so getLastLocation before any fix completes with a null
     * result.
     */
    private static Location lastLocation;

    private PlayServicesLocation() {
    }

    /** Hands a fix to every registered location callback, as the fused provider does. */
    public static void deliver(Location location) {
        lastLocation = location;
        // Iterates a copy, so a callback that removes itself during delivery does not cause a
        // ConcurrentModificationException.
        for (LocationCallback callback : new ArrayList<>(LOCATION_CALLBACKS)) {
            // Each callback receives a fresh result holding just this one location.
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }

    /** Hands a compass heading in degrees to every registered orientation listener. */
    public static void orient(float headingDegrees) {
        // Only the heading varies; the attitude array and the 1-degree heading error are fixed,
        // and the timestamp is taken now.
        DeviceOrientation orientation = new DeviceOrientation.Builder(new float[]{0f, 0f, 0f, 1f}, headingDegrees,
                1f, SystemClock.elapsedRealtimeNanos()).build();
        for (Map.Entry<DeviceOrientationListener, Executor> entry : new ArrayList<>(ORIENTATION_LISTENERS.entrySet())) {
            // Each listener runs through the executor it registered with, so the call happens
            // wherever that executor runs it.
            entry.getValue().execute(() -> entry.getKey().onDeviceOrientationChanged(orientation));
        }
    }

    /**
     * Builds a fix with the "fused" provider and the current wall-clock time but hands it to no
     * one; pass it to deliver.
     */
    public static Location fix(double latitude, double longitude, float speed) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Only the method name and argument positions are checked, so any overload that has a
     * LocationCallback second argument registers it.
     */
    static FusedLocationProviderClient locationClient() {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(PlayServicesLocation.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // Recorded only when the callback is the second argument; other forms of the
                    // call register nothing and just get a completed task.
                    if (name.equals("requestLocationUpdates") && args[1] instanceof LocationCallback) {
                        LOCATION_CALLBACKS.add((LocationCallback) args[1]);
                    } else if (name.equals("removeLocationUpdates") && args[0] instanceof LocationCallback) {
                        LOCATION_CALLBACKS.remove(args[0]);
                    } else if (name.equals("getLastLocation")) {
                        // Returns whatever fix deliver last set, completed at once.
                        return Tasks.forResult(lastLocation);
                    }
                    // Every other method that returns a Task gets one already completed with null.
                    // All other return types get null.
                    return method.getReturnType().isAssignableFrom(com.google.android.gms.tasks.Task.class)
                            ? Tasks.forResult(null) : null;
                });
    }

    static FusedOrientationProviderClient orientationClient() {
        return (FusedOrientationProviderClient) Proxy.newProxyInstance(PlayServicesLocation.class.getClassLoader(),
                new Class<?>[]{FusedOrientationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("requestOrientationUpdates")) {
                        // The listener is the third argument and its executor the second; both are
                        // kept for orient.
                        ORIENTATION_LISTENERS.put((DeviceOrientationListener) args[2], (Executor) args[1]);
                    } else if (method.getName().equals("removeOrientationUpdates")) {
                        // Removal is by listener alone.
                        ORIENTATION_LISTENERS.remove(args[0]);
                    }
                    return method.getReturnType().isAssignableFrom(com.google.android.gms.tasks.Task.class)
                            ? Tasks.forResult(null) : null;
                });
    }

    /** An API client that connects at once and tells its connection callbacks so. */
    static final class ConnectedClient extends GoogleApiClient {
        /**
         * Copies the builder's list, so later changes to that list do not reach this client.
         */
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        ConnectedClient(List<ConnectionCallbacks> callbacks) {
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override public void connect() {
            connected = true;
            // Callbacks are told at once, with a null connection hint. The copy lets a callback
            // unregister itself while they are being told.
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) callback.onConnected(null);
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        /**
         * Calls the connection callbacks again, since it ends in connect.
         */
        @Override public void reconnect() { disconnect(); connect(); }
        /**
         * Also tells the connection callbacks, then reports success without waiting.
         */
        @Override public com.google.android.gms.common.ConnectionResult blockingConnect() { connect(); return com.google.android.gms.common.ConnectionResult.RESULT_SUCCESS; }
        @Override public com.google.android.gms.common.ConnectionResult blockingConnect(long t, java.util.concurrent.TimeUnit u) { return blockingConnect(); }
        @Override public com.google.android.gms.common.ConnectionResult getConnectionResult(com.google.android.gms.common.api.Api<?> api) { return com.google.android.gms.common.ConnectionResult.RESULT_SUCCESS; }
        @Override public com.google.android.gms.common.api.PendingResult<com.google.android.gms.common.api.Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void dump(String p, java.io.FileDescriptor f, java.io.PrintWriter w, String[] a) { }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public void stopAutoManage(androidx.fragment.app.FragmentActivity a) { }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        /**
         * Answers for any API from the connection flag alone.
         */
        @Override public boolean hasConnectedApi(com.google.android.gms.common.api.Api<?> api) { return connected; }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return callbacks.contains(c); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
    }
}
