/*
 * Wraps a GoogleApiClient for the LocationServices API and registers itself as its connection and
 * failure callbacks, forwarding a successful connection to the abstract onConnected(). The client
 * is built only in onCreate, so onCreate must run before onStart, onStop or isConnected; until
 * then the field is null. onStart connects and onStop disconnects, following the host lifecycle.
 */
package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public abstract class BaseGoogleClientListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected GoogleApiClient googleApiClient;

    private final Context context;

    public BaseGoogleClientListener(final Context context) {
        // Keeps the application context, so a listener built from an Activity does not hold that
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void onCreate(final Bundle savedInstanceState) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        onConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs here; GoogleClientListener builds its recovery on top of this.
        Log.e(this.getClass().getSimpleName(), connectionResult.getErrorMessage());
    }

    public void onStop() {
        googleApiClient.disconnect();
    }

    public void onStart() {
        googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    protected abstract void onConnected();
}
