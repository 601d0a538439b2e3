/*
 * A navigation header that shows the current turn instruction with its icon, the current location,
 * and the remaining length of the current step and of the whole route, either as distance text or
 * as time text. The host must first push data in through setDirection, setLocation, setDistance
 * and setTotalDistance. The distance and time strings are cached in fields so that tapping the
 * distance block can swap modes without recomputing them. The header collapses by sliding seven
 * child views up by the panel height, and expands by sliding them back down. Button taps and the
 * two data lookups, travel mode and next floor, are delegated to a single listener.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.positioning.PathFrame;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.Route;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class TurnByTurnTopMenu extends LinearLayout {

    /**
     * Callbacks supplied by the host. The boolean results of onNextClicked and onPrevClicked are
     * ignored here. getTravelMode is consulted only when estimating time for outer frames, and
     * getNextPathFloor only for stairway and elevator transits.
     */
    public interface TurnByTurnTopMenuListener {
        boolean onNextClicked();
        boolean onPrevClicked();
        void onClickTurnByTurnDetails();
        void onClickCloseView();

        IGoogleDirectionsModule.TravelMode getTravelMode();
        CFloor getNextPathFloor(PathFrame pathFrame);
    }

    /**
     * Child views looked up once in init. llClose, llSpeaker, ivUpDown and the three shadow views
     * slide together with rlTopPoints when the panel collapses or expands.
     */
    private View llClose;
    private View llSpeaker;
    private LinearLayout distance;
    private ImageView ivUpDown;
    private ImageView ivSpeaker;
    private TextView tvSpeaker;
    private TextView tvDirection;
    private TextView tvLocation;
    private TextView tvDistance;
    private TextView tvTotalDistance;
    private ImageView ivDirection;
    private View shadowRight;
    private View shadowLeft;
    private View shadowCenter;
    private RelativeLayout rlTopPoints;
    private View btnLeft;
    private View btnRight;

    private TurnByTurnTopMenuListener listener;

    /**
     * When true, tvDistance and tvTotalDistance show time strings instead of distance strings.
     * setDistanceInTime changes only this flag, so the labels switch on the next setDistance or
     * setTotalDistance call.
     */
    private boolean inTimeDistance = false;
    /**
     * The state last requested through showHide, recorded even when no animation ran; ivUpDown
     * toggles against this value rather than against the panel's actual translation.
     */
    private boolean visibleTopMenu = false;

    public TurnByTurnTopMenu(Context context) {
        super(context);
        init();
    }

    public TurnByTurnTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TurnByTurnTopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TurnByTurnTopMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor, so all the view fields and click handlers are in place before
     * any public method can be called.
     */
    private void init() {
        inflate(getContext(), R.layout.widget_turn_by_turn_top_menu, this);
        rlTopPoints = (RelativeLayout) findViewById(R.id.rlTopPoints);
        llClose = findViewById(R.id.ll_close);
        llSpeaker = findViewById(R.id.ll_speaker);
        distance = (LinearLayout) findViewById(R.id.distance);
        ivUpDown = (ImageView) findViewById(R.id.ivUpDown);
        ivSpeaker = (ImageView) findViewById(R.id.iv_speaker);
        tvSpeaker = (TextView) findViewById(R.id.tv_speak);
        shadowRight = findViewById(R.id.shadowRight);
        shadowLeft = findViewById(R.id.shadowLeft);
        shadowCenter = findViewById(R.id.shadowCenter);
        tvDirection = (TextView) findViewById(R.id.tvDirection);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvTotalDistance = (TextView) findViewById(R.id.tvTotalDistance);
        ivDirection = (ImageView) findViewById(R.id.ivDirection);

        distance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, then the cached strings for the new mode are shown. If
                // either string of that mode is still null because setDistance or setTotalDistance
                // has not run yet, both labels keep their old text even though the mode has
                // changed.
                inTimeDistance = !inTimeDistance;
                if (inTimeDistance) {
                    if (timeDistance != null && timeTotalDistance != null) {
                        tvDistance.setText(timeDistance);
                        tvTotalDistance.setText(timeTotalDistance);
                    }
                } else {
                    if (travelDistance != null && travelTotalDistance != null) {
                        tvDistance.setText(travelDistance);
                        tvTotalDistance.setText(travelTotalDistance);
                    }
                }
            }
        });

        rlTopPoints.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tracking event is sent only when a listener is set, immediately before
                    // delegating to it.
                    CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_DETAILED_VIEWED", "User viewed detailed route");
                    listener.onClickTurnByTurnDetails();
                }
            }
        });

        ivUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHide(!visibleTopMenu);
            }
        });

        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPrevClicked();
                }
            }
        });
        btnRight = findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNextClicked();
                }
            }
        });

        llClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    CApplication.TRACKER.sendEvent("ROUTE", "ROUTE_STOPPED", "User cancelled route");
                    listener.onClickCloseView();
                }
            }
        });

        llSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The label and icon show the state being switched to: if speech is currently
                    // enabled, they read "Off" and show the off icon, and the stored preference is
                    // then inverted. This runs only when a listener is set, even though the
                    // listener itself is not called.
                    boolean currentValue = CApplication.getInstance().isUserEnabledTextToSpeech();

                    tvSpeaker.setText(currentValue ? "Off" : "On");
                    ivSpeaker.setImageResource(currentValue ? R.drawable.speaker_off : R.drawable.speaker_on);
                    CApplication.getInstance().setUserEnabledTextToSpeech(!currentValue);
                }
            }
        });

        // The arrows start hidden while still keeping their layout space; onPathFrameChanged
        // decides later whether they are shown.
        btnLeft.setVisibility(INVISIBLE);
        btnRight.setVisibility(INVISIBLE);
    }

    public void setListener(TurnByTurnTopMenuListener listener) {
        this.listener = listener;
    }

    public void showHide(boolean show) {
        // A fresh AnimationUtils.SimpleAnimatorListener is passed so that the two-argument
        // overload always has a listener to register or call.
        showHide(show, new AnimationUtils.SimpleAnimatorListener());
    }

    public void showHide(boolean show, Animator.AnimatorListener listener) {
        // Before the first layout pass the height is 0. In that case the panel is measured with an
        // exact width of 0 and an unbounded height to get its natural height. That measured height
        // is then used as the slide distance instead of 0.
        int height = rlTopPoints.getHeight();
        if (height == 0) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            rlTopPoints.measure(widthMeasureSpec, heightMeasureSpec);

            height = rlTopPoints.getMeasuredHeight();
        }

        // Set before any animation starts, so isVisibleTopMenu reports the requested state even
        // while the views are still moving.
        visibleTopMenu = show;

        // Hiding starts from 0 and is skipped once the panel has a negative translation. At
        // exactly 0 only hiding animates. With height 120, all seven views go from
        // 0 to -120.
        if (!show && rlTopPoints.getTranslationY() >= 0) {
            // All seven views receive the same negative offset and the same 300 ms duration, so
            // they move as one block.
            float offset = -height;
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator rlTopPointsTopAnimator = ObjectAnimator.ofFloat(rlTopPoints, "translationY", 0f, offset);
            ObjectAnimator ivUpDownTopAnimator = ObjectAnimator.ofFloat(ivUpDown, "translationY", 0f, offset);
            ObjectAnimator shadowRightTopAnimator = ObjectAnimator.ofFloat(shadowRight, "translationY", 0f, offset);
            ObjectAnimator shadowLeftTopAnimator = ObjectAnimator.ofFloat(shadowLeft, "translationY", 0f, offset);
            ObjectAnimator shadowCenterTopAnimator = ObjectAnimator.ofFloat(shadowCenter, "translationY", 0f, offset);
            ObjectAnimator llCloseTopAnimator = ObjectAnimator.ofFloat(llClose, "translationY", 0f, offset);
            ObjectAnimator llSpeakerTopAnimator = ObjectAnimator.ofFloat(llSpeaker, "translationY", 0f, offset);

            animatorSet.setDuration(300);
            animatorSet.playTogether(rlTopPointsTopAnimator, ivUpDownTopAnimator, shadowRightTopAnimator, shadowLeftTopAnimator, shadowCenterTopAnimator, llCloseTopAnimator, llSpeakerTopAnimator);
            animatorSet.addListener(listener);
            animatorSet.start();
        } else if (show && rlTopPoints.getTranslationY() < 0) {
            // Showing animates each view from -height back to 0. For example, with a height of
            // 120, every view goes from -120 to 0.
            float offset = -height;
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator rlTopPointsBottomAnimator = ObjectAnimator.ofFloat(rlTopPoints, "translationY", offset, 0f);
            ObjectAnimator ivUpDownBottomAnimator = ObjectAnimator.ofFloat(ivUpDown, "translationY", offset, 0f);
            ObjectAnimator shadowRightBottomAnimator = ObjectAnimator.ofFloat(shadowRight, "translationY", offset, 0f);
            ObjectAnimator shadowLeftBottomAnimator = ObjectAnimator.ofFloat(shadowLeft, "translationY", offset, 0f);
            ObjectAnimator shadowCenterBottomAnimator = ObjectAnimator.ofFloat(shadowCenter, "translationY", offset, 0f);
            ObjectAnimator llSpeakerBottomAnimator = ObjectAnimator.ofFloat(llSpeaker, "translationY", offset, 0f);
            ObjectAnimator llCloseBottomAnimator = ObjectAnimator.ofFloat(llClose, "translationY", offset, 0f);

            animatorSet.setDuration(300);
            animatorSet.addListener(listener);
            animatorSet.playTogether(rlTopPointsBottomAnimator, ivUpDownBottomAnimator, shadowRightBottomAnimator, shadowLeftBottomAnimator,
                    shadowCenterBottomAnimator, llSpeakerBottomAnimator, llCloseBottomAnimator);
            animatorSet.start();
        } else {
            listener.onAnimationEnd(null); // notify the listener even when no animation runs
        }
    }

    /**
     * Reflects the last request to showHide, not whether the slide animation has finished.
     */
    public boolean isVisibleTopMenu() {
        return visibleTopMenu;
    }

    public void setLocation(String location) {
        tvLocation.setText(location);
    }

    /**
     * The direction text is set first. For transits it is then overwritten with floor or entrance
     * wording. The icon is chosen by matching directionImgResources case-insensitively against
     * fixed phrases. An unmatched phrase, or a transit frame whose getToTransit is null, leaves
     * the previous icon in place.
     */
    public void setDirection(String direction, String directionImgResources, PathFrame frame) {
        tvDirection.setText(direction);

        if (directionImgResources.equalsIgnoreCase("Turn left")) {
            ivDirection.setImageResource(R.drawable.ic_direction_turn_left_white_48dp);
        } else if (directionImgResources.equalsIgnoreCase("Turn slight left")) {
            ivDirection.setImageResource(R.drawable.ic_direction_turn_slight_left_white_48dp);
        } else if (directionImgResources.equalsIgnoreCase("Turn right")) {
            ivDirection.setImageResource(R.drawable.ic_direction_turn_right_white_48dp);
        } else if (directionImgResources.equalsIgnoreCase("Turn slight right")) {
            ivDirection.setImageResource(R.drawable.ic_direction_turn_slight_right_white_48dp);
        } else if (directionImgResources.equalsIgnoreCase("Finish")) {
            ivDirection.setImageResource(R.drawable.ic_direction_end_white_48dp);
        } else if (directionImgResources.equalsIgnoreCase("Go forward")) {
            ivDirection.setImageResource(R.drawable.ic_direction_forward_white_48dp);
        } else if (directionImgResources.equalsIgnoreCase("Transit")) {
            CTransit transit = frame.getToTransit();
            if (transit != null) {
                int resId = 0;
                // Type 0 (stairway). When the listener can supply the next floor, the text names
                // that floor. With a non-empty entrance name, the text also gains the label text
                // loaded for the transit, or falls back to the generic pattern with the entrance
                // name.
                if (transit.getType() == 0) {
                    resId = R.drawable.ic_transit_stairway_white_48dp;
                    CFloor nextFloor = null;
                    if (listener != null) {
                        nextFloor = listener.getNextPathFloor(frame);
                    }
                    if (nextFloor != null) {
                        CFloorWrapper nextFloorWrapper = new CFloorWrapper(nextFloor, false);
                        // The floor's full name is the only format argument of the stairway
                        // pattern.
                        String text = String.format(getContext().getString(R.string.tv_transit_stairway_to_floor), nextFloorWrapper.getFloorNameFull(getContext()));
                        if (transit.getEntranceName() != null && !transit.getEntranceName().isEmpty()) {
                            CLabel label = CLabel.loadFromTransit(transit.getServerId());
                            if (label != null) {
                                text = String.format(getContext().getString(R.string.tv_transit_stairway_to_floor), nextFloorWrapper.getFloorNameFull(getContext())) + " " + label.getText();
                            } else {
                                // Without a stored label, the floor name is concatenated onto the
                                // generic pattern itself, and only the entrance name is passed as
                                // the format argument.
                                text = String.format(getContext().getString(R.string.tv_transit_generic_to_floor) + " " + nextFloorWrapper.getFloorNameFull(getContext()), transit.getEntranceName());
                            }
                        }

                        tvDirection.setText(text);
                    } else {
                        // No listener or no next floor gives the plain stairway text with no floor
                        // name.
                        tvDirection.setText(R.string.tv_transit_stairway);
                    }
                } else if (transit.getType() == 1) {
                    // Type 1 (escalator) always uses fixed text and never asks for the next floor.
                    resId = R.drawable.ic_transit_escalator_white_48dp;
                    tvDirection.setText(R.string.tv_transit_escalator);
                } else if (transit.getType() == 2) {
                    // Type 2 (elevator) follows the same steps as the stairway case, using the
                    // elevator strings.
                    resId = R.drawable.ic_transit_elevator_white_48dp;
                    CFloor nextFloor = null;
                    if (listener != null) {
                        nextFloor = listener.getNextPathFloor(frame);
                    }

                    if (nextFloor != null) {
                        CFloorWrapper nextFloorWrapper = new CFloorWrapper(nextFloor, false);
                        String text = String.format(getContext().getString(R.string.tv_transit_elevator_to_floor), nextFloorWrapper.getFloorNameFull(getContext()));
                        if (transit.getEntranceName() != null && !transit.getEntranceName().isEmpty()) {
                            CLabel label = CLabel.loadFromTransit(transit.getServerId());
                            if (label != null) {
                                text = String.format(getContext().getString(R.string.tv_transit_elevator_to_floor), nextFloorWrapper.getFloorNameFull(getContext())) + " " + label.getText();
                            } else {
                                text = String.format(getContext().getString(R.string.tv_transit_generic_to_floor) + " " + nextFloorWrapper.getFloorNameFull(getContext()), transit.getEntranceName());
                            }
                        }

                        tvDirection.setText(text);
                    } else {
                        tvDirection.setText(R.string.tv_transit_elevator);
                    }
                } else if (transit.getType() == 3) {
                    // Type 3 (entrance). A stored label's text takes priority over the entrance
                    // name, and either one is padded with a space on each side. An empty or null
                    // entrance name keeps the fixed entrance string.
                    resId = R.drawable.ic_transit_entrance_white_48dp;
                    String text = getContext().getString(R.string.tv_transit_entrance);
                    if (transit.getEntranceName() != null && !transit.getEntranceName().isEmpty()) {
                        CLabel label = CLabel.loadFromTransit(transit.getServerId());
                        if (label != null) {
                            text = " " + label.getText() + " ";
                        } else {
                            text = " " + transit.getEntranceName() + " ";
                        }
                    }

                    tvDirection.setText(text);
                }

                ivDirection.setImageResource(resId);
            }
        }
    }

    /**
     * Cached label strings: the first two are time text and the last two are distance text.
     * setDistance rebuilds the per-step pair and setTotalDistance rebuilds the route pair, and the
     * distance-block tap swaps between them.
     */
    private String timeDistance;
    private String timeTotalDistance;
    private String travelDistance;
    private String travelTotalDistance;

    /**
     * A null frame yields zero values, such as "0 sec" for time. Both cached strings are
     * refreshed, but only the label for the current mode is written, and that write is posted to
     * the UI thread. tvTotalDistance is not touched here.
     */
    public void setDistance(PathFrame frame) {
        if (frame == null) {
            travelDistance = calculateTravelDistance(0.0d);
            timeDistance = convertTimeToString(0);
        } else {
            double distance = calculateDistance(frame);

            travelDistance = calculateTravelDistance(distance);
            timeDistance = convertTimeToString(calculateTimeDistance(distance, frame.isOuterFrame()));
        }

        String textDistance = inTimeDistance ? timeDistance : travelDistance;
        if (textDistance != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDistance.setText(textDistance);
                }
            });
        }
    }

    /**
     * Starts from the frame's stored length. When the indoor module is active and reports
     * coordinates, the method uses the great-circle distance in meters (SphericalUtil) from that
     * point to the frame's last position, if that value is smaller and nonzero. For example, with
     * a frame of 40 and a position 25 away it returns 25; with a position 60 away it returns 40.
     */
    private double calculateDistance(PathFrame frame) {
        double distance = frame.getDistance();

        LatLng latLngBlueTooth = null;
        if (PositioningModule.get().isIndoorModuleActive()) {
            latLngBlueTooth = PositioningModule.get().getBluetoothCoordinates();
        }

        if (latLngBlueTooth != null) {
            // distance from the indoor position to the end of the frame
            double bluetoothDistance = SphericalUtil.computeDistanceBetween(latLngBlueTooth, frame.getPositions().getLast());

            // The minimum keeps the result from exceeding the frame's own length. A zero result,
            // such as standing exactly on the end point, falls back to the stored frame distance.
            double realDistance = Math.min(bluetoothDistance, distance);

            if (realDistance != 0.0d) {
                return realDistance;
            }
        }

        return distance;
    }

    /**
     * The distance text comes from route.getDistance, but the time text sums a per-frame time for
     * every frame. Each frame passes through calculateDistance, so the indoor position can shorten
     * any frame, not only the current one. A null route gives zero values. Unlike setDistance,
     * this writes tvTotalDistance on the calling thread.
     */
    public void setTotalDistance(Route route) {
        if (route == null) {
            travelTotalDistance = calculateTravelDistance(0.0d);
            timeTotalDistance = convertTimeToString(0);
        } else {
            travelTotalDistance = calculateTravelDistance(route.getDistance());

            long totalTime = 0l;

            for (PathFrame frame : route.getRoute()) {
                double distance = calculateDistance(frame);

                totalTime += calculateTimeDistance(distance, frame.isOuterFrame());
            }

            timeTotalDistance = convertTimeToString(totalTime);
        }

        String textTotalDistance = inTimeDistance ? timeTotalDistance : travelTotalDistance;
        if (textTotalDistance != null) {
            tvTotalDistance.setText(textTotalDistance);
        }
    }

    /**
     * Frames that are not outer frames always use walking time. Outer frames follow the listener's
     * travel mode. With no listener, or with any mode other than walking, bicycling or driving,
     * the result is 0. The value is rounded to a whole number, which convertTimeToString reads as
     * seconds.
     */
    private long calculateTimeDistance(double distance, boolean outerMode) {
        if (!outerMode) {
            return Math.round(Utils.calculateWalkingTime(distance));
        } else if (listener != null) {
            IGoogleDirectionsModule.TravelMode travelMode = listener.getTravelMode();
            if (travelMode == IGoogleDirectionsModule.TravelMode.WALKING) {
                return Math.round(Utils.calculateWalkingTime(distance));
            } else if (travelMode == IGoogleDirectionsModule.TravelMode.BICYCLING) {
                return Math.round(Utils.calculateBicyclingTime(distance));
            } else if (travelMode == IGoogleDirectionsModule.TravelMode.DRIVING) {
                return Math.round(Utils.calculateDrivingTime(distance));
            }
        }

        return 0;
    }

    /**
     * Whole minutes and hours are used, and leftover seconds are dropped once the value is 60 or
     * more. For example, 45 becomes "45 sec", 125 becomes "2 min", 3600 becomes "1 h", and 5430 is
     * 90 minutes, which becomes "1 h 30 min".
     */
    private String convertTimeToString(long time) {
        if (time < 60) {
            return time + " sec";
        } else {
            long minutes = time / 60;

            if (minutes < 60) {
                return minutes + " min";
            } else {
                long remainingMinutes = minutes % 60;
                long hours = minutes / 60;

                if (remainingMinutes == 0) {
                    return hours + " h";
                } else {
                    return hours + " h " + remainingMinutes + " min";
                }
            }
        }
    }

    /**
     * Only the flag changes here. The labels follow on the next setDistance or setTotalDistance
     * call, or on a tap of the distance block.
     */
    public void setDistanceInTime(boolean show) {
        inTimeDistance = show;
    }

    private String calculateTravelDistance(double distance) {
        // The numeric formatting is left to Utils.convertDistance, and " ft" is appended to its
        // result.
        return Utils.convertDistance(distance, true) + " ft";
    }

    /**
     * A null array or fewer than two entries hides both arrows (GONE). Otherwise each arrow is
     * VISIBLE when its entry is non-null and INVISIBLE when null, with index 0 for the left arrow and
     * index 1 for the right.
     */
    public void onPathFrameChanged(PathFrame[] current) {
        // The buttons are assigned in init, which every constructor runs, so this check passes
        // once construction is done.
        if (btnLeft != null && btnRight != null) {
            if (current == null || current.length < 2) {
                btnLeft.setVisibility(GONE);
                btnRight.setVisibility(GONE);
            } else {
                btnLeft.setVisibility(current[0] != null ? VISIBLE : INVISIBLE);
                btnRight.setVisibility(current[1] != null ? VISIBLE : INVISIBLE);
            }
        }
    }
}
