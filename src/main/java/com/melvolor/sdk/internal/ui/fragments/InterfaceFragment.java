/*
 * Draws and drives the map overlay: the my-location, directory, categories and draw-path buttons,
 * two time machine views, a no-network badge, marker and building flower menus, a bottom action
 * bar child fragment and a hidden list of all buildings. Between onAttach and onDetach the
 * fragment is registered on CApplication.BUS, and its @Subscribe handlers show, hide and slide
 * those views as events arrive. User taps become bus posts or calls on the InterfaceListener,
 * which is the parent fragment when there is one and the host activity otherwise. Flags and
 * drawables passed to the setters before the view exists are stored in fields and applied in
 * onViewCreated. Admin flows edit, copy and remove map items, edit or lock floors, and manage
 * named routes through chains of dialogs.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.AddBuildingsEvent;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.BeaconsLoadedEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.events.FloorLockedEvent;
import com.melvolor.sdk.internal.events.FloorRemovedEvent;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.internal.events.LabelsLoadedEvent;
import com.melvolor.sdk.internal.events.LoadingViewEvent;
import com.melvolor.sdk.internal.events.ProductShownEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ShowHideMyLocationButtonEvent;
import com.melvolor.sdk.internal.events.ShowItemDetailsEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.SwitchFloorEvent;
import com.melvolor.sdk.internal.events.TimeMachineEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.ui.activities.AddFloorItemActivity;
import com.melvolor.sdk.internal.ui.activities.EditTeamActivity;
import com.melvolor.sdk.internal.ui.activities.MapMakerActivity;
import com.melvolor.sdk.internal.ui.widgets.BuildingFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.CategoriesBottomMenu;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.internal.ui.widgets.MarkerFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.TimeMachineView;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.TouchView;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuildingCategory;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CProductCategory;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Besides its own UI work, the fragment implements the callbacks of the time machine views,
 * back-press handling, and the listener interfaces of the bottom action bar and floor list
 * fragments. Several of these callbacks only forward to the InterfaceListener.
 */
public class InterfaceFragment extends Fragment
        implements TimeMachineView.TimeMachineListener,
                   IBackPressable,
                   BottomActionBarFragment.BottomActionBarListener,
                   FloorListFragment.FloorListListener{

    /**
     * Set once in onAttach to the parent fragment or the host context. Map access, the toolbar,
     * the deep zoom camera, item removal and route editing all go through it.
     */
    private InterfaceListener listener;
    /**
     * Public. onCreateView also stores this fragment in Log.interfaceFragment, so code outside
     * this class can reach this view.
     */
    public TextView debugDiagnostic;
    private TextView tvDirectory, tvCategories;
    /**
     * Kept so that a drawable set before the view exists can still be applied to both flower menus
     * in onViewCreated.
     */
    private Drawable centerLeafDrawable;
    private View myLocButton, logo, searchSortedLabelButton,
            drawPathButton, searchLabelButton;
    /**
     * The wobble loop that is running now. playErrorAnimation replaces it on every restart, and
     * cancelling it stops the loop.
     */
    private AnimatorSet errorAnimation;

    private BuildingFlowerMenu buildingFlowerMenu;
    private MarkerFlowerMenu markerFlowerMenu;
    private Drawable leafDrawable;
    /**
     * The last ProductShownEvent that reported a shown product, or null once the product is
     * hidden. The draw-path button takes its target position from here.
     */
    private ProductShownEvent event;
    private AllBuildingsFragment allBuildingsFragment;
    /**
     * A single instance is built per attach. removeItem calls setItem on it just before each
     * network delete, so success reports the item passed most recently.
     */
    private CustomCallback callback;
    /**
     * timeMachine points at whichever of the two views matches the current orientation. It starts
     * as the portrait view and is swapped in onConfigurationChanged.
     */
    private TimeMachineView timeMachineLand, timeMachinePort, timeMachine;
    private BottomActionBarFragment frBottomActionBar;
    private View errorView;
    private CategoriesBottomMenu categoriesBottomMenu;
    private FragmentActivity activity;
    /**
     * These three flags default to showing their controls. The public setters change them, and
     * they are read again in onViewCreated and in the event handlers.
     */
    private boolean showMyLocation = true;
    private boolean showLabelsList = true;
    private boolean showNoNetwork = true;
    /**
     * Records whether the building from the last BuildingSelectedEvent or LabelsLoadedEvent has
     * labels. onShowHideElementsEvent needs it to decide whether the directory buttons slide in.
     */
    private boolean hasSearchLabelButton;
    /**
     * Changed only in showHideCategories, after the menu has been shown or hidden. The back press,
     * onResume and the bounds update all branch on it.
     */
    private boolean visibleCategoriesMenu = false;
    /**
     * Remembers the chooser request code while storage permission is being asked for, so the
     * chooser can be opened with the same code once permission is granted.
     */
    private int importRequestCode;
    /**
     * Starts at portrait and is updated only on a real orientation change. The marker menu
     * position is mirrored only when the value actually differs.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * While on, my-location taps are ignored and both the my-location button and the building menu
     * are hidden.
     */
    private boolean tutorialMode = false;
    /**
     * Stored by setPadding so they can be reapplied after the view is recreated.
     */
    private int paddingTop, paddingBottom;
    /**
     * Gates the toolbar and shadow slide in onShowHideElementsEvent.
     */
    private boolean isShowToolbar = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached because dialogs, permission requests and startActivityForResult below all use it,
        // including from callbacks that run on other threads.
        activity = getActivity();
        // When the fragment is nested, the parent fragment must implement InterfaceListener.
        // Otherwise the context must. Any other case fails fast here instead of failing later at a
        // cast.
        if ((getParentFragment() == null && !(context instanceof InterfaceListener)) ||
                (getParentFragment() != null && !(getParentFragment() instanceof InterfaceListener))) {
            throw new ClassCastException(
                    "Activity or parent fragment must implement " + InterfaceListener.class.getSimpleName() + " interface");
        }

        if (getParentFragment() != null){
            listener = (InterfaceListener) getParentFragment();
        } else {
            listener = (InterfaceListener) context;
        }
        // The delete callback captures the listener chosen above, so every item deletion reports
        // back to that same host.
        callback = new CustomCallback(listener);
        // Must stay paired with the unregister in onDetach. Registering twice would make the bus
        // reject or double-deliver events.
        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        // Unregisters before super so that no event reaches a fragment that is no longer attached.
        CApplication.BUS.unregister(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allBuildingsFragment = new AllBuildingsFragment();

        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_down, R.anim.slide_up,
                        R.anim.slide_down, R.anim.slide_up)
                .add(R.id.popup_holder, allBuildingsFragment)
                .hide(allBuildingsFragment)
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flower menus and the touch view are wired here. The bus registrations for both menus
        // last only as long as the view, matching the unregisters in onDestroyView.
        final View v = inflater.inflate(R.layout.fragment_interface, container, false);
        // Exposes this fragment through the static Log.interfaceFragment, so the reference is
        // replaced each time a view is created.
        Log.interfaceFragment = this;
        debugDiagnostic = (TextView) v.findViewById(R.id.debug_diagnostic);
        myLocButton = v.findViewById(R.id.my_location_button);
        drawPathButton = v.findViewById(R.id.draw_path_button);
        searchLabelButton = v.findViewById(R.id.search_label_button);
        searchSortedLabelButton = v.findViewById(R.id.search_sorted_label_button);
        logo = v.findViewById(R.id.logo);
        timeMachineLand = (TimeMachineView) v.findViewById(R.id.time_machine_land);
        // Chained assignment: the portrait view becomes the active time machine until a landscape
        // configuration change swaps it.
        timeMachinePort = timeMachine = (TimeMachineView) v.findViewById(R.id.time_machine);

        errorView = v.findViewById(R.id.internet_error);

        markerFlowerMenu = (MarkerFlowerMenu) v.findViewById(R.id.marker_flower_menu);
        buildingFlowerMenu = (BuildingFlowerMenu) v.findViewById(R.id.building_flower_menu);
        categoriesBottomMenu = (CategoriesBottomMenu) v.findViewById(R.id.categoriesBottomMenu);
        tvCategories = (TextView) v.findViewById(R.id.tv_categories);
        tvDirectory = (TextView) v.findViewById(R.id.tv_directory);


        TouchView touchView = (TouchView) v.findViewById(R.id.touch_view);
        // Gives the touch view the marker menu it should drive.
        touchView.setFlowerMenu(markerFlowerMenu);

        // The menus subscribe to bus events themselves. Leaving out the unregister in
        // onDestroyView would keep delivering events to views from a destroyed layout.
        CApplication.BUS.register(markerFlowerMenu);
        CApplication.BUS.register(buildingFlowerMenu);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (frBottomActionBar != null) {
            //noinspection ConstantConditions
            frBottomActionBar.showHideBottomBar();
        }
    }

    @Override
    public void onResume(){
        if (categoriesBottomMenu != null && categoriesBottomMenu.isOpen()){
            showHideCategoriesMenu();
        }
        // super runs after the menu is restored.
        super.onResume();
    }

    @Override
    public void onPause(){
        // The menu is hidden through the normal toggle so that the bus event and
        // visibleCategoriesMenu stay consistent. setOpen(true) then restores the open mark for
        // onResume.
        if (categoriesBottomMenu != null && categoriesBottomMenu.isOpen()) {
            showHideCategoriesMenu();
            categoriesBottomMenu.setOpen(true);
        }

        // always close marker menu when it's not visible
        if (markerFlowerMenu != null) {
            // Closing here keeps a menu from being left open for a marker the user can no longer
            // see.
            markerFlowerMenu.closeMenu();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the two registrations made in onCreateView.
        CApplication.BUS.unregister(markerFlowerMenu);
        CApplication.BUS.unregister(buildingFlowerMenu);
        // The wobble loop restarts itself; onViewCreated starts it again for a new view.
        if (errorAnimation != null) {
            // Cancelling sets the loop listener's cancelled flag, so its end callback does not
            // start a new loop on the view being destroyed.
            errorAnimation.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Wires every click listener, then applies the stored visibility flags, padding,
        // backgrounds and role-based menu visibility to the freshly created views.
        super.onViewCreated(view, savedInstanceState);

        // The bottom bar is declared in the layout, so it is looked up by id in the child manager.
        // It can be null, and every use checks for that.
        frBottomActionBar = (BottomActionBarFragment) getChildFragmentManager().findFragmentById(R.id.frBottomActionBar);
        //noinspection ConstantConditions
        myLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialMode){
                    return;
                }
                // The tap only starts the permission request and returns. The user has to tap
                // again after granting.
                if (!PermissionsUtils.isLocationPermissionsGranted(activity)) {
                    PermissionsUtils.requestFullLocationPermissions(activity);
                    return;
                }
                // Position updates are switched on before the position is read, so the observer
                // below can receive a later fix.
                PositioningModule.get().setAllowPositionUpdates(true);
                CApplication.TRACKER.sendEvent("MAP", "LOCATION_SHOW", "My Location requested");
                final LatLng position = PositioningModule.get().getPosition();
                // With no fix, the code waits when the location service is on and offers the
                // system location settings when it is off.
                if (position == null) {
                    if (PositioningModule.get().isLocationEnabled(activity)) {
                        // The flag stops repeated taps from stacking several observers while the
                        // app waits. It is cleared only when an observer receives a non-null
                        // position.
                        if (!locationRequested) {
                            locationRequested = true;
                            // A one-shot observer: it removes itself once a usable position
                            // arrives and then animates the Google map to zoom 20 on that
                            // position.
                            PositioningModule.get().addObserver(new Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    // The update payload is cast to Integer, and only the value 0
                                    // makes the observer read the position again. Any other
                                    // payload type would throw here.
                                    if (((Integer) data) == 0) {
                                        final LatLng newPosition = PositioningModule.get().getPosition();
                                        if (newPosition != null) {
                                            locationRequested = false;
                                            PositioningModule.get().deleteObserver(this);
                                            //Check for fragment is added to activity
                                            if (isAdded()) {
                                                listener.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 20));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // Tells the user the position is being looked up while the observer waits.
                        CApplication.BUS.post(new ToastEvent(R.string.toast_finding_you, 0));
                        return;
                    } else {
                        //noinspection ConstantConditions
                        new AlertDialogPaddedBuilder(activity)
                                .setMessage("It seems you have turned off location service. To find your location we need it to be turned on. Do you want to enable it now?")
                                .setNegativeButton(R.string.no, null)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system location source settings, where the
                                        // user can turn the service on.
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .show();
                        return;
                    }
                }
                // With a building and floor selected, the camera either frames the user on the
                // floor or, while a route is shown, looks along it.
                if (CApplication.state().selectedBuilding() != null && CApplication.state().selectedFloor() != null) {
                    // Any missing link counts as no route: no drawn path, no direction fragment,
                    // no selected frame, or a frame with no positions. The camera then goes to the
                    // user at zoom 20, rotated by the floor's rotation.
                    if (!PositioningModule.get().isPathDrawn() ||
                            PositioningModule.get().getDirectionFragment() == null ||
                            PositioningModule.get().getDirectionFragment().selectedPathFrame == null ||
                            PositioningModule.get().getDirectionFragment().selectedPathFrame.getPositions().isEmpty()) {
                        listener.getDeepZoomListener().animateCamera(position, 20, CApplication.state().selectedFloor().getRotation());
                    } else {
                        // The view runs from the first to the last position of the selected path
                        // frame at zoom 21. The bearing comes from Utils.getBearing, and the last
                        // argument is 30.
                        LatLng start = PositioningModule.get().getDirectionFragment().selectedPathFrame.getPositions().getFirst();
                        LatLng next = PositioningModule.get().getDirectionFragment().selectedPathFrame.getPositions().getLast();
                        listener.getDeepZoomListener().animateCamera(start, 21, Utils.getBearing(start, next), 30);
                        // Clears the panning-while-routing flag, since the camera has just been
                        // put back on the route.
                        if (MainDeepZoomListener.get() != null) {
                            MainDeepZoomListener.get().setUserIsPanningWhileRouting(false);
                        }
                    }
                } else {
                    // With no building or floor selected, the camera goes to zoom 20 on the user
                    // without a rotation.
                    listener.getDeepZoomListener().animateCamera(position, 20);
                }
            }
        });

        searchLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a tracker event first, then lets the host open its label list.
                CApplication.TRACKER.sendEvent("DIRECTORY", "DIRECTORY_OPENED", "Open Directory List");
                listener.showLabelList();
            }
        });
        searchSortedLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CApplication.TRACKER.sendEvent("CATEGORIES", "CATEGORIES_VIEWED", "Open Category Filter");
                // Toggles the same categories menu that onPause and onResume manage.
                showHideCategoriesMenu();
            }
        });

        drawPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only while a product is shown and a building is selected. The path runs
                // from the user's position in that building to the product, and both floor
                // arguments are null.
                if (event != null && CApplication.state().selectedBuilding() != null) {
                    CApplication.BUS.post(new DrawPathEvent(
                            CUser.getPositionInBuilding(CApplication.state().selectedBuilding()), event.getPosition(),
                            null, null
                    ));
                }
            }
        });

        // Both time machine views report to this fragment, so whichever one is active after a
        // rotation still delivers onTimeSet.
        timeMachinePort.setListener(this);
        timeMachineLand.setListener(this);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is clickable and opens the shared network error dialog.
                CApplication.showNetworkErrorDialog(activity);
            }
        });

        // When there is no connection at view creation, the badge is shown and the wobble starts
        // directly, without the fade-in from getErrorAnimation.
        if (!NetworkModule.isConnected(activity)){
            errorView.setVisibility(View.VISIBLE);
            playErrorAnimation();
        }

        // Reapplies the padding stored before this view existed.
        setPadding(paddingTop, paddingBottom);
        myLocButton.setVisibility(showMyLocation ? View.VISIBLE : View.GONE);
        // The directory and categories buttons are visible only when the flag allows them, a
        // building is selected and that building has labels.
        int visibility = (showLabelsList && CApplication.state().selectedBuilding() != null &&
                CApplication.state().selectedBuilding().hasLabels()) ? View.VISIBLE : View.GONE;
        searchLabelButton.setVisibility(visibility);
        searchSortedLabelButton.setVisibility(visibility);
        //noinspection ConstantConditions
        if (PermissionsUtils.isLocationPermissionsGranted(activity)) {
            if (!PositioningModule.get().isBluetoothEnabled(activity) &&
                    !PositioningModule.get().isLocationEnabled(activity)) {
                myLocButton.setVisibility(View.GONE);
            }
            if (tutorialMode) {
                myLocButton.setVisibility(View.GONE);
            }
        }

        // The centre of the building menu opens the building dialogs, or the lock toggle when a
        // building is selected, in onCenterClick.
        buildingFlowerMenu.addOnCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCenterClick();
            }
        });

        // Leaf indices mean different actions for each item type, so the item class decides the
        // mapping. The menu is closed after every leaf tap.
        markerFlowerMenu.setOnLeafClickListener(new FlowerMenu.OnLeafClickListener() {
            @Override
            public void onLeafClick(int index) {
                CMapItem item = markerFlowerMenu.getItem();
                if (item instanceof CLabel){
                    // For labels the leaves are 0 details, 1 navigate from the user to the label,
                    // 2 edit, 3 copy and 4 remove.
                    if (index == 0){
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1){
                        // The label's floor is read from the database synchronously inside this
                        // click handler.
                        CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao()
                                .get(((CLabel) item).getFloorId());
                        PositioningModule.get().setAllowPositionUpdates(true);
                        LatLng toPosition = item.getPosition();
                        LatLng myPosition = PositioningModule.get().getPosition();
                        CFloor myLocationFloor = PositioningModule.get().getPositionFloor();
                        // When positioning reports no floor, the label's own floor is used as the
                        // user's floor. The path then counts as same-floor unless positioning
                        // knows better.
                        myLocationFloor = myLocationFloor == null ? floor : myLocationFloor;
                        // All four values must exist. Without a fix or a floor, tapping navigate
                        // does nothing visible.
                        if (myPosition != null && toPosition != null && myLocationFloor != null && floor != null) {
                            // For a cross-floor path the app first switches to the user's floor.
                            // Nested inside that event are a ShowPoiEvent at zoom 20 on the user
                            // and then the DrawPathEvent. For example, a user on floor A and a
                            // label on floor B give SwitchFloorEvent(A, ShowPoiEvent(A,
                            // DrawPathEvent(me, label, A, B))).
                            if (myLocationFloor.getServerId() != floor.getServerId()) {
                                CApplication.BUS.post(new SwitchFloorEvent(
                                        myLocationFloor,
                                        new ShowPoiEvent(myLocationFloor.getBuildingId(), myLocationFloor.getServerId(), 20, myPosition,
                                                new DrawPathEvent(myPosition, toPosition, myLocationFloor, floor))
                                ));
                            } else {
                                // On the same floor, the path is drawn at once, with the user's
                                // floor used as both start and end floor.
                                CApplication.BUS.post(new DrawPathEvent(myPosition, toPosition, myLocationFloor, myLocationFloor));
                            }
                        }
                    } else if (index == 2){
                        editItem(item);
                    } else if (index == 3){
                        copyItem(item);
                    } else if (index == 4){
                        removeItem(item);
                    }
                } else if (item instanceof CBeacon){
                    if (index == 0){
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1){
                        editItem(item);
                    } else if (index == 2){
                        removeItem(item);
                    }
                } else if (item instanceof CWifiAccessPoint) {
                    if (index == 0) {
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1) {
                        editItem(item);
                    } else if (index == 2) {
                        removeItem(item);
                    }
                } else if (item instanceof CImage360Degree) {
                    if (index == 0) {
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1) {
                        editItem(item);
                    } else if (index == 2) {
                        removeItem(item);
                    }
                } else if (item instanceof CHeatmarker) {
                    if (index == 0) {
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1) {
                        editItem(item);
                    } else if (index == 2) {
                        removeItem(item);
                    }
                } else if (item instanceof CEmployee){
                    if (index == 0){
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1){
                        removeItem(item);
                    }
                } else if (item instanceof CContainer){
                    // The container's text is looked up as a product category name. A category
                    // with subcategories adds a leaf, which shifts edit and remove down by one.
                    CProductCategory category = CProductCategory.loadByName(((CContainer) item).getText());

                    boolean multipleCategory = category != null && !category.getSubCategories().isEmpty();

                    // With subcategories the leaves are 0 details, 1 add a child container under
                    // this item's server id, 2 edit and 3 remove. Without them they are 0 details,
                    // 1 edit and 2 remove. Index 3 removes the container in either case.
                    if (index == 0) {
                        CApplication.BUS.post(new ShowItemDetailsEvent(item));
                    } else if (index == 1) {
                        if (multipleCategory) {
                            CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.CONTAINER,
                                    0L, item.getServerId()));
                        } else {
                            editItem(item);
                        }
                    } else if (index == 2) {
                        if (multipleCategory) {
                            editItem(item);
                        } else {
                            removeItem(item);
                        }
                    } else if (index == 3) {
                        removeItem(item);
                    }
                } else if (item instanceof CIcon){
                    if (index == 0){
                        editItem(item);
                    } else if (index == 1){
                        removeItem(item);
                    }
                } else if (item instanceof CRegion) {
                    // Region leaves: 0 opens the region editor with the selected building's id and
                    // the region's id, and 1 hands removal to the listener. Regions never go
                    // through removeItem. Leaf 0 assumes a building is selected.
                    if (index == 0) {
                        AddFloorItemActivity.startAddRegion(activity, CApplication.state().selectedBuilding().getServerId(),
                                item.getServerId(), false, MelvolorFragment.REQUEST_UPDATE_FLOOR_ITEM_REGION);
                    } else if (index == 1) {
                        listener.onRegionRemove((CRegion) item);
                    }
                }
                // Runs for every item, including types and indices that matched nothing above.
                markerFlowerMenu.closeMenu();
            }
        });

        buildingFlowerMenu.setOnLeafClickListener(new FlowerMenu.OnLeafClickListener() {
            @Override
            public void onLeafClick(int index) {
                // Building menu leaves: 0 add an element, 1 floor and building options. Leaf 2
                // only shows a toast refusing deletion.
                if (index == 0) {
                    addItem();
                } else if (index == 1) {
                    editFloor();
                } else if (index == 2) {
                    CApplication.BUS.post(new ToastEvent("You don't have permissions to delete this building.", 0));
                }
            }
        });
        // Applies the drawables stored by the public setters, which may have been called before
        // this view existed.
        markerFlowerMenu.setCenterLeafBackground(centerLeafDrawable);
        buildingFlowerMenu.setCenterLeafBackground(centerLeafDrawable);
        markerFlowerMenu.setLeafBackground(leafDrawable);
        buildingFlowerMenu.setLeafBackground(leafDrawable);
        // In this method the building menu appears only in ADMIN builds with a signed-in user
        // whose server id is not -1. onBuildingSelectedEvent later works out the visibility again
        // from canEdit.
        if (BuildConfig.SDK_ACCESS != SDKAccess.ADMIN || CUser.current() == null ||
                CUser.current().getServerId() == -1) {
            buildingFlowerMenu.setVisibility(View.GONE);
        } else {
            buildingFlowerMenu.setVisibility(View.VISIBLE);
            buildingFlowerMenu.reloadMenu();
        }

        // Both labels shrink uniformly from 14 sp down to 6 sp in 1 sp steps so that their text
        // fits.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvCategories, 6, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvDirectory, 6, 14, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public void onUIRestart(){
        // Forces every overlay element back into view. The bar gets the event directly, and this
        // fragment calls its own handler directly instead of posting on the bus.
        if (frBottomActionBar != null){
            frBottomActionBar.onShowHideElementsEvent(new ShowHideElementsEvent(true));
        }

        onShowHideElementsEvent(new ShowHideElementsEvent(true));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // The visibility and timestamp are read before the swap and copied to the new view. For
        // example, a visible portrait machine at time T rotated to landscape leaves the portrait
        // view GONE and the landscape view VISIBLE at T.
        int visibility = timeMachine.getVisibility();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            timeMachine = timeMachineLand;
            timeMachinePort.setVisibility(View.GONE);
            timeMachine.updateTime(timeMachinePort.getTimestamp());
        } else {
            timeMachine = timeMachinePort;
            timeMachineLand.setVisibility(View.GONE);
            timeMachine.updateTime(timeMachineLand.getTimestamp());
        }
        timeMachine.setVisibility(visibility);

        // Runs only on a real orientation change, and only when the map exists and the marker menu
        // holds an item.
        if (currentOrientation != newConfig.orientation){
            currentOrientation = newConfig.orientation;
            if (listener.getGoogleMap() != null && markerFlowerMenu.getItem() != null) {
                float x = markerFlowerMenu.getX();
                float y = markerFlowerMenu.getY();

                // The position is mirrored across the diagonal: new x = old y, and new y = display
                // height - old x - menu height. For example, x 100 and y 400 with a display height
                // of 1080 and a menu 200 high give x 400 and y 780.
                markerFlowerMenu.setX(y);
                markerFlowerMenu.setY(ImageUtils.getDisplaySize(activity).y - x - markerFlowerMenu.getHeight());
            }
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Detaching and re-attaching rebuilds the view, so the layout is inflated again for
            // the new orientation and onCreateView and onViewCreated run again. Any failure, such
            // as a commit after the state was saved, is printed and ignored.
            try {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setReorderingAllowed(false);
                transaction.detach(this).attach(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completes item deletions for removeItem. Being static, it holds only the listener and the
     * item, not the fragment.
     */
    private static final class CustomCallback implements Callback<Void> {

        private CMapItem item;
        private InterfaceListener menuListener;

        CustomCallback(InterfaceListener listener){
            this.menuListener = listener;
        }

        /**
         * Returns this, so removeItem can set the item and pass the callback in one argument.
         */
        public CustomCallback setItem(CMapItem item){
            this.item = item;
            return this;
        }

        @Override
        public void success(Void result) {
            CApplication.BUS.post(new LoadingViewEvent(false));
            menuListener.onItemDeleted(item);
            if (item instanceof CBeacon){
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao()
                        .getWithRx(((CBeacon) item).getFloorId()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<CFloor>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(CFloor floor) {
                        CApplication.BUS.post(new BeaconsLoadedEvent(floor.getBuildingId()));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        }

        @Override
        public void failure(Throwable error) {
            CApplication.BUS.post(new LoadingViewEvent(false));
            CApplication.BUS.post(ToastEvent.from(error));
        }
    }

    @Subscribe
    public void onShowHideMyLocationEvent(ShowHideMyLocationButtonEvent event){
        // translationX is reset because onShowHideElementsEvent may have left the button slid 1000
        // px off screen.
        if (event.isShow()){
            myLocButton.setTranslationX(0);
            myLocButton.setVisibility(View.VISIBLE);
        } else {
            myLocButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 11001 is handled. When the first permission was granted, the import
        // chooser opens with the request code saved in showImportMapDialog. A denial does nothing.
        if (requestCode == 11001){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showImportMapDialog(importRequestCode);
            }
        }
    }

    @Subscribe
    public void onProductShownEvent(ProductShownEvent event){
        // The product event is kept for the draw-path button. The button shows only when the
        // selected building has waypoints. Hiding the product clears both.
        if (event.isShown()){
            this.event = event;
            drawPathButton.setVisibility(
                    CApplication.state().selectedBuilding() != null &&
                            CApplication.state().selectedBuilding().hasWaypoints() ?
                            View.VISIBLE : View.GONE);
        } else {
            this.event = null;
            drawPathButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHideTimeMachine(){
        // When a visible machine is about to be hidden, a TimeMachineEvent with timestamp 0 is
        // posted first. onBackPressed does the same.
        if (timeMachine.getVisibility() == View.VISIBLE){
            CApplication.BUS.post(new TimeMachineEvent(0));
        }
        timeMachine.showOrHide();
    }

    @Subscribe
    public void onShowHideElementsEvent(ShowHideElementsEvent event){
        if (frBottomActionBar != null){
            frBottomActionBar.onShowHideElementsEvent(event);
        }

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        Collection<Animator> animatorsList = new ArrayList<>();

        // The directory buttons can slide in only with a selected building, labels known to exist
        // and the labels-list flag on.
        boolean isVisibleDirectorySearchButtons = CApplication.state().selectedBuilding() != null &&
                hasSearchLabelButton && showLabelsList;

        int visibility = isVisibleDirectorySearchButtons ? View.VISIBLE : View.GONE;

        // My-location slides in from 1000 px to 0 or out from 0 to 1000 px. Both animations start
        // at their own fixed values, not at the button's current translation.
        if (showMyLocation && event.isMyPositionShow()){
            if (myLocButton != null){
                myLocButton.setVisibility(View.VISIBLE);
            }
            animatorsList.add(ObjectAnimator.ofFloat(myLocButton, "translationX", 1000, 0));
        } else {
            animatorsList.add(ObjectAnimator.ofFloat(myLocButton, "translationX", 0, 1000));
        }

        // The directory and categories buttons slide along x between -1000 and 0, coming in from
        // the left or going out to it.
        if (visibility == View.VISIBLE && event.isShowDirectorySearchButtons()){
            animatorsList.add(ObjectAnimator.ofFloat(searchLabelButton, "translationX", -1000, 0));
            animatorsList.add(ObjectAnimator.ofFloat(searchSortedLabelButton, "translationX", -1000, 0));
        } else {
            animatorsList.add(ObjectAnimator.ofFloat(searchLabelButton, "translationX", 0, -1000));
            animatorsList.add(ObjectAnimator.ofFloat(searchSortedLabelButton, "translationX", 0, -1000));
        }

        set.playTogether(animatorsList);
        set.start();

        Toolbar toolbar = listener.getToolbar();
        if (toolbar != null && isShowToolbar) {
            View shadow = listener.getShadow();
            // The toolbar is hidden only when it is not already above 0, and it moves up by its
            // own height. The shadow goes its own height further. For example, a 56 px toolbar and
            // an 8 px shadow end at -56 and -64.
            if ((!event.isTopActionBarShow() && toolbar.getTranslationY() >= 0)){
                float translation = -toolbar.getHeight();
                AnimatorSet topActionBarSet = new AnimatorSet();
                topActionBarSet.setDuration(300);
                ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", 0, translation);
                if (shadow != null) {
                    ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(shadow, "translationY", 0, translation - shadow.getHeight());
                    topActionBarSet.playTogether(toolbarAnimator, shadowAnimator);
                } else {
                    topActionBarSet.play(toolbarAnimator);
                }
                topActionBarSet.start();
            } else if (event.isTopActionBarShow() && toolbar.getTranslationY() < 0){
                float translation = -toolbar.getHeight();
                AnimatorSet topActionBarSet = new AnimatorSet();
                topActionBarSet.setDuration(300);
                topActionBarSet.setStartDelay(300);
                ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", translation, 0);
                if (shadow != null) {
                    ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(shadow, "translationY", translation - shadow.getHeight(), 0);
                    topActionBarSet.playTogether(toolbarAnimator, shadowAnimator);
                } else {
                    topActionBarSet.play(toolbarAnimator);
                }
                topActionBarSet.start();
            }
        }

        // The argument is inverted. When the event asks for the menu, show is false, which slides
        // the building menu to the offset from building_flower_menu_translation_x.
        showHideBuildingAndMarkerFlowerMenu(!event.isMenuShow(), event.isDelayed());
    }

    public void showHideCategoriesMenu(){
        // Toggles based on visibleCategoriesMenu, not on the menu view's own state.
        if (!visibleCategoriesMenu) {
            showHideCategories(true);
        } else {
            showHideCategories(false);
        }
    }

    @Override
    public void deselectBeforeRefresh() {
        listener.deselectBeforeRefresh();
    }

    public void onBoundsChanged(LatLngBounds bounds) {
        // Returns early when there is no positioning module.
        if(PositioningModule.get()==null) {
            return;
        }
        // Runs only while the categories menu is open. It fills the menu with directory labels of
        // the selected floor that lie inside the visible bounds, sorted nearest first.
        if (visibleCategoriesMenu) {
            LatLng userLatLng=PositioningModule.get().getPosition();
            // With no fix, the selected floor's position is the reference point for the distance
            // sort.
            if(userLatLng==null){
                if(CApplication.state().selectedBuilding()!=null){
                    CFloor floor=CApplication.state().selectedBuilding().getSelectedFloor();
                    if(floor!=null){
                        userLatLng=floor.getPosition();
                    }
                }
            }
            if(userLatLng!=null && CApplication.state().selectedBuilding()!=null) {
                String userRole;
                // ADMIN builds treat the viewer as OWNER. Otherwise the role comes from the
                // building for the current user's id, or -1 without a user, and falls back to
                // CUSTOMER when the value is unknown.
                if(BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                    userRole = Roles.OWNER.getValue();
                } else {
                    CUser current = CUser.current();
                    Roles role = Roles.getByValue(CApplication.state().selectedBuilding().getRole(current == null ? -1 : current.getServerId()));
                    if (role == null) {
                        role = Roles.CUSTOMER;
                    }
                    userRole=role.getValue();
                }
                // The list holds at most the selected floor, so the loop runs zero or one time.
                List<CFloorWrapper> floorWrappers = new ArrayList<>();
                if (CApplication.state().selectedBuilding().getSelectedFloor() != null) {
                    floorWrappers.add(new CFloorWrapper(CApplication.state().selectedBuilding().getSelectedFloor(), false));
                }
                for (CFloorWrapper floor : floorWrappers) {
                    final List<CLabel> listForCategories=new ArrayList<>();
                    // A label is kept only if its privacy for this role is not NOT_SHOW, it lies
                    // inside the bounds, and getShownInDirectory() is 1.
                    for (CLabel label : floor.getFloor().getLabels()) {
                        //Privacy
                        if (MarkerUtil.getPrivacy(label,userRole)==MarkerUtil.MarkerPrivacy.NOT_SHOW) {
                            continue;
                        }
                        //Bounds
                        if (!bounds.contains(label.getPosition())) {
                            continue;
                        }
                        //Directory
                        if (label.getShownInDirectory() != 1) {
                            continue;
                        }
                        listForCategories.add(label);
                    }
                    final LatLng finalUserLatLng=userLatLng;
                    // Ascending distance from the reference point. For example, labels 30 m and 5
                    // m away are listed 5 m first.
                    Collections.sort(listForCategories, new Comparator<CFloorItemText>() {
                        @Override
                        public int compare(CFloorItemText lhs, CFloorItemText rhs) {
                            return Double.compare(MapUtils.getDistance(finalUserLatLng, lhs.getPosition()),
                                    MapUtils.getDistance(finalUserLatLng, rhs.getPosition()));
                        }
                    });
                    // The menu is updated only when it, the listener and the map all exist.
                    if(categoriesBottomMenu!=null && listener!=null && listener.getGoogleMap()!=null){
                        categoriesBottomMenu.updateCategories(listForCategories);
                    }
                }
            }
        }
    }

    public boolean isVisibleCategoriesMenu(){
        return visibleCategoriesMenu;
    }

    public boolean isVisibleDrawPathButton(){
        return drawPathButton != null && drawPathButton.getVisibility() == View.VISIBLE;
    }

    public void hideDrawPathButton() {
        if (drawPathButton != null) {
            drawPathButton.setVisibility(View.GONE);
        }
    }

    public void fillSpinnersOfCategories(List<CLabel> labels) {
        if (categoriesBottomMenu != null) {
            categoriesBottomMenu.fillSpinnersOfCategories(labels);
        }
    }

    public void clearCategories() {
        if (categoriesBottomMenu != null) {
            categoriesBottomMenu.clear();
        }
    }

    public void startShowingCategories(){
        // Posts a ShowPoiEvent for the selected floor using the map's current zoom and target.
        // Nothing is posted without a selected floor or a map.
        if (CApplication.state().selectedBuilding() != null && CApplication.state().selectedBuilding().getSelectedFloor() != null){
            if (listener.getGoogleMap() != null) {
                CApplication.BUS.post(
                        new ShowPoiEvent(
                                CApplication.state().selectedBuilding().getSelectedFloor().getBuildingId(),
                                CApplication.state().selectedBuilding().getSelectedFloor().getServerId(),
                                listener.getGoogleMap().getCameraPosition().zoom,
                                listener.getGoogleMap().getCameraPosition().target
                        )
                );
            }
        }
    }

    private void showHideCategories(boolean show) {
        // Nothing happens while the host has no toolbar. Each branch acts only when the request
        // actually changes the state, so repeated calls are ignored.
        if(listener.getToolbar()!=null) {
            if ((show) && (!visibleCategoriesMenu)) {
                // Opening the menu shows it, fills the spinners from the selected floor's labels,
                // shows that floor's POIs, then posts an elements event that this fragment also
                // receives.
                categoriesBottomMenu.showHide(true);
                if (CApplication.state().selectedBuilding() != null) {
                    CFloor selectedFloor = CApplication.state().selectedBuilding().getSelectedFloor();
                    if (selectedFloor != null) {
                        List<CLabel> labelList = selectedFloor.getLabels();
                        fillSpinnersOfCategories(labelList);
                    }
                }
                startShowingCategories();
                CApplication.BUS.post(new ShowHideElementsEvent(false, true, false, true, true));
                visibleCategoriesMenu = true;
            } else if ((!show) && (visibleCategoriesMenu)) {
                // Closing the menu clears it and posts ShowHideElementsEvent(true), which brings
                // back every overlay element.
                categoriesBottomMenu.showHide(false);
                categoriesBottomMenu.clear();
                CApplication.BUS.post(new ShowHideElementsEvent(true));
                visibleCategoriesMenu = false;
            }
        }
    }

    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event){
        // The bottom bar items follow the selection.
        if (event.isSelected()){
            if (frBottomActionBar != null) {
                //noinspection ConstantConditions
                frBottomActionBar.showActionBarItems();
            }
        } else {
            if (frBottomActionBar != null){
                //noinspection ConstantConditions
                frBottomActionBar.hideActionBarItems();
            }
        }

        if (categoriesBottomMenu != null){
            // A deselect closes the categories menu. A select refills the spinners from the new
            // building's selected floor.
            if (!event.isSelected ()) {
                showHideCategories(false);
            } else {
                CFloor selectedFloor = event.getBuilding().getSelectedFloor();
                if (selectedFloor != null) {
                    List<CLabel> labelList = selectedFloor.getLabels();
                    fillSpinnersOfCategories(labelList);
                }
            }
        }

        if (searchLabelButton != null && searchSortedLabelButton != null) {
            // The directory buttons need a selected building with labels and the list flag on.
            if ((event.isSelected()) && (event.getBuilding().hasLabels()) && showLabelsList) {
                searchLabelButton.setVisibility(View.VISIBLE);
                searchSortedLabelButton.setVisibility(View.VISIBLE);
            } else {
                searchLabelButton.setVisibility(View.GONE);
                searchSortedLabelButton.setVisibility(View.GONE);
            }
            hasSearchLabelButton = event.getBuilding().hasLabels();

            // The building menu shows when the current user can edit the selected building, or in
            // any ADMIN build, but never in tutorial mode.
            if ((CApplication.state().selectedBuilding() != null && CUser.current() != null &&
                    CApplication.state().selectedBuilding().canEdit(CUser.current().getServerId())) ||
                    BuildConfig.SDK_ACCESS == SDKAccess.ADMIN){
                if (!tutorialMode) {
                    buildingFlowerMenu.setVisibility(View.VISIBLE);
                } else {
                    buildingFlowerMenu.setVisibility(View.GONE);
                }
            } else {
                buildingFlowerMenu.setVisibility(View.GONE);
            }
        }
    }

    protected void showHideBuildingAndMarkerFlowerMenu(boolean show, boolean withDelay) {
        // Closes the marker menu first, then slides the building menu along x for 300 ms.
        if(markerFlowerMenu == null || buildingFlowerMenu == null) {
            return;
        }

        markerFlowerMenu.closeMenu();

        final Context context = getContext();
        if (context == null) {
            return;
        }
        float from, to;
        // show = true slides toward the building menu's width plus 8 dp to the left. false slides
        // toward the building_flower_menu_translation_x dimension.
        if (show) {
            from = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
            to = -buildingFlowerMenu.getWidth() - ImageUtils.convertDpToPixel(8);
        }else {
            from = -buildingFlowerMenu.getWidth() - ImageUtils.convertDpToPixel(8);
            to = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
        }
        // Skips the animation when the menu is already within 5 px of the target, so it does not
        // jump back to from and replay. For example, with a width of 120 px and 8 dp converted to
        // 24 px the target is -144, so a translationX of -142 is left as it is.
        if (Math.abs(buildingFlowerMenu.getTranslationX() - to) < 5f) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(buildingFlowerMenu, "translationX", from, to);
        animator.setDuration(300);
        // The delay matches the 300 ms delay of the toolbar's return in onShowHideElementsEvent.
        if (withDelay) {
            animator.setStartDelay(300);
        }
        animator.start();
    }

    @Subscribe
    public void onInternetConnectionEvent(InternetConnectionEvent event) {
        // With the no-network badge turned off, connection events only keep it hidden.
        if (!showNoNetwork){
            errorView.setVisibility(View.GONE);
            return;
        }
        if (event.isConnected()){
            // On reconnect the wobble is cancelled, any view animation is cleared, and the hide
            // animation starts. The view is set GONE at once as well.
            if (errorAnimation != null){
                errorAnimation.cancel();
            }
            errorView.clearAnimation();
            errorView.startAnimation(getErrorAnimation(false));
            errorView.setVisibility(View.GONE);
        } else {
            // On disconnect the badge becomes visible and fades and scales in. When that animation
            // ends, the wobble starts.
            errorView.setVisibility(View.VISIBLE);
            errorView.startAnimation(getErrorAnimation(true));
        }
    }

    @Subscribe
    public void onLabelsLoadedEvent(LabelsLoadedEvent event){
        // Here the directory buttons follow only whether the building has labels.
        hasSearchLabelButton = event.getBuilding().hasLabels();
        if (hasSearchLabelButton){
            searchLabelButton.setVisibility(View.VISIBLE);
            searchSortedLabelButton.setVisibility(View.VISIBLE);
        } else {
            searchLabelButton.setVisibility(View.GONE);
            searchSortedLabelButton.setVisibility(View.GONE);
        }
    }

    private Animation getErrorAnimation(final boolean show){
        // With show the view goes from 0 to 1 in both alpha and scale, and without it from 1 to 0.
        // The scale pivots on the view's centre, and alpha and scale run together for 300 ms.
        float alphaStart = 1.0f;
        float alphaEnd = 0.0f;
        if (show){
            alphaStart = 0.0f;
            alphaEnd = 1.0f;
        }
        AlphaAnimation alpha = new AlphaAnimation(alphaStart, alphaEnd);
        ScaleAnimation scale = new ScaleAnimation(alphaStart, alphaEnd, alphaStart, alphaEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(alpha);
        animation.addAnimation(scale);
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible when a show animation starts, so it is drawn while
                // growing.
                if (show){
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A hide ends with the view GONE. A show hands over to the endless wobble.
                if (!show) {
                    errorView.setVisibility(View.GONE);
                } else {
                    playErrorAnimation();
                }
            }
        });
        return animation;
    }

    private void playErrorAnimation() {
        // Any running loop is cancelled so that only one wobble drives the view at a time.
        if (errorAnimation != null) {
            errorAnimation.cancel();
        }
        // 101 keyframes keep both the first and the last index (0 and 100) even, so every loop
        // starts and ends at rotation 0 and scale 1.
        final int size = 101;
        float[] rotations = new float[size];
        float[] scalesX = new float[size];
        float[] scalesY = new float[size];
        Random random = new Random();
        boolean sign = false;
        // Even frames are neutral. Odd frames alternate between a positive tilt of 45 to 90
        // degrees at scale 1.25 and a negative tilt of -45 to -90 degrees at scale 0.75. For
        // example, i 1 gives +60 and 1.25, i 3 gives -70 and 0.75, and i 5 is positive again.
        for (int i = 0; i < size; i++) {
            if (i % 2 == 0) {
                rotations[i] = 0f;
                scalesX[i] = 1.0f;
                scalesY[i] = 1.0f;
            } else {
                if (!sign) {
                    rotations[i] = (float)(45f + random.nextDouble() * 45f);
                    scalesX[i] = 1.25f;
                    scalesY[i] = 1.25f;
                } else {
                    rotations[i] = (float)(-45f - random.nextDouble() * 45f);
                    scalesX[i] = 0.75f;
                    scalesY[i] = 0.75f;
                }
                sign = !sign;
            }
        }

        ObjectAnimator rotation = ObjectAnimator.ofFloat(errorView, "rotation", rotations);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(errorView, "scaleX", scalesX);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(errorView, "scaleY", scalesY);

        AnimatorSet errorAnimation = new AnimatorSet();
        errorAnimation.setInterpolator(new LinearInterpolator());
        // 40000 ms spread evenly across 100 intervals gives each keyframe step 400 ms, and the
        // linear interpolator keeps the steps even.
        errorAnimation.setDuration(40000);
        errorAnimation.playTogether(rotation, scaleXAnim, scaleYAnim);
        errorAnimation.addListener(new AnimationUtils.SimpleAnimatorListener() {
            // The flag tells a natural end apart from cancel, because an AnimatorSet also calls
            // onAnimationEnd after onAnimationCancel.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A natural end starts a new loop with fresh random angles. A cancelled loop stops
                // for good.
                if (!cancelled) {
                    playErrorAnimation();
                }
            }
        });
        errorAnimation.start();

        // Stored only after start, so cancelling at the top of this method reaches the previous
        // loop, not this one.
        this.errorAnimation = errorAnimation;
    }

    //this listener is invoked when user sets the time to the time machine view
    @Override
    public void onTimeSet(long timestamp) {
        // Publishes the chosen time to the rest of the app.
        CApplication.BUS.post(new TimeMachineEvent(timestamp));
    }

    public void setCenterLeafBackground(Drawable drawable){
        // Stored so that onViewCreated can apply the drawable to menus created later. Menus that
        // already exist are updated at once.
        this.centerLeafDrawable = drawable;
        if (markerFlowerMenu != null) {
            markerFlowerMenu.setCenterLeafBackground(drawable);
        }
        if (buildingFlowerMenu != null) {
            buildingFlowerMenu.setCenterLeafBackground(drawable);
        }
    }

    public void setLeafBackground(Drawable drawable){
        // Same pattern as setCenterLeafBackground, for the outer leaves.
        this.leafDrawable = drawable;
        if (markerFlowerMenu != null) {
            markerFlowerMenu.setLeafBackground(drawable);
        }
        if (buildingFlowerMenu != null) {
            buildingFlowerMenu.setLeafBackground(drawable);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (allBuildingsFragment.isAdded() && allBuildingsFragment.isVisible()) {
            // Closing the list restores the floor list when a building is selected, and the back
            // arrow icon when the toolbar exists. With a null listener this branch does not
            // consume the press.
            allBuildingsFragment.onBackPressed();
            isNearbyBuildingsVisible(false);
            if (listener != null) {
                if (CApplication.state().selectedBuilding() != null) {
                    listener.isFloorListVisible(true);
                } else {
                    listener.isFloorListVisible(false);
                }
                //noinspection ConstantConditions
                if (listener.getToolbar() != null) {
                    listener.getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                }
                return true;
            }
        }

        if (visibleCategoriesMenu) {
            showHideCategories(false);
            return true;
        }

        if (markerFlowerMenu.isOpened()) {
            markerFlowerMenu.closeMenu();
            return true;
        }

        if (timeMachine.getVisibility() == View.VISIBLE){
            // Posts timestamp 0 before hiding, as showHideTimeMachine does.
            CApplication.BUS.post(new TimeMachineEvent(0));
            timeMachine.showOrHide();
            return true;
        }
        return false;
    }

    @Override
    public void toggleGetDirections(GetDirectionTopMenu.DirectionMode type) {
        if (listener != null) {
            // An open marker menu is closed before the host toggles directions.
            if (markerFlowerMenu != null) {
                markerFlowerMenu.closeMenu();
            }
            listener.toggleGetDirections(type);
        }
    }

    @Override
    public void invalidateCache(){
        listener.invalidateCache();
    }

    @Override
    public void isNearbyBuildingsVisible(boolean visible) {
        if (visible){
            // Showing the list refreshes it, shows it on the child back stack, hides the floor
            // list and clears the navigation icon. An IllegalStateException from the transaction
            // is swallowed.
            try{
                allBuildingsFragment.updateBuildingList();

                getChildFragmentManager()
                        .beginTransaction()
                        .show(allBuildingsFragment)
                        .addToBackStack(null)
                        .commit();
            } catch (IllegalStateException e){
                //nothing
            }
            if (listener != null) {
                listener.isFloorListVisible(false);
                //noinspection ConstantConditions
                if (listener.getToolbar() != null) {
                    listener.getToolbar().setNavigationIcon(null);
                }
            }
        } else {
            try{
                // Hiding the list also goes on the back stack. The floor list comes back when a
                // building is selected. Otherwise the toolbar shows the back arrow.
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(allBuildingsFragment)
                        .addToBackStack(null)
                        .commit();
                if (listener != null) {
                    if (CApplication.state().selectedBuilding() != null){
                        listener.isFloorListVisible(true);
                        //noinspection ConstantConditions
                        if (listener.getToolbar() != null) {
                            listener.getToolbar().setNavigationIcon(null);
                        }
                    } else {
                        listener.isFloorListVisible(false);
                        //noinspection ConstantConditions
                        if (listener.getToolbar() != null) {
                            listener.getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                        }
                    }
                }
            } catch (IllegalStateException e){
                //nothing
            }
        }
    }

    @Subscribe
    public void onAddBuildingsEvent(AddBuildingsEvent event){
        // The list is refreshed only when buildings were added and a position is known.
        if (event.getItems().size() < 1 || PositioningModule.get().getPosition() == null){
            return;
        }
        allBuildingsFragment.updateBuildingList();
    }

    @Subscribe
    public void onFloorRemovedEvent(final FloorRemovedEvent event){
        // Refreshes only when the removed floor's server id equals its building's server id and a
        // position is known.
        if (event.getFloor().getServerId() != event.getFloor().getBuilding().getServerId() ||
                PositioningModule.get().getPosition() == null){
            return;
        }
        allBuildingsFragment.updateBuildingList();
    }

    public void setPadding(int padding, int bottom) {
        // The values are stored first so that onViewCreated can call this again. Before the views
        // exist the method returns there. Afterwards it only invalidates the button containers,
        // the time machines and the logo so they redraw.
        this.paddingTop = padding;
        this.paddingBottom = bottom;
        if (searchLabelButton == null || timeMachinePort == null || (timeMachineLand == null && myLocButton == null)) {
            return;
        }
        ((View) searchLabelButton.getParent()).invalidate();
        ((View) myLocButton.getParent()).invalidate();
        timeMachineLand.invalidate();
        timeMachinePort.invalidate();
        logo.invalidate();
    }

    public void setShowNoNetworkButton(boolean show){
        // Takes effect at the next connection event or view creation.
        this.showNoNetwork = show;
    }

    public void setShowLabelsListButton(boolean show){
        // Also updates the buttons at once when the view exists, using the same rule as
        // onViewCreated.
        this.showLabelsList = show;
        if (searchLabelButton != null){
            int visibility = (showLabelsList && CApplication.state().selectedBuilding() != null &&
                    CApplication.state().selectedBuilding().hasLabels()) ? View.VISIBLE : View.GONE;
            searchLabelButton.setVisibility(visibility);
            searchSortedLabelButton.setVisibility(visibility);
        }
    }

    public void setShowMyLocationButton(boolean show){
        // Updates the button at once when the view exists.
        this.showMyLocation = show;
        if (myLocButton != null){
            myLocButton.setVisibility(showMyLocation ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * addNewItem handles LABEL, ICON, PEOPLE, BEACON, FLOOR, CONTAINER, REGION, WIRELESS and
     * HEATMARKER. The other constants do nothing there.
     */
    public enum AddNewItem {
        LABEL,
        ICON,
        PEOPLE,
        BEACON,
        CONTAINER,
        TOUR,
        FLOOR,
        REGION, WIRELESS,
        BUILDING_FINGERPRINT,
        LINEAR_BUILDING_FINGERPRINT,
        HEATMARKER
    }

    private void editItem(CMapItem item) {
        // Maps the item class to an AddItemEvent type, with icons mapped to PIN. The first
        // matching instanceof wins. Types not listed, such as regions, post nothing.
        AddItemEvent.Type type = null;
        if (item instanceof CEmployee) {
            type = AddItemEvent.Type.EMPLOYEE;
        } else if (item instanceof CBeacon) {
            type = AddItemEvent.Type.BEACON;
        } else if (item instanceof CLabel) {
            type = AddItemEvent.Type.LABEL;
        } else if (item instanceof CIcon) {
            type = AddItemEvent.Type.PIN;
        } else if (item instanceof CContainer) {
            type = AddItemEvent.Type.CONTAINER;
        } else if (item instanceof CWifiAccessPoint) {
            type = AddItemEvent.Type.WIRELESS;
        } else if (item instanceof CImage360Degree) {
            type = AddItemEvent.Type.IMAGE_360_DEGREE;
        } else if (item instanceof CHeatmarker) {
            type = AddItemEvent.Type.HEATMARKER;
        }

        if (type != null) {
            // Containers also carry their parent's server id, or -1 without a parent.
            if (item instanceof CContainer) {
                CContainer container = (CContainer) item;
                CApplication.BUS.post(new AddItemEvent(true, type, item.getServerId(),
                        container.getParent() == null ? -1 : container.getParent().getServerId()));
            } else {
                CApplication.BUS.post(new AddItemEvent(true, type, item.getServerId()));
            }
        }
    }

    private void copyItem(CMapItem item) {
        // Same type mapping as editItem. Each event gets a trailing true, which is the only
        // difference from editItem.
        AddItemEvent.Type type = null;
        if (item instanceof CEmployee) {
            type = AddItemEvent.Type.EMPLOYEE;
        } else if (item instanceof CBeacon) {
            type = AddItemEvent.Type.BEACON;
        } else if (item instanceof CLabel) {
            type = AddItemEvent.Type.LABEL;
        } else if (item instanceof CIcon) {
            type = AddItemEvent.Type.PIN;
        } else if (item instanceof CContainer) {
            type = AddItemEvent.Type.CONTAINER;
        } else if (item instanceof CWifiAccessPoint) {
            type = AddItemEvent.Type.WIRELESS;
        } else if (item instanceof CImage360Degree) {
            type = AddItemEvent.Type.IMAGE_360_DEGREE;
        } else if (item instanceof CHeatmarker) {
            type = AddItemEvent.Type.HEATMARKER;
        }

        if (type != null) {
            if (item instanceof CContainer) {
                CContainer container = (CContainer) item;
                CApplication.BUS.post(new AddItemEvent(true, type, item.getServerId(),
                        container.getParent() == null ? -1 : container.getParent().getServerId(), true));
            } else {
                CApplication.BUS.post(new AddItemEvent(true, type, item.getServerId(), true));
            }
        }
    }

    private void editFloor() {
        // No selected floor means no dialog. Google buildings get a different item array. Choice 0
        // edits the team, 1 edits name, floor number and category, 2 opens the map maker in mode
        // 2, and 3 imports a map image.
        final CFloor selectedFloor = CApplication.state().selectedFloor();
        if (selectedFloor == null) {
            return;
        }

        //noinspection ConstantConditions
        new AlertDialogPaddedBuilder(activity)
                .setItems(CApplication.state().selectedBuilding().isGoogleBuilding() ? R.array.building_info_selected_google :
                        R.array.building_info_selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(activity, EditTeamActivity.class);
                            intent.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", CApplication.state().selectedBuilding().getServerId());
                            startActivity(intent);
                        } else if (which == 1) {
                            // onSet shows a progress dialog, then does the saving on
                            // NETWORK_EXECUTOR, off the UI thread.
                            BuildingInfoUtil buildingInfoUtil = new BuildingInfoUtil(new BuildingInfoUtil.BuildingInfoCallback() {
                                @Override
                                public void onSet(final String name, final int floor, final CBuildingCategory category) {
                                    CApplication.BUS.post(ProgressDialogEvent.show());
                                    NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the network executor. Floor numbers change
                                            // only for non-Google buildings. Each floor is
                                            // uploaded and saved locally only if its upload does
                                            // not throw. A failing floor is printed and shown to
                                            // the user, and the loop moves on. The building is
                                            // saved locally regardless.
                                            CApplication.state().selectedBuilding().setName(name);
                                            CApplication.state().selectedBuilding().setCategory(category);
                                            for (CFloor f : CApplication.state().selectedBuilding().getFloors()) {
                                                f.getBuilding().setName(name);
                                            }
                                            if (!CApplication.state().selectedBuilding().isGoogleBuilding()) {
                                                selectedFloor.setFloorNumber(floor);
                                            }
                                            for (CFloor f : CApplication.state().selectedBuilding().getFloors()) {
                                                try {
                                                    NetworkModule.v1().buildings().updateFloor(f, 0);
                                                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().add(f);
                                                } catch (Throwable error) {
                                                    error.printStackTrace();
                                                    CApplication.BUS.post(ToastEvent.from(error));
                                                }
                                            }
                                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().add(CApplication.state().selectedBuilding());
                                            // The progress dialog is hidden from the executor
                                            // thread once every floor has been tried.
                                            CApplication.BUS.post(ProgressDialogEvent.hide());
                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The title and subtitle are changed on the UI
                                                    // thread, and only if the fragment is still
                                                    // attached.
                                                    if (isAdded()) {
                                                        AppCompatActivity activity = (AppCompatActivity) InterfaceFragment.this.activity;
                                                        ActionBar actionBar = activity.getSupportActionBar();
                                                        if (actionBar != null) {
                                                            //noinspection ConstantConditions
                                                            actionBar.setTitle(CApplication.state().selectedBuilding().getName());
                                                            actionBar.setSubtitle(new CFloorWrapper(selectedFloor, true).getFloorNameFull(activity));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            //noinspection ConstantConditions
                            buildingInfoUtil.setShowFloor(!CApplication.state().selectedBuilding().isGoogleBuilding())
                                    .show(activity, CApplication.state().selectedBuilding().getName(), selectedFloor.getFloorNumber(), CApplication.state().selectedBuilding().getCategory());
                        } else if (which == 2) {
                            Intent intent = new Intent(activity, MapMakerActivity.class);
                            intent.putExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", CApplication.state().selectedBuilding().getServerId());
                            intent.putExtra("com.melvolor.sdk.EXTRA_FLOOR_ID", selectedFloor.getServerId());
                            intent.putExtra("com.melvolor.sdk.EXTRA_NAME", CApplication.state().selectedBuilding().getName());
                            intent.putExtra("com.melvolor.sdk.EXTRA_MODE", 2);
                            //noinspection ConstantConditions
                            activity.startActivityForResult(intent, MelvolorFragment.REQUEST_ADD_BUILDING);
                        } else if (which == 3) {
                            showImportMapDialog(MelvolorFragment.REQUEST_ADD_BUILDING_FROM_CARD_EDIT);
                        }
                    }
                })
                .show();
    }

    public void showImportMapDialog(int requestCode) {
        // With storage permission the system document chooser opens for images, and the result
        // goes to the activity under requestCode. Without it the code is saved and permission is
        // requested instead.
        if (PermissionsUtils.isGrantedPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //Open content chooser
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            //noinspection ConstantConditions
            activity.startActivityForResult(intent, requestCode);
        } else {
            importRequestCode = requestCode;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionsUtils.READ_EXTERNAL_STORAGE_PERMISSIONS_REQUEST);
        }
    }

    private void lockUnlockFloor(final long serverId) {
        // The message and the request both use the selected floor's current lock state. Confirming
        // asks the server for the opposite state, passing the floor's server id and the given user
        // id.
        final CFloor selectedFloor = CApplication.state().selectedBuilding().getSelectedFloor();
        //noinspection ConstantConditions
        new AlertDialogPaddedBuilder(activity)
                .setTitle(R.string.title_attention)
                .setMessage(getString(CApplication.state().selectedBuilding().getSelectedFloor().isLocked() ?
                        R.string.unlock_map_question : R.string.lock_map_question))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CApplication.BUS.post(ProgressDialogEvent.show());
                        NetworkModule.v1().buildings().lockFloor(selectedFloor.getServerId(), serverId, !selectedFloor.isLocked(), new Callback<Void>() {
                            @Override
                            public void success(Void response) {
                                // The progress dialog is hidden in both outcomes. The local lock
                                // flag flips, the options menu is rebuilt and FloorLockedEvent is
                                // posted only after success, and only while the fragment is
                                // attached.
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                if (!isAdded()) {
                                    return;
                                }
                                selectedFloor.setLocked(!selectedFloor.isLocked());
                                activity.invalidateOptionsMenu();
                                CApplication.BUS.post(new FloorLockedEvent(selectedFloor));
                            }

                            @Override
                            public void failure(Throwable error) {
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                CApplication.BUS.post(ToastEvent.from(error));
                            }
                        });
                    }
                })
                .show();
    }

    private void onCenterClick() {
        // With no building selected the centre opens a creation menu. RESTRICTED_ADMIN builds
        // offer add floor and building groups. Other builds also offer map import first, so their
        // indices shift by one.
        if (CApplication.state().selectedBuilding() == null) {
            if (BuildConfig.SDK_ACCESS == SDKAccess.RESTRICTED_ADMIN) {
                //noinspection ConstantConditions
                new AlertDialogPaddedBuilder(activity)
                        .setItems(R.array.building_info_restrict, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.FLOOR));
                                } else if (which == 1) {
                                    FragmentManager manager = getFragmentManager();
                                    if(manager!=null) {
                                        BuildingGroupsDialogFragment fragment = new BuildingGroupsDialogFragment();
                                        fragment.show(manager, "groups");
                                    }
                                }
                            }
                        })
                        .show();
            } else {
                //noinspection ConstantConditions
                new AlertDialogPaddedBuilder(activity)
                        .setItems(R.array.building_info, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    showImportMapDialog(MelvolorFragment.REQUEST_ADD_BUILDING_FROM_CARD);
                                } else if (which == 1) {
                                    CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.FLOOR));
                                } else if (which == 2) {
                                    FragmentManager manager = getFragmentManager();
                                    if(manager!=null) {
                                        BuildingGroupsDialogFragment fragment = new BuildingGroupsDialogFragment();
                                        fragment.show(manager, "groups");
                                    }
                                }
                            }
                        })
                        .show();
            }
        } else {
            // With a building and a selected floor, the centre toggles the lock, but only for a
            // user who can edit the building or in an ADMIN build. Without a user, -1 is passed as
            // the user id.
            if (CApplication.state().selectedBuilding().getSelectedFloor() != null) {
                CUser user = CUser.current();
                if ((user != null && CApplication.state().selectedBuilding().canEdit(user.getServerId())
                ) || (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN)) {
                    lockUnlockFloor(user == null ? -1 : user.getServerId());
                }
            }
        }
    }

    public void setTutorialMode(boolean on){
        // Hides or shows the building menu at once when it exists. The my-location button and
        // click handling read tutorialMode later.
        tutorialMode = on;
        if (buildingFlowerMenu != null) {
            buildingFlowerMenu.setVisibility(on ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public GoogleMap getGoogleMap() {
        // Satisfies an inherited method. This fragment returns null. Map access here goes through
        // listener.getGoogleMap().
        return null;
    }

    /**
     * The host contract. getGoogleMap and getDeepZoomListener, used throughout, come from
     * IDeepZoomCallback.
     */
    public interface InterfaceListener extends IDeepZoomCallback {
        boolean toggleIndoorNavigation();

        Toolbar getToolbar();

        View getShadow();

        void showLabelList();

        void manageTransits();

        void manageTours();

        void showAdManager();

        void showSchedule();

        void toggleGetDirections(GetDirectionTopMenu.DirectionMode type);

        void toggleWaypoints();

        void isFloorListVisible(boolean visible);

        void onItemDeleted(CMapItem item);

        void removeItem(CMapItem item);

        void invalidateCache();

        void deselectBeforeRefresh();

        void editRouteWaypoints(CRoute currentRoute);

        void editRouteData(CRoute currentRoute);

        void onRegionRemove(CRegion region);

        void deleteRoute(String routeName);
    }

    @Override
    public void onBuildingNameChanged(String newName) {

    }

    @Override
    public void onFloorNameChanged(String newName) {

    }

    @Override
    public void onFloorSelected(CFloor floor, ShowPoiEvent event, boolean informListener) {
        FloorListFragment.FloorListListener listener = (FloorListFragment.FloorListListener)getParentFragment();
        searchLabelButton.setVisibility(View.VISIBLE);
        searchSortedLabelButton.setVisibility(View.VISIBLE);
        if (listener != null){
            listener.onFloorSelected(floor, event, informListener);
        }
    }

    /**
     * Set and cleared only by the my-location tap and its observer.
     */
    private boolean locationRequested;

    private void addItem(){
        // Read once when the dialog opens, so the floor entry's check uses the building that was
        // selected at that moment.
        boolean isGoogleBuilding = CApplication.state().selectedBuilding() != null && CApplication.state().selectedBuilding().isGoogleBuilding();

        CharSequence[] menuCharSequence = {"Label", "Icon", "Beacon", "Waypoints", "Floor Connections", "Region", "Floor"};

        new AlertDialogPaddedBuilder(activity)
                .setTitle(R.string.select_an_indoor_map_element_to_add)
                .setItems(menuCharSequence, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entries are fixed: 0 label, 1 icon, 2 beacon, 3 route menu, 4 floor
                        // connections, 5 region, 6 floor. Floor connections set
                        // MelvolorFragment.IS_MODIFY before the host opens them. Google buildings
                        // get a toast instead of a new floor.
                        switch (which) {
                            case 0:
                                addNewItem(AddNewItem.LABEL);
                                break;
                            case 1:
                                addNewItem(AddNewItem.ICON);
                                break;
                            case 2:
                                addNewItem(AddNewItem.BEACON);
                                break;
                            case 3:
                                showRouteMenu();
                                break;
                            case 4:
                                if (listener != null) {
                                    MelvolorFragment.IS_MODIFY = true;
                                    listener.manageTransits();
                                }
                                break;
                            case 5:
                                addNewItem(AddNewItem.REGION);
                                break;
                            case 6:
                                if (!isGoogleBuilding) {
                                    addNewItem(AddNewItem.FLOOR);
                                } else {
                                    Toast.makeText(activity, getString(R.string.info_google_building), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                })
                .show();
    }

    public CategoriesBottomMenu getCategoriesBottomMenu() {
        return categoriesBottomMenu;
    }
    private void showRouteMenu() {
        AlertDialogPaddedBuilder builderRoute = new AlertDialogPaddedBuilder(activity);
        // 0 creates a route, 1 edits an existing one, 2 deletes one.
        builderRoute.setItems(R.array.building_routes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showAddRouteMenu();
                        break;
                    case 1:
                        showExistingRoutes();
                        break;
                    case 2:
                        showRoutesForDelete();
                        break;
                }
            }
        });
        builderRoute.show();
    }

    private void showAddRouteMenu() {
        // The dialog cannot be cancelled by tapping outside. On OK the name, the permission level
        // mapped from the spinner's text and the accessible switch are read. If checkRouteName
        // passes, a new CRoute with id 0 goes to the host for waypoint editing.
        final View view = getLayoutInflater().inflate(R.layout.dialog_add_route, null);
        AlertDialogPaddedBuilder addRouteDialog = new AlertDialogPaddedBuilder(activity);
        addRouteDialog.setTitle(R.string.caption_new_route)
                .setCancelable(false).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText etRouteName = (EditText) view.findViewById(R.id.et_name);
                        String name = String.valueOf(etRouteName.getText());
                        Spinner spPermissions = (Spinner) view.findViewById(R.id.sp_permissions);
                        String requiredPermission = spPermissions.getSelectedItem().toString();
                        int permission = getPermission(requiredPermission);
                        Switch aSwitch = (Switch) view.findViewById(R.id.sw_accessible);
                        boolean isRouteAccessible = aSwitch.isChecked();

                        if (checkRouteName(name, etRouteName)) {
                            if (listener != null) {
                                CRoute currentRoute = new CRoute(0);
                                currentRoute.setRouteName(name);
                                currentRoute.setRequiredPermission(permission);
                                currentRoute.setAccessible(isRouteAccessible);
                                listener.editRouteWaypoints(currentRoute);
                            }
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private boolean checkRouteName(String name, EditText editText) {
        // Whitespace-only names count as empty. Duplicates are checked against every route name
        // ignoring case, so "main" is rejected when "Main" exists. With no selected building the
        // method returns false without an error message.
        final boolean isEmpty = name == null || TextUtils.isEmpty(name.trim());
        if (isEmpty) {
            showError("Name is empty", editText);
            return false;
        }
        if (CApplication.state().selectedBuilding() != null) {
            Map<String, List<CRoute>> routes = CApplication.state().selectedBuilding().getRoutes();
            for (String existRouteName : routes.keySet()) {
                if (existRouteName.equalsIgnoreCase(name)) {
                    showError("Route with this name already exists", editText);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void showError(String errorMessage, EditText editText) {
        // Focuses the field and shows the message on it. A null field shows nothing.
        if (editText != null) {
            editText.requestFocus();
            editText.setError(errorMessage);
        }
    }

    private int getPermission(String requiredPermission) {
        // Compares the spinner text ignoring case against the localized labels: empty 0, member 1,
        // leader 2, owner 3. Unknown text gives 0. initEditMenu uses the level as the spinner
        // position, so the spinner order has to match these numbers.
        int permission = 0;
        if (requiredPermission.equalsIgnoreCase(getString(R.string.routes_permission_empty))) {
            permission = 0;
        } else if (requiredPermission.equalsIgnoreCase(getString(R.string.routes_permission_member))) {
            permission = 1;
        } else if (requiredPermission.equalsIgnoreCase(getString(R.string.routes_permission_leader))) {
            permission = 2;
        } else if (requiredPermission.equalsIgnoreCase(getString(R.string.routes_permission_owner))) {
            permission = 3;
        }
        return permission;
    }

    private void showExistingRoutes() {
        if (CApplication.state().selectedBuilding() != null) {
            final Map<String, List<CRoute>> routes = CApplication.state().selectedBuilding().getRoutes();
            // "Default Route" always comes first. With more than one route the other names are
            // sorted, for example {B, Default Route, A} becomes [Default Route, A, B]. With one
            // route or none the name is just put at the front, so an empty map gives [Default
            // Route].
            final List<String> routesNames = new ArrayList<>(routes.keySet());
            if (routes.size() > 1) {
                routesNames.remove("Default Route");
                Collections.sort(routesNames);
                routesNames.add(0, "Default Route");
            } else {
                routesNames.add(0, "Default Route");
            }

            final String[] namesArray = new String[routesNames.size()];
            routesNames.toArray(namesArray);
            AlertDialogPaddedBuilder existingRoutesDialog = new AlertDialogPaddedBuilder(activity);
            existingRoutesDialog.setTitle(R.string.caption_edit_route)
                    .setItems(namesArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CFloor currentFloor = CApplication.state().selectedBuilding().getSelectedFloor();
                            if (currentFloor != null) {
                                // When the chosen name has no routes, a default route is built
                                // from the current floor's waypoint text.
                                List<CRoute> route = routes.get(routesNames.get(which));
                                if (route == null || route.isEmpty()) {
                                    route = new ArrayList<>();
                                    CRoute defaultRoute = new CRoute(currentFloor.getServerId());
                                    defaultRoute.setFloor(currentFloor);
                                    defaultRoute.setRouteString(currentFloor.getWaypointsText());
                                    defaultRoute.setRouteName("Default Route");
                                    route.add(defaultRoute);
                                }
                                CRoute currentRoute = null;
                                // Only the route on the current floor is edited. When no route
                                // matches that floor, nothing happens.
                                for (CRoute r : route) {
                                    if (r.getFloorId() == currentFloor.getServerId()) {
                                        currentRoute = r;
                                        break;
                                    }
                                }
                                if (currentRoute != null) {
                                    // The default route goes straight to waypoint editing. Named
                                    // routes first offer a choice between waypoints and data.
                                    if (currentRoute.getRouteName().equalsIgnoreCase("Default Route")) {
                                        if (listener != null) {
                                            listener.editRouteWaypoints(currentRoute);
                                        }
                                    } else {
                                        showEditCurrentRouteMenu(currentRoute);
                                    }
                                }
                            }
                        }
                    }).show();
        }
    }

    private void showEditCurrentRouteMenu(final CRoute currentRoute) {
        String title = String.format(getString(R.string.caption_edit), currentRoute.getRouteName());
        AlertDialogPaddedBuilder editRouteDialog = new AlertDialogPaddedBuilder(activity);
        editRouteDialog.setTitle(title)
                .setItems(R.array.edit_routes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Waypoints are edited on a copy whose old name remembers the
                            // original, so the host can match it after a rename.
                            case 0:
                                if (listener != null) {
                                    CRoute route = new CRoute(0);
                                    route.copyFrom(currentRoute);
                                    route.setOldRouteName(currentRoute.getRouteName());
                                    listener.editRouteWaypoints(route);
                                }
                                break;
                            case 1:
                                showEditRouteDataMenu(currentRoute.getRouteName());
                                break;
                        }
                    }
                }).show();
    }

    private void showEditRouteDataMenu(String routeName) {
        // Uses the first route under that name whose server id is not 0. Without one, or without a
        // selected floor, no dialog appears.
        if (CApplication.state().selectedBuilding() != null) {
            final Map<String, List<CRoute>> routes = CApplication.state().selectedBuilding().getRoutes();
            CRoute routeWithId = null;
            if (CApplication.state().selectedBuilding().getSelectedFloor() != null) {
                List<CRoute> routeList = routes.get(routeName);
                for (CRoute route : routeList) {
                    if (route.getServerId() != 0) {
                        routeWithId = route;
                        break;
                    }
                }
            }
            if (routeWithId != null) {
                final View view = getLayoutInflater().inflate(R.layout.dialog_add_route, null);
                final CRoute finalRouteWithId = routeWithId;
                AlertDialog editRouteDataDialog = new AlertDialogPaddedBuilder(activity)
                        .setTitle(R.string.caption_new_route)
                        .setCancelable(false).setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText etRouteName = (EditText) view.findViewById(R.id.et_name);
                                String name = String.valueOf(etRouteName.getText());
                                Spinner spPermissions = (Spinner) view.findViewById(R.id.sp_permissions);
                                String requiredPermission = spPermissions.getSelectedItem().toString();
                                int permission = getPermission(requiredPermission);
                                Switch aSwitch = (Switch) view.findViewById(R.id.sw_accessible);
                                boolean isRouteAccessible = aSwitch.isChecked();

                                // Keeping the same name, ignoring case, skips the duplicate check.
                                // Otherwise the new name must pass checkRouteName.
                                if ((name != null && name.equalsIgnoreCase(finalRouteWithId.getRouteName())) ||
                                        checkRouteName(name, etRouteName)) {

                                    // The edit keeps the floor id, server id and route string,
                                    // records the old name, and takes the new name, permission and
                                    // accessibility from the dialog.
                                    CRoute currentRoute = new CRoute(finalRouteWithId.getFloorId());
                                    currentRoute.setServerId(finalRouteWithId.getServerId());
                                    currentRoute.setOldRouteName(finalRouteWithId.getRouteName());
                                    currentRoute.setRouteString(finalRouteWithId.getRouteString());
                                    currentRoute.setRouteName(name);
                                    currentRoute.setRequiredPermission(permission);
                                    currentRoute.setAccessible(isRouteAccessible);

                                    if (listener != null) {
                                        listener.editRouteData(currentRoute);
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                initEditMenu(view, routeWithId);
                editRouteDataDialog.show();
            }
        }
    }

    private void initEditMenu(View view, CRoute routeWithId) {
        // Fills the shared add-route layout with the existing route's values. The permission level
        // is used directly as the spinner position.
        if (view != null) {
            EditText etRouteName = (EditText) view.findViewById(R.id.et_name);
            etRouteName.setText(routeWithId.getRouteName());
            Spinner spPermissions = (Spinner) view.findViewById(R.id.sp_permissions);
            spPermissions.setSelection(routeWithId.getRequiredPermission());
            Switch aSwitch = (Switch) view.findViewById(R.id.sw_accessible);
            aSwitch.setChecked(routeWithId.isAccessible());
        }
    }

    private void showRoutesForDelete() {
        if (CApplication.state().selectedBuilding() != null) {
            final Map<String, List<CRoute>> routes = CApplication.state().selectedBuilding().getRoutes();
            // Same ordering as showExistingRoutes, except that "Default Route" is added only when
            // there is more than one route.
            final List<String> routesNames = new ArrayList<>(routes.keySet());
            if (routes.size() > 1) {
                routesNames.remove("Default Route");
                Collections.sort(routesNames);
                routesNames.add(0, "Default Route");
            }

            final String[] namesArray = new String[routesNames.size()];
            routesNames.toArray(namesArray);
            new AlertDialogPaddedBuilder(activity)
                    .setTitle(R.string.caption_delete_route)
                    .setItems(namesArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is taken from the array shown, so the index matches the
                            // tapped row.
                            displayAttentionMessage(namesArray[which]);
                        }
                    }).show();
        }
    }

    private void displayAttentionMessage(final String routeName) {
        // The route name is put into the localized confirmation text. Confirming only asks the
        // host to delete the route.
        String message = String.format(getString(R.string.delete_route_operation), routeName);
        new AlertDialogPaddedBuilder(activity)
                .setTitle(R.string.title_attention)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.deleteRoute(routeName);
                        }
                    }
                }).show();
    }

    private void addNewItem(AddNewItem type) {
        // Most cases only post an AddItemEvent of the matching type, and ICON maps to PIN.
        switch (type) {
            case LABEL:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.LABEL));
                break;
            case ICON:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.PIN));
                break;
            case PEOPLE:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.EMPLOYEE));
                break;

            case BEACON:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.BEACON));
                break;

            case FLOOR:
                // A new floor starts with the map image chooser, and only for a selected
                // non-Google building.
                if (CApplication.state().selectedBuilding() != null && !CApplication.state().selectedBuilding().isGoogleBuilding()) {
                    showImportMapDialog(MelvolorFragment.REQUEST_ADD_BUILDING_FROM_CARD_FLOOR);
                }
                break;

            case CONTAINER:
                // Containers need the building to have at least one category. Otherwise a toast is
                // shown.
                if (CApplication.state().selectedBuilding() != null && CApplication.state().selectedBuilding().getCategories().size() > 0) {
                    CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.CONTAINER));
                } else {
                    CApplication.BUS.post(new ToastEvent(R.string.no_categories_building, 0));
                }
                break;

            case REGION:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.REGION));
                break;

            case WIRELESS:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.WIRELESS));
                break;

            case HEATMARKER:
                CApplication.BUS.post(new AddItemEvent(true, AddItemEvent.Type.HEATMARKER));
                break;
        }
    }

    private void deleteFloor() {
        // After confirmation, deletes the selected floor on the server and posts FloorRemovedEvent
        // on success. Without a selected building or floor nothing is sent.
        new AlertDialogPaddedBuilder(activity)
                .setTitle("Attention")
                .setMessage(getString(R.string.alert_delete_building))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CApplication.state().selectedBuilding() == null) {
                            return;
                        }
                        final CFloor floor = CApplication.state().selectedBuilding().getSelectedFloor();
                        if (floor == null) {
                            return;
                        }
                        CApplication.BUS.post(ProgressDialogEvent.show());
                        NetworkModule.v1().buildings().deleteFloor(floor.getServerId(), new Callback<Void>() {
                            @Override
                            public void success(Void deleteOverlayResponse) {
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                CApplication.BUS.post(new FloorRemovedEvent(floor));
                            }

                            @Override
                            public void failure(Throwable error) {
                                CApplication.BUS.post(ProgressDialogEvent.hide());
                                CApplication.BUS.post(ToastEvent.from(error));
                            }
                        });
                    }
                })
                .show();
    }

    private void removeItem(final CMapItem item) {
        // After confirmation, shows the loading view, deletes the item locally, and sends the
        // server delete with the shared callback. Labels, icons, containers and beacons are also
        // removed from the host right away, before the server answers. Employees, access points,
        // 360-degree images and heatmarkers rely on onItemDeleted alone.
        new AlertDialogPaddedBuilder(activity)
                .setTitle("Attention")
                .setMessage(R.string.alert_delete_marker)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (item instanceof CLabel){
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            // The local delete runs synchronously inside the dialog click handler.
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .labelDao().delete((CLabel)item);
                            listener.removeItem(item);
                            NetworkModule.v1().labels().delete(item.getServerId(), callback.setItem(item));
                        } else if (item instanceof CIcon){
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .iconDao().delete((CIcon)item);
                            listener.removeItem(item);
                            NetworkModule.v1().icons().delete(item.getServerId(), callback.setItem(item));
                        } else if (item instanceof CContainer){
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .containerDao().delete((CContainer) item);
                            listener.removeItem(item);
                            NetworkModule.v1().containers().delete(item.getServerId(), callback.setItem(item));
                        } else if (item instanceof CBeacon){
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            if (String.valueOf(item.getServerId()) != null) {
                                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                        .beaconsDao().delete((CBeacon) item);
                                listener.removeItem(item);
                                NetworkModule.v1().beacons().delete(item.getServerId(), callback.setItem(item));
                            }
                        } else if (item instanceof CEmployee) {
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .employeeDao().delete((CEmployee) item);
                            NetworkModule.v1().employees().delete(item.getServerId(), callback.setItem(item));
                        } else if (item instanceof CWifiAccessPoint) {
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .wiFiAccessPointDao().delete((CWifiAccessPoint) item);
                            NetworkModule.v1().wifiAccessPoints().delete(item.getServerId(), callback.setItem(item));
                        } else if (item instanceof CImage360Degree) {
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .image360DegreeDao().delete((CImage360Degree) item);
                            // 360-degree images are deleted through the base API, not through a
                            // dedicated endpoint group.
                            NetworkModule.v1().base().deleteImage360Degree(item.getServerId(), callback.setItem(item));
                        } else if (item instanceof CHeatmarker) {
                            CApplication.BUS.post(new LoadingViewEvent(true));
                            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                                    .heatmarkerDao().delete((CHeatmarker) item);
                            NetworkModule.v1().heatmarkers().delete(item.getServerId(), callback.setItem(item));
                        }
                    }
                }).show();
    }
}
