/*
 * Declares a callback that supplies both a deep-zoom listener and, inherited, a Google map.
 */
package com.melvolor.sdk.internal.interfaces;

import com.melvolor.sdk.utils.DeepZoomListener;

public interface IDeepZoomCallback extends IGoogleMap {

    DeepZoomListener getDeepZoomListener();
}
