package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

import epic.mychart.android.library.accountsettings.Device;

/**
 * Push notification state of a device.
 */
public final class PushNotificationUtil {
    private PushNotificationUtil() {
    }

    /** Whether the device receives push notifications. */
    public static boolean isPushEnabled(@Nullable Device device) {
        return device != null && device.getPnStatus() == Device.PnStatus.ON;
    }
}
