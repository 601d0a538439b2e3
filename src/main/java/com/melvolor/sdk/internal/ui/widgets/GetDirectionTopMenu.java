/*
 * Shows a sliding top panel where the user picks a start and a destination for directions, and in
 * combined mode also a start and destination building. Each autocomplete field is backed by an
 * inner adapter with its own filter. Every pick is reported to a GetDirectionTopMenuListener, and
 * the Go and Close buttons both go to one click listener. The route spinner lists the selected
 * building's routes, first filtered by accessibility and then by the user's role, and applies
 * waypoints for the chosen route. Nearby buildings for the building fields are fetched on an
 * AsyncTask the first time a building field is touched while the building list is empty. show and
 * hide slide the panel and its shadow together on translationY.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.ui.fragments.BasePathFragment;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the current point and building selections plus two switches: mode, which show sets to
 * INDOOR or OUTDOOR, and combinedMode, which only showHideSecondFieldsMenu flips and which shows
 * or hides the building fields. It is registered as the touch listener of the fields so that a tap
 * clears a field and opens its dropdown.
 */
public class GetDirectionTopMenu extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * Duration in milliseconds of each slide, passed to AnimatorSet.setDuration for both the panel
     * and the shadow.
     */
    private static final long WIDGET_DURATION = 300;
    /**
     * Height in dp of the leftIcons column while only the two point fields show; converted with
     * ImageUtils.convertDpToPixel before use.
     */
    public static final int FIRST_MODE_MENU_HEIGHT = 100;
    /**
     * Height in dp of the leftIcons column in combined mode, when the building fields are also
     * visible.
     */
    public static final int SECOND_MODE_MENU_HEIGHT = 155;
    /**
     * The constructors call init after this initializer has run, so init always sees INDOOR; show
     * can change the value later.
     */
    private DirectionMode mode = DirectionMode.INDOOR;
    /**
     * false shows only the start and destination point fields; true also shows the building fields
     * and changes how single-item floor lists are auto-selected.
     */
    private boolean combinedMode = false;
    private AutoCompleteEmptyTextView etFirstPoint;
    private AutoCompleteEmptyTextView etSecondPoint;
    private AutoCompleteEmptyTextView etFirstBuilding;
    private AutoCompleteEmptyTextView etSecondBuilding;

    private RelativeLayout rlTopPoints;
    private View shadowCenter;

    private LinearLayout leftIcons;
    private LinearLayout llRoutes;

    /**
     * Current start selection. It is sent to the listener's onChange together with secondPoint
     * whenever either one changes.
     */
    private CFloorItemText firstPoint;
    private CFloorItemText secondPoint;
    /**
     * Set together with secondPoint when a destination is picked from the dropdown, and settable
     * from outside. removeDestinationPosition and clearData leave it unchanged, so it keeps the
     * last chosen destination.
     */
    private CFloorItemText finishPoint;
    /**
     * Label for the user's own position. The adapters show it as their row 0, and clearData
     * restores it as the start point.
     */
    private CLabel myPositionLabel;
    /**
     * Preset destination label that clearData restores as secondPoint after it wipes the fields.
     */
    private CLabel secondPosition;
    private DirectionPositionMelvolorAdapter firstPointsAdapter;
    private DirectionPositionMelvolorAdapter secondPointsAdapter;
    /**
     * Last list passed to the public setFloorItems. showHideSecondFields refills both point
     * adapters from it when combined mode is turned off.
     */
    private List<CFloorItemText> buildingFloorItems;
    /**
     * Floors that the point adapter's getView searches by server id to build each row's floor
     * caption.
     */
    private List<CFloor> floors;

    private CBuilding firstBuilding;
    private CBuilding secondBuilding;
    /**
     * One adapter serves both building fields, so a filter typed in one field also changes the
     * list the other field shows.
     */
    private DirectionBuildingsPositionMelvolorAdapter buildingsAdapter;

    private GetDirectionTopMenuListener getDirectionTopMenuListener;
    private Spinner spRoutes;

    /**
     * When mode is OUTDOOR and this is set, the nearby-buildings search is centred here instead of
     * on the user's position.
     */
    private LatLng cameraPosition;

    /**
     * Shared by the Go and Close buttons; the receiver tells the two apart by the id of the
     * clicked view.
     */
    private OnClickListener onGoClickListener;

    public GetDirectionTopMenu(Context context) {
        super(context);
        init();
    }

    public GetDirectionTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GetDirectionTopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view, binds the children, then wires the touch and item
     * listeners before creating and attaching the adapters. The listeners only read the adapters
     * when an item is clicked, so this order is valid.
     */
    private void init() {
        inflate(getContext(), R.layout.widget_get_direction_top_menu, this);
        etFirstPoint = (AutoCompleteEmptyTextView) findViewById(R.id.etFirstPoint);
        etSecondPoint = (AutoCompleteEmptyTextView) findViewById(R.id.etSecondPoint);
        etFirstBuilding = (AutoCompleteEmptyTextView) findViewById(R.id.etFirstBuilding);
        etSecondBuilding = (AutoCompleteEmptyTextView) findViewById(R.id.etSecondBuilding);
        leftIcons = (LinearLayout) findViewById(R.id.leftIcons);
        rlTopPoints = (RelativeLayout) findViewById(R.id.rlTopPoints);
        shadowCenter = findViewById(R.id.shadowCenter);

        llRoutes = (LinearLayout) findViewById(R.id.llRoutes);
        spRoutes = (Spinner) findViewById(R.id.spRoutes);

        // Start point field is read-only in this build
        if("campus".equals("campus")){
            etFirstPoint.setOnTouchListener(null);
            etFirstPoint.setCursorVisible(false);
            etFirstPoint.setFocusableInTouchMode(false);

        }else{
            etFirstPoint.setOnTouchListener(this);
        }
        etSecondPoint.setOnTouchListener(this);
        etFirstBuilding.setOnTouchListener(this);
        etSecondBuilding.setOnTouchListener(this);


        etFirstPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns myPositionLabel for row 0 and for any out-of-range row, so the
                // picked item can be that label or null.
                firstPoint = firstPointsAdapter.getItem(position);
                // Compares server ids rather than references, so a copy of the my-position label
                // is recognised too, and its position is refreshed from the current positioning
                // fix before it is reported.
                if (firstPoint != null && myPositionLabel != null && firstPoint.getServerId() == myPositionLabel.getServerId()) {
                    firstPoint.setPosition(PositioningModule.get().getPosition());
                }
                // A null pick, for example row 0 while no my-position label is set, shows the
                // empty-point placeholder text instead of a name.
                etFirstPoint.setText(firstPoint != null ? firstPoint.getText() : getContext().getString(R.string.empty_point));
                if (getDirectionTopMenuListener != null) {
                    getDirectionTopMenuListener.onChange(firstPoint, secondPoint);
                }
                KeyboardUtils.hideKeyboard(getContext(), etFirstPoint);
            }
        });

        etSecondPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both fields take the same item, so finishPoint follows every destination picked
                // from the dropdown.
                secondPoint = secondPointsAdapter.getItem(position);
                finishPoint = secondPointsAdapter.getItem(position);

                etSecondPoint.setText(secondPoint != null ? secondPoint.getText() : getContext().getString(R.string.empty_point));
                if (getDirectionTopMenuListener != null) {
                    getDirectionTopMenuListener.onChange(firstPoint, secondPoint);
                }
                KeyboardUtils.hideKeyboard(getContext(), etSecondPoint);
            }
        });
        // In INDOOR mode the start building is fixed to the app's selected building, and the field
        // is disabled so it cannot be changed.
        if (mode == DirectionMode.INDOOR) {
            firstBuilding = CApplication.state().selectedBuilding();
            etFirstBuilding.setText(R.string.content_my_building);
            etFirstBuilding.setEnabled(false);
        } else {
            etFirstBuilding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    firstBuilding = buildingsAdapter.getItem(position);
                    // Only the part of the name before the first ':' is shown; for example "North
                    // Hall:East" shows "North Hall", and a name with no colon shows whole.
                    etFirstBuilding.setText(firstBuilding != null ? firstBuilding.getName().split(":")[0] : getContext().getString(R.string.empty_building));
                    if (getDirectionTopMenuListener != null) {
                        getDirectionTopMenuListener.onChange(firstBuilding, secondBuilding);
                    }
                    KeyboardUtils.hideKeyboard(getContext(), etFirstBuilding);
                }
            });
        }
        etSecondBuilding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes the shared adapter's current list, which is the filtered list
                // once a filter has been published.
                secondBuilding = buildingsAdapter.getItem(position);
                etSecondBuilding.setText(secondBuilding != null ? secondBuilding.getName().split(":")[0] : getContext().getString(R.string.empty_building));
                if (getDirectionTopMenuListener != null) {
                    getDirectionTopMenuListener.onChange(firstBuilding, secondBuilding);
                }
                KeyboardUtils.hideKeyboard(getContext(), etSecondBuilding);
            }
        });

        // Both buttons forward to onGoClickListener; a click does nothing while no listener is
        // set.
        findViewById(R.id.btn_go).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGoClickListener != null) {
                    onGoClickListener.onClick(v);
                }
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGoClickListener != null) {
                    onGoClickListener.onClick(v);
                }
            }
        });

        // Both adapters are created with showMyPosition true, so in both of them row 0 is always
        // the my-position slot, whatever combinedMode is.
        firstPointsAdapter = new DirectionPositionMelvolorAdapter(getContext(), true);
        secondPointsAdapter = new DirectionPositionMelvolorAdapter(getContext(), true);
        buildingsAdapter = new DirectionBuildingsPositionMelvolorAdapter(getContext());
        etFirstPoint.setAdapter(firstPointsAdapter);
        etSecondPoint.setAdapter(secondPointsAdapter);
        etFirstBuilding.setAdapter(buildingsAdapter);
        etSecondBuilding.setAdapter(buildingsAdapter);
        // Drawable alpha runs from 0 to 255, so 224 leaves the panel background slightly
        // see-through.
        rlTopPoints.getBackground().setAlpha(224);
    }

    /**
     * Chooses the building whose routes are offered: the app's selected building, or in combined
     * mode the destination building when none is selected. If at most the default route survives
     * the filters, or outdoor path mode is on, it hides the spinner and applies waypoints at once;
     * otherwise it fills the spinner.
     */
    public void prepareRouteSpinner() {
        // Returns at once if the route views could not be found in the inflated layout.
        if(llRoutes == null || spRoutes == null) {
            return;
        }

        if (CApplication.state().selectedBuilding() != null || (combinedMode && secondBuilding != null)) {
            CBuilding selBuilding;

            if (CApplication.state().selectedBuilding() != null) {
                selBuilding = CApplication.state().selectedBuilding();
            } else {
                selBuilding = secondBuilding;
            }

            Map<String, List<CRoute>> accessibleRoutes = getAccessibleRoutes(selBuilding.getRoutes());
            Map<String, List<CRoute>> userRoutes = getRoutesForCurrentUser(accessibleRoutes, selBuilding);
            // filterRoutes always puts the "Default Route" key, so a size of 1 means no other
            // route passed the accessibility and role filters.
            if(userRoutes.size() == 1 || PositioningModule.get().isOutdoorPathMode()) {
                llRoutes.setVisibility(GONE);

                if(PositioningModule.get().isOutdoorPathMode()){
                    BasePathFragment.OutdoorData outdoorData = PositioningModule.get().getOutdoorData();
                    if(outdoorData != null) {
                        // Uses the outdoor data's route name only if the user may see that route.
                        // For example, if the outdoor route is "Loading Dock" and it is missing
                        // from userRoutes, "Default Route" is applied instead.
                        String default_route = "Default Route";
                        String route = "Default Route";
                        if(outdoorData.getRouteName() != null) {
                            route = outdoorData.getRouteName();
                        }

                        if(userRoutes.get(route) != null) {
                            default_route = route;
                        }

                        // The flag passed is true only when the building came from secondBuilding,
                        // because no building is selected in the app; the selected building always
                        // gets false. The same rule holds in the two branches below.
                        if(CApplication.state().selectedBuilding() == null) {
                            selBuilding.applyBuildingWaypoints(default_route, true);
                        } else {
                            selBuilding.applyBuildingWaypoints(default_route, false);
                        }
                    } else {
                        if(CApplication.state().selectedBuilding() == null) {
                            selBuilding.applyBuildingWaypoints("Default Route", true);
                        } else {
                            selBuilding.applyBuildingWaypoints("Default Route", false);
                        }
                    }
                } else {
                    if(CApplication.state().selectedBuilding() == null) {
                        selBuilding.applyBuildingWaypoints("Default Route", true);
                    } else {
                        selBuilding.applyBuildingWaypoints("Default Route", false);
                    }
                }
                return;
            }

            // Reached only with two or more visible routes, so the spinner is shown and filled for
            // the user to choose from.
            if (!userRoutes.isEmpty()) {
                llRoutes.setVisibility(VISIBLE);
                fillRouteSpinner(userRoutes);
            }
        } else {
            // With no building to take routes from, the spinner is hidden and no waypoints are
            // applied.
            llRoutes.setVisibility(GONE);
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), etFirstPoint);
    }

    /**
     * Keeps the default route whatever its flags, matching the name without regard to case. Every
     * other route is kept only if the first CRoute in its list is accessible, so each of those
     * lists must hold at least one element.
     */
    private Map<String, List<CRoute>> getAccessibleRoutes(Map<String, List<CRoute>> routes){
        Map<String, List<CRoute>> newMap = new HashMap<>();
        for (Map.Entry<String, List<CRoute>> pair : routes.entrySet()) {
            if(pair.getKey().equalsIgnoreCase("Default Route")){
                newMap.put(pair.getKey(), pair.getValue());
            }else{
                CRoute route = pair.getValue().get(0);

                if(route.isAccessible()) {
                    newMap.put(pair.getKey(), pair.getValue());
                }
            }
        }
        return newMap;
    }

    /**
     * Works out one role name: OWNER for an ADMIN SDK build; otherwise the current user's role in
     * the building, with id -1 when no user is signed in. An unknown role, or a null building,
     * becomes CUSTOMER. The role then sets which permission levels are allowed.
     */
    private Map<String, List<CRoute>> getRoutesForCurrentUser(Map<String, List<CRoute>> routes, CBuilding building) {
        String displayPermission;

        if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
            displayPermission = Roles.OWNER.getValue();
        } else {

            CUser currentUser = CUser.current();
            long userServerId;
            if (currentUser == null) {
                userServerId = -1L;
            } else {
                userServerId = currentUser.getServerId();
            }

            if (building != null) {
                String userPermission = building.getRole(userServerId);
                Roles userPermissionRole = Roles.getByValue(userPermission);

                if (userPermissionRole == null) {
                    userPermissionRole = Roles.CUSTOMER;
                }
                displayPermission = userPermissionRole.getValue();
            } else {
                displayPermission = Roles.CUSTOMER.getValue();
            }
        }

        // Level 0 is always allowed. MEMBER adds 1, LEADER adds 1 and 2, and OWNER adds 1, 2 and
        // 3; any other role, CUSTOMER included, keeps only 0. For example, a LEADER sees routes
        // that need level 2 but not those that need level 3.
        List<Integer> userPermissions = new ArrayList<>();
        userPermissions.add(0);

        if (displayPermission.equalsIgnoreCase(Roles.MEMBER.getValue())) {
            userPermissions.add(1);
        } else if (displayPermission.equalsIgnoreCase(Roles.LEADER.getValue())) {
            userPermissions.add(1);
            userPermissions.add(2);
        } else if (displayPermission.equalsIgnoreCase(Roles.OWNER.getValue())) {
            userPermissions.add(1);
            userPermissions.add(2);
            userPermissions.add(3);
        }

        return filterRoutes(userPermissions, routes);
    }

    /**
     * The result always holds the exact key "Default Route". Its value is null when the input has
     * no entry under that exact spelling.
     */
    private Map<String, List<CRoute>> filterRoutes(List<Integer> userPermissions, Map<String, List<CRoute>> routes) {
        Map<String, List<CRoute>> userRoutes = new HashMap<>();
        userRoutes.put("Default Route", routes.get("Default Route"));

        for (Map.Entry<String, List<CRoute>> pair : routes.entrySet()) {
            String routeName = pair.getKey();
            List<CRoute> points = pair.getValue();
            // The match ignores case, so a differently cased copy of the default name is never
            // added again under its own key.
            if (routeName.equalsIgnoreCase("Default Route")) {
                continue;
            }

            // A route's required level is read from the first entry of its list, the same element
            // used for the accessibility check.
            CRoute route = points.get(0);
            int requiredPermission = route.getRequiredPermission();
            if (!userPermissions.contains(requiredPermission)) {
                continue;
            }
            userRoutes.put(routeName, points);
        }
        return userRoutes;
    }

    /**
     * Shows the route names with the default first. For example, the keys {"Stairs Free", "Default
     * Route", "Annex"} give ["Default Route", "Annex", "Stairs Free"]. Sorting uses String natural
     * order, which is case-sensitive, so upper-case names come before lower-case ones.
     */
    private void fillRouteSpinner(final Map<String, List<CRoute>> routes) {
        // Sort route names with DefaultRoute as the first item
        List<String> keys = new ArrayList<>(routes.keySet());
        keys.remove("Default Route");
        Collections.sort(keys);
        keys.add(0, "Default Route");

        // Build with custom style
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_white_item, keys);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRoutes.setAdapter(spinnerArrayAdapter);
        // Each selection applies waypoints for the chosen name to the selected building and, in
        // combined mode, to the destination building, and then tells the listener.
        spRoutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedRoute = spRoutes.getSelectedItem().toString();
                // New route selected, so apply waypoints

                if(CApplication.state().selectedBuilding() != null) {
                    // The selected building always gets the false flag, the same as in
                    // prepareRouteSpinner.
                    CApplication.state().selectedBuilding().applyBuildingWaypoints(selectedRoute, false);
                }

                if(combinedMode && secondBuilding != null) {
                    // applyWaypoints falls back to "Default Route" if the destination building has
                    // no route with this name.
                    applyWaypoints(secondBuilding);
                }

                if (getDirectionTopMenuListener != null) {
                    getDirectionTopMenuListener.onSelectRoute(selectedRoute);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    public void setOnGoClickListener(OnClickListener onGoClickListener) {
        this.onGoClickListener = onGoClickListener;
    }

    /**
     * Flips combinedMode. In OUTDOOR mode it rebuilds the spinner for the new state before the
     * fields are reset, and it notifies the listener last, once the fields show their new layout.
     */
    public void showHideSecondFieldsMenu() {
        combinedMode = !combinedMode;
        if (mode == DirectionMode.OUTDOOR) {
            prepareRouteSpinner();
        }
        showHideSecondFields();
        if(getDirectionTopMenuListener != null){
            getDirectionTopMenuListener.onChangeDirectionMode();
        }
    }

    public CFloorItemText getFinishPoint() {
        return finishPoint;
    }

    /**
     * Blanks all four fields. If a listener is set, it asks for refreshed data and clears the
     * point and building selections. It then resizes the icon column and shows or hides the
     * building fields for the current combinedMode.
     */
    private void showHideSecondFields() {
        if (myPositionLabel == null) {
            etFirstPoint.setText(R.string.empty_string);
        }

        if (secondPosition == null) {
            etSecondPoint.setText("");
        }
        etSecondPoint.setText(R.string.empty_string);
        etFirstBuilding.setText(R.string.empty_string);
        etSecondBuilding.setText(R.string.empty_string);

        // Without a listener the selection fields are not cleared here, only the visible texts.
        if (getDirectionTopMenuListener != null) {
            getDirectionTopMenuListener.onRefresh();
            getDirectionTopMenuListener.onRefreshBuildings();
            clearPositions();
            clearBuildings();
        }
        if (combinedMode) {
            ViewGroup.LayoutParams layoutParams = leftIcons.getLayoutParams();
            layoutParams.height = (int) ImageUtils.convertDpToPixel(SECOND_MODE_MENU_HEIGHT);
            leftIcons.setLayoutParams(layoutParams);

            // In combined mode the start building field is shown only indoors; outdoors only the
            // destination building field is shown.
            if (mode == DirectionMode.INDOOR) {
                etFirstBuilding.setVisibility(VISIBLE);
            } else if (mode == DirectionMode.OUTDOOR) {
                etFirstBuilding.setVisibility(GONE);
            }
            etSecondBuilding.setVisibility(VISIBLE);

        } else {
            ViewGroup.LayoutParams layoutParams = leftIcons.getLayoutParams();
            layoutParams.height = (int) ImageUtils.convertDpToPixel(FIRST_MODE_MENU_HEIGHT);
            leftIcons.setLayoutParams(layoutParams);

            etFirstBuilding.setVisibility(GONE);
            etSecondBuilding.setVisibility(GONE);

            // Turning combined mode off refills both point adapters with the cached floor items,
            // so the point lists are reloaded from buildingFloorItems.
            if (buildingFloorItems != null) {
                setFloorItems(buildingFloorItems, etFirstPoint, firstPointsAdapter);
                setFloorItems(buildingFloorItems, etSecondPoint, secondPointsAdapter);
            }
        }
    }

    /**
     * Caches the items and loads them into both point adapters. Nothing changes if either adapter
     * does not exist yet.
     */
    public void setFloorItems(List<CFloorItemText> items) {
        if (firstPointsAdapter != null && secondPointsAdapter != null) {
            buildingFloorItems = items;
            setFloorItems(items, etFirstPoint, firstPointsAdapter);
            setFloorItems(items, etSecondPoint, secondPointsAdapter);
        }
    }

    /**
     * Replaces the adapter's items, then calls onFilterComplete with the new count so that the
     * field updates or closes its open dropdown for the new list.
     */
    private void setFloorItems(List<CFloorItemText> items, AutoCompleteEmptyTextView textView, DirectionPositionMelvolorAdapter adapter) {
        if (textView == null || adapter == null) {
            return;
        }

        textView.setDropdownHeight(getResources().getDimensionPixelSize(R.dimen.min_height_label));
        adapter.clear();
        adapter.addAll(items);
        textView.onFilterComplete(adapter.getCount());
        adapter.notifyDataSetChanged();
        // In combined mode a list with exactly one item is selected automatically. For example, a
        // destination building that has a single labelled point fills the destination field and
        // fires onChange without any tap.
        if (items.size() == 1 && combinedMode) {
            selectFirstPoint(textView, items.get(0));
        }
    }

    /**
     * Puts the item's text in tv and stores the item as firstPoint or secondPoint according to
     * tv's id; for any other view id neither point changes, but the listener is still notified.
     */
    private void selectFirstPoint(AutoCompleteEmptyTextView tv, CFloorItemText item) {
        tv.setText(item.getText());
        if (tv.getId() == R.id.etFirstPoint) {
            firstPoint = item;
        } else if (tv.getId() == R.id.etSecondPoint) {
            secondPoint = item;
        }
        if (getDirectionTopMenuListener != null) {
            getDirectionTopMenuListener.onChange(firstPoint, secondPoint);
        }
    }

    /**
     * Replaces the shared building adapter's contents; an empty list just clears it. Both building
     * fields then get onFilterComplete with the new count, since both show this adapter.
     */
    private void addAll(List<CBuilding> items) {
        if (buildingsAdapter == null) {
            return;
        }

        int maxHeight = getResources().getDimensionPixelSize(R.dimen.min_height_label);
        etFirstBuilding.setDropdownHeight(maxHeight);
        etSecondBuilding.setDropdownHeight(maxHeight);

        buildingsAdapter.clear();
        if (!items.isEmpty()) {
            buildingsAdapter.addAll(items);
            buildingsAdapter.notifyDataSetChanged();
        }
        etFirstBuilding.onFilterComplete(buildingsAdapter.getCount());
        etSecondBuilding.onFilterComplete(buildingsAdapter.getCount());
    }

    /**
     * Passes the label to both point adapters so that their row 0 shows it. If the adapters do not
     * exist yet, only the field is stored and the state is logged.
     */
    public void setMyPosition(CLabel position) {
        myPositionLabel = position;
        if (firstPointsAdapter != null && secondPointsAdapter != null) {
            firstPointsAdapter.setMyPositionLabel(position);
            secondPointsAdapter.setMyPositionLabel(position);
            firstPointsAdapter.notifyDataSetChanged();
            secondPointsAdapter.notifyDataSetChanged();
        } else {
            Log.d("AdapterFirst", firstPointsAdapter == null ? "null" : "not");
            Log.d("AdapterFirst", secondPointsAdapter == null ? "null" : "not");
        }
    }

    /**
     * Stores the preset destination and also passes it to both adapters as their row-0 label,
     * replacing whatever setMyPosition gave them.
     */
    public void setSecondPosition(CLabel position) {
        secondPosition = position;
        if (firstPointsAdapter != null && secondPointsAdapter != null) {
            firstPointsAdapter.setMyPositionLabel(position);
            secondPointsAdapter.setMyPositionLabel(position);
            firstPointsAdapter.notifyDataSetChanged();
            secondPointsAdapter.notifyDataSetChanged();
        } else {
            android.util.Log.d("AdapterFirst", firstPointsAdapter == null ? "null" : "not");
            android.util.Log.d("AdapterFirst", secondPointsAdapter == null ? "null" : "not");
        }
    }

    /**
     * Puts a label chosen on the map into the first empty slot, start before destination. It is
     * ignored when both slots are filled or the label has no text.
     */
    public void addBubble(CLabel label) {
        if ((firstPoint != null && secondPoint != null) || TextUtils.isEmpty(label.getText())) {
            return;
        }
        if (firstPoint == null) {
            firstPoint = label;
            etFirstPoint.setText(label.getText());
            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.onChange(firstPoint, secondPoint);
            }
        } else if (secondPoint == null && !label.getText().equals("Selected Start Location")) {
            secondPoint = label;
            etSecondPoint.setText(label.getText());
            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.onChange(firstPoint, secondPoint);
            }
        } else if (secondPoint == null && label.getText().equals("Selected Start Location")) {
            secondPoint = label;
            etSecondPoint.setText("Choose Destination Point");
            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.onChange(firstPoint, secondPoint);
            }
        }
    }

    /**
     * Resets the selections in a fixed order: it blanks the points, always drops secondPoint, asks
     * the listener to refresh, leaves combined mode, clears both buildings and the building list,
     * and then restores the my-position and preset-destination labels. Restoring comes last, so
     * the listener's final onChange calls carry the restored points.
     */
    public void clearData() {
        if (myPositionLabel == null) {
            etFirstPoint.setText(R.string.empty_string);
            etFirstPoint.dismissDropDown();
            firstPoint = null;
        }

        if (secondPosition == null) {
            etSecondPoint.setText(R.string.empty_string);
            etSecondPoint.dismissDropDown();
            secondPoint = null;
        }

        etSecondPoint.setText(R.string.empty_string);
        etSecondPoint.dismissDropDown();
        secondPoint = null;
        if (etSecondPoint.isFocused()) {
            etSecondPoint.clearFocus();
        }

        if (getDirectionTopMenuListener != null) {
            getDirectionTopMenuListener.onRefresh();
            getDirectionTopMenuListener.onRefreshBuildings();
        }

        // showHideSecondFieldsMenu flips combinedMode to false and runs its own clearing and
        // listener calls before the building fields below are reset.
        if (combinedMode) {
            showHideSecondFieldsMenu();
        }

        etFirstBuilding.setText(R.string.empty_string);
        etFirstBuilding.dismissDropDown();
        firstBuilding = null;
        etSecondBuilding.setText(R.string.empty_string);
        etSecondBuilding.dismissDropDown();
        secondBuilding = null;
        if (buildingsAdapter != null) {
            buildingsAdapter.clear();
        }
        // selectFirstPoint sets the same text and field again and fires onChange, so the listener
        // sees the restored start point.
        if (myPositionLabel != null) {
            firstPoint = myPositionLabel;
            etFirstPoint.setText(myPositionLabel.getText());
            selectFirstPoint(etFirstPoint, myPositionLabel);
        }
        if (secondPosition != null) {
            secondPoint = secondPosition;
            etSecondPoint.setText(secondPosition.getText());
            selectFirstPoint(etSecondPoint, secondPosition);
        }
    }

    /**
     * Keeps firstPoint. Only when it is the my-position label, matched by server id, are its text
     * reset and its position refreshed from the current fix. Any other start point keeps its text.
     */
    public void removeStartPosition() {
        etFirstPoint.dismissDropDown();
        if (myPositionLabel != null && firstPoint != null && firstPoint.getServerId() == myPositionLabel.getServerId()) {
            etFirstPoint.setText(R.string.content_my_position);
            firstPoint.setPosition(PositioningModule.get().getPosition());
        }

        if (etFirstPoint.isFocused()) {
            etFirstPoint.clearFocus();
        }
    }

    /**
     * Clears secondPoint but not finishPoint, so getFinishPoint still returns the last destination
     * picked from the dropdown.
     */
    public void removeDestinationPosition() {
        etSecondPoint.setText(R.string.empty_string);
        etSecondPoint.dismissDropDown();
        secondPoint = null;

        if (etSecondPoint.isFocused()) {
            etSecondPoint.clearFocus();
        }
    }

    /**
     * The argument is passed straight to setEnabled, so true enables both point fields and false
     * disables them.
     */
    public void blockLists(boolean enabled){
        if(etFirstPoint != null){
            etFirstPoint.setEnabled(enabled);
        }

        if(etSecondPoint != null){
            etSecondPoint.setEnabled(enabled);
        }
    }

    public void clearPositions() {
        removeStartPosition();
        removeDestinationPosition();
    }

    /**
     * A building change invalidates the point in the same row, so the start point is handled first
     * and then the start building is cleared.
     */
    public void removeStartBuilding() {
        removeStartPosition();
        etFirstBuilding.setText(R.string.empty_string);
        etFirstBuilding.dismissDropDown();
        firstBuilding = null;
        if (etFirstBuilding.isFocused()) {
            etFirstBuilding.clearFocus();
        }
    }

    public void removeDestinationBuilding() {
        removeDestinationPosition();

        etSecondBuilding.setText(R.string.empty_string);
        etSecondBuilding.dismissDropDown();
        secondBuilding = null;
        if (etSecondBuilding.isFocused()) {
            etSecondBuilding.clearFocus();
        }
    }

    /**
     * In OUTDOOR mode the spinner is rebuilt because secondBuilding is now null; with no selected
     * building this hides it.
     */
    public void clearBuildings() {
        removeStartBuilding();
        removeDestinationBuilding();
        if (mode == DirectionMode.OUTDOOR) {
            prepareRouteSpinner();
        }
    }

    public void setListener(GetDirectionTopMenuListener getDirectionTopMenuListener) {
        this.getDirectionTopMenuListener = getDirectionTopMenuListener;
    }

    public DirectionMode getMode() {
        return mode;
    }

    /**
     * mode is set before the panel slides in, because later route preparation and the
     * nearby-buildings search read it.
     */
    public void show(DirectionMode mode) {
        this.mode = mode;
        updateWidgetButtons();
        showHide(true, new AnimationUtils.SimpleAnimatorListener());
    }

    public void show(DirectionMode mode, Animator.AnimatorListener listener) {
        this.mode = mode;
        updateWidgetButtons();
        showHide(true, listener);
    }

    /**
     * Hiding leaves mode unchanged, so the next show without a new mode keeps using the previous
     * one.
     */
    public void hide() {
        updateWidgetButtons();
        showHide(false, new AnimationUtils.SimpleAnimatorListener());
    }

    public void hide(Animator.AnimatorListener listener) {
        updateWidgetButtons();
        showHide(false, listener);
    }

    private void updateWidgetButtons() {

    }

    /**
     * Slides the panel and its shadow between -height (hidden above) and 0 (shown). If no slide
     * applies, for example hide while translationY is already negative, it calls
     * listener.onAnimationEnd(null) at once, so the listener must accept a null animator.
     */
    private void showHide(boolean forAppearing, Animator.AnimatorListener listener) {
        int height = rlTopPoints.getHeight();
        // Before the first layout the height is 0, so the panel is measured against the view's
        // width, or the screen width, to get a real slide distance.
        if (height == 0) {
            int availableWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            rlTopPoints.measure(widthMeasureSpec, heightMeasureSpec);
            height = rlTopPoints.getMeasuredHeight();
        }
        if (forAppearing || rlTopPoints.getTranslationY() >= 0) {
            // Hides only from a resting translationY of at least 0, starting at 0 whatever the
            // current offset is.
            if(!forAppearing && rlTopPoints.getTranslationY() >= 0) {
                float start = 0;
                float end = -height;

                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlTopPoints, "translationY", start, end);
                ObjectAnimator shadowAnimation = ObjectAnimator.ofFloat(shadowCenter, "translationY", start, end);

                animatorSet.setDuration(WIDGET_DURATION);
                animatorSet.playTogether(objectAnimator, shadowAnimation);
                animatorSet.addListener(listener);
                animatorSet.start();
                return;
            }

            // Shows whenever translationY is at most 0, so showing a panel already at 0 first
            // jumps it up by its height and then slides it back down.
            if (forAppearing && rlTopPoints.getTranslationY() <= 0) {
                float start = -height;
                float end = 0;

                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlTopPoints, "translationY", start, end);
                ObjectAnimator shadowAnimation = ObjectAnimator.ofFloat(shadowCenter, "translationY", start, end);
                animatorSet.setDuration(WIDGET_DURATION);
                animatorSet.addListener(listener);
                animatorSet.playTogether(objectAnimator, shadowAnimation);
                animatorSet.start();
                return;
            }
        }
        listener.onAnimationEnd(null);
    }

    /**
     * Passes the new orientation to each autocomplete field that exists.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (etFirstPoint != null) {
            etFirstPoint.onOrientationChanged(newConfig.orientation);
        }
        if (etSecondPoint != null) {
            etSecondPoint.onOrientationChanged(newConfig.orientation);
        }

        if (etFirstBuilding != null) {
            etFirstBuilding.onOrientationChanged(newConfig.orientation);
        }
        if (etSecondBuilding != null) {
            etSecondBuilding.onOrientationChanged(newConfig.orientation);
        }
    }

    /**
     * Runs on every MotionEvent of a touch, so the clearing and dropdown calls repeat for down,
     * move and up. It returns false so the field still handles the event itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching a point field blanks it and its selection, closes the other point's dropdown,
        // opens its own and asks the listener to refresh that field's items.
        if (view.getId() == R.id.etFirstPoint) {
            etFirstPoint.setText(R.string.empty_string);
            firstPoint = null;
            etSecondPoint.dismissDropDown();

            if (combinedMode) {
                etFirstBuilding.dismissDropDown();
                etSecondPoint.dismissDropDown();
            }

            etFirstPoint.showDropDown();

            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.refreshPoint(etFirstPoint);
            }
            KeyboardUtils.showKeyboard(getContext(), (AutoCompleteEmptyTextView) view);
        } else if (view.getId() == R.id.etSecondPoint) {
            etSecondPoint.setText(R.string.empty_string);
            secondPoint = null;
            etFirstPoint.dismissDropDown();

            if (combinedMode) {
                etFirstBuilding.dismissDropDown();
                etSecondPoint.dismissDropDown();
            }

            etSecondPoint.showDropDown();

            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.refreshPoint(etSecondPoint);
            }
            KeyboardUtils.showKeyboard(getContext(), (AutoCompleteEmptyTextView) view);
        } else if (view.getId() == R.id.etFirstBuilding) {
            etFirstBuilding.setText(R.string.empty_string);
            firstBuilding = null;

            etFirstPoint.setText(R.string.empty_string);
            firstPoint = null;

            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.refreshPoint(etFirstPoint);
            }

            etFirstPoint.dismissDropDown();
            etSecondPoint.dismissDropDown();
            etSecondBuilding.dismissDropDown();
            // The loader runs only while the unfiltered building list is empty; getCountSuper
            // ignores any filter. Loaded buildings stay until addAll or clearData replaces them.
            if (buildingsAdapter != null && buildingsAdapter.getCountSuper() == 0) {
                new NearbyBuildingsLoader(view).execute();
            }
        } else if (view.getId() == R.id.etSecondBuilding) {
            etSecondBuilding.setText(R.string.empty_string);
            secondBuilding = null;

            etSecondPoint.setText(R.string.empty_string);
            secondPoint = null;

            if (getDirectionTopMenuListener != null) {
                getDirectionTopMenuListener.refreshPoint(etSecondPoint);
            }

            etFirstPoint.dismissDropDown();
            etSecondPoint.dismissDropDown();
            etFirstBuilding.dismissDropDown();
            if (buildingsAdapter != null && buildingsAdapter.getCountSuper() == 0) {
                new NearbyBuildingsLoader(view).execute();
            }
        }
        return false;
    }

    public boolean isCombinedMode() {
        return combinedMode;
    }

    /**
     * btnLeft only leaves combined mode and btnRight only enters it, so a repeated tap on the same
     * button changes nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLeft) {
            if (combinedMode) {
                showHideSecondFieldsMenu();
            }
        } else if (view.getId() == R.id.btnRight) {
            if (!combinedMode) {
                showHideSecondFieldsMenu();
            }
        }
    }

    public void setFloors(List<CFloor> floorList) {
        this.floors = floorList;
    }

    public void setCameraPosition(LatLng position) {
        this.cameraPosition = position;
    }

    public void setFinishPoint(CFloorItemText finishPoint) {
        this.finishPoint = finishPoint;
    }

    /**
     * Applies waypoints for the spinner's selected route if this building has a route with that
     * name, otherwise "Default Route". It always passes true and does nothing while the spinner is
     * missing.
     */
    private void applyWaypoints(CBuilding building) {
        if(spRoutes != null) {
            Object rObject = spRoutes.getSelectedItem();
            String route = "Default Route";

            if (rObject != null && building.getRoutes().get(rObject.toString()) != null) {
                route = rObject.toString();
            }

            building.applyBuildingWaypoints(route, true);
        }
    }

    /**
     * Point list with an optional extra row 0 for the my-position label, the other items moved
     * down by one. For example, with 3 items and no filter getCount is 4, getItem(0) is the label
     * and getItem(3) is the third item.
     */
    private class DirectionPositionMelvolorAdapter extends BaseMelvolorAdapter<CFloorItemText> {
        private final List<CFloorItemText> filteredList = new ArrayList<>();
        private final CFloorItemTextFilter filter = new CFloorItemTextFilter();
        private final boolean showMyPosition;
        private boolean isFiltered;
        /**
         * Shadows the widget's field of the same name; getItem returns this copy, which
         * setMyPosition and setSecondPosition both write.
         */
        private CLabel myPositionLabel;

        DirectionPositionMelvolorAdapter(Context context, boolean showMyPosition) {
            super(context);
            this.showMyPosition = showMyPosition;
        }

        void setMyPositionLabel(CLabel label) {
            myPositionLabel = label;
        }

        @Override
        public int getCount() {
            // True for both adapters the widget creates, because both are built with
            // showMyPosition true.
            if (!combinedMode || showMyPosition) {
                return isFiltered ? filteredList.size() + 1 : super.getCount() + 1;
            }
            return isFiltered ? filteredList.size() : super.getCount();

        }

        @Override
        public CFloorItemText getItem(int position) {
            if (!combinedMode || showMyPosition) {
                // Any position outside 1..size, 0 included, returns myPositionLabel, so callers
                // must handle a null item when no label is set.
                if (position > 0 && position <= (isFiltered ? filteredList.size() : super.getCount())) {
                    int rightPosition = position - 1;
                    return isFiltered ? filteredList.get(rightPosition) : super.getItem(rightPosition);
                }
                return myPositionLabel;
            } else {
                return isFiltered ? filteredList.get(position) : super.getItem(position);
            }
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        private int getCountSuper() {
            return super.getCount();
        }

        private CFloorItemText getItemSuper(int position) {
            return super.getItem(position);
        }

        /**
         * The first line shows the item text. The second joins the associated building name,
         * followed by ", " when it is not empty, with the item's floor name. If the item's floor
         * id matches no entry in floors, the row keeps a blank second line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_item_label_dropdown, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.businessName = (TextView) convertView.findViewById(R.id.business_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CFloorItemText item = getItem(position);
            // Set before the checks so that a recycled row never keeps the previous item's text.
            holder.title.setText(item != null ? item.getText() : "");
            holder.businessName.setText("");
            if (item != null && floors != null) {
                holder.title.setText(item.getText());
                CFloor nearbyFloor = null;
                // The scan does not stop at a match, so if two floors share an id the last one
                // wins.
                for (CFloor floor : floors) {
                    if (item.getFloorId() == floor.getServerId()) {
                        nearbyFloor = floor;
                    }
                }

                if (nearbyFloor == null) {
                    return convertView;
                } else {
                    // Stores the matched floor on the item, so list rendering also updates the
                    // item's floor reference.
                    item.setFloor(nearbyFloor);
                }


                String floorName = CFloorWrapper.getFullFloorName(getContext(), nearbyFloor);
                if (item.getAssociatedBuilding() != null) {
                    String structureName = item.getAssociatedBuilding();
                    if (!structureName.isEmpty()) {
                        holder.businessName.setText(structureName + ", ");
                    } else {
                        holder.businessName.setText(structureName);
                    }
                } else {
                    holder.businessName.setText("");
                }
                if (floorName != null) {
                    holder.businessName.setText(holder.businessName.getText() + floorName);
                } else {
                    // Fallback when no full floor name is found: a floor string that is all digits
                    // apart from minus signs, such as "-2", is replaced by the abbreviation; a
                    // text value such as "Mezz" is shown as it is; an empty string also uses the
                    // abbreviation.
                    if(!TextUtils.isEmpty(nearbyFloor.getFloorStr())) {
                        if (TextUtils.isDigitsOnly(nearbyFloor.getFloorStr().replace("-", ""))) {
                            holder.businessName.setText(holder.businessName.getText() + CFloorWrapper.getFloorAbbreviation(nearbyFloor));
                        } else {
                            holder.businessName.setText(holder.businessName.getText() + nearbyFloor.getFloorStr());
                        }
                    }else {
                        holder.businessName.setText(holder.businessName.getText() + CFloorWrapper.getFloorAbbreviation(nearbyFloor));
                    }
                }
            }
            return convertView;
        }

        public boolean isFiltered() {
            return isFiltered;
        }

        class ViewHolder {
            TextView title;
            TextView businessName;
        }

        /**
         * Matches the lowercased, trimmed constraint against each item's text and, for a CLabel,
         * also its tags. A CLabel is kept only when its shownInDirectory value is 1. Duplicates by
         * equals are skipped, and the result is sorted with CFloorItemText.compareTo.
         */
        private class CFloorItemTextFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final List<CFloorItemText> filteredList = new ArrayList<>();
                final String filterPattern = constraint.toString().toLowerCase().trim();
                if (!TextUtils.isEmpty(filterPattern)) {
                    int size = getCountSuper();
                    for (int index = 0; index < size; index++) {
                        CFloorItemText item = getItemSuper(index);
                        String name = item.getText().toLowerCase();

                        if (filteredList.contains(item)) {
                            continue;
                        }

                        if (item instanceof CLabel) {
                            CLabel label = (CLabel) item;
                            String labelTags = label.getTags();
                            labelTags = labelTags != null ? labelTags.toLowerCase() : "";
                            if (name.contains(filterPattern) || labelTags.contains(filterPattern)) {
                                if (label.getShownInDirectory() == 1) {
                                    filteredList.add(item);
                                }
                            }
                        } else if (name.contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                    Collections.sort(filteredList, new Comparator<CFloorItemText>() {
                        @Override
                        public int compare(CFloorItemText cFloorItemText, CFloorItemText t1) {
                            return cFloorItemText.compareTo(t1);
                        }
                    });
                } else {
                    // Every string contains the empty string, so an empty pattern keeps all
                    // non-label items and every label shown in the directory, still sorted.
                    int size = getCountSuper();
                    for (int index = 0; index < size; index++) {
                        CFloorItemText item = getItemSuper(index);
                        String name = item.getText().toLowerCase();

                        if (filteredList.contains(item)) {
                            continue;
                        }

                        if (item instanceof CLabel) {
                            CLabel label = (CLabel) item;
                            String labelTags = label.getTags();
                            labelTags = labelTags != null ? labelTags.toLowerCase() : "";
                            if (name.contains(filterPattern) || labelTags.contains(filterPattern)) {
                                if (label.getShownInDirectory() == 1) {
                                    filteredList.add(item);
                                }
                            }
                        } else if (name.contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                    Collections.sort(filteredList, new Comparator<CFloorItemText>() {
                        @Override
                        public int compare(CFloorItemText cFloorItemText, CFloorItemText t1) {
                            return cFloorItemText.compareTo(t1);
                        }
                    });
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results are never null here, so after the first publish the adapter always shows
                // filteredList, counting the extra my-position row on top of it.
                isFiltered = results != null;
                filteredList.clear();
                if (results != null && results.values != null) {
                    Log.d("LoadItems", "publish");
                    filteredList.addAll((List<CFloorItemText>) results.values);
                }
                notifyDataSetChanged();
            }
        }
    }

    public enum DirectionMode {
        INDOOR,
        OUTDOOR
    }

    /**
     * Building list with no reserved rows; its count and items come from filteredList once a
     * filter has been published.
     */
    private class DirectionBuildingsPositionMelvolorAdapter extends BaseMelvolorAdapter<CBuilding> {
        private final List<CBuilding> filteredList = new ArrayList<>();
        private final BuildingsFilter filter = new BuildingsFilter();
        private boolean isFiltered;

        DirectionBuildingsPositionMelvolorAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return isFiltered ? filteredList.size() : super.getCount();
        }

        @Override
        public CBuilding getItem(int position) {
            return isFiltered ? filteredList.get(position) : super.getItem(position);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        private int getCountSuper() {
            return super.getCount();
        }

        private CBuilding getItemSuper(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_item_label_dropdown, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.businessName = (TextView) convertView.findViewById(R.id.business_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CBuilding item = getItem(position);
            if (item != null) {
                // The title shows the name before the first ':', and the subtitle shows the
                // address.
                holder.title.setText(item.getName().split(":")[0]);
                holder.businessName.setText(item.getAddress());
            }
            return convertView;
        }

        public boolean isFiltered() {
            return isFiltered;
        }

        class ViewHolder {
            TextView title;
            TextView businessName;
        }

        /**
         * Matches building names by lowercase substring and sorts the matches in CBuilding's
         * natural order.
         */
        private class BuildingsFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final List<CBuilding> filteredList = new ArrayList<>();
                final String filterPattern = constraint.toString().toLowerCase().trim();
                if (!TextUtils.isEmpty(filterPattern)) {
                    int size = getCountSuper();
                    for (int index = 0; index < size; index++) {
                        CBuilding item = getItemSuper(index);
                        String name = item.getName();

                        if (name.toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                    Collections.sort(filteredList);
                    FilterResults results = new FilterResults();
                    results.values = filteredList;
                    results.count = filteredList.size();
                    return results;
                }
                // An empty pattern returns null, so publishResults turns filtering off and the
                // adapter shows the whole unfiltered list again.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                isFiltered = results != null;
                filteredList.clear();
                if (results != null) {
                    filteredList.addAll((List<CBuilding>) results.values);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches nearby buildings off the UI thread, showing the progress dialog from before the
     * fetch starts until the adapter is filled.
     */
    private class NearbyBuildingsLoader extends AsyncTask<Void, Void, List<CBuilding>> {
        private View view;

        NearbyBuildingsLoader(View view) {
            super();
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CApplication.BUS.post(ProgressDialogEvent.show());
        }

        @Override
        protected List<CBuilding> doInBackground(Void... voids) {
            // Reads widget fields from the background thread at the time the task runs.
            LatLng myPosition = myPositionLabel != null ? myPositionLabel.getPosition() : null;
            LatLng currentPosition;

            // Outdoors, the camera position is used when one is known; otherwise the search is
            // centred on the my-position label, which may be null.
            if(mode == DirectionMode.OUTDOOR && cameraPosition != null){
                currentPosition = cameraPosition;
            }else {
                currentPosition = myPosition;
            }

            List<CBuilding> filteredBuildings = new ArrayList<>();
            LongSparseArray<CBuilding> nearbyBuildings = NetworkModule.v1().buildings().get(currentPosition, 0.1, true);

            for (int i = 0, size = nearbyBuildings.size(); i < size; i++) {
                CBuilding building = nearbyBuildings.valueAt(i);
                if (building != null) {
                    // The app's selected building is left out, matched by server id, so it cannot
                    // be offered as the other endpoint.
                    if (CApplication.state().selectedBuilding() != null) {
                        if (building.getServerId() != CApplication.state().selectedBuilding().getServerId()) {
                            filteredBuildings.add(building);
                        }
                    } else {
                        filteredBuildings.add(building);
                    }
                }
            }
            Collections.sort(filteredBuildings);
            return filteredBuildings;
        }

        @Override
        protected void onPostExecute(List<CBuilding> cBuildings) {
            super.onPostExecute(cBuildings);
            // The adapter is filled before the progress dialog is hidden.
            addAll(cBuildings);
            CApplication.BUS.post(ProgressDialogEvent.hide());

            // The dropdown is opened only if the touched field is still empty, and its building is
            // reset so that no earlier pick stays stored.
            if (view.getId() == R.id.etFirstBuilding) {
                if (etFirstBuilding.getText().toString().isEmpty()) {
                    etFirstBuilding.showDropDown();
                    firstBuilding = null;
                }
            } else if (view.getId() == R.id.etSecondBuilding) {
                if (etSecondBuilding.getText().toString().isEmpty()){
                    etSecondBuilding.showDropDown();
                    secondBuilding = null;
                }
            }

            KeyboardUtils.showKeyboard(getContext(), (AutoCompleteEmptyTextView) view);
        }
    }

    /**
     * Callbacks through which the panel reports its state: point or building changes, refresh
     * requests from mode switches and clearData, field touches, route picks and mode toggles.
     */
    public interface GetDirectionTopMenuListener {
        /**
         * Called whenever the start or destination point changes, including when it is cleared to
         * null.
         */
        void onChange(CFloorItemText firstPoint, CFloorItemText secondPoint);

        void onChange(CBuilding firstBuilding, CBuilding secondBuilding);

        void onRefresh();

        void onRefreshBuildings();

        /**
         * Called with the point field that was just touched, or whose building was touched, so its
         * items can be reloaded.
         */
        void refreshPoint(AutoCompleteEmptyTextView textView);

        LatLng getPositionInBuilding();

        /**
         * Receives the route name chosen in the spinner, after its waypoints have been applied.
         */
        void onSelectRoute(String route);

        /**
         * Called after combinedMode flips and the fields have been reset for the new layout.
         */
        void onChangeDirectionMode();
    }
}
