/*
 * Runs an on-map waypoint editor. A toolbar picks a brush color and a drawing tool, a flower menu
 * picks an editing action, and the SelectorView reports rectangles, lines and points, which are
 * forwarded with the current color to a WaypointManager. toggleWaypoints starts a session: it
 * caches the map and deep zoom listener from the host, slides the toolbar and menu in, and
 * registers the manager on the event bus. exit finds the selected floor's PositionData and calls
 * restoreCopy on it, then unregisters and clears the manager and slides everything back out. The
 * host activity or parent fragment supplies the map through IDeepZoomCallback, and the fragment in
 * turn serves the manager as its WaypointManagerListener. Camera, configuration and floor-change
 * events make the manager redraw.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowHideElementsEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.WaypointManager;
import com.melvolor.sdk.internal.ui.widgets.SelectorView;
import com.melvolor.sdk.internal.ui.widgets.WaypointFlowerMenu;
import com.melvolor.sdk.internal.ui.widgets.WaypointView;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public class WaypointFragment extends Fragment implements DeepZoomListener.OnDeepZoomCameraChangeListener, WaypointManager.WaypointManagerListener, SelectorView.ISelectorListener, Toolbar.OnMenuItemClickListener
{
    /**
     * Host callback, taken from the parent fragment when there is one and otherwise from the
     * activity; it is set to null in onDetach.
     */
    private IDeepZoomCallback listener;
    private View mainView;

    private Toolbar toolbar;
    private View shadow;
    /**
     * Margins requested through setPadding, kept so that onViewCreated can apply them once the
     * menu view exists; only the bottom value reaches the layout.
     */
    private int paddingTop, paddingBottom;

    private WaypointFlowerMenu wfmWaypointMenu;
    private WaypointManager   waypointManager;
    private WaypointView      waypointView;
    private SelectorView      svSelectorView;
    private GoogleMap         googleMap;
    private DeepZoomListener  deepZoomListener;

    /**
     * Brush color passed to every manager edit. The color menu item toggles it between 0 (green)
     * and 1 (red), and updateSubtitle labels any other value as ignore.
     */
    private byte    color = 0;
    private CRoute  floorRoute;
    /**
     * isEnable is set by init and cleared by exit only when a manager existed.
     */
    private boolean isEnable;
    /**
     * running guards toggleWaypoints against a second start and is cleared at the start of exit.
     */
    private boolean running;
    private MenuItem brush, toolMode;
    private FragmentActivity activity;

    public WaypointFragment()
    {
        isEnable = false;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = getActivity();
        Fragment parentFragment = getParentFragment();

        // When a parent fragment is present only the parent is checked, so an activity
        // implementing IDeepZoomCallback is not used in that case.
        if ((parentFragment == null && (!(activity instanceof IDeepZoomCallback))) || (parentFragment != null && (!(parentFragment instanceof IDeepZoomCallback))))
            throw new ClassCastException("Activity or parent fragment must implement IDeepZoomCallback interface");

        if (parentFragment != null)
            listener = (IDeepZoomCallback) parentFragment;
        else
            listener = (IDeepZoomCallback) activity;

        // The fragment stays registered for the whole attachment, so floor events arrive even
        // before an editing session starts.
        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach()
    {
        listener = null;
        activity = null;

        CApplication.BUS.unregister(this);
        // The menu and selector views were registered in onViewCreated and are unregistered here,
        // at detach.
        CApplication.BUS.unregister(wfmWaypointMenu);
        CApplication.BUS.unregister(svSelectorView);

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_waypoint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mainView = view;

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.waypoint_editor);
        brush = toolbar.getMenu().findItem(R.id.action_color);
        toolMode = toolbar.getMenu().findItem(R.id.action_editor_tool);
        // Clicks on the color and tool items are handled in onMenuItemClick below.
        toolbar.setOnMenuItemClickListener(this);

        wfmWaypointMenu = (WaypointFlowerMenu) view.findViewById(R.id.wfmWaypointMenu);
        waypointView = (WaypointView) view.findViewById(R.id.wvWaypoint);
        svSelectorView = (SelectorView) view.findViewById(R.id.svSelectorView);
        svSelectorView.setSelectorListener(this);
        svSelectorView.setVisibility(View.VISIBLE);
        // The whole editor starts hidden. editWaypointMode makes it visible, and
        // simpleAnimatorListener hides it again after the menu slides out.
        view.setVisibility(View.GONE);

        shadow = view.findViewById(R.id.shadow);

        CApplication.BUS.register(wfmWaypointMenu);
        CApplication.BUS.register(svSelectorView);

        // Applies any margins that were set through setPadding before the view existed.
        setPadding(paddingTop, paddingBottom);
    }

    public void save()
    {
        // Passes id 3 to onMenuClick, the same entry point the flower menu leaves use; nothing
        // happens when no manager exists.
        if (waypointManager != null)
            waypointManager.onMenuClick(3);
    }

    public void exit()
    {
        // running and the route are reset even when no session was started, and the PositionData
        // restore below also runs in that case.
        running = false;
        floorRoute = null;

        CBuilding building = CApplication.state().selectedBuilding();
        if (building != null)
        {
            CFloor floor = CApplication.state().selectedFloor();
            if (floor != null)
            {
                // Finds the PositionData whose floor id equals the selected floor's server id and
                // calls restoreCopy on it; the loop stops at the first match.
                ArrayList<PositionData> map = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
                if (map != null)
                {
                    PositionData copy = null;
                    for (PositionData data : map)
                    {
                        if (floor.getServerId() == data.getFloorId().longValue())
                        {
                            copy = data;
                            break;
                        }
                    }
                    if (copy != null)
                        copy.restoreCopy();
                }
            }
        }

        // The view and bus teardown runs only when a manager exists, and this is also the only
        // place isEnable is cleared.
        if (waypointManager != null)
        {
            CApplication.BUS.unregister(waypointManager);
            waypointManager.clearWaypoint();
            waypointManager = null;

            // Only a visible toolbar is animated out; showHideToolbar also skips the hide when the
            // toolbar sits above its resting place.
            if (toolbar.getVisibility() == View.VISIBLE)
                showHideToolbar(false);

            waypointView.setOnTouchListener(null);

            if (waypointView.isShown())
            {
                waypointView.setMode(2);
                waypointView.invalidate();
                waypointView.setVisibility(View.GONE);
            }

            wfmWaypointMenu.setFlowerMenuListener(null);
            // isStart true slides the menu off to the left. When the slide ends,
            // simpleAnimatorListener hides the root view and closes the menu.
            showHideMenu(true, wfmWaypointMenu, simpleAnimatorListener);

            // Undoes the rotate-gesture lock set in editWaypointMode.
            listener.getGoogleMap().getUiSettings().setRotateGesturesEnabled(true);

            isEnable = false;
            CApplication.BUS.post(new ShowHideElementsEvent(true).setDelayed(true));
        }
    }

    public void toggleWaypoints()
    {
        // A second call while a session is open does nothing until exit clears the flag.
        if (running)
            return;

        // Caching the map and deep zoom listener must come before editWaypointMode, which reads
        // googleMap.
        init();

        showHideToolbar(true);

        // The manager is registered on the bus here, and exit() unregisters it. Managers
        // created by editRouteData() or deleteRoute() are reused here and registered as well.
        if (waypointManager == null)
        {
            waypointManager = new WaypointManager(activity, this);
        }
        CApplication.BUS.register(waypointManager);

        editWaypointMode();
        // running is set only after the views, menu and manager are ready.
        running = true;
    }

    public void editRouteWaypoints(CRoute route)
    {
        CBuilding building = CApplication.state().selectedBuilding();
        if (building != null)
        {
            // The route is stored before the session opens, so getRoute already returns it when
            // the manager is active; without a selected building neither step runs.
            applyWaypoints(route);
            toggleWaypoints();
        }

    }

    public void editRouteData(CRoute route)
    {
        // Creates the manager lazily without registering it on the bus; a later toggleWaypoints
        // reuses it and registers it.
        if (waypointManager == null)
            waypointManager = new WaypointManager(activity, this);
        waypointManager.updateRouteData(route);
    }

    public void deleteRoute(String routeName)
    {
        if (waypointManager == null)
            waypointManager = new WaypointManager(activity, this);
        waypointManager.deleteRoute(routeName);
    }

    private void applyWaypoints(CRoute route)
    {
        floorRoute = route;
        // A renamed route is applied under its old name. For example, a route renamed from A to B
        // applies the waypoints stored as A. Callers must ensure a building is selected, as
        // editRouteWaypoints does.
        String name = route.getOldRouteName() != null ? route.getOldRouteName() : route.getRouteName();
        CApplication.state().selectedBuilding().applyWaypoints(name, false);
    }

    private void init()
    {
        // Both values are fetched from the host only once and then reused by later sessions.
        if (deepZoomListener == null)
            deepZoomListener = listener.getDeepZoomListener();

        if (googleMap == null)
            googleMap = listener.getGoogleMap();

        isEnable = true;

    }

    private void editWaypointMode()
    {
        CApplication.BUS.post(new ShowHideElementsEvent(false, false, false, true, false));
        mainView.setVisibility(View.VISIBLE);
        waypointView.setVisibility(View.VISIBLE);

        // Four leaves are spread up to an end angle of 150. Leaf 1 is preselected, matching the
        // onMenuClick(1) call further down.
        wfmWaypointMenu.setEndAngle(150);
        wfmWaypointMenu.setLeavesCount(4);

        toolbar.setTitle(R.string.caption_waypoint_editor);
        updateSubtitle();
        wfmWaypointMenu.reInit();
        wfmWaypointMenu.switchLeaf(1);

        // isStart false slides the menu in after a 300 ms delay; the menu is opened and the
        // manager redrawn only when that animation finishes.
        showHideMenu(false, wfmWaypointMenu, new AnimationUtils.SimpleAnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                wfmWaypointMenu.openMenu();
                if (waypointManager != null)
                    waypointManager.invalidate();
            }
        });

        // Sets the menu GONE after its slide-in has been started; it is set VISIBLE again a few
        // steps below.
        hidePreviousMenus();

        final CFloor floor = CApplication.state().selectedFloor();
        // ========= Load original positionData
        if (floor != null)
        {
            // The PositionData list is fetched in onPreExecute on the calling thread, the matching
            // floor entry's restoreCopy runs in the background, and the manager redraws in
            // onPostExecute.
            new AsyncTaskEx<Void, Void, Void>()
            {
                ArrayList<PositionData> map;

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    map = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
                }

                @Override
                protected Void doInBackground(Void... params)
                {
                    if (map != null)
                    {
                        PositionData copy = null;
                        for (PositionData data : map)
                        {
                            if (data.getFloorId().longValue() == floor.getServerId())
                            {
                                copy = data;
                                break;
                            }
                        }
                        if (copy != null)
                            copy.restoreCopy();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    super.onPostExecute(aVoid);
                    if (waypointManager != null)
                        waypointManager.invalidate();
                }
            }.executeEx();
        }
        wfmWaypointMenu.setVisibility(View.VISIBLE);

        // Leaf 1 is the default action at session start.
        if (waypointManager != null)
            waypointManager.onMenuClick(1);

        // Rotation stays off while editing; exit turns it back on.
        if (googleMap != null)
            googleMap.getUiSettings().setRotateGesturesEnabled(false);

        updateSubtitle();
        wfmWaypointMenu.setOnLeafClickListener(new FlowerMenu.OnLeafClickListener()
        {
            @Override
            public void onLeafClick(int leafId)
            {
                wfmWaypointMenu.switchLeaf(leafId);
                if (waypointManager != null)
                    waypointManager.onMenuClick(leafId);
                if (svSelectorView != null)
                    svSelectorView.setIsEnable(leafId == 0 || leafId == 2);

            }
        });
    }

    private void updateSubtitle()
    {
        // 0 maps to the green label, 1 to the red label and any other value to the ignore label.
        String color = getString((this.color == 0) ? R.string.color_green : ((this.color == 1) ? R.string.color_red : R.string.color_ignore));
        String tool;
        // Tool labels follow the selector modes set in onMenuItemClick; an unknown mode is shown
        // as the simple rectangle.
        switch (svSelectorView.getMode())
        {
            case 0:
                tool = getString(R.string.action_rectangle_simple);
                break;
            case 1:
                tool = getString(R.string.action_rectangle_border);
                break;
            case 2:
                tool = getString(R.string.action_line);
                break;
            case 3:
                tool = getString(R.string.action_fill);
                break;
            case 4:
                tool = getString(R.string.action_single_dot);
                break;
            default:
                tool = getString(R.string.action_rectangle_simple);
        }

        // Both labels fill mode_format. For example, mode 2 with color 1 shows the line label
        // together with the red label.
        toolbar.setSubtitle(getString(R.string.mode_format, tool, color));
    }

    private void hidePreviousMenus()
    {
        wfmWaypointMenu.setVisibility(View.GONE);
    }

    /**
     * Event to reDraw marks in case of camera change
     *
     * @param cameraPosition {@link CameraPosition} information about current camera position
     * @param mode           camera change mode
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition, int mode)
    {
        if (waypointManager != null)
            waypointManager.invalidate();
    }

    @Override
    public GoogleMap getGoogleMap()
    {
        return listener.getGoogleMap();
    }

    @Override
    public Context getContext()
    {
        // Returns the activity cached in onAttach rather than using the fragment's own lookup, so
        // it returns null after onDetach.
        return activity;
    }

    @Override
    public CRoute getRoute()
    {
        return floorRoute;
    }

    @Override
    public WaypointView getWaypointView()
    {
        return waypointView;
    }

    @Override
    public CFloor getFloor()
    {
        // A selected floor is reported only while a building is also selected.
        CBuilding building = CApplication.state().selectedBuilding();
        return building != null ? CApplication.state().selectedFloor() : null;
    }

    @Override
    public CBuilding getSelectedBuilding()
    {
        return CApplication.state().selectedBuilding();
    }

    @Override
    public GroundOverlay getGroundOverlay()
    {
        // Returns null until init has fetched the deep zoom listener, that is, before the first
        // session.
        if (deepZoomListener == null)
            return null;

        return deepZoomListener.getMainGroundOverlay();

    }

    @Override
    public boolean onBackPressedImpl()
    {
        // A back press ends the session through exit.
        exit();
        return false;
    }

    @Override
    public DeepZoomListener getDeepZoomListener()
    {
        return listener.getDeepZoomListener();
    }

    public boolean isEnable()
    {
        return isEnable;
    }

    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event)
    {
        // Acts only while a manager exists.
        if (waypointManager != null && waypointView != null)
        {
            ArrayList<PositionData> map = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
            if (map != null)
            {
                PositionData copy = null;
                // Unlike the lookups in exit and editWaypointMode, this loop does not break, so if
                // several entries match the new floor's server id, the last one is restored.
                for (PositionData data : map)
                {
                    if (data.getFloorId().longValue() == event.getFloor().getServerId())
                        copy = data;
                }
                if (copy != null)
                    copy.restoreCopy();
            }
            waypointManager.invalidate();
        }
    }

    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event)
    {
        if (waypointManager != null && waypointView != null)
        {
            // Picking a floor detaches touch input from the waypoint view and clears the manager's
            // waypoints.
            waypointView.setOnTouchListener(null);
            waypointManager.clearWaypoint();
        }
    }

    // ============================== ANIMATIONS ==============================
    private AnimationUtils.SimpleAnimatorListener simpleAnimatorListener = new AnimationUtils.SimpleAnimatorListener()
    {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            super.onAnimationEnd(animation);
            // Runs after the hide slide, so the root view disappears only once the menu is
            // off-screen.
            mainView.setVisibility(View.GONE);
            wfmWaypointMenu.setVisibility(View.GONE);
            wfmWaypointMenu.closeMenu();
        }
    };

    private void showHideMenu(boolean isStart, FlowerMenu flowerMenu, AnimationUtils.SimpleAnimatorListener listener)
    {
        // A menu that has not been laid out reports width 0, so it is measured unconstrained to
        // get the width needed for the off-screen position.
        int width = flowerMenu.getWidth();
        if (width == 0)
        {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            flowerMenu.measure(widthSpec, heightSpec);
            width = flowerMenu.getMeasuredWidth();
        }

        float from, to;
        if (isStart)
        {
            // isStart true hides the menu: it moves from the resource offset to fully past the
            // left edge. For example, a 200 px menu with 8 dp at density 2 (16 px) ends at -216.
            from = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
            to = -width - ImageUtils.convertDpToPixel(8);
        }
        else
        {
            from = -width - ImageUtils.convertDpToPixel(8);
            to = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);

        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(flowerMenu, "translationX", from, to);
        // The start value is applied at once, so during the show delay the menu waits at the start
        // position rather than where it last stood.
        flowerMenu.setTranslationX(from);

        animator.setDuration(300);

        // Showing waits 300 ms, the same delay the toolbar uses when it slides in.
        if (!isStart)
            animator.setStartDelay(300);

        animator.start();

        if (listener != null)
            animator.addListener(listener);
    }

    private void showHideToolbar(boolean needToShow)
    {
        int toHeight = toolbar.getHeight();
        int shadowHeight = this.shadow.getHeight();

        // An unmeasured toolbar or shadow is measured with an exact zero width and free height,
        // then both are placed in the hidden position before any animation.
        if (toHeight == 0 || shadowHeight == 0)
        {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            toolbar.measure(widthSpec, heightSpec);
            this.shadow.measure(widthSpec, heightSpec);

            toHeight = toolbar.getMeasuredHeight();
            shadowHeight = this.shadow.getMeasuredHeight();

            toolbar.setTranslationY(-toHeight);
            // For example, a 56 px toolbar with a 4 px shadow is placed at -56, and the shadow at
            // -60, just above it.
            this.shadow.setTranslationY(-toHeight - shadowHeight);
        }

        // Hides only from a position at or below rest. Both views move up by the toolbar height,
        // and the shadow by its own height more.
        if (!needToShow && toolbar.getTranslationY() >= 0)
        {
            float to = -toHeight;

            AnimatorSet animationSet = new AnimatorSet();
            ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(toolbar, "translationY", 0, to);
            ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(shadow, "translationY", 0, to - shadowHeight);

            animationSet.setDuration(300);
            animationSet.playTogether(toolbarAnim, shadowAnim);
            animationSet.start();
        }
        else if (needToShow && toolbar.getTranslationY() <= 0)
        {
            // Shows when the toolbar is at or above rest, always restarting from fully hidden,
            // after a 300 ms delay that matches the menu slide-in.
            shadow.setVisibility(View.VISIBLE);
            float from = -toHeight;

            AnimatorSet animationSet = new AnimatorSet();
            ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(toolbar, "translationY", from, 0);
            ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(shadow, "translationY", from - shadowHeight, 0);

            animationSet.setDuration(300);
            animationSet.setStartDelay(300);
            animationSet.playTogether(toolbarAnim, shadowAnim);
            animationSet.start();
        }
    }

    public void setPadding(int top, int bottom)
    {
        // The values are stored first, so onViewCreated can apply them when the view does not
        // exist yet; only the bottom margin changes and the other margins are kept.
        paddingTop = top;
        paddingBottom = bottom;

        if (wfmWaypointMenu == null)
            return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wfmWaypointMenu.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom);
        wfmWaypointMenu.setLayoutParams(params);

        wfmWaypointMenu.invalidate();
    }

    // ================= SelectorListener =================
    @Override
    public void onAreaSelected(Rect rect, int type)
    {
        // Selections are dropped when no manager exists; otherwise the current brush color goes
        // with them.
        if (waypointManager != null)
            waypointManager.selectArea(rect, type, color);
    }

    @Override
    public void onPointSelected(Point rect, boolean isFill)
    {
        if (waypointManager != null)
        {
            // The progress dialog shown here is hidden in both the success and the failure
            // callback.
            CApplication.BUS.post(ProgressDialogEvent.show());
            waypointManager.fill(rect, color, isFill, new Callback<Void>()
            {
                @Override
                public void success(Void response)
                {
                    CApplication.BUS.post(ProgressDialogEvent.hide());
                }

                @Override
                public void failure(Throwable e)
                {
                    // Any failed fill is reported as an oversized area, whatever the Throwable
                    // was.
                    CApplication.BUS.post(new ToastEvent("Area is too large. Add some borders and then try again.", Toast.LENGTH_SHORT));
                    CApplication.BUS.post(ProgressDialogEvent.hide());
                }
            });
        }
    }

    @Override
    public void onLineSelected(Point start, Point finish)
    {
        if (waypointManager != null)
            waypointManager.line(start, finish, color);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {

        if (item.getItemId() == R.id.action_color)
        {
            // Only the values 0 and 1 toggle; any other color leaves the brush unchanged but still
            // refreshes the subtitle.
            if (color == 0)
            {
                color = 1;
                brush.setIcon(R.drawable.ic_editor_brush_red);
            }
            else if (color == 1)
            {
                color = 0;
                brush.setIcon(R.drawable.ic_editor_brush_green);
            }

            updateSubtitle();
            return true;
        }

        // Each tool item sets the selector mode read by updateSubtitle, re-enables the selector
        // even if the current leaf had disabled it, and swaps the tool icon.
        if (item.getItemId() == R.id.action_mode_rectangle_simple)
        {
            svSelectorView.setMode(0);
            svSelectorView.setIsEnable(true);
            toolMode.setIcon(R.drawable.ic_editor_rectangle);
            updateSubtitle();
            return true;
        }

        if (item.getItemId() == R.id.action_mode_rectangle_with_border)
        {
            svSelectorView.setMode(1);
            svSelectorView.setIsEnable(true);
            toolMode.setIcon(R.drawable.ic_editor_rectangle_empty);
            updateSubtitle();
            return true;
        }

        if (item.getItemId() == R.id.action_mode_line)
        {
            svSelectorView.setMode(2);
            svSelectorView.setIsEnable(true);
            toolMode.setIcon(R.drawable.ic_editor_line);
            updateSubtitle();
            return true;
        }

        if (item.getItemId() == R.id.action_mode_fill)
        {
            svSelectorView.setMode(3);
            svSelectorView.setIsEnable(true);
            toolMode.setIcon(R.drawable.ic_editor_fill);
            updateSubtitle();
            return true;
        }

        if (item.getItemId() == R.id.action_mode_single_dot)
        {
            svSelectorView.setMode(4);
            svSelectorView.setIsEnable(true);
            toolMode.setIcon(R.drawable.ic_editor_dot);
            updateSubtitle();
            return true;
        }
        // Returns false for items not handled here.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Redraws the waypoints after a configuration change such as a rotation.
        if (waypointManager != null)
            waypointManager.invalidate();
    }

    public boolean isRunning()
    {
        return running;
    }
}
