/*
 * Host contract exposing the heatmarker being added and a custom-zoom setter.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.models.CHeatmarker;

interface IAddHeatmarker {
	CHeatmarker getHeatmarker();

	void setCustomZoom(CHeatmarker item);
}
