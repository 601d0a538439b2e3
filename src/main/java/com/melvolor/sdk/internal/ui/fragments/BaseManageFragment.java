/*
 * Base for the fragments that manage a building screen, sharing their attach-time state and their
 * slide animations. When it attaches, it loads the current building's position data, the selected
 * building, a shared deep-zoom listener and a gesture detector that calls back into this class.
 * Building selection events then keep the building field up to date. Subclasses call the two
 * animation helpers to slide a flower menu sideways and a toolbar with its shadow vertically.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.ui.widgets.flowermenu.FlowerMenu;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.models.CBuilding;

import java.util.ArrayList;

public abstract class BaseManageFragment extends Fragment implements GestureDetector.OnGestureListener {

    // PADDING
    protected int paddingTop;
    /**
     * Stored by setPadding for subclasses to apply; nothing in this class reads them.
     */
    protected int paddingBottom;

    protected MainDeepZoomListener mainDeepZoomListener;
    protected GestureDetector gestureDetector;

    protected CBuilding building;
    /**
     * Position data list for the current building, loaded in onAttach before any subclass view
     * code runs.
     */
    protected ArrayList<PositionData> floorIdPositionDataMap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        floorIdPositionDataMap = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        // The screen manages the building selected when it opens; later selections replace it.
        building = CApplication.state().selectedBuilding();
        mainDeepZoomListener = MainDeepZoomListener.get();
        // This fragment is its own gesture listener, so subclasses get gestures by overriding the
        // callbacks below.
        gestureDetector = new GestureDetector(context, this);
    }

    protected abstract boolean onBackPressed();

    /**
     * A selection replaces the building. A deselection clears it only if it names the building
     * held now, so deselecting some other building leaves the current one in place.
     */
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        if (event.isSelected()) {
            building = event.getBuilding();
        } else {
            if (event.getBuilding().equals(building)) {
                building = null;
            }
        }
    }

    public void setPadding(int top, int bottom) {
        this.paddingTop = top;
        this.paddingBottom = bottom;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each default callback reports the gesture as unhandled; subclasses override only what
        // they need.
        return false;
    }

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

    /**
     * Slides the menu horizontally for 300 ms. isStart moves it from the dimension offset to just
     * past the left edge; otherwise it comes back in after a 300 ms delay.
     */
    protected void showHideMenu(boolean isStart, FlowerMenu flowerMenu, AnimationUtils.SimpleAnimatorListener simpleAnimatorListener) {
        int measuredWidth = flowerMenu.getWidth();
        // A width of 0 means the menu has not been laid out yet, so it is measured unconstrained
        // to get its natural width.
        if (measuredWidth == 0) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            flowerMenu.measure(measureSpec, measureSpec);
            measuredWidth = flowerMenu.getMeasuredWidth();
        }

        float startX, endX;
        if (isStart) {
            startX = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
            // The hidden position sits one menu width plus 8 dp left of zero; for example, a 200
            // px menu at 2x density ends at -216 px.
            endX = -measuredWidth - ImageUtils.convertDpToPixel(8);
        } else {
            startX = -measuredWidth - ImageUtils.convertDpToPixel(8);
            endX = getResources().getDimensionPixelSize(R.dimen.building_flower_menu_translation_x);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(flowerMenu, "translationX", startX, endX);
        // The start position is set before the animator runs, so no frame shows the menu at its
        // old place.
        flowerMenu.setTranslationX(startX);
        objectAnimator.setDuration(300);

        if (isStart == false) {
            objectAnimator.setStartDelay(300);
        }
        objectAnimator.start();
        if (simpleAnimatorListener != null) {
            objectAnimator.addListener(simpleAnimatorListener);
        }
    }

    /**
     * Slides the toolbar and its shadow together vertically. Hiding runs at once; showing waits
     * 300 ms.
     */
    protected void showHideToolbar(boolean needToShow, Toolbar toolbar, View toolbarShadow) {
        int toolbarHeight = toolbar.getHeight();
        int toolbarShadowHeight = toolbarShadow.getHeight();
        // Views not laid out yet are measured and parked in the hidden position, with the shadow
        // stacked just above the toolbar.
        if (toolbarHeight == 0 || toolbarShadowHeight == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            toolbar.measure(widthSpec, heightSpec);
            toolbarShadow.measure(widthSpec, heightSpec);
            toolbarHeight = toolbar.getMeasuredHeight();
            toolbarShadowHeight = toolbarShadow.getMeasuredHeight();
            toolbar.setTranslationY(-toolbarHeight);
            toolbarShadow.setTranslationY(-toolbarHeight - toolbarShadowHeight);
        }
        // Hides only when the toolbar is at or below its resting place; for example, a 56 px
        // toolbar with a 4 px shadow ends at -56 and -60.
        if (needToShow == false && toolbar.getTranslationY() >= 0) {
            float startY = -toolbarHeight;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator toolbarObjectAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", 0, startY);
            ObjectAnimator toolbarShadowObjectAnimator = ObjectAnimator.ofFloat(toolbarShadow, "translationY", 0, startY - toolbarShadowHeight);
            animatorSet.setDuration(300);
            animatorSet.playTogether(toolbarObjectAnimator, toolbarShadowObjectAnimator);
            animatorSet.start();
        } else if (needToShow == true && toolbar.getTranslationY() <= 0) {
            // The shadow is made visible before it slides back to 0.
            toolbarShadow.setVisibility(View.VISIBLE);
            float startY = -toolbarHeight;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator toolbarObjectAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", startY, 0);
            ObjectAnimator shadowObjectAnimator = ObjectAnimator.ofFloat(toolbarShadow, "translationY", startY - toolbarShadowHeight, 0);
            animatorSet.setDuration(300);
            animatorSet.setStartDelay(300);
            animatorSet.playTogether(toolbarObjectAnimator, shadowObjectAnimator);
            animatorSet.start();
        }
    }
}
