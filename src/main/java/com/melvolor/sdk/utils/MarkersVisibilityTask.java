/*
 * Decides, after a zoom change, which map markers and their ground overlays should appear or
 * disappear, and fades them in or out. onPreExecute records each marker's current visibility keyed
 * by marker id. doInBackground then waits, compares that record with each item's rules for the new
 * zoom, timestamp and POI filter, and publishes a MarkerVisibilityHolder for each marker to
 * change. onProgressUpdate applies each holder through the static fade helpers. Those helpers, and
 * the floor-ground animations, can also be called on their own, and all of them animate through
 * ObjectAnimator.
 */
package com.melvolor.sdk.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CTransit;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The new zoom level is the single parameter, read as params[0]. The callback is asked for markers
 * and lookup maps in both phases, so the marker list is read twice: once for the visibility record
 * and once for the decisions.
 */
class MarkersVisibilityTask extends AsyncTaskEx<Float, MarkersVisibilityTask.MarkerVisibilityHolder, Void> {

    /**
     * Fade length in milliseconds for the default fades. TASK_DELAY is the wait in milliseconds
     * before the background pass reads any state.
     */
    private static final int DEFAULT_DURATION = 200;
    private static final long DEFAULT_DELAY = 0;
    private static final int TASK_DELAY = 300;

    private final MarkerVisibilityTaskCallback callback;
    /**
     * Marker id to visibility, as seen in onPreExecute. Markers with no entry are skipped by
     * doInBackground, so markers added after onPreExecute are left alone for this run.
     */
    private final Map<String, Boolean> visibilityMap = new HashMap<>();
    /**
     * When true, beacon items are skipped entirely and keep whatever state they already have.
     */
    private boolean beaconsHided;
    /**
     * Time passed to CLabel.couldBeShown. A value of 0 means the clock is read at the moment of
     * each check instead.
     */
    private long timestamp;
    private PoiFilter poiFilter;

    public MarkersVisibilityTask(MarkerVisibilityTaskCallback callback, long timestamp, PoiFilter poiFilter) {
        this.callback = callback;
        this.timestamp = timestamp;
        this.poiFilter = poiFilter;
    }

    /**
     * Returns this so it can be chained after the constructor, before the task is started.
     */
    public MarkersVisibilityTask setBeaconsHided(boolean beaconsHided) {
        this.beaconsHided = beaconsHided;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        final List<Marker> markers = callback.getMarkers();
        final Map<String, GroundOverlay> groundOverlays = callback.getGroundOverlays();
        for (Marker marker : markers) {
            // For items with a ground overlay, the overlay's visibility is what gets recorded,
            // because onProgressUpdate switches such a marker at once and fades only the overlay.
            final GroundOverlay overlay = groundOverlays.get(marker.getId());
            if (overlay != null) {
                visibilityMap.put(marker.getId(), overlay.isVisible());
            } else {
                visibilityMap.put(marker.getId(), marker.isVisible());
            }
        }
    }

    @Override
    protected Void doInBackground(Float... params) {
        final float newZoom = params[0];
        try {
            // Waits 300 ms before reading map state. An interrupt is swallowed, and the cancel
            // check below decides whether to continue.
            Thread.sleep(TASK_DELAY);
        } catch (InterruptedException ignored) {
        }
        if (isCancelled()) {
            return null;
        }
        final List<Marker> markers = callback.getMarkers();
        final Map<String, CMapItem> mapItems = callback.getMapItems();
        final Map<String, GroundOverlay> groundOverlays = callback.getGroundOverlays();
        final Map<String, CTransit> transits = callback.getTransits();
        for (Marker marker : markers) {
            if (isCancelled()) {
                return null;
            }
            final boolean wasVisible;
            // No recorded entry means the marker did not exist in onPreExecute, so it is skipped.
            final Boolean visibility = visibilityMap.get(marker.getId());
            if (visibility == null) {
                continue;
            } else {
                wasVisible = visibility;
            }
            final CMapItem cMapItem = mapItems.get(marker.getId());
            final boolean isBeacon = cMapItem instanceof CBeacon;

            if (isBeacon && beaconsHided) {
                continue;
            }

            // Transit markers have no CMapItem. They and adaptive displays are shown only for zoom
            // 17 to 25 inclusive, and a holder is published on every run whatever their earlier
            // state: zoom 16.5 hides them, zoom 20 shows them.
            if (cMapItem == null && transits.get(marker.getId()) != null) {
                final boolean couldBeShown = newZoom >= 17 && newZoom <= 25;
                publishProgress(new MarkerVisibilityHolder(marker, couldBeShown));
                continue;
            }

            if (cMapItem instanceof CAdaptiveDisplay) {
                final boolean couldBeShown = newZoom >= 17 && newZoom <= 25;
                publishProgress(new MarkerVisibilityHolder(marker, couldBeShown));
                continue;
            }

            // Floor items start from their zoom rule. Anything else, including a null item, starts
            // as false, so a visible marker with neither an item nor a transit is faded out.
            boolean couldBeShown = cMapItem instanceof CFloorItem && ((CFloorItem) cMapItem).couldBeShown(newZoom);
            if (cMapItem instanceof CLabel) {
                // Labels also need a time check, made against the fixed timestamp or, when that is
                // 0, the current clock.
                long currentTimestamp = timestamp;
                if (timestamp == 0) {
                    currentTimestamp = System.currentTimeMillis();
                }
                couldBeShown &= ((CLabel) cMapItem).couldBeShown(currentTimestamp);
            }
            if (cMapItem instanceof CFloorItem) {
                couldBeShown &= ((CFloorItem) cMapItem).couldBeShown(poiFilter);
            }
            // Static icons, static texts and beacons are drawn through a ground overlay. The
            // overlay may be null here, in which case onProgressUpdate falls back to fading the
            // marker.
            if ((cMapItem instanceof CIcon && ((CIcon) cMapItem).isStatic()) || (cMapItem instanceof CFloorItemText && ((CFloorItemText) cMapItem).isStatic()) || isBeacon) {
                final GroundOverlay overlay = groundOverlays.get(marker.getId());
                // Only changes are published: for example, wasVisible true with couldBeShown true
                // publishes nothing.
                if (couldBeShown && !wasVisible) {
                    publishProgress(new MarkerVisibilityHolder(overlay, marker, true));
                } else if (!couldBeShown && wasVisible) {
                    publishProgress(new MarkerVisibilityHolder(overlay, marker, false));
                }
            } else {
                if (couldBeShown && !wasVisible) {
                    publishProgress(new MarkerVisibilityHolder(marker, true));
                } else if (!couldBeShown && wasVisible) {
                    publishProgress(new MarkerVisibilityHolder(marker, false));
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(MarkerVisibilityHolder... values) {
        final MarkerVisibilityHolder holder = values[0];
        if (holder.getOverlay() != null) {
            if (holder.couldBeShown()) {
                holder.getMarker().setVisible(true);
                MarkersVisibilityTask.fadeIn(holder.getOverlay());
            } else {
                holder.getMarker().setVisible(false);
                MarkersVisibilityTask.fadeOut(holder.getOverlay());
            }
        } else if (holder.getMarker() != null) {
            if (holder.couldBeShown()) {
                MarkersVisibilityTask.fadeIn(holder.getMarker());
            } else {
                MarkersVisibilityTask.fadeOut(holder.getMarker());
            }
        }
    }

    /**
     * Animates alpha from 1 to 0 over 200 ms and hides the marker at the end. It runs if the
     * marker is visible or fully opaque, and always starts from 1 even when the current alpha is
     * lower.
     */
    public static void fadeOut(final Marker marker) {
        if (marker.getAlpha() == 1f || marker.isVisible()) {
            makeAnimation(marker, "alpha", 1, 0, DEFAULT_DURATION, DEFAULT_DELAY, new Runnable() {
                public void run() {
                    marker.setAlpha(0f);
                    marker.setVisible(false);
                }
            });
        }
    }

    public static void fadeIn(final Marker marker) {
        // Sets alpha to 0 and makes the marker visible before animating, so the 0 to 1 animation
        // starts from fully transparent.
        if (marker.getAlpha() == 0f || !marker.isVisible()) {
            marker.setAlpha(0f);
            marker.setVisible(true);
            makeAnimation(marker, "alpha", 0, 1, DEFAULT_DURATION, DEFAULT_DELAY, new Runnable() {
                public void run() {
                    marker.setAlpha(1f);
                    marker.setVisible(true);
                }
            });
        }
    }

    /**
     * GroundOverlay transparency runs opposite to alpha: 0 is opaque and 1 is invisible, so fading
     * out animates from 0 to 1 and hides the overlay at the end.
     */
    private static void fadeOut(final GroundOverlay overlay) {
        if (overlay.getTransparency() == 0f || overlay.isVisible()) {
            makeAnimation(overlay, "transparency", 0, 1, DEFAULT_DURATION, DEFAULT_DELAY, new Runnable() {
                public void run() {
                    overlay.setTransparency(1f);
                    overlay.setVisible(false);
                }
            });
        }
    }

    public static void fadeIn(final GroundOverlay overlay) {
        // Starts from fully transparent and visible, then animates transparency from 1 to 0.
        if (overlay.getTransparency() == 1f || !overlay.isVisible()) {
            overlay.setTransparency(1f);
            overlay.setVisible(true);
            makeAnimation(overlay, "transparency", 1, 0, DEFAULT_DURATION, DEFAULT_DELAY, new Runnable() {
                public void run() {
                    overlay.setTransparency(0f);
                    overlay.setVisible(true);
                }
            });
        }
    }

    /**
     * Fades a floor's overlay in from fully transparent, using the caller's duration and delay,
     * then posts FloorChangedEvent on the application bus. A null overlay is logged and nothing is
     * posted.
     */
    public static void fadeInGround(final CFloor floor, final GroundOverlay overlay, int duration, long delay) {
        if (overlay == null) {
            Log.e("MarkersVisibilityTask", "Ground overlay marker is null, skipping ");
            return;
        }
        overlay.setTransparency(1f);
        overlay.setVisible(true);
        makeAnimation(overlay, "transparency", 1, 0, duration, delay, new Runnable() {
            public void run() {
                overlay.setTransparency(0f);
                overlay.setVisible(true);
                CApplication.BUS.post(new FloorChangedEvent(floor, overlay));
            }
        });
    }

    /**
     * Makes the overlay transparent while growing it; both animations run together for duration
     * ms. For example, a 100 x 50 overlay ends at 120 x 60 and fully transparent. Size is captured
     * once, so each update scales from the starting size, and the caller's listener gets the end
     * callback.
     */
    public static void fadeGroundUp(final GroundOverlay overlay, int duration, Animator.AnimatorListener listener) {
        overlay.setTransparency(1f);
        overlay.setVisible(true);

        final ObjectAnimator changeAlpha = ObjectAnimator.ofFloat(overlay, "transparency", 0, 1f);
        ValueAnimator scaleUp = ValueAnimator.ofFloat(1f, 1.2f);
        final float width = overlay.getWidth();
        final float height = overlay.getHeight();
        scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                overlay.setDimensions(width * value, height * value);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet(); //Set up a new animator set

        //Play the animations together
        animatorSet.playTogether(changeAlpha, scaleUp);


        animatorSet.setDuration(duration);
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Fades the overlay in over 1500 ms while a zero-length animator sets its size from 1.2 to 1
     * times the captured size. FloorChangedEvent is posted from the scale animator's end listener,
     * not from the end of the fade.
     */
    public static void fadeGroundDown(final CFloor floor, final GroundOverlay overlay, int duration) {
        overlay.setTransparency(1f);
        overlay.setVisible(true);

        final ObjectAnimator changeAlpha = ObjectAnimator.ofFloat(overlay, "transparency", 1, 0);
        ValueAnimator scaleDown = ValueAnimator.ofFloat(1.2f, 1f);
        final float width = overlay.getWidth();
        final float height = overlay.getHeight();
        scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                overlay.setDimensions(width * value, height * value);
            }
        });
        changeAlpha.setDuration(1500);
        scaleDown.setDuration(0);
        scaleDown.addListener(new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlay.setTransparency(0f);
                overlay.setVisible(true);
                CApplication.BUS.post(new FloorChangedEvent(floor, overlay));
            }
        });
        changeAlpha.start();
        scaleDown.start();
    }

    /**
     * ObjectAnimator drives the named property through its setter, so parameter must match a float
     * setter on object, such as setAlpha or setTransparency. onAnimationEnd runs from the
     * animator's end callback.
     */
    private static void makeAnimation(final Object object, final String parameter, final float fromValue, final float toValue, final int duration, final long delay, final Runnable onAnimationEnd) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(object, parameter, fromValue, toValue);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationEnd.run();
            }
        });
        animator.start();
    }

    /**
     * Public overlay fade-out with a completion callback. If the start condition fails, no
     * animation runs and onAnimationEnd is never called. A null callback is allowed.
     */
    public static void fadeOut(final GroundOverlay overlay, final Runnable onAnimationEnd) {
        if (overlay.getTransparency() == 0f || overlay.isVisible()) {
            makeAnimation(overlay, "transparency", 0, 1, DEFAULT_DURATION, DEFAULT_DELAY, new Runnable() {
                public void run() {
                    overlay.setTransparency(1f);
                    overlay.setVisible(false);
                    if (onAnimationEnd != null) {
                        onAnimationEnd.run();
                    }
                }
            });
        }
    }

    /**
     * Carries one visibility change from the background pass to onProgressUpdate. overlay stays
     * null when the two-argument constructor is used.
     */
    public static class MarkerVisibilityHolder {
        private Marker marker;
        private boolean couldBeShown;
        private GroundOverlay overlay;

        private MarkerVisibilityHolder(Marker marker, boolean couldBeShown) {
            this.marker = marker;
            this.couldBeShown = couldBeShown;
        }

        private MarkerVisibilityHolder(GroundOverlay overlay, final Marker marker, boolean couldBeShown) {
            this.overlay = overlay;
            this.couldBeShown = couldBeShown;
            this.marker  = marker;
        }

        public Marker getMarker() {
            return marker;
        }

        public GroundOverlay getOverlay() {
            return overlay;
        }

        public boolean couldBeShown() {
            return couldBeShown;
        }
    }

    /**
     * Supplies live map state. Every map is keyed by Marker.getId(), and getMarkers is read in
     * both onPreExecute and doInBackground.
     */
    public interface MarkerVisibilityTaskCallback {
        List<Marker> getMarkers();

        Map<String, CMapItem> getMapItems();

        Map<String, GroundOverlay> getGroundOverlays();

        Map<String, CTransit> getTransits();
    }

}
