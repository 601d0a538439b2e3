/*
 * On every connectivity broadcast, asks NetworkModule whether the device is connected and posts an
 * InternetConnectionEvent with that flag on the application bus; the intent's extras are not read.
 */
package com.melvolor.sdk.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.internal.utils.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean connected = NetworkModule.isConnected(context);
        CApplication.BUS.post(new InternetConnectionEvent(connected));
        Log.i("Network", "available: " + connected);
    }

}
