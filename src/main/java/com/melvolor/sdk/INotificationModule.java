/*
 * Declares the check for whether a notification bundle holds a POI event.
 */
package com.melvolor.sdk;

import android.os.Bundle;

public interface INotificationModule {
    public boolean hasPoiEvent(final Bundle apsValue);
}
