/*
 * Plain Gson model of a distance number and its unit text, read from the "distance" and "units"
 * keys.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RDistance {

	@Expose
	@SerializedName("distance")
	private double distance;

	@Expose
	@SerializedName("units")
	private String units;

	public double getDistance() {
		return distance;
	}

	public String getUnits() {
		return units;
	}
}
