/*
 * A quick link drawn as a CoreButton inside a padded FrameLayout, moving between an expanded start
 * frame and a small end frame. Callers set the start frame through measureButton, setStartPosition
 * and setStartFrameHeight, and the end frame through setFrame. setProgress then blends margins,
 * size, icon size and corner radius between the two frames and fades the label out. Binding an
 * item, clearing it, or changing either position re-runs updateButton, which reapplies the current
 * progress. Taps reach the FeatureSelectionListener only when an item with a feature is bound.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.HomePageLayoutUtils;
import com.brivitra.patientengagement.homepage.R;

/**
 * Quick link button that moves and resizes between its expanded start frame and its small end frame.
 */
public class QuickLinkButton extends FrameLayout implements View.OnClickListener {

    protected CoreButton button;
    /**
     * Always between 0 and 1 when set through setProgress: 0 is the start frame and 1 is the end
     * frame.
     */
    protected float progress;
    protected IImageDataSource icon;
    protected QuickLinkItem item;
    private FeatureSelectionListener featureListener;

    /**
     * Frame sizes include this view's padding on both sides, not only the button itself.
     */
    private float startWidth;
    private float startHeight;
    private float endWidth;
    private float endHeight;
    private int padding;

    /**
     * smallSize and smallIconSize start from dimension resources and are replaced by setFrame.
     */
    private int startX, startY, endX, endY, smallSize, smallIconSize, expandedIconSize;


    public float getStartFrameBottom() {
        return getStartLocationFrameY() + getStartFrameHeight();
    }

    public float getStartFrameHeight() {
        return startHeight;
    }

    public float getStartLocationFrameY() {
        return startY;
    }

    public QuickLinkButton(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The frame is reapplied first, so position and size update even when no item is bound.
     */
    protected void updateButton() {
        applyProgress(progress); // updates size and frame

        if (item != null && item.getFeature() != null) {
            button.setText(item.getFeature().getDisplayText().toString());
        }

        if (item != null) {
            button.setIconColorOverride(item.getIconColor());
            button.setIcon(icon, true, null);
        } else {
            button.setIcon(icon, false, null);
        }
    }

    // measures the button for its expanded start frame
    public void measureButton(float startMinX, float startMinY, float expandedSize) {
        setStartPosition((int) startMinX, (int) startMinY);
        // Adds the gap between the expanded icon size and the icon size the button currently has,
        // so the height matches the expanded state; e.g. expanded 48 and current 24 add 24.
        int diff = expandedIconSize - button.getIconSize();
        // Exact width with unconstrained height lets the button work out its own height for that
        // width.
        int widthSpec = MeasureSpec.makeMeasureSpec((int) expandedSize, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        button.measure(widthSpec, heightSpec);
        // For example, expandedSize 100 with padding 8 gives startWidth 116.
        startWidth = expandedSize + padding * 2;
        startHeight = button.getMeasuredHeight() + padding * 2 + diff;
    }

    @Override
    public void onClick(View v) {

        if (featureListener != null &&
                item != null &&
                item.getFeature() != null) {
            featureListener.openMenuAction(v.getContext(), null, item.getFeature());
        }
    }

    public void setFeatureSelectionListener(FeatureSelectionListener featureListener) {
        this.featureListener = featureListener;
    }

    /**
     * QuickLinksView passes the tallest start height to every button so the buttons in each grid
     * group line up.
     */
    public void setStartFrameHeight(float height) {
            this.startHeight = height;
    }

    // initialize the size and button style
    private void initViews(Context c) {
        button = new CoreButton(c);
        button.setType(CoreButton.ButtonType.SQUARE_SHORTCUT);
        button.setPriority(ButtonPriority.SECONDARY);
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setTone(ButtonTone.CUSTOM);
        button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        button.setTextSize(HomePageLayoutUtils.getQuickLinkTextSize(c));
        addView(button, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Turning off clipping lets the button draw into the padding and beyond the bounds of this
        // view.
        setClipToPadding(false);
        setClipChildren(false);

        int buttonSize = HomePageLayoutUtils.getQuickLinkPadding(c);
        // The same padding value is counted twice in every frame width and height.
        padding = buttonSize;
        setPadding(buttonSize, buttonSize, buttonSize, buttonSize);

        smallSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
        expandedIconSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded_icon);
        smallIconSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small_icon);
        // Runs with no item and progress 0, so the button starts with no icon.
        updateButton();
    }

    /**
     * Linear interpolation: lerp(0.5, 10, 30) = 20; position 0 returns the start value and 1
     * returns the end value.
     */
    protected static float lerp(float pos, float start, float end) {
        return start + (pos * (end - start));
    }

    protected static int lerpRounded(float pos, int start, int end) {
        return Math.round(lerp(pos, start, end));
    }

    private void applyProgress(float scale) {
        int left = lerpRounded(scale, startX, endX);
        int top = lerpRounded(scale, startY, endY);
        // Layout params are absent until this view is added to a parent; in that case only the
        // icon, corner radius and text alpha change.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The target point is offset by the inner button's start and top padding.
        left -= this.button.getPaddingStart();
        top -= this.button.getPaddingTop();

        float width = lerp(scale, startWidth, endWidth);
        float height = lerp(scale, startHeight, endHeight);
        if (lp != null) {
            lp.topMargin = top;
            lp.width = Math.round(width);
            lp.height = Math.round(height);
            lp.setMarginStart(left);
            setLayoutParams(lp);
        }
        int iconSize = lerpRounded(scale, expandedIconSize, smallIconSize);
        button.setIconSize(iconSize);
        //quickly fade out the text part.
        float fade = scale * 3;
        if (fade > 1) {
            fade = 1;
        }
        // The radius moves from the quick-link corner radius to half of the small size plus the
        // inset.
        button.setCornerRadiusOverride(lerp(scale, HomePageLayoutUtils.getQuickLinkCornerRadius(getContext()), (smallSize + HomePageLayoutUtils.getQuickLinkInset(getContext())) / 2f));
        button.setTextAlpha(1 - fade);

    }

    public void bindItem(QuickLinkItem item) {
        this.item = item;
        // The item's feature is dereferenced here, so a bound item must have a feature.
        icon = item.getFeature().getIcon(getContext());

        button.setOnClickListener(this);
        updateButton();
    }

    public void setEndPosition(int x, int y) {
        this.endX = x;
        this.endY = y;
        updateButton();
    }

    public void setStartPosition(int x, int y) {
        this.startX = x;
        this.startY = y;
        updateButton();
    }

    public void clearItem() {
        item = null;
        button.setText("");
        icon = null;
        button.setPriority(ButtonPriority.SECONDARY);
        updateButton();
    }

    public void setProgress(float progress) {
        // Clamps the value, so 1.4 becomes 1 and -0.2 becomes 0.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        applyProgress(progress);
    }

    /**
     * Makes the end frame square, with its top raised by half the width; e.g. left 20, top 100 and
     * width 40 give an end position of (20, 80).
     */
    public void setFrame(float left, float top, float width) {
        float height = width;
        setEndPosition((int) left, (int) top - (int) height / 2);
        endHeight = endWidth = (padding * 2) + width;
        smallSize = Math.round(width);
        // The icon is inset on both sides, so width 40 with inset 4 gives a 32-pixel icon.
        smallIconSize = smallSize - HomePageLayoutUtils.getQuickLinkInset(getContext()) * 2;
    }
}
