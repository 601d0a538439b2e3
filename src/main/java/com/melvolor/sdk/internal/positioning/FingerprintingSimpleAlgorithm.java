package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;
import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CBuildingFingerprint;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * This class realize a simple fingerprinting strategy.
 *
 * Matches scanned Wi-Fi access points against the building fingerprints and picks
 * the fingerprint with the smallest summed RSSI difference.
 *
 */
class FingerprintingSimpleAlgorithm implements IPositioningAlgorithm<CBuildingFingerprint> {

	private CBuildingFingerprint priorityFingerprint;

	public FingerprintingSimpleAlgorithm() {		

	}

	/**
	 * Left empty. getPosition reads fingerprints from the selected building on every call.
	 */
	@Override
	public synchronized void addAccessPoint(CBuildingFingerprint point) {

	}

	@Override
	public void refreshAccessPoints() {

	}

	@Override
	public synchronized LatLng getPosition() {
		// Returns null when there is no selected building, no fingerprints, an empty scan or no
		// matched MAC address. The scan runs only when fingerprints exist.
		CBuilding building = CApplication.state().selectedBuilding();
		if(building == null) {
			return null;
		}

		List<Pair<CBuildingFingerprint, Integer>> regularPoints = new ArrayList<Pair<CBuildingFingerprint, Integer>>();
		List<CBuildingFingerprint> buildingFingerprints = building.getRegularFingerprints();
		List<CWifiAccessPoint> scanWifiAccessPoints;
		if(!buildingFingerprints.isEmpty() && !(scanWifiAccessPoints = WirelessModule.get().scanWirelesses()).isEmpty()) {
			regularPoints = searchMatches(buildingFingerprints, scanWifiAccessPoints);
		}
		// priorityFingerprint is overwritten on every call, with null when nothing matched.
		if((priorityFingerprint = getFingerprintWithStrongestSignal(regularPoints)) != null) {
			return new LatLng(priorityFingerprint.getSelectedLat(), priorityFingerprint.getSelectedLng());
		}
		return null;
	}

	/**
	 * @param regularPoints list of fingerprints with wifi information
	 * @return the fingerprint with the smallest signal difference or null if list is empty
	 */
	private CBuildingFingerprint getFingerprintWithStrongestSignal(List<Pair<CBuildingFingerprint, Integer>> regularPoints) {
		// The smallest weight wins. On a tie the earlier fingerprint is kept.
		if(!regularPoints.isEmpty()) {
			Pair<CBuildingFingerprint, Integer> priority = regularPoints.get(0);
			for(Pair<CBuildingFingerprint, Integer> item : regularPoints) 
				if(item.second < priority.second) {
					priority = item;
				}
			return priority.first;
		}
		return null;
	}

	/**
	 * @param buildingFingerprints predefined fingerprints in building
	 * @param scanWifiAccessPoints last performed scan result
	 * @return list of scanned fingerprints pair with wifi signal weight
	 */
	private List<Pair<CBuildingFingerprint, Integer>> searchMatches(List<CBuildingFingerprint> buildingFingerprints, List<CWifiAccessPoint> scanWifiAccessPoints) {
		List<Pair<CBuildingFingerprint, Integer>> fingerprintsWithWeight = new ArrayList<Pair<CBuildingFingerprint,Integer>>();

		for(CBuildingFingerprint item : buildingFingerprints) {
			List<Pair<String, Integer>> pairs = new ArrayList<Pair<String,Integer>>();
			// A fingerprint's weight is the sum of absolute RSSI differences over matched MACs.
			// For example, stored -60 vs scanned -70 and stored -50 vs scanned -52 give 10 + 2 =
			// 12. Fingerprints with no matched MAC are left out.
			List<Pair<String, Integer>> wifiAddressWithRss = Utils.parseWifiData(item.getWifiAddressWithRss());
			if(wifiAddressWithRss != null && !wifiAddressWithRss.isEmpty()) {
				for(CWifiAccessPoint scanWifiAccessPoint : scanWifiAccessPoints) {
					for(Pair<String, Integer> wifiAddress : wifiAddressWithRss) {
						// Exact string comparison, so MAC letter case must agree. Duplicate
						// addresses add one difference per matching pair.
						if(TextUtils.equals(scanWifiAccessPoint.getMacAddress(), wifiAddress.first)) {
							pairs.add(new Pair<String, Integer>(wifiAddress.first, diff(wifiAddress.second, scanWifiAccessPoint.getRssi())));
						}
					}
				}
			}
			if(!pairs.isEmpty()) {
				int finalWeight = 0;
				for(Pair<String, Integer> pair : pairs) {
					finalWeight += pair.second;
				}
				fingerprintsWithWeight.add(new Pair<CBuildingFingerprint, Integer>(item, finalWeight));
			}
		}
		return fingerprintsWithWeight;
	}

	/**
	 * @param regRssi rssi stored in fingerprint
	 * @param scanRssi rssi from scan results
	 * @return difference between scanned rssi in fingerprint and rssi in scan results
	 */
	private Integer diff(Integer regRssi, int scanRssi) {
		// regRssi is unboxed, so a null stored RSSI throws NullPointerException.
		return (Math.abs(regRssi - scanRssi));
	}

	@Override
	public void clear() {
		priorityFingerprint = null;
	}

	@Override
	public List<CBuildingFingerprint> getAccessPoints() {
		// Returns null, not an empty list.
		return null;
	}
	
	@Override
	public double getWeight() {
		return 1;
	}
	
	public synchronized CBuildingFingerprint getPriorityFingerprint() {
		return priorityFingerprint;
	}

}
