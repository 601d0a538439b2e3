/*
 * Holds the SDK's current view state: the selected building and floor, the camera position and
 * zoom mode, the map projection, and flags for label visibility, retailer upgrading and tutorial
 * completion. Input arrives four ways: Otto bus events, deep-zoom listener callbacks, Observer
 * updates and a local broadcast from the retailer upgrader. Floor changes load the new floor's
 * items only when its server id differs from the current one, so repeated events for the same
 * floor do not reload it. CApplication creates one instance in onCreate and registers it on the
 * bus and with the positioning module.
 */
package com.melvolor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.ContainersLoadedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.TutorialCompletedEvent;
import com.melvolor.sdk.internal.ui.fragments.BuildingSelectorHelper;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/* State holds the state of the app.*/
public class CApplicationState implements DeepZoomListener.OnDeepZoomCameraChangeListener, DeepZoomListener.OnModeChangedListener, Observer {
    private CBuilding selectedBuilding = null;
    private CFloor selectedFloor = null;
    private int zoomMode;
    private CameraPosition cameraPosition;
    private boolean showingInvisibleLabels;
    private Projection projection;
    /**
     * Is retailers upgrading process active
     */
    private boolean upgradingRetailers;

    private boolean afterTutorial;

    public CApplicationState(Context context) {
        // Listens for local broadcasts "com.melvolor.sdk.ACTION_RETAILER_UPGRADER". A missing
        // "com.melvolor.sdk.EXTRA_STATE" extra reads as false.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                upgradingRetailers = intent.getBooleanExtra(CApplication.EXTRA + "STATE", false);
                Log.d("RETAILER_UPGRADER", "upgrading: " + upgradingRetailers);
            }
        }, new IntentFilter(CApplication.ACTION + "RETAILER_UPGRADER"));
    }

    /**
     * A deselect event clears the building; a select event leaves the field unchanged.
     */
    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        if (!event.isSelected()) {
            selectedBuilding = null;
        }
    }

    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event) {
        // Two floors count as the same when their server ids match; then nothing reloads. Any new
        // floor, or the first one, loads its items before it is stored.
        if (selectedFloor == null || event.getFloor().getServerId() != selectedFloor.getServerId()) {
            event.getFloor().loadItems();
            selectedFloor = event.getFloor();
        }
    }

    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event) {
        // Uses the same rule as onFloorSelectedEvent, so either event type moves the selection to
        // a new floor.
        if (selectedFloor == null || event.getFloor().getServerId() != selectedFloor.getServerId()) {
            event.getFloor().loadItems();
            selectedFloor = event.getFloor();
        }
    }

    @Subscribe
    public void onTutorialCompletedEvent(TutorialCompletedEvent event) {
        afterTutorial = event.isAfterTutorial();
    }

    /**
     * Builds an event carrying the building with the selected flag true, or null with false when
     * none is selected.
     */
    public BuildingSelectedEvent produceSelectedBuilding() {
        if (selectedBuilding != null) {
            return new BuildingSelectedEvent(selectedBuilding, true);
        } else {
            return new BuildingSelectedEvent(null, false);
        }
    }

    /**
     * Otto calls this producer when a subscriber for ContainersLoadedEvent registers; with no
     * building selected it sends a placeholder building whose server id is -1.
     */
    @Produce
    public ContainersLoadedEvent produceContainersLoadedEvent() {
        CBuilding placeholder = new CBuilding();
        placeholder.setServerId(-1);
        return new ContainersLoadedEvent(selectedBuilding != null ? selectedBuilding : placeholder);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition, int zoomMode) {
        // Stores a copy built from the given position rather than keeping the caller's object.
        this.cameraPosition = CameraPosition.builder(cameraPosition).build();
        this.zoomMode = zoomMode;
        MainDeepZoomListener mDZL = MainDeepZoomListener.get();
        //Updates projection
        if (mDZL != null) {
            // The projection is refreshed only when a MainDeepZoomListener exists; otherwise the
            // previous projection is kept.
            projection = mDZL.getGoogleMap().getProjection();
        }
    }

    @Override
    public void onEnterDeepZoom(LatLng partnerLatLng, float mapZoom) {
        // 1 = deep zoom active
        zoomMode = 1;
    }

    @Override
    public void onLeaveDeepZoom(LatLng partnerLatLng, float mapZoom) {
        // 0 = deep zoom inactive
        zoomMode = 0;
    }

    public CBuilding selectedBuilding() {
        return selectedBuilding;
    }

    public CFloor selectedFloor() {
        return selectedFloor;
    }

    /**
     * Setting a floor with the current server id is a no-op; the argument must be non-null once a
     * floor is already set, because its id is read.
     */
    public void setSelectedFloor(CFloor selectedFloor) {
        if (this.selectedFloor != null
                && selectedFloor.getServerId() == this.selectedFloor.getServerId()) {
            return;
        }
        this.selectedFloor = selectedFloor;
    }

    public void setSelectedBuilding(CBuilding selectedBuilding) {
        // Reselecting a building with the same server id returns early, so nothing reloads and the
        // floor selection is kept.
        if (this.selectedBuilding != null
                && this.selectedBuilding.getServerId() == selectedBuilding.getServerId()) {
            return;
        }
        selectedBuilding.loadBuilding();
        this.selectedBuilding = selectedBuilding;
        // Replacing the building also replaces the floor with getFloor(-1) and loads that floor's
        // items, so the argument must return a non-null floor for -1.
        selectedFloor = selectedBuilding.getFloor(-1);
        selectedFloor.loadItems();
        this.selectedBuilding.loadBuilding();
    }

    public int getZoomMode() {
        return zoomMode;
    }

    public boolean isShowingInvisibleLabels() {
        return showingInvisibleLabels;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only BuildingSelectorHelper notifications change the label flag, and their data must be
        // a Boolean; other observables are ignored.
        if (observable instanceof BuildingSelectorHelper) {
            showingInvisibleLabels = (Boolean) data;
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public Projection getProjection(GoogleMap googleMap) {
        return getProjection(googleMap, false);
    }

    /**
     * Returns the cached projection, and fetches from the map only on first use or when
     * forceUpdate is true; for example, a second call with false reuses the first call's result.
     */
    public Projection getProjection(GoogleMap googleMap, boolean forceUpdate) {
        if (projection == null || forceUpdate) {
            projection = googleMap.getProjection();
        }

        return projection;
    }

    public boolean isUpgradingRetailers() {
        return upgradingRetailers;
    }

    public boolean isAfterTutorial() {
        return afterTutorial;
    }

}
