/*
 * A process-wide singleton that holds three debug panels, one on/off flag for each, and the last
 * dragged position of each panel class. Callers read the panel names from getToolTips and the
 * flags from getActiveToolTips, and change a flag by index with setToolTipActive. They then call
 * createToolTips with an activity, which attaches the enabled panels to the nearest FrameLayout
 * above the content view and detaches the disabled ones. Each panel is a ToolTipView: it restores
 * its saved position after inflating and on resume, and records a new position while it is
 * dragged.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.util.HashMap;

public class ToolTipManager {
    private static ToolTipManager _instance = new ToolTipManager();
    /**
     * Indexes line up with the names in getToolTips and with toolTipsEnabled, so index 1 means
     * LocaleToolTip and "Locales".
     */
    private ToolTip[] toolTips = new ToolTip[]{new WebSessionManagerToolTip(), new LocaleToolTip(), new KeypairToolTip()};
    /**
     * All flags start false, so no panel shows until setToolTipActive turns one on.
     */
    private boolean[] toolTipsEnabled = new boolean[]{false, false,false};

    /**
     * Keyed by view class, so a new view instance of the same class, for example in another
     * activity, reopens where the last one was dragged.
     */
    private HashMap<Class<? extends ToolTipView>, Point> toolPoint = new HashMap<Class<? extends ToolTipView>, Point>();

    private ToolTipManager() {
    }

    public static CharSequence[] getToolTips() {
        return new CharSequence[]{"Web Session Manager", "Locales", "Keypair"};
    }

    public static boolean[] getActiveToolTips() {
        // Returns the backing array itself, so writes to it change which panels createToolTips
        // attaches.
        return _instance.toolTipsEnabled;
    }

    public static void setToolTipActive(int index, boolean enabled) {
        _instance.toolTipsEnabled[index] = enabled;
    }

    public static void createToolTips(Activity activity) {
        IApplicationComponentAPI applicationComponentAPI =  ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // If no application API is registered, panels are still processed; only a registered API
        // that reports a non-internal build stops here.
        if (applicationComponentAPI != null && !applicationComponentAPI.isInternalBuild()) {
            return;
        }

        for (int i = 0; i < _instance.toolTips.length; i++) {
            if (_instance.toolTipsEnabled[i]) {
                ToolTipView toolTipView = _instance.toolTips[i].getToolView(activity);

                if (toolTipView != null) {
                    addToolView(activity, toolTipView);
                }
            } else if (_instance.toolTips[i].getToolView(activity).getParent() != null) {
                View toolTipView = _instance.toolTips[i].getToolView(activity);
                ((ViewGroup) toolTipView.getParent()).removeView(toolTipView);
            }
        }
    }

    private static void addToolView(Activity activty, ToolTipView toolTipView) {
        FrameLayout parent = getParentFramelayout(activty.findViewById(android.R.id.content));

        // An already-attached view is skipped, so onSetUpLayout does not run twice. A view held by
        // another parent is detached first, because addView throws for a child that already has a
        // parent.
        if (parent != null && parent != toolTipView.getParent()) {
            if (toolTipView.getParent() != null) {
                ((ViewGroup) toolTipView.getParent()).removeView(toolTipView);
            }
            parent.addView(toolTipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            toolTipView.setElevation(24);
            toolTipView.bringToFront();
            // Layout setup runs only after the view is attached.
            toolTipView.onSetUpLayout();
        }
    }

    /**
     * Recursively returns the nearest FrameLayout strictly above the view, or null if there is
     * none; the view itself is never returned.
     */
    private static FrameLayout getParentFramelayout(View view) {
        FrameLayout parentFrame = null;
        if (view != null && view.getParent() != null && view.getParent() instanceof View) {
            View parentView = (View) view.getParent();
            if (parentView instanceof FrameLayout) {
                parentFrame = (FrameLayout) parentView;
            } else {
                parentFrame = getParentFramelayout(parentView);

            }
        }
        return parentFrame;
    }


    public interface ToolTip {
        ToolTipView getToolView(Context context);
    }

    public static abstract class ToolTipView extends FrameLayout implements LifecycleObserver {
        /**
         * Offset between the view's position and the finger, taken at touch down.
         */
        float dX, dY;

        public ToolTipView(Context context) {
            super(context);
            // Lifecycle callbacks arrive only when the context is a LifecycleOwner; with any other
            // context, the resume and destroy handlers are never called by a lifecycle.
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(this);
            }

        }

        protected void setLayout(int layoutId) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no root, and its layout params are replaced by
            // WRAP_CONTENT ones.
            addView(inflater.inflate(layoutId, null, false),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setToLastPoint();
        }

        private void setToLastPoint() {
            // There is no entry until the first drag, so before then the view stays where layout
            // placed it.
            Point point = _instance.toolPoint.get(this.getClass());
            if (point != null) {
                setPoint(point.x, point.y);
            }
        }

        /**
         * Moves the view back to the saved position on every resume.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void startCamera () {
            setToLastPoint();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Example: view at x=100 and finger at raw 130 give dX=-30; moving the finger
                    // to 180 places the view at 150, so the grab point stays under the finger.
                    dX = this.getX() - event.getRawX();
                    dY = this.getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX() + dX;
                    float y = event.getRawY() + dY;

                    setPoint(x, y);

                    // The stored position is truncated to int.
                    _instance.toolPoint.remove(this.getClass());
                    _instance.toolPoint.put(this.getClass(), new Point((int) x, (int) y));
                    break;
                default:
                    // Other actions, such as ACTION_UP, return false and are not consumed.
                    return false;
            }
            return true;
        }

        private void setPoint(float x, float y) {
            // A zero-length animation moves the view at once.
            this.animate()
                    .x(x)
                    .y(y)
                    .setDuration(0)
                    .start();
        }

        /**
         * Called once by addToolView, after the view is attached.
         */
        abstract void onSetUpLayout();
        /**
         * Empty by default; subclasses override it to release resources and call super.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy () {

        }
    }
}
