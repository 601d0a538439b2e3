/*
 * Shows a full-screen chooser of people over the home page and animates the chosen one into the
 * header's patient image. bind stores the user context and listener, then applyBranding looks up
 * the child views on first use, themes the background, header and remember row, and positions the
 * list below the header. The selection view reports taps to onPersonSelected. That method may save
 * the person as the default, overlays a copy of the tapped item and moves it into the header while
 * the remember row fades. When the move ends it notifies the listener. Child views stay null until
 * bind runs with a non-null context, so applyInsets and onPersonSelected must come after it.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;
import com.brivitra.patientengagement.homepage.HomePageLayoutUtils;
import com.brivitra.patientengagement.homepage.PersonButtonFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.header.HeaderView;

import java.util.Collections;

/**
 * Acts as the selection view's listener, which is how taps in the list reach onPersonSelected.
 */
public class ProxySplashScreenView extends FrameLayout implements ProxySplashScreenSelectionView.SelectionListener {

    /**
     * Both methods are called back to back, onPersonChosen first, once the move animation ends.
     */
    public interface ProxySplashListener {
        void onPersonChosen(IPEPerson person);
        void onAnimationFinished();
    }

    /**
     * May be null, in which case the end of the animation notifies nobody.
     */
    private ProxySplashListener listener;

    /**
     * All child views stay null until setupViews runs; a null header is also how applyBranding
     * tells that the lookup has not happened yet.
     */
    @Nullable private HeaderView header;
    @Nullable private ProxySplashScreenSelectionView selectionView;
    @Nullable private View rememberContainer;
    @Nullable private Switch rememberSwitch;
    @Nullable private MyChartTextView rememberDescription;
    @Nullable private UserContext userContext;

    public ProxySplashScreenView(Context context) {
        super(context);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With a null userContext applyBranding returns at once, leaving the views unset and unthemed.
     */
    public void bind(UserContext userContext, ProxySplashListener listener) {
        this.userContext = userContext;
        this.listener = listener;
        applyBranding();
    }

    /**
     * Must run after the layout has been inflated into this view, otherwise findViewById yields
     * nulls that later calls dereference.
     */
    private void setupViews() {
        header = findViewById(R.id.wp_plain_header);
        selectionView = findViewById(R.id.wp_splash_screen_selection);
        rememberContainer = findViewById(R.id.wp_remember_container);
        rememberSwitch = findViewById(R.id.wp_remember_switch);
        rememberDescription = findViewById(R.id.wp_remember_description);

        // Consume all touch events on this view so they are not handled by the views behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns early without a user context; otherwise it needs every child id present in the
     * inflated layout.
     */
    private void applyBranding() {
        if (userContext == null) {
            return;
        }

        // Limits the view lookup and touch listener to the first call that has a context.
        if (header == null) {
            setupViews();
        }

        IPETheme theme = userContext.getOrganization().getTheme();
        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        //noinspection ConstantConditions
        header.setUserAndPerson(userContext, null);
        header.setBackgroundCollapseHeightOverride(0);
        header.setHeaderContentVisible(true, false);
        header.setCollapseProgress(1.0f);

        //noinspection ConstantConditions
        selectionView.initialize(userContext, this);
        // Runs after the header is set up, because the list's top offset is taken from the
        // header's top bar height.
        applyInsets();

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        //noinspection ConstantConditions
        rememberContainer.setBackgroundColor(Color.argb(37, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));
        // Makes the whole row a tap target that flips the switch, not only the switch itself.
        rememberContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection ConstantConditions
                rememberSwitch.setChecked(!rememberSwitch.isChecked());
            }
        });

        //noinspection ConstantConditions
        Drawable compatThumbDrawable = this.rememberSwitch.getThumbDrawable();
        // A ColorStateList uses the first state set that matches, so the checked entry comes first
        // and the empty set, which matches any state, is last and supplies grey for unchecked.
        DrawableCompat.setTintList(compatThumbDrawable, new ColorStateList(
                new int[][] {new int[] { android.R.attr.state_checked }, new int[0]},
                new int[] {tintColor, getContext().getResources().getColor(R.color.wp_Grey)}));

        //noinspection ConstantConditions
        Drawable compatTrackDrawable = this.rememberSwitch.getTrackDrawable();
        // The track uses the same scheme but at alpha 204, about 80%, so it reads lighter than the
        // thumb.
        DrawableCompat.setTintList(compatTrackDrawable, new ColorStateList(
                new int[][] {new int[] { android.R.attr.state_checked }, new int[0]},
                new int[] {Color.argb(204, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)), getContext().getResources().getColor(R.color.wp_Grey)}));

        // Makes screen readers reach the switch only after the last title label in the list.
        ViewCompat.setAccessibilityDelegate(this.rememberSwitch, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //noinspection ConstantConditions
                info.setTraversalAfter(selectionView.getLastTitleLabel());
            }
        });

        //noinspection ConstantConditions
        String contentDescription = rememberSwitch.getContentDescription().toString() + "," + rememberDescription.getText().toString();
        rememberSwitch.setContentDescription(contentDescription);
    }

    /**
     * Uses selectionView without a null check, so it depends on bind having run. Padding is
     * applied only when system insets are available.
     */
    public void applyInsets() {
        selectionView.setTopOffset(getHeaderOffset());
        WindowInsetsCompat compatInsets = HomePageLayoutUtils.getSystemInsets();
        if (compatInsets != null) {
            SystemBarsUtils.applyInsetPadding(findViewById(R.id.wp_splash_screen_container), compatInsets, true, false, true, false, Collections.singletonList(SystemInsetsType.System));
        }
    }

    /**
     * Height from the top of the screen to the bottom of the header bar, for example a 56 px top
     * bar plus a 24 px status bar gives 80.
     */
    private int getHeaderOffset() {
        //noinspection ConstantConditions
        return header.getTopBarHeight() + HomePageLayoutUtils.getStatusBarHeight(getContext());
    }

    /**
     * Saves the default before any animation, so the choice is kept even if the animation never
     * finishes.
     */
    @Override
    public void onPersonSelected(final IPEPerson person, View personImage) {
        if (rememberSwitch.isChecked()) {
            //noinspection ConstantConditions
            PersonButtonFactory.saveDefaultPerson(userContext, person);
        }

        // Inflates a fresh item instead of moving the tapped one, so the list stays unchanged
        // while the copy travels.
        View animatePersonImage = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
        final ProxySplashScreenSelectionView.PersonViewHolder holder = new ProxySplashScreenSelectionView.PersonViewHolder(animatePersonImage);
        holder.bind(person);
        holder.prepareForAnimation();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The offset is relative to this view, so placing it as margins lays the copy exactly over
        // the tapped item.
        int[] offset = computeOffset(this, personImage);
        params.setMarginStart(offset[0]);
        params.topMargin = offset[1];
        // Added last, so it draws above the list and header.
        addView(animatePersonImage, params);

        animateSelection(person, personImage, animatePersonImage, holder.getPersonImage());

        // Disable the remember switch and fade it out.
        rememberSwitch.setEnabled(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rememberContainer, "alpha", 1, 0);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the row's space in the layout, so nothing shifts when it
                // disappears.
                rememberContainer.setVisibility(INVISIBLE);
            }
        });

        // Animate the header's collapse property
        ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(header, "collapse", 1, 0);
        collapseAnimator.setInterpolator(new DecelerateInterpolator());
        collapseAnimator.setDuration(300);

        // Fade and collapse start together; the set lasts 300 ms, as long as the move animation.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, collapseAnimator);
        set.start();
    }

    /**
     * Moves the copied person image from the selected item to the header's patient image in steps:
     * first horizontally only, then horizontally while starting to move down, and finally
     * vertically while resizing to the width of the header's patient image.
     */
    private void animateSelection(final IPEPerson person, final View targetView, final
    View animatePersonImage, final View animatePersonImageView) {
        // Positions and widths are taken once, at the start, so later layout changes do not shift
        // the path.
        final int[] origin = computeOffset(this, targetView);
        final int[] destination = computeOffset(this, header.getPatientImage());
        // The image is treated as square: both its width and height grow or shrink from this
        // width.
        final int originWidth = targetView.getWidth();
        //noinspection ConstantConditions
        final int destinationWidth = header.getPatientImage().getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) animatePersonImage.getLayoutParams();
                // The first 30% of the interpolated time splits into three tenths that each cover
                // a third of the horizontal move, while the vertical move reaches only 2/8; the
                // last 70% finishes the vertical move and the resize. At 0.15, contextualTime is
                // 0.5, horizontal is 0.5/3 + 1/3 = 0.5 and vertical 0.5/8 = 0.0625. With the
                // accelerate curve (t squared) the first 30% takes about 55% of the real time.
                if (interpolatedTime < 0.1f) {
                    /* Percent animated is from 0.0-0.1, representing the step
                     * Need to map this range to 0.0-0.33
                     */
                    float contextualTime = (interpolatedTime / 0.1f) * 1.0f / 3;
                    params.setMarginStart(lerp(contextualTime, origin[0], destination[0]));
                    params.topMargin = origin[1];
                } else if (interpolatedTime < 0.2f) {
                    /* Percent animated is from 0.1-0.2, representing the step
                     * Need to map this range to 0.33-0.66
                     */
                    float contextualTime = ((interpolatedTime - 0.1f) / 0.1f) * 1.0f;
                    params.setMarginStart(lerp(contextualTime / 3 + 1.0f / 3, origin[0], destination[0]));
                    //Element moves from 0 to 1/8
                    params.topMargin = lerp(contextualTime / 8, origin[1], destination[1]);
                } else if (interpolatedTime < 0.3f) {
                    /* Percent animated is from 0.2-0.3, representing the step
                     * Need to map this range to 0.66-1.0
                     */
                    float contextualTime = ((interpolatedTime - 0.2f) / 0.1f) * 1.0f;
                    params.setMarginStart(lerp(contextualTime / 3 + 2.0f / 3, origin[0], destination[0]));
                    //Element moves from 1/8 to 2/8
                    params.topMargin = lerp(contextualTime / 8 + 0.125f, origin[1], destination[1]);
                } else {
                    // Maps 0.3–1.0 to 0–1; at 0.65 this gives 0.5, so vertical is 0.25 + 3/8 =
                    // 0.625 and the width is halfway.
                    float contextualTime = (interpolatedTime - 0.3f) / (0.7f);
                    params.setMarginStart(destination[0]);
                    //Element moves from 2/8 to 8/8
                    params.topMargin = lerp(0.25f + ((6 * contextualTime) / 8), origin[1], destination[1]);
                    params.width = lerp(contextualTime, originWidth, destinationWidth);

                    // The cast requires the image's parent in the item layout to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams imageViewParams =
                            (RelativeLayout.LayoutParams) animatePersonImageView.getLayoutParams();
                    imageViewParams.width = lerp(contextualTime, originWidth, destinationWidth);
                    imageViewParams.height = lerp(contextualTime, originWidth, destinationWidth);
                    animatePersonImageView.setLayoutParams(imageViewParams);
                }
                // Setting the params each frame forces a new layout, which is what moves the copy.
                animatePersonImage.setLayoutParams(params);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onPersonChosen(person);
                    listener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Accelerate makes the copy start slowly and speed up toward the header.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animatePersonImage.startAnimation(animation);
    }

    /**
     * Returns view2's offset relative to view1, measured from the right edge in right-to-left layouts.
     */
    private int[] computeOffset(View view1, View view2) {
        int[] pos1 = new int[2];
        view1.getLocationOnScreen(pos1);

        int[] pos2 = new int[2];
        view2.getLocationOnScreen(pos2);

        // The direction comes from a resource flag, not from the view's layout direction.
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            return new int[] { view1.getWidth() - ((pos2[0] - pos1[0]) +
                    view2.getWidth()), pos2[1] - pos1[1] };
        } else {
            return new int[] { pos2[0] - pos1[0], pos2[1] - pos1[1] };
        }
    }

    /** Linear interpolate from start to end */
    protected static int lerp(float t, int start, int end) {
        return (int) (start + ((end - start) * t));
    }
}
