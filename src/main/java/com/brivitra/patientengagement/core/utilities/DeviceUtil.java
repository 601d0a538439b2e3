package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.IPEUser;

/**
 * Facts about this device as the app uses them.
 */
public final class DeviceUtil {
    private static boolean sCustomTabsOpened;

    private DeviceUtil() {
    }

    /**
     * @return the ID the server knows this device by for the user: the user's own device ID, or
     * else the application's
     */
    public static String getID(IPEUser user) {
        if (user != null && !StringUtils.isNullOrWhiteSpace(user.getDeviceID())) {
            return user.getDeviceID();
        }
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        return applicationApi != null ? applicationApi.getDeviceUId() : "";
    }

    /**
     * @return true while a page the app opened in a custom tab is showing
     */
    public static boolean getCustomTabsOpened() {
        return sCustomTabsOpened;
    }

    public static void setCustomtabsOpened(boolean opened) {
        sCustomTabsOpened = opened;
    }
}
