/*
 * Shared base for route-guidance screens that turns the PathFrame objects of the current Route
 * into a turn-by-turn top menu, spoken prompts and camera moves. Frames arrive two ways: update()
 * maps live PositioningModule positions to a frame through setPathFrame, while showPathFrame is
 * also reached from onPrevClicked and onNextClicked. Both paths end in updateFrames, which stores
 * the neighbouring frames on the calling thread and then refreshes the menu, speaks, vibrates and
 * moves the camera on the UI thread. All map work goes through the IDeepZoomCallback host that
 * onAttach resolves, so no other method may run before attachment.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.events.SwitchFloorEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.DirectionManager;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.Route;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.internal.ui.widgets.TurnByTurnTopMenu;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Listens to PositioningModule as an Observer and serves as the listener for both the top menu and
 * the turn-by-turn list dialog.
 */
public abstract class BasePathFragment extends Fragment implements Observer, IBackPressable,
        TurnByTurnTopMenu.TurnByTurnTopMenuListener, TurnByTurnListDialogFragment.TurnByTurnDialogFragmentListener
{
    protected CFloorWrapper floorWrapper;

    /**
     * Host resolved in onAttach; the map, the deep-zoom listener and the marker methods are all
     * reached through it without null checks.
     */
    protected IDeepZoomCallback listener;

    protected DirectionManager directionManager;
    /**
     * Frame last passed to showPathFrame, as opposed to currentPathFrame, which comes from
     * position updates.
     */
    protected PathFrame selectedPathFrame;
    /**
     * Frame matched to the live position; written only through setPathFrame and read through the
     * synchronized getter.
     */
    protected PathFrame currentPathFrame;
    /**
     * Last text spoken in updateFrames, so the same prompt is not repeated on every position fix;
     * setPreviousText lets callers reset it.
     */
    private String previousText = "";
    /**
     * Holds the frame handed off when showPathFrame switches to another building instead of
     * showing it here.
     */
    protected PathFrame selectedPathFrameInSecondBuilding;
    /**
     * Neighbours of the latest frame, taken from index 1 (next) and index 0 (prev) of the array
     * updateFrames receives; both become null when no array is given.
     */
    @Nullable
    protected PathFrame nextPathFrame;
    @Nullable protected PathFrame prevPathFrame;
    private FragmentActivity activity;

    protected TurnByTurnTopMenu turnByTurnTopMenu;

    protected GetDirectionTopMenu directionTopMenu;

    protected TurnByTurnListDialogFragment turnByTurnListDialogFragment;

    /**
     * Flag markers now on the map; set back to null only by removeStartAndEndFlagMarkers.
     */
    protected Marker startMarker, endMarker;

    /**
     * The base version always throws UnsupportedOperationException, so the building hand-off in
     * showPathFrame only continues past this call in a subclass that overrides it.
     */
    protected void forceExit() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cached here because updateFrames later needs it for the vibrator service.
        activity = getActivity();
        Fragment parentFragment = getParentFragment();
        // A parent fragment takes priority: if one exists it must implement IDeepZoomCallback and
        // the context is not checked; only without a parent must the context implement it. For
        // example, a fragment nested in a plain fragment throws even when the activity implements
        // the interface.
        if (parentFragment == null && !(context instanceof IDeepZoomCallback) ||
                parentFragment != null && !(parentFragment instanceof IDeepZoomCallback)) {
            throw new ClassCastException("Activity or parent fragment must implement IDeepZoomCallback interface");
        }
        if (parentFragment != null) {
            listener = (IDeepZoomCallback) parentFragment;
        } else {
            listener = (IDeepZoomCallback) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses supply these ids; updateFrames uses turnByTurnTopMenu without a null check,
        // so the layout must contain that view.
        turnByTurnTopMenu = (TurnByTurnTopMenu) view.findViewById(getTurnByTurnTopMenuId());
        directionTopMenu = (GetDirectionTopMenu) view.findViewById(getDirectionTopMenuId());
    }


    /**
     * Points the camera at the first point of the frame, with the bearing taken from the first to
     * the last point; all checks run inside the UI-thread task.
     */
    protected void moveCamera(@Nullable final PathFrame pathFrame) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A bearing needs two distinct ends, so frames with fewer than two points leave
                // the camera where it is.
                if (pathFrame == null || pathFrame.getPositions().size() < 2) {
                    return;
                }
                LatLng position = pathFrame.getPositions().getFirst();
                LatLng secondPosition = pathFrame.getPositions().getLast();

                if (getGoogleMap() == null || listener.getDeepZoomListener() == null) {
                    return;
                }

                // Camera updates are skipped while the user is panning during routing, so
                // following the route does not fight manual movement.
                if (MainDeepZoomListener.get() != null &&
                        !MainDeepZoomListener.get().isUserIsPanningWhileRouting()) {
                    listener.getDeepZoomListener().animateCamera(position,
                            21f, Utils.getBearing(position, secondPosition), 30);
                }
            }
        });
    }

    /**
     * The position's coordinates might not match the path frame coordinates exactly last.
     * In this case use another method for camera position update which accepting position and path frame separately.
     * @param position Exact position where the camera should point at
     * @param pathFrame Path frame to chose the camera's azimuth
     */
    protected void moveCamera(@NonNull final LatLng position, @Nullable final PathFrame pathFrame) {
        // Unlike the overload above, the frame is checked before posting, so frames that are too
        // short never queue a UI task.
        if (pathFrame == null || position == null || pathFrame.getPositions().size() < 2) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LatLng pathPosition = pathFrame.getPositions().getFirst();
                LatLng secondPosition = pathFrame.getPositions().getLast();

                if (getGoogleMap() == null || listener.getDeepZoomListener() == null) {
                    return;
                }

                if (MainDeepZoomListener.get() != null &&
                        !MainDeepZoomListener.get().isUserIsPanningWhileRouting()) {
                    // Centres on the exact position given, while the bearing still comes from the
                    // frame's first and last points.
                    listener.getDeepZoomListener().animateCamera(position,
                            21f, Utils.getBearing(pathPosition, secondPosition), 30);
                }
            }
        });
    }


    /**
     * Shows a user-chosen frame: hands off to the other building in two-building modes, otherwise
     * stores the frame, refreshes the neighbours and menu, and switches floor if the frame is on
     * another one. Does nothing when directionManager is null.
     */
    @Override
    public void showPathFrame(PathFrame pathFrame) {
        if (directionManager != null) {
            DirectionManager.DirectionMode mode = directionManager.getMode();
            // Only the modes that span a second building can hand off; a null frame always takes
            // the normal path below.
            if ((mode == DirectionManager.DirectionMode.INNER_OUTER_BETWEEN_TWO_BUILDINGS ||
                    mode == DirectionManager.DirectionMode.OUTER_INNER_FROM_GEO_POINT_TO_BUILDING) &&
                    pathFrame != null) {
                long buildingId = pathFrame.getBuildingId();
                CBuilding fromBuilding = directionManager.getStartBuilding();
                CBuilding toBuilding = directionManager.getDestinationBuilding();
                // The hand-off fires when the frame is not in the start building, or when it is in
                // the destination building; either known building is enough to decide.
                if (fromBuilding != null && fromBuilding.getServerId() != buildingId ||
                        toBuilding != null && toBuilding.getServerId() == buildingId) {
                    selectedPathFrameInSecondBuilding = pathFrame;
                    // Order matters: outdoor path mode is set first, forceExit then runs, and only
                    // after it returns is the event posted that moves to the destination's
                    // nearest-entrance floor.
                    PositioningModule.get().setOutdoorPathMode(true);
                    forceExit();
                    CApplication.BUS.post(new GoToBuildingEvent(toBuilding.getServerId(), toBuilding.getNearestEntrance().getToFloor().getServerId(), toBuilding.getPosition()));
                    return;
                }
            }
            // The floor is read before the update so it can be compared with the frame's floor
            // below.
            CFloor floor = CApplication.state().selectedFloor();
            selectedPathFrame = pathFrame;
            Route route = getRoute();
            if (route != null) {
                // Without a route the neighbour frames and the menu are left as they were.
                updateFrames(selectedPathFrame, route.getPrevAndNextFrames(pathFrame));
            }

            // Frames with floor id 0, or with no building or floor selected, never cause a floor
            // switch.
            if (CApplication.state().selectedBuilding() != null && pathFrame != null &&
                    floor != null && pathFrame.getFloorId() != 0) {
                if (floor.getServerId() != pathFrame.getFloorId()) {
                    CFloor pathFloor = CApplication.state().selectedBuilding().getFloor(pathFrame.getFloorId());
                    if (pathFloor != null) {
                        // Posted only when the selected building actually has that floor.
                        CApplication.BUS.post(new SwitchFloorEvent(pathFloor, null));
                    }
                }
            }
        }
    }

    @Nullable
    protected GoogleMap getGoogleMap() {
        return listener.getGoogleMap();
    }

    protected CFloor getSelectedFloor() {
        return CApplication.state().selectedFloor();
    }


    /**
     * Layout id of the GetDirectionTopMenu view looked up in onViewCreated.
     */
    protected abstract int getDirectionTopMenuId();

    /**
     * Layout id of the TurnByTurnTopMenu view looked up in onViewCreated.
     */
    protected abstract int getTurnByTurnTopMenuId();


    protected abstract void showHidePathTips(boolean show);

    protected <T extends CFloorItem> void drawGuideWithCheck(Pair<T, T> data) {
        if (data == null) {
            return;
        }
        T now = data.first;
        T next = data.second;

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CApplication.state().selectedFloor();
            }
        });
    }

    /**
     * Replaces the finish flag: the old marker is removed first, then a new one is added through
     * the deep-zoom listener. The anchor values are fractions of the icon's width and height, as
     * the Maps API defines them.
     */
    public void drawEndFlagMarker(@NonNull LatLng latLng) {
        if (listener.getDeepZoomListener() == null) {
            return;
        }
        // If the listener does not report removing the marker, it is taken off the map directly,
        // so a stale flag is not left behind.
        if (endMarker != null && !listener.getDeepZoomListener().removeCustomMarker(endMarker)) {
            endMarker.remove();
        }
        endMarker = listener.getDeepZoomListener().addCustomMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.71875f, 0.8f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_finish)), true);
    }

    /**
     * Same replacement as the finish flag, but in outdoor path mode the old marker is only removed
     * and no new one is drawn; zIndex 100 draws it above lower markers.
     */
    public void drawStartFlagMarker(@NonNull LatLng latLng) {
        if (listener.getDeepZoomListener() == null) {
            return;
        }
        if (startMarker != null && !listener.getDeepZoomListener().removeCustomMarker(startMarker)) {
            startMarker.remove();
        }
        if (!PositioningModule.get().isOutdoorPathMode()) {
            startMarker = listener.getDeepZoomListener().addCustomMarker(new MarkerOptions()
                    .position(latLng)
                    .zIndex(100f)
                    .anchor(0.7826087f, 0.6875f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start)), true);
        }
    }


    /**
     * Either end of the pair may be null, in which case only the other flag is redrawn; the
     * drawing itself runs on the UI thread.
     */
    protected void drawFlagMarkers(Pair<LatLng, LatLng> latLngPair) {
        if (latLngPair == null) {
            return;
        }
        final LatLng start = latLngPair.first;
        final LatLng end = latLngPair.second;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (start != null) {
                    drawStartFlagMarker(start);
                }
                if (end != null) {
                    drawEndFlagMarker(end);
                }
            }
        });
    }

    /**
     * Removes both flags on the UI thread and clears the fields; the listener check runs before
     * posting and again inside the task, where it is dereferenced.
     */
    protected void removeStartAndEndFlagMarkers() {
        if (listener.getDeepZoomListener() == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startMarker != null) {
                    if (!listener.getDeepZoomListener().removeCustomMarker(startMarker)) {
                        startMarker.remove();
                    }
                    startMarker = null;
                }
                if (endMarker != null) {
                    if (!listener.getDeepZoomListener().removeCustomMarker(endMarker)) {
                        endMarker.remove();
                    }
                    endMarker = null;
                }
            }
        });
    }

    /**
     * Removes only the flag tied to the given input field id: etFirstPoint clears the start flag
     * and etSecondPoint the end flag; any other id does nothing.
     */
    protected void removeStartAndEndFlagMarkers(final int pointId) {
        if (listener.getDeepZoomListener() == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pointId == R.id.etFirstPoint && startMarker != null) {
                    if (!listener.getDeepZoomListener().removeCustomMarker(startMarker)) {
                        startMarker.remove();
                    }
                    startMarker = null;
                } else if (pointId == R.id.etSecondPoint && endMarker != null) {
                    if (!listener.getDeepZoomListener().removeCustomMarker(endMarker)) {
                        endMarker.remove();
                    }
                    endMarker = null;
                }
            }
        });
    }


    /** Position updates are handled only while this flag is set.
     */
    protected boolean isEnable = false;

    /**
     * Acts only on notification 0 from an active indoor PositioningModule in mode 1 while isEnable
     * is set; it then maps the current position to a path frame.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (!(o instanceof PositioningModule)) {
            return;
        }
        if (!isEnable) {
            return;
        }
        PositioningModule pm = (PositioningModule) o;

        if (!pm.isIndoorModuleActive()) {
            return;
        }
        if (pm.getMode() != 1) {
            return;
        }
        // The argument is unboxed straight to int, so this observer expects an Integer
        // notification code.
        int notification = (int) arg;
        switch (notification) {
            case 0:
                LatLng latLng = pm.getPosition();
                if (directionManager != null) {
                    Route path = directionManager.getDirectionPath();
                    // With no selected floor, id 0 is used for the route lookup.
                    long floorId = getSelectedFloor() != null ? getSelectedFloor().getServerId() : 0;
                    // A frame is matched only when the route has frames on the selected floor;
                    // otherwise the menu is cleared through setPathFrame(null).
                    if (!path.getRoute(floorId).isEmpty()) {
                        setPathFrame(path.getCurrentPathFrame(latLng));
                    } else {
                        setPathFrame(null);
                    }
                } else {
                    setPathFrame(null);
                }
                break;
        }
    }


    public void setPreviousText(String previousText) {
        this.previousText = previousText;
    }

    public synchronized PathFrame getCurrentPathFrame() {
        return currentPathFrame;
    }

    /**
     * The menu's close button behaves like a back press.
     */
    @Override
    public void onClickCloseView() {
        onBackPressed();
    }

    /**
     * Stores the frame from a position update and refreshes the neighbours and menu; without a
     * route, both the neighbours and the menu are cleared.
     */
    protected void setPathFrame(@Nullable final PathFrame pathFrame) {
        this.currentPathFrame = pathFrame;
        Route route = getRoute();
        if (route != null) {
            updateFrames(currentPathFrame, route.getPrevAndNextFrames(this.currentPathFrame));
        } else {
            updateFrames(null, null);
        }
    }

    /**
     * The neighbour fields are written at once on the calling thread, while all view work is
     * posted to the UI thread, which reads prev/next when it runs.
     */
    private void updateFrames(final PathFrame currentPathFrame, PathFrame[] frames) {
        if (frames != null) {
            prevPathFrame = frames[0];
            nextPathFrame = frames[1];
        } else {
            nextPathFrame = null;
            prevPathFrame = null;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task may run after the fragment is detached; touching the menu or the
                // context then would fail.
                if (!isAdded()) {
                    return;
                }
                // A null frame resets every menu field to empty.
                if (currentPathFrame == null) {
                    turnByTurnTopMenu.setDirection("", "", null);
                    turnByTurnTopMenu.setLocation("");
                    turnByTurnTopMenu.setDistance(null);
                    turnByTurnTopMenu.setTotalDistance(null);
                } else {
                    // Indoor frames show "building name, full floor name", with the floor loaded
                    // from the database by the frame's floor id; outdoor frames show the frame's
                    // instructions instead.
                    if (!currentPathFrame.isOuterFrame()) {
                        CFloor pathFrameFloor = MelvolorDatabase.getDatabase(CApplication.instance()
                                .getApplicationContext())
                                .floorDao()
                                .get(currentPathFrame.getFloorId());
                        String locationText = CApplication.state().selectedBuilding() != null ?
                                CApplication.state().selectedBuilding().getName() + ", " +
                                        CFloorWrapper.getFullFloorName(getContext(), pathFrameFloor) :
                                "";
                        turnByTurnTopMenu.setLocation(locationText);
                    } else {
                        turnByTurnTopMenu.setLocation(currentPathFrame.getPathInstructions());
                    }
                    String statusText = currentPathFrame.getNearestStatus();
                    if (turnByTurnListDialogFragment != null) {
                        // The status text is adapted for speech: for example "Go 20 ft / 6 m"
                        // becomes "Go 20 feet   6 m".
                        String textToSpeech = turnByTurnListDialogFragment.getTextStatus(currentPathFrame, currentPathFrame.getNearestStatus(), currentPathFrame.getDistance(),
                                true).replace(" ft ", " feet ").replace(" feets ", " feet ").replace("/", " ");

                        // Speaks only new text and only when the frame distance is above 5, so
                        // short frames and repeats stay silent.
                        if (!textToSpeech.equals(previousText) && currentPathFrame.getDistance() > 5) {
                            CApplication.getInstance().speak(textToSpeech);
                            previousText = textToSpeech;
                        }
                    }
                    // The status is compared without regard to case, so "finish" or "FINISH" also
                    // mark the last frame.
                    if (currentPathFrame.getStatus().equalsIgnoreCase("Finish")) {
                        PositioningModule.get().setUserOnLastPathFrame(true);
                    } else {
                        PositioningModule.get().setUserOnLastPathFrame(false);
                    }
                    // Vibrates for 100 ms on every refresh that has a frame.
                    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(100);
                    }
                    turnByTurnTopMenu.setDirection(statusText, currentPathFrame.getStatus(), currentPathFrame);
                    turnByTurnTopMenu.setDistance(currentPathFrame);
                    turnByTurnTopMenu.setTotalDistance(getRoute());
                    if (turnByTurnListDialogFragment != null && turnByTurnListDialogFragment.isAdded()) {
                        turnByTurnListDialogFragment.setActivePathFrame(currentPathFrame);
                    }
                    // The camera follows the live position rather than the frame start, with the
                    // bearing taken from the frame.
                    moveCamera(PositioningModule.get().getPosition(),currentPathFrame);
                }

                // Runs for null and non-null frames alike, so prev/next buttons always reflect the
                // fields set above.
                turnByTurnTopMenu.onPathFrameChanged(new PathFrame[]{prevPathFrame, nextPathFrame});
            }
        });
    }

    /**
     * Returns false when there is no earlier frame or no route, so the caller can tell that
     * nothing changed.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean onPrevClicked() {
        if (prevPathFrame == null) {
            return false;
        }
        if (getRoute() == null) {
            return false;
        }
        showPathFrame(prevPathFrame);
        return true;
    }

    /**
     * Same as onPrevClicked but moves to the following frame.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean onNextClicked() {
        if (nextPathFrame == null) {
            return false;
        }
        if (getRoute() == null) {
            return false;
        }

        showPathFrame(nextPathFrame);
        return true;
    }

    /**
     * Finds the floor of the frame after currentFrame in the route; index lookup uses equals.
     */
    @Override
    public CFloor getNextPathFloor(PathFrame currentFrame) {
        Route route = getRoute();
        if (route != null) {
            LinkedList<PathFrame> currentRoute = route.getRoute();
            int index = currentRoute.indexOf(currentFrame);
            // For a route of 3 frames, index 0 gives the floor of frame 1, while index 2 (last) or
            // a frame not in the route (-1) gives null.
            if (index != -1 && index != currentRoute.size() - 1) {
                return findFloor(currentRoute.get(index + 1));
            }
        }
        return null;
    }

    /**
     * Resolves a frame's floor only within the selected building, so a floor from another building
     * yields null.
     */
    @Nullable
    protected CFloor findFloor(PathFrame pathFrame) {
        if (pathFrame == null || CApplication.state().selectedBuilding() == null) {
            return null;
        }
        return CApplication.state().selectedBuilding().getFloor(pathFrame.getFloorId());
    }

    /**
     * Holds the start and end positions, floors and the first building of a route; constructors
     * are package-private.
     */
    public static class IndoorData {
        private LatLng firstPosition, secondPosition;
        private CFloor firstFloor, secondFloor;
        private CBuilding firstBuilding;
        /**
         * Not set by the constructor, so it stays null until setRouteName is called.
         */
        private String routeName;

        IndoorData(LatLng firstPosition, LatLng secondPosition, CFloor firstFloor, CFloor secondFloor, CBuilding firstBuilding) {
            this.firstPosition = firstPosition;
            this.secondPosition = secondPosition;
            this.firstFloor = firstFloor;
            this.secondFloor = secondFloor;
            this.firstBuilding = firstBuilding;
        }

        public LatLng getFirstPosition() {
            return firstPosition;
        }

        public LatLng getSecondPosition() {
            return secondPosition;
        }

        public CFloor getFirstFloor() {
            return firstFloor;
        }

        public CFloor getSecondFloor() {
            return secondFloor;
        }

        public CBuilding getFirstBuilding() {
            return firstBuilding;
        }

        public String getRouteName() {
            return routeName;
        }

        public void setRouteName(String routeName) {
            this.routeName = routeName;
        }
    }

    /**
     * Adds the second building for routes that cross between buildings.
     */
    public static class OutdoorData extends IndoorData {

        private CBuilding secondBuilding;

        OutdoorData(LatLng firstPosition, LatLng secondPosition,
                           CFloor firstFloor, CFloor secondFloor,
                           CBuilding firstBuilding, CBuilding secondBuilding) {
            super(firstPosition, secondPosition, firstFloor, secondFloor, firstBuilding);
            this.secondBuilding = secondBuilding;
        }

        public CBuilding getSecondBuilding() {
            return secondBuilding;
        }
    }
}
