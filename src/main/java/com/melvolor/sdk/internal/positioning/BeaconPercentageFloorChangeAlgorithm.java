package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CBeacon;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every 500 ms, records the strongest heard beacon into a rolling window of about 6 s. The floor
 * switches when a floor other than the current one holds more than 80% of that window, and at
 * least 6 s have passed since the last switch.
 */
public class BeaconPercentageFloorChangeAlgorithm implements IFloorChangeAlgorithm {
	private IPositioningAlgorithm<CBeacon> positioningAlgorithm;
	/**
	 * This field is static: one timer serves the newest instance, since IndoorModule replaces its
	 * instance each time positioning is set up again, and the replaced one is used no more.
	 */
	private static Timer checkBeaconHitsTimer;
	private TimerTask checkBeaconHitsTask;
	private List<CBeacon> strongestBeaconList = new CopyOnWriteArrayList<CBeacon>();
	private volatile long currentFloorId;
	/**
	 * This field is static, so the 6 s switch cooldown is shared by every instance.
	 */
	private static long timeOfLastFloorSwitch = 0;
	
	public BeaconPercentageFloorChangeAlgorithm(final IPositioningAlgorithm<CBeacon> positioningAlgorithm) {
		this.positioningAlgorithm = positioningAlgorithm;
		// The replaced instance's timer is cancelled, so its thread ends and lets it go.
		if (checkBeaconHitsTimer != null) checkBeaconHitsTimer.cancel();
		checkBeaconHitsTimer = new Timer("FloorChangeAlgorithmTimer", true);
		
		checkBeaconHitsTask = new TimerTask() {

			@Override
			public void run() {
				
				List<CBeacon> cBeaconList = positioningAlgorithm.getAccessPoints();
				// If cBeaconList is empty, we didn't hear any iBeacons in range.
				if (cBeaconList.isEmpty()) {
					// In mode 0 the current floor is reset; other modes leave it unchanged.
					if (PositioningModule.get().getMode() == 0) {
						timeOfLastFloorSwitch = System.currentTimeMillis();
						currentFloorId = 0;
					}
					return;
				}
				Map<Long, Integer> beaconFloorCounts = new LinkedHashMap<Long, Integer>();
				// The highest RSSI wins; on a tie, the beacon earlier in the list is kept.
				CBeacon strongestBeacon = cBeaconList.get(0);
				
				for(CBeacon beacon : cBeaconList) {
					
					if (beacon.getRssi() > strongestBeacon.getRssi())
						strongestBeacon = beacon;
				}
				
				strongestBeaconList.add(strongestBeacon);
				
				for (CBeacon beacon : strongestBeaconList) {
					if (beaconFloorCounts.get(beacon.getFloorId()) == null) {
						beaconFloorCounts.put(beacon.getFloorId(), 1);
					} else {
						beaconFloorCounts.put(beacon.getFloorId(), beaconFloorCounts.get(beacon.getFloorId()) + 1);
					}
				
				}
				
				int maxNumberOfHits = 0;
				long floorWithMaxNumberOfHits = 0;
				for (Long floorId : beaconFloorCounts.keySet()) {
					// The current floor is excluded, so only a different floor can win.
					if (floorId != currentFloorId) {
						if (beaconFloorCounts.get(floorId) > maxNumberOfHits) {
							floorWithMaxNumberOfHits = floorId;
							maxNumberOfHits = beaconFloorCounts.get(floorId);
						}
					}
				}
				
				if (strongestBeaconList.size() == 0 && CApplication.getInstance().getSelectedFloor() != null) {
					timeOfLastFloorSwitch = System.currentTimeMillis();
					currentFloorId = CApplication.getInstance().getSelectedFloor().getBuildingId();
				}
				
				else if (maxNumberOfHits / (double)strongestBeaconList.size() > 0.80) {
					if (System.currentTimeMillis() - timeOfLastFloorSwitch >= 6000) {
						timeOfLastFloorSwitch = System.currentTimeMillis();
						currentFloorId = floorWithMaxNumberOfHits;
					}
				}
				
				for (CBeacon beacon : strongestBeaconList) {
					// Entries added more than 6 s ago drop out. CopyOnWriteArrayList allows this
					// removal while iterating.
					if ((Calendar.getInstance().getTimeInMillis() - beacon.getAddTime()) > 6000) {
						strongestBeaconList.remove(beacon);
					}
				}	
			}
		};
		
		// The timer thread is a daemon; the task starts at once and repeats every 500 ms.
		checkBeaconHitsTimer.schedule(checkBeaconHitsTask, 0, 500);
	}
	
	@Override
	public long getCurrentFloorId() {
		return currentFloorId;
	}
	

}
