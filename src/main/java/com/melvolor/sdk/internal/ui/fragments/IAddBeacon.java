/*
 * Host contract exposing the beacon being added, its id, and a custom-zoom setter.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.models.CBeacon;

interface IAddBeacon {
	CBeacon getBeacon();

	void setCustomZoom(CBeacon item);

	long getBeaconId();
}
