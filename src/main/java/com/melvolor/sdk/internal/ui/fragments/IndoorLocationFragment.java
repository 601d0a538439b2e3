/*
 * Controls indoor positioning for a map screen and reports the store region the user is in. The
 * fragment binds to its parent fragment, or else its activity, as an IndoorCallback, and listens
 * on the application event bus between attach and detach. onGoogleMapObtained creates the
 * BuildingRegionHelper, and enabling positioning registers that helper as an observer of
 * PositioningModule. The helper then calls onRegionChange, which updates the host and the action
 * bar subtitle. Selecting or deselecting buildings over the bus can switch positioning off.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.squareup.otto.Subscribe;

public class IndoorLocationFragment extends Fragment implements DeepZoomListener.OnDeepZoomCameraChangeListener, BuildingRegionHelper.BuildingRegionHelperListener {
	private FragmentActivity activity;
	private IndoorCallback listener;

	private BuildingRegionHelper buildingRegionHelper;

	private boolean autoCheckBt;

	private boolean indoorEnabled;
	/**
	 * Last building reported as selected; null means no building is selected.
	 */
	private CBuilding selectedBuilding;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();

		Fragment parentFragment = getParentFragment();
		if (parentFragment == null && !(activity instanceof IDeepZoomCallback) ||
			parentFragment != null && !(parentFragment instanceof IDeepZoomCallback)) {
			throw new ClassCastException("Activity or parent fragment must implement " + IndoorCallback.class.getSimpleName() + " interface");
		}

		if (parentFragment != null) {
			listener = (IndoorCallback) parentFragment;
		} else {
			listener = (IndoorCallback) activity;
		}

		// Registration here pairs with the unregister in onDetach, so bus events arrive only while
		// attached.
		CApplication.BUS.register(this);
	}

	@Override
	public void onDetach() {
		CApplication.BUS.unregister(this);
		// activity is cleared here; later calls that touch it, such as onRegionChange, must
		// tolerate a null activity.
		activity = null;
		listener = null;

		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (autoCheckBt) {
			autoCheckBt = false;
			if (PositioningModule.get().isBLESupported(activity)) {
				indoorEnabled = true;
				toggleIndoorPositioning(true);
			}
		}
	}

	private void toggleIndoorPositioning(boolean enable) {
		if (PositioningModule.get().isBLESupported(activity)) {
			// Refreshes the options menu so it reflects the new positioning state.
			activity.invalidateOptionsMenu();
			if (!PositioningModule.get().isIndoorModuleActive()) {
				listener.getDeepZoomListener().addOnDeepZoomCameraChangeListener(this);
				// Mode 1 starts indoor tracking and mode 0 stops it. The helper is added as
				// observer alongside, so onGoogleMapObtained must have run first.
				PositioningModule.get().setMode(1);
				PositioningModule.get().addObserver(buildingRegionHelper);

				if (!listener.inDirectionsMode()) {
					CApplication.BUS.post(new ShowHideElementsEvent(true));
				}

				listener.getDeepZoomListener().showHideBeacons(false);
			} else if (PositioningModule.get().isIndoorModuleActive()) {
				PositioningModule.get().setMode(0);
				PositioningModule.get().deleteObserver(buildingRegionHelper);

				if (!listener.inDirectionsMode()) {
					CApplication.BUS.post(new ShowHideElementsEvent(true));
				}

				if (!listener.inDirectionsMode()) {
					DeepZoomListener deepZoomListener = listener.getDeepZoomListener();
					if (deepZoomListener != null) {
						deepZoomListener.showHideBeacons(false);
					}
				}
			}
		}
	}

	/**
	 * Turns positioning off and clears the shown region with a null region. It returns false in
	 * every case, so the caller still performs its own back handling.
	 */
	public boolean onBackPressed() {
		boolean isConsume = false;
		if (indoorEnabled) {
			indoorEnabled = false;
			PositioningModule.get().setMode(0);
			PositioningModule.get().deleteObserver(buildingRegionHelper);
			onRegionChange(null);
		}
		return isConsume;
	}

	@Subscribe
	public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
		// A deselect clears the selection only when it names the current building. For example,
		// with A selected, deselecting B keeps A.
		if (event.isSelected()) {
			selectedBuilding = event.getBuilding();
		} else if (event.getBuilding().equals(selectedBuilding)) {
			selectedBuilding = null;
		}

		//hide indoor if it's enabled and building is not selected
		if (selectedBuilding == null && isIndoorPositioningEnabled()) {
			indoorEnabled = false;
			toggleIndoorPositioning(false);
		}
	}

	/**
	 * Returns null when BLE is unsupported, false when Bluetooth is off (leaving the mode
	 * unchanged), and otherwise the flipped state. For example, an active module with Bluetooth on
	 * becomes false and is stopped.
	 */
	public Boolean toggleIndoorPositioning() {
		if (!PositioningModule.get().isBLESupported(activity)) {
			return null;
		}

		boolean bluetoothEnabled = PositioningModule.get().isBluetoothEnabled(activity);
		indoorEnabled = PositioningModule.get().isIndoorModuleActive();

		if (!bluetoothEnabled) {
			indoorEnabled = false;

			return indoorEnabled;
		}

		indoorEnabled = !indoorEnabled;
		toggleIndoorPositioning(indoorEnabled);

		return indoorEnabled;
	}

	/**
	 * Reads the live module state rather than the indoorEnabled field.
	 */
	public boolean isIndoorPositioningEnabled() {
		return (PositioningModule.get().isBLESupported(activity) && PositioningModule.get().isIndoorModuleActive());
	}

	public void onGoogleMapObtained(DeepZoomListener deepZoomListener) {
		// The helper observes positioning updates against this map listener and reports region
		// changes back through onRegionChange.
		buildingRegionHelper = new BuildingRegionHelper(deepZoomListener);
		buildingRegionHelper.setListener(this);
	}

	/**
	 * Implementation of the {@link BuildingRegionHelper.BuildingRegionHelperListener} interface.
	 */
	@Override
	public void onRegionChange(CRegion region) {

		ActionBar actionBar = null;
		// With activity null after detach, this call throws NullPointerException, which is caught
		// and logged; actionBar stays null and the update is skipped.
		try {
			actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		} catch (NullPointerException e) {
			Log.e("IndoorLocationFragment", "ActionBar is null in IndoorLocationFragment");
		}

		if (actionBar != null) {
			// Only regions whose title is a known store are passed to the host; any other region,
			// or none, is sent as null.
			if ((region != null) && NetworkModule.v1_1().retailigence().isKnownStore(region.getTitle())) {
				listener.onRegionShown(region, false);
			} else {
				listener.onRegionShown(null, false);
			}

			CFloor selectedFloor = CApplication.getInstance().getSelectedFloor();
			if (selectedFloor != null) {
				CFloorWrapper selectedFloorWrapped = new CFloorWrapper(selectedFloor, false);
				// The subtitle falls back to the full floor name only when no region is present
				// and a floor is selected.
				if (region == null) {
					actionBar.setSubtitle(selectedFloorWrapped.getFloorNameFull(activity));
				}
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition position, int diffAlgorithm) {

	}


	public interface IndoorCallback extends IDeepZoomCallback {
		boolean inDirectionsMode();

		/**
		 * The second argument marks a tablet layout; this fragment always passes false.
		 */
		void onRegionShown(CRegion region, boolean tablet);
	}
}
