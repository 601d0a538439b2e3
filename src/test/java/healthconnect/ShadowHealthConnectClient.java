package healthconnect;

import android.content.Context;

import androidx.health.connect.client.HealthConnectClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test wiring for the device's Health Connect store: HealthConnectClient.getOrCreate hands out the
 * {@link DeviceHealthStore} stand-in, and the SDK reports Health Connect as present. Tests that use
 * it run with instrumentedPackages = "androidx.health.connect.client".
 */
@Implements(className = "androidx.health.connect.client.HealthConnectClient$Companion", isInAndroidSdk = false)
public class ShadowHealthConnectClient {
    public static DeviceHealthStore store = new DeviceHealthStore();

    @Implementation
    protected HealthConnectClient getOrCreate(Context context, String providerPackageName) {
        return store;
    }

    @Implementation
    protected HealthConnectClient getOrCreate(Context context) {
        return store;
    }

    @Implementation
    protected int getSdkStatus(Context context, String providerPackageName) {
        return HealthConnectClient.SDK_AVAILABLE;
    }

    @Implementation
    protected int getSdkStatus(Context context) {
        return HealthConnectClient.SDK_AVAILABLE;
    }

    @Resetter
    public static void reset() {
        store = new DeviceHealthStore();
    }
}
