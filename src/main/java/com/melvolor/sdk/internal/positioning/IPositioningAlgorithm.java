package com.melvolor.sdk.internal.positioning;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Interface allows to implement positioning strategy
 *
 * @param <T> type of positioning element (wifi, beacon fingerprint etc.)
 */
public interface IPositioningAlgorithm<T> {

	/**
	 * adds new scanned access point
	 *
	 * @param accessPoint
	 */
	void addAccessPoint(T accessPoint);

	/**
	 * refresh access points from library
	 */
	void refreshAccessPoints();

	/**
	 * @return position defined by algorithm based on added access points
	 */
	LatLng getPosition();

	/**
	 * @return access points added to algorithm
	 */
	List<T> getAccessPoints();

	/**
	 * FingerprintingSimpleAlgorithm returns a constant 1. Its getPosition and getAccessPoints can
	 * return null, so callers must check.
	 */
	double getWeight();

	/**
	 * clears positioning algorithm state
	 */
	void clear();
}
