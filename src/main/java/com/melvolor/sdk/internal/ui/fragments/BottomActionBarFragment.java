/*
 * Drives the map's bottom action bar: home, refresh, nearby-buildings and directions buttons, plus
 * dialogs for a parked car's location and for sharing a link. Clicks are forwarded to the parent
 * fragment through BottomActionBarListener, or posted as events on the application bus. Bus
 * registration runs from onAttach to onDetach, which is wider than the view's lifetime, so the
 * event handlers guard against a missing rootView. The bar is shown and hidden by animating
 * translationY. The last requested state is kept in a static field shared by every instance, which
 * showHideBottomBar replays.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.BuildingsCountEvent;
import com.melvolor.sdk.internal.events.CarLocationEvent;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.StartShareEvent;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

public class BottomActionBarFragment extends Fragment {

    private FragmentActivity activity;
    private View rootView;
    private View shareHolder;
    private View rlFindNearby;
    private View rlHome;
    private View rlRefresh;
    private ImageButton btnFindNearby;
    private ImageButton btnCarLocationMod;
    private TextView usersCountTV;
    private TextView buildingsCountTV;
    private View rlGetDirection;
    private BottomActionBarListener listener;
    /**
     * Holds View.VISIBLE or View.GONE. View.VISIBLE is 0, so the initial value and the reset in
     * onDetach both mean visible. Being static, the value is shared across instances.
     */
    private static int isBottomBarVisible = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (getParentFragment() instanceof BottomActionBarListener) {
            listener = (BottomActionBarListener) getParentFragment();
        } else {
            throw new ClassCastException("Activity must implement " + BottomActionBarListener.class.getSimpleName() + " interface");
        }
        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        // Unregistering here pairs with the registration in onAttach. Clearing listener means
        // later callbacks must check for it, as the refresh task does with isAdded.
        CApplication.BUS.unregister(this);
        listener = null;
        isBottomBarVisible = 0;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_action_bar, container, false);
        rlHome = view.findViewById(R.id.rl_home);
        rlRefresh = view.findViewById(R.id.rlRefresh);
        rlFindNearby = view.findViewById(R.id.rlFindNearby);
        rlGetDirection = view.findViewById(R.id.rlGetDirections);

        TextView directionTv = view.findViewById(R.id.tv_direction);
        TextView refreshTv = view.findViewById(R.id.tv_refresh);

        // Both labels shrink uniformly from 14sp down to 6sp in 1sp steps to fit their bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(directionTv, 6, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(refreshTv, 6, 14, 1, TypedValue.COMPLEX_UNIT_SP);

        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ("campus".equals("clinic")) {
            View bottomActionBar = view.findViewById(R.id.bottomActionBar);
            bottomActionBar.getBackground().setAlpha(224);
        }

        rlFindNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CApplication.TRACKER.sendEvent("MAP", "MAP_BUILDINGS", "Get nearby buildings");
                listener.isNearbyBuildingsVisible(true);
            }
        });

        rlGetDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without location permission, the click only asks for permission and the user
                // must tap again. With it, the direction mode is INDOOR when a building is
                // selected and OUTDOOR otherwise.
                if (PermissionsUtils.isLocationPermissionsGranted(activity)) {
                    CApplication.TRACKER.sendEvent("MAP", "SHOW_DIRECTIONS", "Get Directions");

                    if (listener != null) {
                        GetDirectionTopMenu.DirectionMode directionMode = CApplication.state().selectedBuilding() != null ? GetDirectionTopMenu.DirectionMode.INDOOR : GetDirectionTopMenu.DirectionMode.OUTDOOR;
                        listener.toggleGetDirections(directionMode);
                    }
                } else {
                    PermissionsUtils.requestFullLocationPermissions(activity);
                }
            }
        });

        rlHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a building selected, the map recenters on a floor of that building. With
                // none selected, it fits the camera around the SDK's configured buildings.
                final CBuilding selectedBuilding = CApplication.state().selectedBuilding();
                if (selectedBuilding != null) {

                    CApplication.TRACKER.sendEvent("MAP", "MAP_RECENTER", "Map re-centered");

                    // The floor is looked up in the selected building using the building's own
                    // server id as the floor key.
                    final CFloor floor = CApplication.state().selectedBuilding().getFloor(CApplication.state().selectedBuilding().getServerId());

                    floor.loadItems();
                    // Position updates are turned off and switched back on by a task five seconds
                    // later. Any other change to this flag made in that window is overwritten when
                    // the task runs.
                    PositioningModule.get().setAllowPositionUpdates(false);

                    ThreadUtils.schedule(new Runnable() {
                        @Override
                        public void run() {
                            PositioningModule.get().setAllowPositionUpdates(true);
                        }
                    }, 5, TimeUnit.SECONDS);

                    // A parent that does not implement FloorListListener makes this cast throw. A
                    // null parent skips the recenter.
                    final FloorListFragment.FloorListListener floorListListener = ((FloorListFragment.FloorListListener) getParentFragment());
                    if (floorListListener != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final LatLng position = floor.getPosition();
                                final LatLng centerPosition;
                                // The floor's center is used only when both of its coordinates are
                                // non-zero. For example, a center of (35.1, 0) falls back to
                                // floor.getPosition().
                                if (floor.getCenterLat() != 0 && floor.getCenterLng() != 0) {
                                    centerPosition = floor.getCenterPosition();
                                } else {
                                    centerPosition = position;
                                }
                                if ("campus".equals("clinic")) {
                                    floorListListener.onFloorSelected(floor, new ShowPoiEvent(floor.getBuildingId(), floor.getServerId(), 18.9f, new LatLng(35.152890930346, -90.043226480484), 360, true), false);
                                } else {
                                    floorListListener.onFloorSelected(floor, new ShowPoiEvent(floor.getBuildingId(), floor.getServerId(), (float) floor.getZoom(), centerPosition, floor.getRotation(), true), false);
                                }
                            }
                        });
                    }
                } else {
                    // LatLngBounds.Builder.build() throws IllegalStateException when nothing was
                    // included, so SDK_BUILDINGS_IDS must hold at least one id. Each building is
                    // read synchronously from the database on the click's thread.
                    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                    for (long id : BuildConfig.SDK_BUILDINGS_IDS) {
                        boundsBuilder.include(MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().get(id).getPosition());
                    }

                    MainDeepZoomListener mainDeepZoomListener = MainDeepZoomListener.get();
                    if (mainDeepZoomListener != null) {
                        mainDeepZoomListener.fitBounds(boundsBuilder.build().northeast, boundsBuilder.build().southwest, 300);
                    }
                }
            }
        });

        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CApplication.TRACKER.sendEvent("MAP", "MAP_REFRESHED", "Refreshed Maps");
                // The listener deselects before the cache is cleared. CacheModule.invalidateCache
                // runs in doInBackground.
                listener.deselectBeforeRefresh();

                new AsyncTaskEx<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        CacheModule.invalidateCache();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs only once the background work has finished, and only while the
                        // fragment is still added. After onDetach the listener is null.
                        if (isAdded()) {
                            listener.invalidateCache();
                        }
                    }
                }.executeEx();
            }
        });
        // Home and refresh start visible each time the view is created; showActionBarItems and
        // hideActionBarItems toggle them later.
        rlHome.setVisibility(View.VISIBLE);
        rlRefresh.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startShare() {
        CApplication.TRACKER.sendEvent("UX", "share", "Generate Link");

        // Posts the share event first, then a ShowHideElementsEvent whose first flag is false,
        // which onShowHideElementsEvent treats as hiding the bar.
        CApplication.BUS.post(new StartShareEvent(true, true, false));
        CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, true, true));
    }

    private void showCarLocationDialogMenu() {
        final CUser user = CUser.current();
        // Guests and signed-out users get a login prompt instead of the menu. Choosing yes clears
        // the current user and finishes the host activity.
        if (user == null || user == CUser.GUEST) {
            new AlertDialogPaddedBuilder(activity)
                    .setMessage("Do you want to login to Melvolor to see who is nearby and chat with friends?")
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CUser.setCurrent(null);
                            activity.finish();
                        }
                    })
                    .show();
            return;
        }

        String[] items = getResources().getStringArray(R.array.car_location_options);

        new AlertDialogPaddedBuilder(activity)
                .setTitle("Car Location")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 - create new
                        if (which == 0) {
                            CApplication.TRACKER.sendEvent("UX", "click", "New Parking Location");

                            startAddingOperation(0);
                            return;
                        }

                        // 1 - show already created . Else - share with Link
                        if (which == 1 || which == 2) {
                            // Options 1 and 2 need a selected building, a car position with both
                            // coordinates non-zero, and a car floor found in that building. If the
                            // position or floor test fails, the user is offered a new location
                            // instead.
                            if (CApplication.state().selectedBuilding() == null) {
                                return;
                            }
                            LatLng carPosition = user.getCarPosition();
                            final CFloor selectedFloor = CApplication.state().selectedFloor();
                            final CFloor carFloor = CApplication.state().selectedBuilding().getFloor(user.getCarFloorId());

                            if (carPosition.latitude != 0 && carPosition.longitude != 0 && carFloor != null) {
                                if (which == 1) {
                                    CApplication.TRACKER.sendEvent("UX", "click", "Show Parking Location");

                                    LatLng userPosition = CUser.getPositionInBuilding(CApplication.state().selectedBuilding());
                                    // The path is posted only when both the user's current floor
                                    // and position in the building are known; otherwise the tap
                                    // does nothing.
                                    if (selectedFloor != null && userPosition != null) {
                                        CApplication.BUS.post(new DrawPathEvent(userPosition, carPosition, selectedFloor, carFloor));
                                    }
                                } else {
                                    CApplication.TRACKER.sendEvent("UX", "click", "Share Parking Location");

                                    MainDeepZoomListener mainDeepZoomListener = MainDeepZoomListener.get();
                                    if (mainDeepZoomListener != null) {
                                        NetworkModule.v1().locations().link(814L, carPosition, carFloor.getBuildingId(), carFloor.getServerId(), "Share link", mainDeepZoomListener.getFakeZoom(), new Callback<String>() {
                                            @Override
                                            public void success(String result) {
                                                // On success, the link dialog opens and any progress
                                                // dialog is hidden. On failure, the progress dialog
                                                // is hidden and the hidden elements are shown again.
                                                showLinkDialog(result);
                                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                            }

                                            @Override
                                            public void failure(Throwable throwable) {
                                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                                CApplication.BUS.post(new ShowHideElementsEvent(true));
                                            }
                                        });
                                    }
                                }
                            } else {
                                showNewCarLocationDialog();
                            }
                        }
                    }
                })
                .show();
    }

    private void showNewCarLocationDialog() {
        new AlertDialogPaddedBuilder(activity)
                .setTitle("Attention")
                .setMessage(R.string.car_location_is_empty)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAddingOperation(0);
                    }
                })
                .show();
    }

    /**
     * Enters car-location placement with the given operation type and hides the bar through the
     * same ShowHideElementsEvent used for sharing.
     */
    private void startAddingOperation(int operationType) {
        CApplication.BUS.post(new CarLocationEvent(true, false, operationType));
        CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, true, true));
    }

    private void showLinkDialog(final String link) {

        new AlertDialogPaddedBuilder(activity)
                .setTitle("Share Location Link:")
                .setMessage(link)
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the link as plain text via ACTION_SEND.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                        sendIntent.setType("text/plain");

                        PackageManager manager = activity.getPackageManager();
                        if (manager.resolveActivity(sendIntent, 0) == null) {
                            startActivity(Intent.createChooser(sendIntent, "Share location with:"));
                        } else {
                            startActivity(sendIntent);
                        }
                    }
                })
                .setNegativeButton("Copy to Clipboard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("link", link);
                        // getSystemService may return null, so the copy is skipped in that case.
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                })

                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of closing the dialog restores the elements hidden earlier,
                        // including the bottom bar.
                        CApplication.BUS.post(new ShowHideElementsEvent(true));
                    }
                }).
                show();

    }

    @Subscribe
    public void onShowHideElementsEvent(ShowHideElementsEvent event) {
        // Bus events can arrive after onAttach but before onCreateView, when no view exists yet.
        if (rootView == null) {
            return;
        }
        // The view is forced visible before animating, so a view left GONE can slide in.
        rootView.setVisibility(View.VISIBLE);

        float start;
        float end;
        // Showing slides the bar from 1000px below up to its place; hiding does the reverse. The
        // choice is recorded in isBottomBarVisible for showHideBottomBar.
        if (event.isBottomActionBarShow()) {
            start = 1000f;
            end = 0;
            isBottomBarVisible = View.VISIBLE;
        } else {
            start = 0;
            end = 1000f;
            isBottomBarVisible = View.GONE;
        }

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(rootView, "translationY", start, end);
        transAnimator.setDuration(300);

        // The 300 ms start delay applies only when the bar is being shown and the event asks for a
        // delay.
        if (event.isBottomActionBarShow() && event.isDelayed()) {
            transAnimator.setStartDelay(300);
        }

        transAnimator.start();
    }

    public void showHideBottomBar() {
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        float start;
        float end;
        // Replays the last recorded state. GONE slides the bar out to 1000px; VISIBLE, including
        // the initial 0, slides it in.
        if (isBottomBarVisible == View.GONE) {
            start = 0;
            end = 1000f;
        } else {
            start = 1000f;
            end = 0;
        }

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(rootView, "translationY", start, end);
        transAnimator.setDuration(300);
        transAnimator.start();
    }

    public void hide() {
        // Slides the view from an offset equal to its own height up to 0, which is its resting
        // place. rootView must already exist, or this throws.
        int height = rootView.getHeight();
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(rootView, "translationY", height, 0);
        transAnimator.setDuration(300);
        transAnimator.start();
    }

    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
    }

    public void showActionBarItems () {
        // Both rows exist only after onCreateView. Calling this or hideActionBarItems earlier
        // throws.
        rlHome.setVisibility(View.VISIBLE);
        rlRefresh.setVisibility(View.VISIBLE);
    }

    public void hideActionBarItems() {
        rlHome.setVisibility(View.GONE);
        rlRefresh.setVisibility(View.GONE);
    }


    public void setIsBottomBarVisible(int value) {
        // Changes the shared state read by showHideBottomBar without animating anything.
        isBottomBarVisible =  value;
    }

    public int getIsBottomBarVisible() {
        return isBottomBarVisible;
    }

    @Subscribe
    public void onBuildingsCountEvent(BuildingsCountEvent event) {

    }

    public interface BottomActionBarListener {
        void isNearbyBuildingsVisible(boolean isVisible);
        void deselectBeforeRefresh();

        void invalidateCache();

        void showHideTimeMachine();

        void toggleGetDirections(GetDirectionTopMenu.DirectionMode mode);
    }

}
