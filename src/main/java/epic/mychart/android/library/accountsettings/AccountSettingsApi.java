package epic.mychart.android.library.accountsettings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationManagerCompat;

import epic.mychart.android.library.R;

/**
 * The account's settings on this device.
 */
public final class AccountSettingsApi {

    private AccountSettingsApi() {
    }

    /**
     * Whether the device's location services are on. When they are off and the user may be asked,
     * a message offers the system's location settings.
     */
    public static boolean checkLocationServicesEnabled(Context context, boolean askToEnable) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
        if (!enabled && askToEnable) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.wp_location_services_off_title)
                    .setMessage(R.string.wp_location_services_off_message)
                    .setPositiveButton(R.string.wp_location_services_settings, (dialog, which) -> {
                        try {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (ActivityNotFoundException ignored) {
                            // No settings screen on this device; the message has said what to do.
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return enabled;
    }
}
