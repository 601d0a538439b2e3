package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The Google map under the SDK's screens, opened with the given camera and map options.
 */
public class MelvolorMapFragment extends SupportMapFragment {

    public static MelvolorMapFragment newInstance(GoogleMapOptions options) {
        MelvolorMapFragment fragment = new MelvolorMapFragment();
        Bundle arguments = new Bundle();
        // The key SupportMapFragment.newInstance(options) stores the options under.
        arguments.putParcelable("MapOptions", options);
        fragment.setArguments(arguments);
        return fragment;
    }
}
