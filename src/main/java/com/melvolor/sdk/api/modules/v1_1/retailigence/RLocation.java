/*
 * Read-only Gson model of a store location: hours, phone, coordinates, id, name, address, distance
 * and retailer. It has no setters, so only deserialization fills its fields.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import com.melvolor.sdk.models.CLatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RLocation {

	@Expose
	@SerializedName("hours")
	private String hours;

	@Expose
	@SerializedName("phone")
	private String phone;

	@Expose
	@SerializedName("location")
	private CLatLng location;

	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("address")
	private RAddress address;

	/**
	 * A nested object, not a number: its own "distance" and "units" keys fill an RDistance.
	 */
	@Expose
	@SerializedName("distance")
	private RDistance distance;

	/**
	 * A nested retailer object, read into RRetailer with that class's own key mapping.
	 */
	@Expose
	@SerializedName("retailer")
	private RRetailer retailer;

	public String getHours() {
		return hours;
	}

	public String getPhone() {
		return phone;
	}

	public CLatLng getLocation() {
		return location;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public RAddress getAddress() {
		return address;
	}

	public RDistance getDistance() {
		return distance;
	}

	public RRetailer getRetailer() {
		return retailer;
	}
}
