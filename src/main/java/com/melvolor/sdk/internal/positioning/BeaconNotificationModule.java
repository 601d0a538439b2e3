/*
 * Decides whether a heard beacon should raise a local notification and, if so, builds it and
 * passes it on. checkAndShowNotification drops beacons without notification text. allConditionMet
 * then requires a current user and a zero notificationsCount, evaluates the beacon's condition
 * tree through BeaconNotificationChecker, and saves the showing record. showNotification then
 * builds an open broadcast intent (either a URL or a map position resolved by a blocking floor
 * lookup), a service cancel intent and a 144×144 icon, and hands them to observers as
 * NotificationData. Several failed checks call skipBeaconUuid with the beacon's upper-cased unique
 * combination.
 */
package com.melvolor.sdk.internal.positioning;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.models.CAbstractNotification;
import com.melvolor.sdk.internal.models.CBeaconNotification;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Keeps no fields of its own; the shown counts it relies on live in the beaconNotification table
 * and are reloaded on each check.
 */
class BeaconNotificationModule extends AbstractBeaconsModule{

	public BeaconNotificationModule(Context context) {
		super(context);
	}

	/**
	 * GPS positions play no part in beacon notifications, so this hook does nothing.
	 */
	@Override
	protected void onGpsEvent(LatLng position) {
	}
	
	/**
	 * Synchronized on the module, so the condition checks, the record write and showNotification
	 * for one beacon finish before another beacon's call begins.
	 */
	@Override
	protected synchronized void checkAndShowNotification(CBeacon existedBeacon) {
		// Do not check and handle beacon if it doesn't have notifications message. 
		if (TextUtils.isEmpty(existedBeacon.getNotificationText()))
		{
			// Upper-casing keeps the skip key in the same form as the other skipBeaconUuid calls
			// in this file.
			skipBeaconUuid(existedBeacon.getUniqueCombination().toUpperCase());
			return;
		}
		
		// allConditionMet writes the updated counts only on its true path, so a record changes
		// only when a notification is about to be built.
		if (allConditionMet(existedBeacon)) {
			showNotification(existedBeacon);
		}
	}

	/**
	 * Returns true only when a current user exists, notificationsCount is zero and the condition
	 * tree passes; in that case it saves the new or updated record before returning, so the next
	 * check sees the raised counts.
	 */
	private boolean allConditionMet(CBeacon beacon) {
		CUser user = CUser.current();
		
		if (user == null) {
			return false;
		}
		
		// Any non-zero count blocks every new beacon notification here, whichever beacon it came
		// from.
		if (notificationsCount() != 0) {
			return false;
		}
		
		// BeaconNotification - is model for database.
		CAbstractNotification notification = CBeaconNotification.load(beacon, user.getServerId());
		// The stored record may be null on a first sighting; the duplicate and since-last checks
		// treat null as never shown.
		BeaconNotificationChecker checker = new BeaconNotificationChecker(user, notification, beacon);
		if (!checker.conditionMet(beacon.getNotificationConditions())) {
			return false;
		} else {
			// First showing: both counters start at 1 and the timestamp marks now.
			if (notification == null)
			{
				notification = new CBeaconNotification(beacon.getServerId());
				notification.setTotalTimesShown(1);
				notification.setDailyTimesShown(1);
		        notification.setUser(user);
		        
		        notification.setTimestamp(System.currentTimeMillis());
			}
			
			else
			{
				// The daily count restarts when the stored timestamp is not on the current day:
				// total 3 and daily 2 from an earlier day become total 4 and daily 1; on the same
				// day they become total 4 and daily 3.
				notification.setTotalTimesShown(notification.getTotalTimesShown() + 1);
				int dailyTimesShown = isCurrentDay(notification.getTimestamp())? 
						notification.getDailyTimesShown() : 0;
				notification.setDailyTimesShown(dailyTimesShown + 1);
				
		        notification.setTimestamp(System.currentTimeMillis());
		        notification.setDeleted(false);
			}
			
		}
		// The record is saved before the notification is built, so the showing counts even if the
		// floor lookup or image load later yields nothing.
		MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
		db.beaconNotificationDao().add((CBeaconNotification) notification);
		return true;
	}
	/**
	 * Evaluates one condition node against the user, the beacon and the stored record; And/Or
	 * nodes hand this checker back so each child is judged by conditionMet.
	 */
	private class BeaconNotificationChecker extends CNotificationConditionFactory.ConditionChecker {
		private CUser user;
		private CBeacon beacon;
		private CAbstractNotification notification;
		
		public BeaconNotificationChecker(CUser user, CAbstractNotification notification, CBeacon beacon) {
			this.user = user;
			this.notification = notification;
			this.beacon = beacon;
		}

		@Override
		public boolean conditionMet(CNotificationCondition condition) {
			if (condition instanceof CAndOrCondition) {
				return ((CAndOrCondition) condition).areConditionsMet(this);
			} else if (condition instanceof CSignalStrengthCondition) {
				return checkSignalStrength(beacon, (CSignalStrengthCondition)condition);
			} else if (condition instanceof CMaximumDuplicatesCondition) {
				// Failures of total duplicates, gender, age and birthday also skip the beacon.
				// Failures of signal strength, daily count and elapsed time only return false.
				if (!checkMaxDuplicates(notification, (CMaximumDuplicatesCondition)condition)) {
					skipBeaconUuid(beacon.getUniqueCombination().toUpperCase());
					return false;
				}
			} else if (condition instanceof CMaximumDailyDuplicatesCondition) {
				return checkMaxDailyDuplicates(notification, (CMaximumDailyDuplicatesCondition)condition);
			} else if (condition instanceof CSinceAnyCondition) {
				return checkSinceAny((CSinceAnyCondition)condition, user);
			} else if (condition instanceof CSinceLastCondition) {
				return checkSinceLast(notification, (CSinceLastCondition)condition);
			} else if (condition instanceof CGenderCondition) {
				if (!checkGender(user, (CGenderCondition)condition)) {
					skipBeaconUuid(beacon.getUniqueCombination().toUpperCase());
					return false;
				}
			} else if (condition instanceof CAgeCondition) {

				if(!checkAge(user, (CAgeCondition)condition)) {
					skipBeaconUuid(beacon.getUniqueCombination().toUpperCase());
					return false;
				}
			} else if (condition instanceof CBirthdayCondition) {
				if (!user.isBirthdayToday()) {
					skipBeaconUuid(beacon.getUniqueCombination().toUpperCase());
					return false;
				}
			}
			// Any condition type not listed above, and each listed check that passed, counts as
			// met.
			return true;
		}
		private boolean checkAge(final CUser user,
				final CAgeCondition condition) {
			if (!condition.isConditionsMet(user.getAge())) {
				return false;
			}
			return true;
		}

		private boolean checkGender(final CUser user,
				final CGenderCondition condition) {
			// Any gender value other than GENDER_FEMALE is passed on as "male".
			if (!condition.isConditionsMet(user.getGender() == CUser.GENDER_FEMALE ? "female" : "male")) {
				return false;
			}
			return true;
		}

		private boolean checkSignalStrength(final CBeacon beacon,
				final CSignalStrengthCondition condition) {
			SignalStrengthVerifyData vData = new SignalStrengthVerifyData(
					beacon.getRssi());
			if (!condition.isConditionsMet(vData)) {
				return false;
			}
			return true;
		}
		
		private boolean checkMaxDuplicates(final CAbstractNotification beaconNotification,
				final CMaximumDuplicatesCondition condition) {
			// No record means the beacon was never shown, which counts as 0.
			int count = (beaconNotification == null) ? 0 : beaconNotification.getTotalTimesShown();  

			
			MaximumDuplicatesVerifyData vData = new MaximumDuplicatesVerifyData(count);
			if (!condition.isConditionsMet(vData)) {
				return false;
			}
			return true;
		}
		
		private boolean checkMaxDailyDuplicates(final CAbstractNotification beaconNotification,
				final CMaximumDailyDuplicatesCondition condition) {
			// A daily count from an earlier day is ignored: a record with daily 5 stamped on a
			// previous day is checked as 0.
			int dailyCount = (beaconNotification != null && isCurrentDay(beaconNotification.getTimestamp())) ? 
					beaconNotification.getDailyTimesShown() : 0;  
			MaximumDuplicatesVerifyData vData = new MaximumDuplicatesVerifyData(dailyCount);
			if (!condition.isConditionsMet(vData)) {
				return false;
			}
			return true;
		}
		
		private boolean checkSinceAny(final CSinceAnyCondition condition,final CUser user) {
			// Uses the user's latest beacon notification across all beacons, whereas
			// checkSinceLast uses only this beacon's record; having no record at all passes.
			CBeaconNotification groupNotification = CBeaconNotification.loadLast(user.getServerId(), CBeaconNotification.class);
			if (groupNotification == null) {
				return true;
			} else {
				// Integer division cuts milliseconds to whole seconds, so 12999 ms becomes 12.
				SinceLastNotificationVerifyData vData = new SinceLastNotificationVerifyData(
					groupNotification.getTimestamp()/1000);
				if (!condition.isConditionsMet(vData)) {
					return false;
				}
			}
			return true;
		}
		
		private boolean checkSinceLast(final CAbstractNotification beaconNotification,final CSinceLastCondition condition) {
			if (beaconNotification == null) {
				return true;
			} else {
				SinceLastNotificationVerifyData vData = new SinceLastNotificationVerifyData(
					beaconNotification.getTimestamp()/1000);
				if (!condition.isConditionsMet(vData)) {
					return false;
				}
			}
			
			return true;
		}
		
	}
	
	/**
	 * Runs on the caller's thread, which waits for both the floor lookup and the image load before
	 * observers are notified.
	 */
	private void showNotification(CBeacon beacon) {
		// The id comes from the beacon's unique id, so repeated showings of one beacon reuse the
		// same id and request code, and FLAG_CANCEL_CURRENT replaces the earlier PendingIntents.
		int notificationId = beacon.getUniqueId().hashCode();
		addNotification(notificationId);
		// Array so the floor lookup callback below can set it
		PendingIntent[] openNotificationPendingIntent = new PendingIntent[1];
		PendingIntent cancelNotificationPendingIntent = null;
		CBehavior b = beacon.getNotificationBehavior();
		// URL behaviours need no floor lookup; every other behaviour is treated as a map position.
		if (b instanceof CBehaviorUrl) {
			Intent notificationIntent = new Intent("com.melvolor.sdk.ACTION_NOTIFICATION_URL");
			notificationIntent.putExtra("com.melvolor.sdk.EXTRA_NOTIFICATION_ID", notificationId);
			notificationIntent.putExtra("com.melvolor.sdk.EXTRA_URL", ((CBehaviorUrl)b).getData());
			notificationIntent.putExtra("com.melvolor.sdk.EXTRA_ID",
		            beacon.getServerId());
			openNotificationPendingIntent[0] = PendingIntent.getBroadcast(getContext(),
					notificationId,
					notificationIntent, 
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			final Intent notificationIntent = new Intent("com.melvolor.sdk.ACTION_NOTIFICATION_BEACON");
		    int notificationIdTmp = notificationId;
		    notificationIntent.putExtra("com.melvolor.sdk.EXTRA_ACTION", "com.melvolor.sdk.ACTION_NOTIFICATION_BEACON");
			notificationIntent.putExtra("com.melvolor.sdk.EXTRA_NOTIFICATION_ID", notificationIdTmp);
		    final LatLng position = beacon.getPosition();
			final long floorId = beacon.getFloorId();
	            
			final LatLng finalPosition;
			final long lookupFloorId;
			// A custom-location behaviour supplies its own location and floor; otherwise the
			// beacon's own position and floor are used.
			if (b instanceof CBehaviorCustomLocation) {
				CBehaviorCustomLocation.CustomLocationData d = (CBehaviorCustomLocation.CustomLocationData) b.getData();
				finalPosition = d.getLocation().asLatLng();
				lookupFloorId = d.getFloorId();
			} else {
				finalPosition = position;
				lookupFloorId = floorId;
			}
			// blockingSubscribe holds this thread until the query on the io scheduler ends, which
			// is what keeps the order described below.
			MelvolorDatabase db = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
			// The open intent for location behaviours is created once the floor row loads, before
			// the notification is built. If the lookup fails, openNotificationPendingIntent[0]
			// stays null.
			db.floorDao().getWithRx(lookupFloorId)
			.subscribeOn(Schedulers.io())
			.blockingSubscribe(new SingleObserver<CFloor>() {
	
				@Override
				public void onSubscribe(Disposable d) {}
	
				@Override
				public void onSuccess(CFloor floor) {
					
					notificationIntent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LAT", finalPosition.latitude);
				    notificationIntent.putExtra("com.melvolor.sdk.EXTRA_POSITION_LON", finalPosition.longitude);
				    // The building and floor ids come from the loaded floor row, not from the
				    // beacon.
				    notificationIntent.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", floor.getBuildingId());
				    notificationIntent.putExtra("com.melvolor.sdk.EXTRA_FLOOR_ID", floor.getServerId());
					// Zoom values above 21 are replaced by 20, so 22 gives 20 while 21 stays 21.
					notificationIntent.putExtra("com.melvolor.sdk.EXTRA_ZOOM", beacon.getAverageZoom()>21? 20: beacon.getAverageZoom());
					notificationIntent.putExtra("com.melvolor.sdk.EXTRA_ID",
				            beacon.getServerId());
					notificationIntent.putExtra("com.melvolor.sdk.EXTRA_POI", true);
					notificationIntent.putExtra("com.melvolor.sdk.EXTRA_DRAW_PATH", beacon.isNotificationDrawPath());
	
					openNotificationPendingIntent[0] = PendingIntent.getBroadcast(getContext(),
							notificationId,
							notificationIntent, 
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
				}
	
				@Override
				public void onError(Throwable e) {}
		     
			});
	
		}
		
		// The cancel intent goes to BeaconsService rather than a broadcast, and it uses the
		// notification id as its request code.
		Intent cancelNotificationIntent = new Intent(getContext(), BeaconsService.class);
		cancelNotificationIntent.putExtra("com.melvolor.sdk.EXTRA_NOTIFICATION_ID", notificationId);
		cancelNotificationIntent.putExtra("com.melvolor.sdk.EXTRA_POI", true);
		cancelNotificationIntent.putExtra("com.melvolor.sdk.EXTRA_ACTION", "com.melvolor.sdk.ACTION_NOTIFICATION_BEACON");
		cancelNotificationIntent.putExtra("com.melvolor.sdk.EXTRA_ID", beacon.getServerId());
		cancelNotificationPendingIntent = PendingIntent.getService(getContext(), notificationId,
				cancelNotificationIntent, 
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
		Bitmap notificationBitmap = null;
		String imageUri = beacon.getNotificationImageUrl();
		if (!TextUtils.isEmpty(imageUri) && !imageUri.startsWith("http") && !imageUri.startsWith("ftp"))
			imageUri = "http://"+imageUri;
		ImageLoader loader  = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageOnLoading(null)
        .showImageOnFail(null)
        .showImageForEmptyUri(null)
        .build();
		// Loads synchronously, scaled to fit 144 by 144 and cached in memory and on disk; with
		// null placeholders, a failed load gives no large icon.
		notificationBitmap = loader.loadImageSync(imageUri, new ImageSize(144, 144), options);

		// setChanged comes first so that notifyObservers below delivers notificationData to the
		// observers.
		setChanged();

		AbstractNotificationModule.NotificationData notificationData = new AbstractNotificationModule.NotificationData.Builder(notificationId,
				getContext().getString(R.string.app_name),
				beacon.getNotificationText())
	        .setLargeIcon(notificationBitmap)
	        .setContentIntent(openNotificationPendingIntent[0])
	        .setCancelIntent(cancelNotificationPendingIntent)
	        .build();
		notifyObservers(notificationData);
	}

}
