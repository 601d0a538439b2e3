/*
 * Lets the user draw a region on a floor map as a tapped polygon, a right-angle polygon, an
 * ellipse or a dragged rectangle, then draw holes inside it, pick floor items and send the region
 * to the server. Screen input becomes a LatLng, rescaled around the floor position in zoom mode 1,
 * and is wrapped in a holder for the checker that matches regionType. The checker calls back
 * checkerCallback.draw, which writes the shape into region, redraws it through the
 * DeepZoomListener and adds dot overlays to markers. The handlers share region, regionType,
 * submode, mode, markers, selectedItems and blockSelectRegion. The first Next press moves from
 * SUB_MODE_REGION to SUB_MODE_HOLE, the second validates the holes and opens the item dialog, and
 * that dialog's onComplete saves the region through createUpdateRegion.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.ItemAddedEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.CRegionWrapper;
import com.melvolor.sdk.internal.ui.widgets.DirectionFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.EllipseControl;
import com.melvolor.sdk.internal.ui.widgets.SelectorView;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.RegionUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItemWithRegion;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the IDeepZoomCallback for its checkers by passing the calls on to its host. It takes
 * rectangle drags from SelectorView, taps from its own GestureDetector, and ellipse size and
 * rotation from EllipseControl and the SeekBar.
 */
public class RegionBoundsFragment extends Fragment implements IBackPressable, View.OnTouchListener, GestureDetector.OnGestureListener, FlowerMenu.OnLeafClickListener,
        FloorItemSelectListDialogFragment.FloorItemSelectListListener, IDeepZoomCallback, SelectorView.ISelectorListener, SeekBar.OnSeekBarChangeListener, EllipseControl.OnEllipseControlChange {


    /**
     * Shape kinds. regionType holds one of these and picks which checker gets input, which toolbar
     * subtitle is shown and how back presses and item selection behave.
     */
    public static final int TYPE_REGION_POLYGON = 0;
    public static final int TYPE_REGION_RECTANGLE = 1;
    public static final int TYPE_REGION_CIRCLE = 2;
    public static final int TYPE_REGION_RIGHT_ANGLE = 3;

    /**
     * Submodes: in SUB_MODE_REGION each draw replaces the region's outer bounds, and in
     * SUB_MODE_HOLE each draw replaces the last entry of the holes list.
     */
    public static final int SUB_MODE_REGION = 0;
    public static final int SUB_MODE_HOLE = 1;

    /**
     * Id of the region to attach the new one to, or -1 for none. It is read from the arguments in
     * onViewCreated, and createUpdateRegion loads the parent by this id.
     */
    private long regionParentId;

    /**
     * Server id of a region that is not saved yet, and the key under which its temporary drawing
     * is found in getMapRegionWrappers() by checkBeforeNextStep, onComplete and clear.
     */
    public static final long DEFAULT_REGION_ID = -1L;
    /**
     * Floor items to link with the region. Filled by onItemChange and checkAndAddToSelectItems,
     * replaced by the dialog's list in onComplete, and emptied on every draw, undo and clear.
     */
    private List<CFloorItemWithRegion> selectedItems;

    private TextView message;
    /**
     * One checker per shape kind. All are built in onAttach around the same DeepZoomListener, and
     * addHole, clear and removeLastHole reset all four together.
     */
    private CRegionRectangleChecker regionRectangleChecker;
    private CRegionCircleChecker regionCircleChecker;
    private CRegionPolygonRightAngleChecker regionPolygonRightAngleChecker;

    private CRegionPolygonChecker regionPolygonChecker;
    private SelectorView svSelectorView;
    private DirectionFlowerMenu wfmMenu;
    private EllipseControl ellipseControl;
    private SeekBar sbRotate;
    private View rotationHolder;

    private ActionBar toolbar;
    private FragmentActivity activity;
    private CBuilding selectedBuilding;
    /**
     * Set only by the three-argument newInstance. When true, onViewCreated sends the region
     * straight to createUpdateRegion and skips all drawing setup.
     */
    private boolean update;
    /**
     * Host that owns the map. getDeepZoomListener and getGoogleMap pass calls through to it, so
     * neither may be called once onDetach has set it to null.
     */
    private IDeepZoomCallback listener;
    /**
     * Toolbar title and subtitle saved in onAttach before they are overwritten, and put back in
     * onDetach.
     */
    private CharSequence defaultToolbarTitle;
    private CharSequence defaultToolbarSubTitle;
    private CRegion region;
    private Menu menu;
    /**
     * Current hole-validation task. Starting a new check cancels the one before it.
     */
    private AsyncTaskEx<Void, Point, Boolean> checlHolesAsync;
    /**
     * Current delayed ellipse redraw. changeEllipse cancels it before it schedules another.
     */
    private AsyncTaskEx<Void, Void, Void> changeEllipseAsync;
    private int regionType = TYPE_REGION_POLYGON;
    /**
     * 0 is draw mode, where onDown accepts taps and the rectangle selector may be enabled.
     * Flower-menu leaf 1 sets 1, and then onDown ignores touches.
     */
    private int mode = 0;
    private int submode = SUB_MODE_REGION;
    /**
     * Green dot overlays placed at the vertices drawn so far, oldest first. removeLastMarker takes
     * from the tail; addHole, removeLastHole, clear and updateRegions remove them all from the
     * map.
     */
    private LinkedList<GroundOverlay> markers = new LinkedList<>();
    /**
     * The only path by which the checkers change region. draw receives the shape the checker
     * computed plus a holder describing the input that produced it, and error receives a message
     * to show.
     */
    private CRegionChecker.CRegionCheckerCallback checkerCallback = new CRegionChecker.CRegionCheckerCallback(){


        @Override
        public void draw(CRegion.CRegionData data, CRegionChecker.CRegionCheckerHolder holder) {




            // In region submode the checker's data replaces the whole region data, and the two
            // string forms below are rebuilt from it.
            if (region != null && submode == SUB_MODE_REGION) {

                region.setData(data);


                // Each bound point is written to the region's bounds string, rebuilt on every draw,
                // as "lat/lng;". For example, (1.0, 2.0) and (3.0, 4.0) give "1.0/2.0;3.0/4.0;".
                region.setRegionBounds("");
                for (int i = 0; i < region.getData().getBounds().getLatLngList().size(); i++) {

                    region.setRegionBounds(region.getRegionBounds() + region.getData().getBounds().getLatLngList().get(i).latitude + "/"
                            + region.getData().getBounds().getLatLngList().get(i).longitude + ";");
                }

                // Holes use the same "lat/lng;" form with "#" after each hole. For example, one
                // hole (5.0, 6.0), (7.0, 8.0) gives "5.0/6.0;7.0/8.0;#", and an empty hole list
                // gives "".
                region.setRegionHoles("");
                for (int i = 0; i < region.getData().getHoles().size(); i++) {
                    for (int j = 0; j < region.getData().getHoles().get(i).getLatLngList().size(); j++) {

                        region.setRegionHoles(region.getRegionHoles() + region.getData().getHoles().get(i).getLatLngList().get(j).latitude + "/"
                                + region.getData().getHoles().get(i).getLatLngList().get(j).longitude + ";");
                    }
                    region.setRegionHoles(region.getRegionHoles() + "#");
                }


            }
            else
            if (region != null && submode == SUB_MODE_HOLE) {
                // In hole submode the drawn bounds become the last hole, the slot that addHole
                // appended. With no hole slot, draw returns here without any redraw or marker.
                List<CListLatLng> holes =  region.getData().getHoles();
                if (holes == null || holes.size() == 0)
                    return;

                // The checker hands over the whole shape each time, so the last hole is
                // overwritten rather than added to.
                holes.set(holes.size() - 1, data.getBounds());
            }

            // Items picked against the old shape no longer match it, so the selection starts
            // again.
            selectedItems.clear();


            // A third point closes the shape for the first time, so it is added to the map. From
            // the fourth point on, the old drawing is removed by server id, non-always-on regions
            // are dropped and the region is redrawn. With fewer than three points nothing is
            // drawn.
            if (data.getBounds().size() > 3) {
                getDeepZoomListener().removeRegion(region.getServerId());
                getDeepZoomListener().removeNonAlwaysOnRegions();
                getDeepZoomListener().updateRegion(region);
            } else if (data.getBounds().size() > 2) {
                getDeepZoomListener().addRegion(region, true);
            }


            // Without a holder only the shape is redrawn and no dot is placed.
            if(holder==null)return;

            // Polygon taps add one dot each, so markers grows in step with the vertices and
            // removeLastMarker undoes the latest one.
            if(holder instanceof  CRegionPolygonChecker.CRegionPolygonCheckerHolder){

                LatLng latLng = ((CRegionPolygonChecker.CRegionPolygonCheckerHolder)holder).getTouchPosition();

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(latLng)));

            }else
            if (holder instanceof  CRegionRectangleChecker.CRegionRectangleCheckerHolder){

                // A rectangle gets one dot per corner, four in all.
                CRegionRectangleChecker.CRegionRectangleCheckerHolder rectangleCheckerHolder = (CRegionRectangleChecker.CRegionRectangleCheckerHolder) holder;

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(rectangleCheckerHolder.getLeftbottom())));

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(rectangleCheckerHolder.getLeftTop())));

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(rectangleCheckerHolder.getRightBottom())));

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(rectangleCheckerHolder.getRightTop())));


            }else  if (holder instanceof  CRegionCircleChecker.CRegionCircleCheckerHolder){
                // An ellipse has a single centre dot: the previous one is removed first, so moving
                // the centre moves the dot instead of adding another.
                removeLastMarker();
                CRegionCircleChecker.CRegionCircleCheckerHolder circleCheckerHolder = (CRegionCircleChecker.CRegionCircleCheckerHolder) holder;

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(circleCheckerHolder.getTouchPosition())));

            }else  if (holder instanceof  CRegionPolygonRightAngleChecker.CRegionPolygonRightAngleCheckerHolder){

                LatLng latLng = ((CRegionPolygonRightAngleChecker.CRegionPolygonRightAngleCheckerHolder)holder).getTouchPosition();

                markers.add(getDeepZoomListener().addCustomGroundOverlay(createMarkerOptionForAngle(latLng)));

            }

        }

        @Override
        public void error(String message) {
            // Checker errors are shown as a short toast posted on the bus.
            CApplication.BUS.post(new ToastEvent(message, Toast.LENGTH_SHORT));
        }
    };
    /**
     * When true, onAreaSelected ignores drags. It is set after a rectangle is drawn and, in
     * addHole, for every shape kind except rectangle; it is cleared by clear, removeLastHole and
     * back presses.
     */
    private boolean blockSelectRegion = false;


    /**
     * Stores the region and parent id in the arguments that onViewCreated reads back; pass -1 as
     * parentId when the region has no parent.
     */
    public static RegionBoundsFragment newInstance(final CRegion floorItem, final long parentId) {
        RegionBoundsFragment regionBoundsFragment = new RegionBoundsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melvolor.sdk.EXTRA_REGION", floorItem);
        bundle.putLong("com.melvolor.sdk.EXTRA_REGION_PARENT_ID", parentId);
        regionBoundsFragment.setArguments(bundle);
        return regionBoundsFragment;
    }

    /**
     * Same as the two-argument form, but also sets the update flag directly on the instance,
     * outside the arguments bundle.
     */
    public static RegionBoundsFragment newInstance(final CRegion floorItem, final long parentId, boolean update) {
        RegionBoundsFragment regionBoundsFragment = new RegionBoundsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melvolor.sdk.EXTRA_REGION", floorItem);
        bundle.putLong("com.melvolor.sdk.EXTRA_REGION_PARENT_ID", parentId);
        regionBoundsFragment.setArguments(bundle);
        regionBoundsFragment.update = update;
        return regionBoundsFragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = getActivity();

        // The parent fragment (the map screen), or else the host activity, supplies the map.
        Object host = getParentFragment() != null ? getParentFragment() : this.activity;
        if (host instanceof IDeepZoomCallback) {
            // The gesture detector exists only once the host has passed the check; onTouch relies
            // on it being non-null.
            gestureDetector = new GestureDetector(this.activity, this);
        } else {
            // Attaching to a host that cannot provide the map fails here, before any state is set
            // up.
            throw new ClassCastException("Activity or parent fragment must implement IDeepZoomCallback interface.");
        }

        listener = (IDeepZoomCallback) host;

        // Registers the @Subscribe handlers for floor changes and building selection; onDetach
        // unregisters them.
        CApplication.BUS.register(this);

        toolbar = ((AppCompatActivity) this.activity).getSupportActionBar();

        // Saved before the title is replaced, so onDetach can put the originals back.
        defaultToolbarTitle = toolbar.getTitle();

        defaultToolbarSubTitle = toolbar.getSubtitle();

        toolbar.setTitle("Add region");
        toolbar.setSubtitle(getString(R.string.action_polygon));

        regionPolygonChecker = new CRegionPolygonChecker(getDeepZoomListener());

        regionCircleChecker = new CRegionCircleChecker(getDeepZoomListener());

        regionRectangleChecker = new CRegionRectangleChecker(getDeepZoomListener());

        regionPolygonRightAngleChecker = new CRegionPolygonRightAngleChecker(getDeepZoomListener());
    }

    @Override
    public void onDetach() {

        CApplication.BUS.unregister(this);
        if (checlHolesAsync != null) checlHolesAsync.cancel(true);
        if (changeEllipseAsync != null) changeEllipseAsync.cancel(true);
        this.listener = null;
        this.activity.invalidateOptionsMenu();
        this.activity = null;

        // The saved toolbar texts are put back only while a building is selected.
        if (selectedBuilding != null) {
            toolbar.setTitle(defaultToolbarTitle);
            toolbar.setSubtitle(defaultToolbarSubTitle);
        }
        super.onDetach();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view or callback can touch it, so the list is never null later
        // on.
        selectedItems = new ArrayList<>();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region_bounds, container, false);

        this.message = (TextView) view.findViewById(R.id.message);
        this.svSelectorView = (SelectorView) view.findViewById(R.id.svSelectorView);
        this.wfmMenu = (DirectionFlowerMenu) view.findViewById(R.id.wfmMenu);
        this.ellipseControl = (EllipseControl)view.findViewById(R.id.ellipseControl);
        this.sbRotate = (SeekBar)view.findViewById(R.id.sbRotate);
        this.rotationHolder = view.findViewById(R.id.rotation_holder);

        message.setText(R.string.select_region);
        message.setVisibility(View.VISIBLE);

        view.setOnTouchListener(this);
        svSelectorView.setSelectorListener(this);
        CApplication.BUS.register(svSelectorView);

        svSelectorView.setVisibility(View.VISIBLE);
        // Starts disabled because the default shape is a polygon; only the rectangle type turns on
        // drag selection.
        svSelectorView.setIsEnable(false);

        blockSelectRegion = false;

        ellipseControl.setOnEllipseControlChange(this);
        sbRotate.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        CApplication.BUS.unregister(svSelectorView);
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle extras = getArguments();
        // Without arguments none of the setup runs and region stays null.
        if (extras == null) return;

        region = (CRegion) extras.getSerializable("com.melvolor.sdk.EXTRA_REGION");
         regionParentId =  extras.getLong("com.melvolor.sdk.EXTRA_REGION_PARENT_ID", -1);

        if(update){
            createUpdateRegion(region, false);
            return;
        }

        if (region != null) {
            region.setServerId(DEFAULT_REGION_ID);
        }

        region.setData(new CRegion.CRegionData());


        // Keeps the flower menu clear of the action bar height at the top and 48 dp at the bottom.
        setPadding(getResources().getDimensionPixelOffset(R.dimen.action_bar_default_height_material),
                (int) ImageUtils.convertDpToPixel(48));

        wfmMenu.setVisibility(View.VISIBLE);

        wfmMenu.setOnLeafClickListener(this);


        // With show set to false, showHideMenu slides the menu in from just off the left edge to
        // its configured offset; the leaves open when that animation ends.
        showHideMenu(false, wfmMenu, new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                wfmMenu.openMenu();
            }
        });

        // The largest ellipse radius is half the floor's smaller side. For example, a 400 by 300
        // floor gives max = min(200, 150) = 150 and a starting value of 150 / 4 = 37. This runs
        // only if a building with a selected floor is already known from the bus.
        if(selectedBuilding!=null && selectedBuilding.getSelectedFloor()!=null){
            int max = (int)Math.min(selectedBuilding.getSelectedFloor().getWidth() / 2.0F, selectedBuilding.getSelectedFloor().getHeight() / 2.0F);
            ellipseControl.setMax(max);
            ellipseControl.setProgress(max / 4);
            ellipseControl.setMin(2);
        }
        submode = SUB_MODE_REGION;

    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        this.menu = menu;
        menu.clear();
        inflater.inflate(R.menu.add_region, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_next) {

            // The first Next press validates the outer shape, switches to hole submode, shows the
            // add button and opens the first empty hole slot.
            if (submode == SUB_MODE_REGION) {
                if(checkBeforeNextStep()) {
                    toolbar.setTitle("Add holes");
                    message.setText(R.string.region_is_selected);
                    submode = SUB_MODE_HOLE;
                    menu.findItem(R.id.action_add).setVisible(true);
                    addHole();
                }

            } else  {
                // The second Next press validates the holes. On success it collects the items
                // inside the region and opens the selection dialog, whose results come back
                // through onItemChange and onComplete.
                checkAllHolesAndShowLabelsFragment(new CheckHolesCallback() {
                    @Override
                    public void onCheckComplete(boolean isCheckSuccessful) {
                        if (isCheckSuccessful) {
                            final CFloor floor = selectedBuilding.getSelectedFloor();
                            checkAndAddToSelectItems(floor);
                            FloorItemSelectListDialogFragment.getInstance(floor.getServerId(), selectedItems, false)
                                    .show(getChildFragmentManager(), "FloorItemSelectListDialogFragment");
                        } else {
                            CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                        }
                    }
                });


            }

            return true;
        }else  if (item.getItemId() == R.id.action_add) {
            // The holes drawn so far must pass validation before a new hole slot is opened, so a
            // crossing hole is not left behind.
            checkAllHolesAndShowLabelsFragment(new CheckHolesCallback() {
                @Override
                public void onCheckComplete(boolean isCheckSuccessful) {
                    if (isCheckSuccessful) {
                        addHole();
                    } else {
                        CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted,
                                Toast.LENGTH_SHORT));
                    }
                }
            });

            return true;
        }else
        if(item.getItemId() == R.id.action_polygon){
            // Switching shape is allowed only after the hole check passes. In hole submode it
            // starts a fresh hole with the new shape; in region submode it discards the current
            // drawing.
            checkAllHolesAndShowLabelsFragment(new CheckHolesCallback() {
                @Override
                public void onCheckComplete(boolean isCheckSuccessful) {

                    if (isCheckSuccessful) {
                        regionType = TYPE_REGION_POLYGON;
                        ellipseControl.setVisibility(View.GONE);
                        rotationHolder.setVisibility(View.GONE);
                        toolbar.setSubtitle(getString(R.string.action_polygon));
                        if(submode==SUB_MODE_HOLE){
                            addHole();
                        }else{
                            clear();
                        }
                    } else {
                        CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                    }

                }
            });

            return true;
        }else
        if(item.getItemId() == R.id.action_rectangle){
            checkAllHolesAndShowLabelsFragment(new CheckHolesCallback() {
                @Override
                public void onCheckComplete(boolean isCheckSuccessful) {
                    if (isCheckSuccessful) {
                        regionType = TYPE_REGION_RECTANGLE;
                        ellipseControl.setVisibility(View.GONE);
                        rotationHolder.setVisibility(View.GONE);
                        toolbar.setSubtitle(getString(R.string.action_rectangle));
                        if(submode==SUB_MODE_HOLE){
                            addHole();
                        }else{
                            clear();
                        }
                    } else {
                        CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                    }
                }
            });

            return true;
        }else
        if(item.getItemId() == R.id.action_circle){
            checkAllHolesAndShowLabelsFragment(new CheckHolesCallback() {
                @Override
                public void onCheckComplete(boolean isCheckSuccessful) {

                    if (isCheckSuccessful) {
                        regionType = TYPE_REGION_CIRCLE;
                        // The ellipse size and rotation controls are shown only for the ellipse
                        // type; the other types hide them.
                        rotationHolder.setVisibility(View.VISIBLE);
                        ellipseControl.setVisibility(View.VISIBLE);
                        toolbar.setSubtitle(getString(R.string.action_ellipse));
                        if(submode==SUB_MODE_HOLE){
                            addHole();
                        }else{
                            clear();
                        }
                    } else {
                        CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                    }

                }
            });

            return true;
        }else
        if(item.getItemId() == R.id.action_polygon_right_angle){
            checkAllHolesAndShowLabelsFragment(new CheckHolesCallback() {
                @Override
                public void onCheckComplete(boolean isCheckSuccessful) {

                    if (isCheckSuccessful) {
                        regionType = TYPE_REGION_RIGHT_ANGLE;
                        ellipseControl.setVisibility(View.GONE);
                        rotationHolder.setVisibility(View.GONE);
                        toolbar.setSubtitle(getString(R.string.action_polygon_right_angle));
                        if (submode == SUB_MODE_HOLE) {
                            addHole();
                        } else {
                            clear();
                        }
                    } else {
                        CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                    }

                }
            });

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets every checker and removes every dot, so the next input starts a new shape. Drag
     * selection is allowed only for rectangles. A hole slot is appended only when none exist or
     * the last one already has points: for example, holes [A with 4 points] gains an empty slot,
     * while [A, empty] stays as it is.
     */
    private void addHole() {

        regionCircleChecker.clear();

        regionPolygonChecker.clear();

        regionRectangleChecker.clear();

        regionPolygonRightAngleChecker.clear();

        Iterator<GroundOverlay> iterator = markers.iterator();
        while (iterator.hasNext()) {
            getDeepZoomListener().removeGroundOverlay(iterator.next());
        }
        markers.clear();


        blockSelectRegion = regionType != TYPE_REGION_RECTANGLE;
        svSelectorView.setIsEnable(regionType == TYPE_REGION_RECTANGLE);

        if (region != null && region.getData() != null) {

            if (region.getData().getHoles() == null) {
                region.getData().setHoles(new ArrayList<CListLatLng>());
            }

            Log.e("HOLE FUNCTIONALITY", "onOptionsItemSelected 1");
            int pos = region.getData().getHoles().size();

            if (pos == 0 || region.getData().getHoles().get(pos - 1).size() > 0) {
                region.getData().getHoles().add(new CListLatLng());
            }
        }
    }

    @Subscribe
    public void onFloorChangeEvent(FloorChangedEvent floorChangedEvent) {
        clear();
    }

    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent selectedEvent) {
        if (selectedEvent.isSelected()) {
            selectedBuilding = selectedEvent.getBuilding();
        } else {
            if (selectedEvent.getBuilding() == selectedBuilding) selectedBuilding = null;
        }
    }


    @Override
    public void onItemChange(boolean selected, CFloorItemWithRegion floorItem) {
        if (selected && !selectedItems.contains(floorItem)) {
            selectedItems.add(floorItem);
        } else if (!selected && selectedItems.contains(floorItem)) {
            selectedItems.remove(floorItem);
        }
    }

    @Override
    public void onComplete(final List<CFloorItemWithRegion> selectedItems) {
        this.selectedItems = selectedItems;

        // Positive server ids belong to regions that were already saved; a freshly drawn region
        // carries -1, so this is false for it.
        final boolean update = region.getServerId() > 0;

        CApplication.BUS.post(ProgressDialogEvent.show());

        CRegionWrapper rw = getDeepZoomListener().getMapRegionWrappers().get(DEFAULT_REGION_ID);

        if(rw == null) {
            CApplication.BUS.post(ProgressDialogEvent.hide());
            return;
        }

        createUpdateRegion(region, update);
    }

    /**
     * Needs selectedBuilding with a selected floor. It attaches the parent region when
     * regionParentId loads, then sends the create request. On success it links the region to its
     * floor or parent, stores it in the local database, links the picked items and redraws.
     */
    private void createUpdateRegion(final CRegion region, final boolean update) {

        region.setFloor(selectedBuilding.getSelectedFloor());

        if(regionParentId != -1){
            CRegion parentRegion = CRegion.load(regionParentId);
            if(parentRegion!=null){
                region.setRegion(parentRegion);
            }
        }

        NetworkModule.v1().regions().create(region, new Callback<Long>() {
            @Override
            public void success(Long response) {

                // The temporary drawing is keyed by the old id (for example -1), so it must be
                // removed before setServerId replaces that id.
                getDeepZoomListener().removeRegion(region.getServerId());
                region.setServerId(response);

                // A region without a parent is added to its floor's region list; a child region is
                // added to its parent's sub-regions instead.
                if(region.getRegion() == null) {
                    CFloor floor = CFloor.load(region.getFloor().getServerId());
                    if (floor != null)
                        floor.getRegions().add(region);

                }else{
                   region.getRegion().getSubRegions().add(region);
                }

                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .regionsDao().add(region);

                RegionUtils.updateRegionItems(selectedItems, null, region);

                // Hides the progress dialog and announces that a region was added.
                onSuccess(AddItemEvent.Type.REGION);

                updateRegions(region);
            }

            @Override
            public void failure(Throwable exception) {
                // On failure the error is shown and the progress dialog is hidden, leaving the
                // drawing in place.
                onException(exception);
            }
        });
    }

    private void onSuccess(final AddItemEvent.Type type) {
        CApplication.BUS.post(ProgressDialogEvent.hide());
        CApplication.BUS.post(new AddItemEvent(false, type));
    }


    /**
     * Drops temporary regions from the map, puts the saved region back only if it is always
     * visible, and removes all vertex dots.
     */
    private void updateRegions(CRegion region) {
        getDeepZoomListener().removeNonAlwaysOnRegions();

        if (region.isAlwaysVisible()) getDeepZoomListener().addRegion(region);
        Iterator<GroundOverlay> iterator = markers.iterator();
        while (iterator.hasNext()) {
            getDeepZoomListener().removeGroundOverlay(iterator.next());
        }
        markers.clear();
    }

    private void onException(final Throwable exception) {
        CApplication.BUS.post(ToastEvent.from(exception));
        CApplication.BUS.post(ProgressDialogEvent.hide());
    }


    @Override
    public boolean onBackPressed() {

        if (region != null) {

            boolean noDrawing=true;
            if(regionType == TYPE_REGION_CIRCLE) {
                noDrawing = !regionCircleChecker.onBackPressed(checkerCallback);
            }else
            if(regionType == TYPE_REGION_POLYGON) {
                noDrawing = !regionPolygonChecker.onBackPressed(checkerCallback);
            }else
            if (regionType == TYPE_REGION_RECTANGLE) {
                // For rectangles, drag selection is re-enabled exactly when nothing is left to
                // undo.
                noDrawing = !regionRectangleChecker.onBackPressed(checkerCallback);
                blockSelectRegion = noDrawing;
                svSelectorView.setIsEnable(!noDrawing);
            }else
            if(regionType == TYPE_REGION_RIGHT_ANGLE) {
                noDrawing = !regionPolygonRightAngleChecker.onBackPressed(checkerCallback);
            }


            if (!noDrawing) {

                if(regionType == TYPE_REGION_CIRCLE) {

                    if (submode == SUB_MODE_REGION) {
                        clear();
                    } else {
                        removeLastHole();
                    }
                }else
                if(regionType == TYPE_REGION_POLYGON) {
                    // If the outer bounds still have at least 3 points and the last hole is
                    // absent, empty or has at least 3 points, the shape stays closed and only the
                    // latest dot goes. For example, 4 bounds and no holes removes one dot, while 2
                    // bounds in region submode clears everything.
                    if (region.getData().getBounds().size() >= 3 && (region.getData().getHoles() == null ||
                            region.getData().getHoles().size() <= 0
                            || region.getData().getHoles().get(region.getData().getHoles().size() - 1).size() >= 3)) {
                        getDeepZoomListener().removeRegion(region.getServerId());
                        removeLastMarker();
                    } else if (submode == SUB_MODE_HOLE) {
                        removeLastHole();
                    } else {
                        clear();
                    }
                }else
                if(regionType == TYPE_REGION_RECTANGLE) {
                    if (submode == SUB_MODE_REGION) {
                        clear();
                    } else {
                        removeLastHole();
                    }
                }else
                if(regionType == TYPE_REGION_RIGHT_ANGLE) {
                    // Same rule as for polygons, but the drawn region is not removed by id first;
                    // removeLastMarker still redraws it.
                    if (region.getData().getBounds().size() >= 3 && (region.getData().getHoles() == null ||
                            region.getData().getHoles().size() <= 0
                            || region.getData().getHoles().get(region.getData().getHoles().size() - 1).size() >= 3)) {
                        removeLastMarker();
                    } else if (submode == SUB_MODE_HOLE) {
                        removeLastHole();
                    } else {
                        clear();
                    }
                }


                return true;
            }else{


                // With nothing left to undo, the region gets the current floor, drag selection is
                // unblocked and the region is posted as an added item.
                if(region != null && selectedBuilding!=null){
                    region.setFloor(selectedBuilding.getSelectedFloor());
                }
                blockSelectRegion = false;
                svSelectorView.setIsEnable(regionType == TYPE_REGION_RECTANGLE);
                CApplication.BUS.post(new ItemAddedEvent(region, false));
            }

        }

        return false;
    }

    /**
     * Gathers every item kind on the floor, asks the checker for the current shape which items
     * fall inside the region, and merges the result into selectedItems without duplicates, keeping
     * any earlier picks. Only one of the type branches matches, since regionType holds a single
     * value.
     */
    private void checkAndAddToSelectItems(CFloor floor) {
        List<CFloorItemWithRegion> selected = new ArrayList<>();
        List<CFloorItemWithRegion> all = new ArrayList<>();
        all.addAll(floor.getLabels());
        all.addAll(floor.getContainers());
        all.addAll(floor.getEmployees());
        all.addAll(floor.getIcons());
        all.addAll(floor.getBeacons());
        all.addAll(floor.getWirelesses());
        all.addAll(floor.getHeatmarkers());

        if(regionType == TYPE_REGION_POLYGON) {
            selected.addAll(regionPolygonChecker.getSelectedItems(region, all));
        }
        if(regionType == TYPE_REGION_RIGHT_ANGLE) {
            selected.addAll(regionPolygonRightAngleChecker.getSelectedItems(region, all));
        }
        if(regionType == TYPE_REGION_CIRCLE) {
            selected.addAll(regionCircleChecker.getSelectedItems(region, all));
        }
        if(regionType == TYPE_REGION_RECTANGLE) {
            selected.addAll(regionRectangleChecker.getSelectedItems(region, all));
        }
        if (selectedItems.size() == 0) {
            selectedItems.addAll(selected);
        } else {
            for (CFloorItemWithRegion item : selected) {
                if (!selectedItems.contains(item)) selectedItems.add(item);
            }
        }
    }

    /**
     * Polygon types need a drawn map polygon and a last line that does not cross another one; the
     * checkLastLine of both polygon checkers is consulted. An ellipse outline must lie on the main
     * overlay at four sample points. Rectangles pass with no check here.
     */
    private boolean checkBeforeNextStep() {

        CRegionWrapper rw = getDeepZoomListener().getMapRegionWrappers().get(DEFAULT_REGION_ID);

        if (regionType == TYPE_REGION_POLYGON || regionType == TYPE_REGION_RIGHT_ANGLE) {

            if (rw == null || rw.getPolygon() == null) {
                CApplication.BUS.post(new ToastEvent(R.string.text_need_to_select_more_point, Toast.LENGTH_SHORT));
                return false;
            }

            if (regionPolygonChecker.checkLastLine()) {
                CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                return false;
            }

            if (regionPolygonRightAngleChecker.checkLastLine()) {
                CApplication.BUS.post(new ToastEvent(R.string.text_lines_intercepted, Toast.LENGTH_SHORT));
                return false;
            }
        }

        if (regionType == TYPE_REGION_CIRCLE) {

            if (rw == null || rw.getPolygon() == null) {
                CApplication.BUS.post(new ToastEvent(R.string.text_need_to_select_more_point, Toast.LENGTH_SHORT));
                return false;
            }

            List<LatLng> points = rw.getPolygon().getPoints();

            Projection projection = CApplication.state().getProjection(getGoogleMap());

            // Samples points at indices 0, n/4, 2n/4 and 3n/4. For example, a 40-point outline
            // tests indices 0, 10, 20 and 30. Outlines of 4 or fewer points are not sampled.
            if (points != null && points.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    LatLng latLng = points.get((points.size() / 4) * i);
                    {
                        if (!MapUtils.isOnOverlay(projection, getDeepZoomListener().getMainGroundOverlay(), latLng)) {
                            CApplication.BUS.post(new ToastEvent(R.string.cant_place_marker_outside_building, Toast.LENGTH_SHORT));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * A hole vertex is accepted if no region exists, or if it lies inside the outer bounds and
     * outside every earlier hole. The last hole is the one being drawn, so it is skipped: with
     * holes [A, B, current], only A and B are tested. In zoom mode 1 the point is rescaled first,
     * and a missing floor rejects it.
     */
    private boolean checkHole(Projection projection, LatLng latLng) {

        if (region == null) {
            return true;
        }

        if (CApplication.state().getZoomMode() == 1) {
            CFloor selectedFloor = CApplication.getInstance().getSelectedFloor();
            if (selectedFloor == null) return false;

            latLng = MapUtils.getPositionAfterScale(selectedFloor.getPosition(), latLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (CLatLng cLatLng : region.getData().getBounds()) {
            latLngs.add(cLatLng.asLatLng());
        }

        boolean contains = RegionUtils.isPointInRegion(projection, latLng, latLngs);

        if (!contains) return false;

        List<CListLatLng> holesList = region.getData().getHoles();

        // With zero or one hole there are no earlier holes to test against.
        if (holesList == null || holesList.size() <= 1) return true;
        for (int i = 0; i < holesList.size() - 1; i++) {
            latLngs = new ArrayList<>();
            for (CLatLng cLatLng : holesList.get(i)) {
                latLngs.add(cLatLng.asLatLng());
            }
            if (RegionUtils.isPointInRegion(projection, latLng, latLngs)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates all holes, then reports through callback. onPreExecute shows progress and handles
     * the quick cases: a null region cancels with no callback; no bounds or no holes report true;
     * a hole with 1 or 2 points shows a toast and cancels; any hole vertex outside the bounds
     * reports false. Otherwise the background step looks for crossing edges between different
     * holes.
     */
    private void checkAllHolesAndShowLabelsFragment(final CheckHolesCallback callback) {
        if (checlHolesAsync != null) checlHolesAsync.cancel(true);
        checlHolesAsync = new AsyncTaskEx<Void, Point, Boolean>() {

            // The map projection is used only in onPreExecute; the background step reads nothing
            // but these screen points.
            List<List<Point>> pointForHolesList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                CApplication.BUS.post(ProgressDialogEvent.show());
                if (region == null || region.getData() == null) {
                    cancel(true);
                    return;
                }

                if (region.getData().getBounds() == null || region.getData().getBounds().size() == 0) {
                    callback.onCheckComplete(true);
                    cancel(true);
                    return;
                }

                Projection projection = CApplication.state().getProjection(getGoogleMap());
                List<LatLng> latLngs = new ArrayList<>();
                for (CLatLng cLatLng : region.getData().getBounds()) {
                    latLngs.add(cLatLng.asLatLng());
                }

                List<CListLatLng> holeList = region.getData().getHoles();
                if (holeList == null || holeList.size() == 0) {
                    callback.onCheckComplete(true);
                    cancel(true);
                    return;
                }

                List<List<LatLng>> allHoles = new ArrayList<>();
                for (CListLatLng cListLatLng : holeList) {

                    // An empty hole slot, like the one addHole leaves open, passes this test and
                    // contributes no edges.
                    if (cListLatLng.size() < 3 && cListLatLng.size() != 0) {
                        CApplication.BUS.post(new ToastEvent(R.string.text_need_to_select_more_point, Toast.LENGTH_SHORT));
                        cancel(true);
                        return;
                    }

                    List<LatLng> holeLatLngs = new ArrayList<>();
                    for (CLatLng cLatLng : cListLatLng) {
                        holeLatLngs.add(cLatLng.asLatLng());
                    }
                    allHoles.add(holeLatLngs);
                }

                for (List<LatLng> holeLatLngs : allHoles) {
                    for (LatLng holeLatLng : holeLatLngs) {
                        // Every vertex of every hole must lie inside the outer bounds; the first
                        // one outside ends the check with false.
                        if (!RegionUtils.isPointInRegion(projection, holeLatLng, latLngs)) {
                            callback.onCheckComplete(false);
                            cancel(true);
                            return;
                        }
                    }
                }

                for (List<LatLng> holePoint : allHoles) {
                    List<Point> pointHoles = new LinkedList<>();
                    for (LatLng latLng : holePoint) {
                        pointHoles.add(projection.toScreenLocation(latLng));
                    }
                    pointForHolesList.add(pointHoles);
                }

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Each ordered pair of different holes is compared edge against edge, and each
                // index wraps to 0 to form the closing edge. For example, a 3-point hole has edges
                // 0-1, 1-2 and 2-0. The first crossing found returns false.
                for (int i = 0; i < pointForHolesList.size(); i++) {
                    List<Point> pointsFirst = pointForHolesList.get(i);
                    for (int j = 0; j < pointForHolesList.size(); j++) {
                        if (i == j) continue;
                        List<Point> pointsSecond = pointForHolesList.get(j);

                        for (int one = 0; one < pointsFirst.size(); one++) {
                            for (int two = 0; two < pointsSecond.size(); two++) {
                                if (RegionUtils.isLineIntersept(pointsFirst.get(one),
                                        pointsFirst.get(one == pointsFirst.size() - 1 ? 0 : (one + 1)),
                                        pointsSecond.get(two),
                                        pointsSecond.get(two == pointsSecond.size() - 1 ? 0 : (two + 1)))) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                CApplication.BUS.post(ProgressDialogEvent.hide());
                callback.onCheckComplete(aBoolean);
            }

            // Both cancel paths hide the progress dialog that onPreExecute showed.
            @Override
            protected void onCancelled() {
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }
        }.executeEx();

    }

    //--gesturelistener
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               return gestureDetector.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        if (mode != 0) {
            return false;
        }

        Projection projection = CApplication.state().getProjection(getGoogleMap());
        Point point = new Point();
        point.x = (int) e.getX();
        point.y = (int) e.getY();
        LatLng latLng = projection.fromScreenLocation(point);

        if (!MapUtils.isOnOverlay(projection, getDeepZoomListener().getMainGroundOverlay(), latLng)) {
            CApplication.BUS.post(new ToastEvent(R.string.cant_place_marker_outside_building, Toast.LENGTH_SHORT));
            return true;
        }

        if (submode == SUB_MODE_HOLE && !checkHole(projection, latLng)) {
            CApplication.BUS.post(new ToastEvent(R.string.cant_place_marker_outside_region, Toast.LENGTH_SHORT));
            return true;
        }


        // The overlay and hole checks above use the on-screen position; the rescale for zoom mode
        // 1 happens only after them.
        if (CApplication.state().getZoomMode() == 1) {
            CFloor selectedFloor = CApplication.getInstance().getSelectedFloor();
            if (selectedFloor == null) return false;

            latLng = MapUtils.getPositionAfterScale(selectedFloor.getPosition(), latLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
        }

        if (regionType == TYPE_REGION_POLYGON) {
            CRegionPolygonChecker.CRegionPolygonCheckerHolder holder = new CRegionPolygonChecker.CRegionPolygonCheckerHolder(latLng);
            regionPolygonChecker.canDraw(holder, checkerCallback);
            return true;
        }

        if (regionType == TYPE_REGION_CIRCLE) {
            // Rotation is the seek bar progress minus 180; for example, progress 0 gives -180 and
            // progress 180 gives 0.
            changeEllipse(latLng, ellipseControl.getWidthProgress(),
                    ellipseControl.getHeightProgress(), sbRotate.getProgress() - 180);
            return true;
        }

        if (regionType == TYPE_REGION_RIGHT_ANGLE) {
            CRegionPolygonRightAngleChecker.CRegionPolygonRightAngleCheckerHolder holder = new CRegionPolygonRightAngleChecker.CRegionPolygonRightAngleCheckerHolder(latLng);
            regionPolygonRightAngleChecker.canDraw(holder, checkerCallback);
            return true;
        }


        return false;
    }

    /**
     * Empty; drawing reacts only to onDown.
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    //--end gesturelistener


    public void setPadding(int top, int bottom) {
        // Changes only the top and bottom margins; the left and right margins are kept as they
        // are.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wfmMenu.getLayoutParams();
        params.setMargins(params.leftMargin, top, params.rightMargin, bottom);
        wfmMenu.invalidate();
    }

    @Override
    public void onLeafClick(int leaf) {
        if (leaf == 0) {
            mode = 0;
            svSelectorView.setIsEnable(regionType == TYPE_REGION_RECTANGLE ? !blockSelectRegion : false);
        } else if (leaf == 1) {
            mode = 1;
            svSelectorView.setIsEnable(false);
        } else if (leaf == 2) {
            clear();
        } else if (leaf == 3) {
            removeLastMarker();
            //do undo
        }
        wfmMenu.switchLeaf(leaf);
    }


    /**
     * The dot is dropped from the list only if removing its overlay succeeded, and the region is
     * redrawn either way. The region's points themselves are not changed here.
     */
    private void removeLastMarker() {
        if (markers.size() > 0) {
            if (getDeepZoomListener().removeGroundOverlay(markers.getLast())) {
                markers.removeLast();
            }

            if (region != null) {
                getDeepZoomListener().updateRegion(region);
            }
        }
    }

    /**
     * Empties the last hole in place, keeping its slot so later draws still target it. It also
     * resets the checkers and dots, re-allows drag selection and redraws the region.
     */
    private void removeLastHole() {
        if (region != null && region.getData() != null && region.getData().getHoles() != null &&
                region.getData().getHoles().size() > 0) {
            region.getData().getHoles().get(region.getData().getHoles().size() - 1).clear();
            if (selectedItems.size() > 0) selectedItems.clear();
            regionPolygonChecker.clear();
            regionCircleChecker.clear();
            regionRectangleChecker.clear();
            regionPolygonRightAngleChecker.clear();
            blockSelectRegion = false;
            getDeepZoomListener().addRegion(region, true);

            Iterator<GroundOverlay> iterator = markers.iterator();
            while (iterator.hasNext()) {
                getDeepZoomListener().removeGroundOverlay(iterator.next());
            }
            markers.clear();
        }

    }


    /**
     * In region submode, removes the unsaved drawing keyed by DEFAULT_REGION_ID and empties the
     * bounds. In hole submode, drops every hole, opens one fresh slot through addHole and redraws.
     * Drag selection ends up enabled only for rectangles in draw mode.
     */
    private void clear() {
        svSelectorView.setIsEnable(regionType == TYPE_REGION_RECTANGLE && mode == 0);
        if (selectedItems.size() > 0) selectedItems.clear();
        regionPolygonChecker.clear();
        regionPolygonRightAngleChecker.clear();
        regionCircleChecker.clear();
        regionRectangleChecker.clear();
        blockSelectRegion = false;

        Iterator<GroundOverlay> iterator = markers.iterator();
        while (iterator.hasNext()) {
            getDeepZoomListener().removeGroundOverlay(iterator.next());
        }
        markers.clear();

        if (submode == SUB_MODE_REGION && region != null) {

            if(getDeepZoomListener().getMapRegionWrappers().get(DEFAULT_REGION_ID)!=null) {
                getDeepZoomListener().removeRegion(DEFAULT_REGION_ID);
            }
            region.getData().setBounds(new CListLatLng());
        } else if (submode == SUB_MODE_HOLE) {
            if (region != null) {
                region.getData().setHoles(new ArrayList<CListLatLng>());
                addHole();
                getDeepZoomListener().addRegion(region, true);
            }

        }
    }


    /**
     * Measures the menu if it has not been laid out yet. With show set to true it slides from the
     * configured offset to width plus 8 dp past the left edge; with show set to false it runs the
     * reverse after a 300 ms delay.
     */
    private void showHideMenu(boolean show, FlowerMenu menu, AnimationUtils.SimpleAnimatorListener listener) {
        int width = menu.getWidth();

        if (width == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            menu.measure(spec, spec);
            width = menu.getMeasuredWidth();
        }

        float from, to;

        if (show) {
            from = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
            to = -width - ImageUtils.convertDpToPixel(8);
        } else {
            from = -width - ImageUtils.convertDpToPixel(8);
            to = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(menu, "translationX", from, to);
        menu.setTranslationX(from);
        anim.setDuration(300L);
        if (!show) anim.setStartDelay(300L);
        anim.start();
        if (listener != null) anim.addListener(listener);

    }


    @Override
    public DeepZoomListener getDeepZoomListener() {
        return this.listener.getDeepZoomListener();
    }

    @Override
    public GoogleMap getGoogleMap() {
        return this.listener.getGoogleMap();
    }


    /**
     * Single points and lines from the selector are ignored; only area selections draw rectangles.
     */
    @Override
    public void onPointSelected(Point point, boolean b) {

    }

    @Override
    public void onLineSelected(Point start, Point end) {
    }

    @Override
    public void onAreaSelected(Rect rect, int i) {
        if (blockSelectRegion) return;

        if (Math.abs(rect.left - rect.right) > 50 &&
                Math.abs(rect.top - rect.bottom) > 50) {

            Projection projection = CApplication.state().getProjection(getGoogleMap());
            Point point = new Point();
            point.x = rect.right;
            point.y = rect.top;
            LatLng maxPoint = projection.fromScreenLocation(point);

            point.x = rect.left;
            point.y = rect.bottom;
            LatLng minPoint = projection.fromScreenLocation(point);


            if (!MapUtils.isOnOverlay(projection, getDeepZoomListener().getMainGroundOverlay(), maxPoint)
                    || !MapUtils.isOnOverlay(projection, getDeepZoomListener().getMainGroundOverlay(), minPoint)
                    ) {
                CApplication.BUS.post(new ToastEvent(R.string.cant_place_marker_outside_building, Toast.LENGTH_SHORT));
                return;
            }

            point = new Point();
            point.x = rect.left;
            point.y = rect.top;
            LatLng latLngTopLeft = projection.fromScreenLocation(point);
            point = new Point();
            point.x = rect.right;
            point.y = rect.bottom;
            LatLng latLngBottomRight = projection.fromScreenLocation(point);

            if (CApplication.state().getZoomMode() == 1) {
                CFloor selectedFloor = CApplication.getInstance().getSelectedFloor();
                if (selectedFloor == null) return;
                latLngTopLeft = MapUtils.getPositionAfterScale(selectedFloor.getPosition(), latLngTopLeft, DeepZoomListener.REVERSE_SCALE_FACTOR);
                latLngBottomRight = MapUtils.getPositionAfterScale(selectedFloor.getPosition(), latLngBottomRight, DeepZoomListener.REVERSE_SCALE_FACTOR);
                maxPoint = MapUtils.getPositionAfterScale(selectedFloor.getPosition(), maxPoint, DeepZoomListener.REVERSE_SCALE_FACTOR);
                minPoint = MapUtils.getPositionAfterScale(selectedFloor.getPosition(), minPoint, DeepZoomListener.REVERSE_SCALE_FACTOR);
            }


            CRegionRectangleChecker.CRegionRectangleCheckerHolder holder = new CRegionRectangleChecker.CRegionRectangleCheckerHolder(latLngTopLeft, maxPoint, latLngBottomRight, minPoint);

            regionRectangleChecker.canDraw(holder, checkerCallback);

            svSelectorView.setIsEnable(false);

            blockSelectRegion = true;

        }
    }


    @Override
    public void onProgressChanged(int width, int height) {
        CRegionCircleChecker.CRegionCircleCheckerHolder holder = regionCircleChecker.getHolder();

        if (holder == null) return;

        changeEllipse(holder.getTouchPosition(), width, height, holder.getRotate());

    }


    /**
     * Receives the result of checkAllHolesAndShowLabelsFragment, on the main thread after the
     * background check or directly from onPreExecute.
     */
    public interface CheckHolesCallback {
        void onCheckComplete(boolean isCheckSuccessful);
    }


    /**
     * Cancels any pending redraw, waits 100 ms in the background, then draws the ellipse in
     * onPostExecute on the UI thread with the values captured at call time.
     */
    private void changeEllipse(final LatLng latLng, final double width, final double height, final int rotate) {

        if (changeEllipseAsync != null) changeEllipseAsync.cancel(true);
        changeEllipseAsync = new AsyncTaskEx<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // An interrupt, such as the one cancel(true) sends, is swallowed, and the task
                    // simply returns.
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                regionCircleChecker.canDraw(new CRegionCircleChecker.CRegionCircleCheckerHolder(latLng, width, height, rotate), checkerCallback);
                super.onPostExecute(aVoid);
            }
        }.executeEx();

    }

    /**
     * A green dot 1.5 by 1.5 metres wide, centred on the vertex, at z-index 7.
     */
    private GroundOverlayOptions createMarkerOptionForAngle(LatLng latLng){
        return new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromResource(R.drawable.green_dot))
                .zIndex(7)
                .position(latLng, 1.5f, 1.5f);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CRegionCircleChecker.CRegionCircleCheckerHolder holder = regionCircleChecker.getHolder();

        if (holder == null) return;

        changeEllipse(holder.getTouchPosition(), holder.getWidthRadius(), holder.getHeightRadius(), seekBar.getProgress() - 180);

    }

    /**
     * Empty; rotation updates arrive through onProgressChanged alone.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
