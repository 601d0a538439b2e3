/*
 * Host contract exposing the Wi-Fi access point being added and a custom-zoom setter.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.models.CWifiAccessPoint;

interface IAddWireless {
	CWifiAccessPoint getWifiAccessPoint();

	void setCustomZoom(CWifiAccessPoint item);
}
