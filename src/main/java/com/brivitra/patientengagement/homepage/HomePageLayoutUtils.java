package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;


/**
 * The home page's measurements: the header, quick link and menu sizes for the current display,
 * and the window insets and display metrics the home page was last given.
 */
public final class HomePageLayoutUtils {

    /** Below this height (dp) the header stays collapsed. */
    private static final int MIN_EXPANDED_DISPLAY_HEIGHT_DP = 480;

    @Nullable
    private static WindowInsetsCompat windowInsets;
    @Nullable
    private static DisplayMetrics displayMetrics;
    private static int funFactsOffset;

    private HomePageLayoutUtils() {
    }

    /**
     * Positions and size of a row or grid of equal square items.
     */
    public static final class MenuLayoutInfo {
        private final int columnCount;
        private final float[] itemPositions;
        private final float itemSize;

        MenuLayoutInfo(int columnCount, float[] itemPositions, float itemSize) {
            this.columnCount = columnCount;
            this.itemPositions = itemPositions;
            this.itemSize = itemSize;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public float[] getItemPositions() {
            return itemPositions;
        }

        public float getItemSize() {
            return itemSize;
        }

        public float getButtonSize() {
            return itemSize;
        }

        public float[] getButtonPositions() {
            return itemPositions;
        }
    }

    public static void updateWindowInsets(WindowInsetsCompat insets) {
        windowInsets = insets;
    }

    @Nullable
    public static WindowInsetsCompat getWindowInsets() {
        return windowInsets;
    }

    @Nullable
    public static WindowInsetsCompat getSystemInsets() {
        return windowInsets;
    }

    public static void updateDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    /**
     * Whether the display is tall enough for the expanded header.
     */
    public static boolean isHeaderExpanded() {
        return displayMetrics == null
                || displayMetrics.heightPixels / displayMetrics.density >= MIN_EXPANDED_DISPLAY_HEIGHT_DP;
    }

    public static int getTopInset(Context context) {
        return windowInsets == null ? 0 : windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
    }

    public static int getStatusBarHeight(Context context) {
        return getTopInset(context);
    }

    private static int px(Context context, int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }

    public static int getHeaderPadding(Context context) {
        return px(context, R.dimen.wp_general_margin);
    }

    public static int getExpandedHeightBase(Context context) {
        return px(context, R.dimen.wp_header_expanded_height);
    }

    public static int getCollapsedHeight(Context context) {
        return px(context, R.dimen.wp_header_collapsed_height);
    }

    /**
     * The header height that fits content of the given height: never below the collapsed height.
     */
    public static int getHeaderHeightFor(Context context, int contentHeight) {
        return Math.max(contentHeight, getCollapsedHeight(context));
    }

    public static float getHeaderTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.wp_header_text_size);
    }

    /**
     * How far the quick links move right of the display's center under the header label.
     */
    public static int getHeaderCenterOffset(Context context) {
        return 0;
    }

    public static int getQuickLinksHeight(Context context) {
        return px(context, R.dimen.wp_quicklinks_height);
    }

    public static int getQuickLinkPadding(Context context) {
        return px(context, R.dimen.wp_quicklink_padding);
    }

    public static int getQuickLinkRowSpacing(Context context) {
        return px(context, R.dimen.wp_quicklink_padding);
    }

    public static float getQuickLinkTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.wp_quicklink_text_size);
    }

    public static float getQuickLinkCornerRadius(Context context) {
        return context.getResources().getDimension(R.dimen.wp_general_margin);
    }

    public static int getQuickLinkInset(Context context) {
        return px(context, R.dimen.wp_quicklink_padding);
    }

    public static int getCollapsedQuickLinkSize(Context context) {
        return px(context, R.dimen.wp_quicklink_menu_small);
    }

    public static int getMenuTopMargin(Context context) {
        return px(context, R.dimen.wp_header_collapsed_height) + getTopInset(context);
    }

    /**
     * Large displays show the menu as a rounded card; phones fill the screen with it.
     */
    public static boolean useRoundedMenu() {
        return displayMetrics != null && Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density >= 600;
    }

    /**
     * How far the header moves down while the fun facts show.
     */
    public static int getCollapseDistance() {
        return funFactsOffset;
    }

    public static void setFunFactsOffset(int offset) {
        funFactsOffset = offset;
    }

    /**
     * Whether the user moves through the header with a keyboard (the fun facts then stay until
     * dismissed). The home page has no keyboard navigation of its own, so this is false.
     */
    public static boolean isKeyboardNavigationActive() {
        return false;
    }

    /**
     * Quick links in a grid: as many columns as fit at the expanded size, items left to right.
     */
    public static MenuLayoutInfo calculateGridLayout(Context context, int width, int count) {
        float itemSize = px(context, R.dimen.wp_quicklink_menu_expanded);
        float spacing = getQuickLinkPadding(context);
        int columns = Math.max(1, Math.min(count, (int) ((width + spacing) / (itemSize + spacing))));
        float start = (width - (columns * itemSize + (columns - 1) * spacing)) / 2f;
        float[] positions = new float[count];
        for (int i = 0; i < count; i++) {
            int column = i % columns;
            positions[i] = start + column * (itemSize + spacing);
        }
        return new MenuLayoutInfo(columns, positions, itemSize);
    }

    /**
     * Quick links of the given size in one row, spread over the width.
     */
    public static MenuLayoutInfo calculateCollapsedLayout(Context context, int width, int itemSize, boolean fill, int count) {
        return rowLayout(width, itemSize, count);
    }

    /**
     * The header's buttons in one row of the given number of slots.
     */
    public static MenuLayoutInfo getMenuLayoutInfo(Context context, int width, int count) {
        return rowLayout(width, getCollapsedQuickLinkSize(context), count);
    }

    private static MenuLayoutInfo rowLayout(int width, float itemSize, int count) {
        float[] positions = new float[count];
        float slot = count == 0 ? 0 : width / (float) count;
        for (int i = 0; i < count; i++) {
            positions[i] = i * slot + (slot - itemSize) / 2f;
        }
        return new MenuLayoutInfo(count, positions, itemSize);
    }
}
