/*
 * Loads the map content of one floor of a building and tracks that load. run prepares the building
 * and its position data, then loadFloor builds and starts a LoadFloorTask from the listener's
 * deep-zoom state and POI filter. The helper keeps one task at a time: starting another cancels
 * the current one, and the task's callbacks post LoadingViewEvent to show or hide the loading
 * view. As an Observable, its observer (the application state, added in the constructor) is sent
 * the new label-visibility flag on each toggle. When a dialog is cancelled, it asks the listener
 * to deselect the building if loading was cancelled.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.DialogInterface;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.internal.events.LoadingViewEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.utils.DeepZoomListener;

import java.util.Observable;

public class BuildingSelectorHelper extends Observable implements DialogInterface.OnCancelListener {

    private FloorSelectorListener listener;
    private LoadFloorTask loadFloorTask;
    private CFloor lastFloor;

    /**
     * Volatile so that a write on one thread is visible to a read on another. run clears it,
     * cancelTask sets it, and onCancel reads it.
     */
    private volatile boolean cancelled;
    private boolean showInvisibleLabels;

    public BuildingSelectorHelper(FloorSelectorListener listener) {
        this.listener = listener;

        addObserver(CApplication.state());
    }

    public void run(CFloor floor, ShowPoiEvent event) {
        cancelled = false;

        CBuilding building = CApplication.state().selectedBuilding();
        // Falls back to the floor's own building when the app state has no selected building, so
        // floor must not be null here.
        if (building == null)
            building = floor.getBuilding();

        building.loadBuilding();

        LoadPositionDataHelper.get().initPositionData(building, false);

        // Hides the loading view before the load starts; the task's pre-execute callback shows it
        // again.
        CApplication.BUS.post(new LoadingViewEvent(false));

        loadFloor(floor, event);
    }

    /**
     * The flag goes to the task's cancel and also decides whether lastFloor is forgotten. With
     * false, lastFloor is kept so toggleInvisibleLabels can reload the same floor.
     */
    public void cancelTask(boolean cancelled) {
        this.cancelled = cancelled;

        if (loadFloorTask != null) {
            loadFloorTask.cancel(this.cancelled);
            loadFloorTask = null;
        }

        if (this.cancelled) {
            lastFloor = null;
        }
    }

    public void showNewItems(CFloor floor) {
        // Compares by reference. Clearing lastFloor here does not last, because loadFloor sets it
        // again to this floor.
        if (lastFloor == floor)
            cancelTask(true);

        loadFloor(floor, null, true);
    }

    /* Toggle visibility of labels */
    public void toggleInvisibleLabels() {
        if (lastFloor != null) {
            // Passes false so that lastFloor survives for the reload below.
            cancelTask(false);

            showInvisibleLabels = !showInvisibleLabels;

            // java.util.Observable sends nothing unless setChanged is called first; observers get
            // the new Boolean flag.
            setChanged();
            notifyObservers(showInvisibleLabels);

            loadFloor(lastFloor, null, true, showInvisibleLabels);
        }
    }

    public void loadFloor(CFloor floor, ShowPoiEvent event) {
        loadFloor(floor, event, false, showInvisibleLabels);
    }

    public void loadFloor(CFloor floor, ShowPoiEvent event, boolean onlyNewItems) {
        loadFloor(floor, event, onlyNewItems, showInvisibleLabels);
    }

    /**
     * Uses -1 as the user id when there is no current user. A running task is cancelled first,
     * which nulls lastFloor before it is set to the new floor.
     */
    public void loadFloor(CFloor floor, ShowPoiEvent event, boolean onlyNewItems, boolean showInvisibleLabels) {
        CUser user = CUser.current();

        if (loadFloorTask != null) cancelTask(true);

        lastFloor = floor;

        loadFloorTask = new LoadFloorTask.Builder()
                .setUserId(user == null ? -1L : user.getServerId())
                .setFloor(floor)
                .setEvent(event)
                .setOnlyNewItems(onlyNewItems)
                .setTimeStamp(listener.getDeepZoomListener().getTimeMachineTimestamp())
                .setPoiFilter(listener.getPoiFilter())
                .setDeepZoomListener(listener.getDeepZoomListener())
                .setShowInvisibleLabels(showInvisibleLabels)
                .setOnPreExecute(new Runnable() {
                    @Override
                    public void run() {
                        CApplication.BUS.post(new LoadingViewEvent(true));
                    }
                })
                .setOnPostExecute(new Runnable() {
                    @Override
                    public void run() {
                        CApplication.BUS.post(new LoadingViewEvent(false));
                        // Drops the reference once the task finishes, so the next loadFloor does
                        // not cancel a completed task. The cancel callback below leaves the field
                        // as it is.
                        loadFloorTask = null;
                    }
                })
                .setOnCancelled(new Runnable() {
                    @Override
                    public void run() {
                        CApplication.BUS.post(new LoadingViewEvent(false));
                    }
                })
                .setSuperUser(BuildConfig.SDK_ACCESS == SDKAccess.ADMIN)
                .build();

        loadFloorTask.executeEx(floor.getBuilding());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Deselects when the helper itself was cancelled, or when the current task reports that it
        // was cancelled.
        if (cancelled)
            listener.deselectBuilding();
        else if (loadFloorTask != null && loadFloorTask.isCancelled())
            listener.deselectBuilding();
    }

    public interface FloorSelectorListener {

        DeepZoomListener getDeepZoomListener();

        PoiFilter getPoiFilter();

        void deselectBuilding();

    }

}
