package com.melvolor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.LongSparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/**
 * What the maps SDK's tests share: loading the stand-in's campus the way the map does, and waiting
 * for a request to reach the stand-in.
 */
final class MapsTestSupport {

    private MapsTestSupport() {
    }

    /** Loads the buildings around the campus from the maps server through CacheModule, as the map does. */
    static LongSparseArray<CBuilding> loadCampus() throws InterruptedException {
        return loadAround(new LatLng(BuildConfig.SDK_BUILDING_LAT, BuildConfig.SDK_BUILDING_LNG), 0.01);
    }

    /** Loads the buildings around a point from the maps server through CacheModule, as the map does. */
    static LongSparseArray<CBuilding> loadAround(LatLng point, double radius) throws InterruptedException {
        // The SDK's database outlives a test: a campus an earlier test stamped as cached is not read back.
        MelvolorDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
        AtomicReference<Object> loaded = new AtomicReference<>();
        CacheModule.loadFromCache(point, radius,
                new Callback<LongSparseArray<CBuilding>>() {
                    @Override
                    public void success(LongSparseArray<CBuilding> data) {
                        loaded.set(data);
                    }

                    @Override
                    public void failure(Throwable error) {
                        loaded.set(error);
                    }
                });
        long end = System.currentTimeMillis() + 20000;
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!(loaded.get() instanceof LongSparseArray)) {
            throw new AssertionError("The campus did not load: " + loaded.get());
        }
        @SuppressWarnings("unchecked")
        LongSparseArray<CBuilding> buildings = (LongSparseArray<CBuilding>) loaded.get();
        return buildings;
    }

    /** The first request to the path whose JSON body has field = value, waiting up to ten seconds. */
    static MapsRequest awaitRequest(String method, String path, String field, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (MapsRequest request : MapsServer.shared().requests(method, path)) {
                if (request.json().has(field) && value.equals(request.json().get(field).getAsString())) {
                    return request;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The maps server got no " + method + " " + path + " with " + field + " " + value
                + "; it got " + MapsServer.shared().requests());
    }
}
