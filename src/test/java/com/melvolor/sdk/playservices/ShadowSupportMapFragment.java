package com.melvolor.sdk.playservices;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the Play services map stand-in (see PlayServicesMaps): Robolectric has no Play
 * services, so a map fragment's getMapAsync never answers. This shadow answers it with the
 * stand-in map, one map per fragment. It draws nothing.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    private static final Map<Object, PlayServicesMaps> MAPS = new WeakHashMap<>();

    @RealObject
    private SupportMapFragment realFragment;

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        PlayServicesMaps.getMapAsync(callback, MAPS, realFragment);
    }
}
