/*
 * Reacts to Bluetooth adapter broadcasts. When the adapter finishes switching on or off, it starts
 * BeaconsService and posts a BluetoothStateEvent on the application bus carrying true for on.
 */
package com.melvolor.sdk.internal.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.BluetoothStateEvent;
import com.melvolor.sdk.internal.positioning.BeaconsService;
import com.melvolor.sdk.internal.utils.Log;

public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of -1, along with the intermediate turning-on and turning-off states,
        // matches no case, so those broadcasts are ignored.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_OFF:
                final boolean newState = state == BluetoothAdapter.STATE_ON;
                Log.i("BLUETOOTH", "bluetooth state: " + newState);

                // The service is started for both on and off.
                context.startService(new Intent(context, BeaconsService.class));

                CApplication.BUS.post(new BluetoothStateEvent(newState));
        }
    }

}
