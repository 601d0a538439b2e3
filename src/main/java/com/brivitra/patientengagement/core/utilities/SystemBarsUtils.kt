package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.systemGestures
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.brivitra.patientengagement.core.extensions.setOnApplyWindowInsetsListenerCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import kotlin.math.max

object SystemBarsUtils {

    /**
     * This walks the baseContext chain until it reaches a context that is not a ContextWrapper. It
     * returns null if no AppCompatActivity is found along the way.
     */
    private fun Context.findActivity(): AppCompatActivity? {
        var context: Context = this
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    // region Window-based (Non-Composable)

    /**
     * Applies the provided theme's status bar color directly to the window.
     *
     * If a theme is not provided, it defaults to the current application theme.
     *
     * @param activity The AppCompatActivity instance whose system bars should be updated.
     * @param theme The theme specifying color values, or null to use the current application theme.
     */
    @JvmStatic
    @JvmOverloads
    fun applyThemeToSystemBars(activity: AppCompatActivity, theme: IPETheme? = null) {
        // If no theme is passed and none is current, the system bars stay unchanged.
        val provided = theme ?: PEThemeProvider.getCurrentPETheme() ?: return
        updateSystemBarColors(
            window = activity.window,
            context = activity,
            colorBehindStatusBar = provided.getBrandedColor(activity, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
        )
    }

    /**
     * Applies a specific color to the system status bar.
     *
     * When edge-to-edge is enabled, the status bar itself is made transparent and the color is only used
     * to choose the status bar icon appearance.
     *
     * @param activity The AppCompatActivity instance.
     * @param colorBehindStatusBar The target color for the status bar.
     */
    @JvmStatic
    fun applyColorToSystemBars(activity: AppCompatActivity, colorBehindStatusBar: Int) {
        updateSystemBarColors(activity.window, activity, colorBehindStatusBar)
    }

    private fun updateSystemBarColors(window: Window?, context: Context?, colorBehindStatusBar: Int) {
        // If either the window or the context is null, nothing changes. The Compose path reaches
        // this when no activity can be found.
        window?.apply {
            context?.let {
                // Under edge-to-edge the bar is transparent so content drawn behind it shows
                // through. The passed color is still used on the next line to pick icon contrast,
                // so callers should pass the color that actually sits behind the bar.
                this.statusBarColor = if (isEdgeToEdgeEnabled()) Color.Transparent.toArgb() else colorBehindStatusBar
                setLightStatusBars(ColorUtil.isContrastingTextColorDark(it, colorBehindStatusBar))
                // Navigation bar icons are always set dark here, whatever color was passed. Status
                // bar icons alone follow the color.
                if (isEdgeToEdgeEnabled()) {
                    // Use light navigation bar appearance (dark icons).
                    WindowInsetsControllerCompat(this, this.decorView).isAppearanceLightNavigationBars = true
                }
            }

        }
    }

    /**
     * Edge-to-edge is decided by API level alone, from R upward. All the padding helpers return
     * early below it.
     */
    @JvmStatic
    fun isEdgeToEdgeEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    // endregion

    // region Compose (@Composable)

    @Composable
    fun ApplyImageBackgroundToStatusBar(statusBarBackgroundImage: ImageBitmap) {
        // The average of the image's top row stands in for the color behind the status bar.
        ApplyColorToSystemBars(statusBarBackgroundImage.calculateAverageColorInTopRow())
    }

    /**
     * Applies the provided theme's status bar color directly to the window.
     *
     * If a theme is not provided, it defaults to the current application theme.
     *
     * @param theme The theme specifying color values, or null to use the current application theme.
     */
    @Composable
    fun ApplyThemeToSystemBars(theme: IPETheme? = null) {
        // Unlike the window-based overload, this has no early return for a missing theme.
        val activeTheme = theme ?: PEThemeProvider.getCurrentTheme()
        val context = LocalContext.current
        ApplyColorToSystemBars(
            Color(activeTheme.getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
        )
    }

    /**
     * Applies the provided Color directly to the status bar.
     *
     * When edge-to-edge is enabled, the status bar itself is made transparent and the color is only used
     * to choose the status bar icon appearance.
     *
     * @param color A color to update the top of the window.
     */
    @Composable
    fun ApplyColorToSystemBars(color: Color) {
        val context = LocalContext.current
        val view = LocalView.current
        // The window is looked up in this order: the composition context, then the view's context,
        // then the context's wrapper chain. If none of them is an AppCompatActivity, the window is
        // null and the call does nothing.
        val window = (context as? AppCompatActivity)?.window
            ?: (view.context as? AppCompatActivity)?.window
            ?: context.findActivity()?.window
        updateSystemBarColors(window, context, color.toArgb())
    }

    @Composable
    private fun getWindowInsetValues(
        windowInsets: WindowInsetsCompat? = null,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true,
    ): WindowInsets? {
        // From R onward, top and bottom come from system gestures and left and right from system
        // bars. Gesture insets can be larger than bar insets, for example where the bottom gesture
        // area is taller than a visible navigation bar.
        return if (getCanUseSystemGesturesInsets()) {
            // If window insets are provided, use them to get the system gesture and bar insets.
            windowInsets?.let {
                val systemGesturesInsets = it.getInsets(WindowInsetsCompat.Type.systemGestures())
                val systemBarsInsets = it.getInsets(WindowInsetsCompat.Type.systemBars())
                // With caller-supplied insets the cutout is not included. The composition path
                // below takes the larger of cutout and bar or gesture for each side.
                WindowInsets(
                    left = if (applyLeft) systemBarsInsets.left else 0,
                    top = if (applyTop) systemGesturesInsets.top else 0,
                    right = if (applyRight) systemBarsInsets.right else 0,
                    bottom = if (applyBottom) systemGesturesInsets.bottom else 0,
                )
            } ?: run {
                // Null when every flag is false. The padding modifiers then return the receiver
                // unchanged.
                val insetsSideResult = getSides(applyLeft, applyTop, applyRight, applyBottom)
                if (insetsSideResult == null) {
                    null
                } else {
                    // Otherwise, use the composition's window insets to get the system gesture, bar, and display cutout insets.
                    val systemGestureInsets = WindowInsets.systemGestures.only(insetsSideResult)
                    val systemBarInsets = WindowInsets.systemBars.only(insetsSideResult)
                    val displayCutoutInsets = WindowInsets.displayCutout.only(insetsSideResult)
                    val density = LocalDensity.current
                    val layoutDirection = LocalLayoutDirection.current
                    // These are fixed pixel values read during this composition, taking the larger
                    // source per side. For example, a cutout left of 80px and a bar left of 0 give
                    // 80.
                    WindowInsets(
                        left = if (applyLeft) max(
                            displayCutoutInsets.getLeft(density, layoutDirection),
                            systemBarInsets.getLeft(density, layoutDirection)
                        ) else 0,
                        top = if (applyTop) max(
                            displayCutoutInsets.getTop(density),
                            systemGestureInsets.getTop(density)
                        ) else 0,
                        right = if (applyRight) max(
                            displayCutoutInsets.getRight(density, layoutDirection),
                            systemBarInsets.getRight(density, layoutDirection)
                        ) else 0,
                        bottom = if (applyBottom) max(
                            displayCutoutInsets.getBottom(density),
                            systemGestureInsets.getBottom(density)
                        ) else 0,
                    )
                }
            }
        } else {
            // If window insets are provided, use them to get the display cutout and navigation bars insets.
            windowInsets?.let {
                val navBarDisplayCutoutInsets =
                    it.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())
                WindowInsets(
                    left = if (applyLeft) navBarDisplayCutoutInsets.left else 0,
                    top = if (applyTop) navBarDisplayCutoutInsets.top else 0,
                    right = if (applyRight) navBarDisplayCutoutInsets.right else 0,
                    bottom = if (applyBottom) navBarDisplayCutoutInsets.bottom else 0,
                )
            } ?: run {
                // Otherwise, use the composition's window insets to get the display cutout and navigation bar insets.
                val displayCutoutInsets = WindowInsets.displayCutout
                val navBarInsets = WindowInsets.navigationBars
                val density = LocalDensity.current
                val layoutDirection = LocalLayoutDirection.current
                WindowInsets(
                    left = if (applyLeft) max(
                        displayCutoutInsets.getLeft(density, layoutDirection),
                        navBarInsets.getLeft(density, layoutDirection)
                    ) else 0,
                    top = if (applyTop) max(
                        displayCutoutInsets.getTop(density),
                        navBarInsets.getTop(density)
                    ) else 0,
                    right = if (applyRight) max(
                        displayCutoutInsets.getRight(density, layoutDirection),
                        navBarInsets.getRight(density, layoutDirection)
                    ) else 0,
                    bottom = if (applyBottom) max(
                        displayCutoutInsets.getBottom(density),
                        navBarInsets.getBottom(density)
                    ) else 0,
                )
            }
        }
    }

    /**
     * The first enabled flag chooses the initial side. Each later flag is then added to it, so the
     * result is the union of the requested sides, or null if no flag is set.
     */
    private fun getSides(
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true
        ): WindowInsetsSides? {
        var isRightApplied = false
        var isTopApplied = false
        var isBottomApplied = false
        var windowInsets: WindowInsetsSides = if (applyLeft) {
            // Start side is used instead of Left, since RTL languages start on the right side instead.
            WindowInsetsSides.Start
        } else if (applyRight) {
            isRightApplied = true
            WindowInsetsSides.End
        } else if (applyTop) {
            isTopApplied = true
            WindowInsetsSides.Top
        } else if (applyBottom) {
            isBottomApplied = true
            WindowInsetsSides.Bottom
        } else {
            return null
        }
        // The isXApplied flags stop the side already chosen as the initial value from being added
        // a second time.
        if (applyRight && !isRightApplied) {
            windowInsets += WindowInsetsSides.End
        }
        if (applyTop && !isTopApplied) {
            windowInsets += WindowInsetsSides.Top
        }
        if (applyBottom && !isBottomApplied) {
            windowInsets += WindowInsetsSides.Bottom
        }
        return windowInsets
    }

    // We only want to support the use of the additional insetter settings for Android R and above.
    private fun getCanUseSystemGesturesInsets()
            = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Extension function to add edge-to-edge padding to the View that this modifier is applied to.
     * Insets can be specified to be excluded by passing in false for any of the given parameters.
     * Insets can be provided to the function. These insets will be used if provided. If not provided the Local insets will be used.
     * @param windowInsets Optional. A WindowInsetsCompat that represents the system windows.
     * @param left Optional flag whether to apply the left edge inset. Default is true.
     * @param top Optional flag whether to apply the top edge inset. Default is true.
     * @param right Optional flag whether to apply the right edge inset. Default is true.
     * @param bottom Optional flag whether to apply the bottom edge inset. Default is true.
     * @return A [Modifier] that applies the specified edge-to-edge padding.
     */
    @Composable
    fun Modifier.addEdgeToEdgePadding(
        windowInsets: WindowInsetsCompat? = null,
        left: Boolean = true,
        top: Boolean = true,
        right: Boolean = true,
        bottom: Boolean = true,
    ): Modifier {
        // Without edge-to-edge, the system already keeps content clear of the bars.
        if (!isEdgeToEdgeEnabled()) return this

        // Apply the status bar and navigation bar insets to the view.
        return getWindowInsetValues(windowInsets, left, top, right, bottom)?.let {
            this.windowInsetsPadding(it)
        } ?: this
    }

    /**
     * Extension function to add edge-to-edge padding to a composable on every side except the bottom.
     *
     * @param windowInsets Optional. A WindowInsetsCompat that represents the system windows.
     * @return A [Modifier] that applies the specified edge-to-edge padding.
     */
    @Composable
    fun Modifier.addEdgeToEdgePaddingTop(windowInsets: WindowInsetsCompat? = null): Modifier {
        // If we can not use the system gestures insets/window padding, we should not apply this padding.
        if (!isEdgeToEdgeEnabled()) return this

        // Apply the status bar and navigation bar insets to the view.
        return getWindowInsetValues(windowInsets, applyBottom = false)?.let {
            this.windowInsetsPadding(it)
        } ?: this
    }

    /**
     * Extension function to add edge-to-edge padding to a composable on every side except the top.
     *
     * @param windowInsets Optional. A WindowInsetsCompat that represents the system windows.
     * @return A [Modifier] that applies the specified edge-to-edge padding.
     */
    @Composable
    fun Modifier.addEdgeToEdgePaddingBottom(windowInsets: WindowInsetsCompat? = null): Modifier {
        // If we can not use the system gestures insets/window padding, we should not apply this padding.
        if (!isEdgeToEdgeEnabled()) return this

        // Apply the status bar and navigation bar insets to the view.
        return getWindowInsetValues(windowInsets, applyTop = false)?.let {
            this.windowInsetsPadding(it)
        } ?: this
    }

    /**
     * The returned modifier adds no padding itself. The computed PaddingValues are handed to
     * updatePadding, and the caller must apply them. Every side defaults to off.
     */
    @Composable
    fun Modifier.addCustomWindowInsetPadding(
        view: View,
        density: Density,
        left: Boolean = false,
        top: Boolean = false,
        right: Boolean = false,
        bottom: Boolean = false,
        updatePadding: (PaddingValues) -> Unit
    ): Modifier {
        if (!isEdgeToEdgeEnabled()) return this
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LocalContext.current.display.rotation
        } else {
            val wm = LocalContext.current.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            @Suppress("DEPRECATION")
            wm.defaultDisplay.rotation
        }

        // Recalculate the padding whenever the orientation or rotation changes.
        val orientation = LocalConfiguration.current.orientation
        // Rotation is a key as well as orientation. A 180° turn keeps the orientation value but
        // moves the cutout and navigation bar to the opposite side, so the padding must be
        // recomputed.
        LaunchedEffect(orientation, rotation) {
            val custom = getCustomWindowInsetPadding(view, density, left, top, right, bottom)
            updatePadding(custom)
        }

        // This recomputes after every layout position change, not only on rotation. As a result,
        // updatePadding can be called many times with identical values.
        return this.then(
            Modifier.onGloballyPositioned {
                val custom = getCustomWindowInsetPadding(view, density, left, top, right, bottom)
                updatePadding(custom)
            }
        )
    }

    internal fun getCustomWindowInsetPadding(
        view: View,
        density: Density,
        left: Boolean = false,
        top: Boolean = false,
        right: Boolean = false,
        bottom: Boolean = false
    ): PaddingValues {
        // Root insets are null while the view is not attached, and every side then comes out as 0.
        val windowInsets = ViewCompat.getRootWindowInsets(view)
        // Left and right use the union of system bars and cutout; top and bottom use system
        // gestures. Pixels become dp through density, so 66px at density 2.75 gives 24dp.
        val l = if (left) windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())?.left ?: 0 else 0
        val t = if (top) windowInsets?.getInsets(WindowInsetsCompat.Type.systemGestures())?.top ?: 0 else 0
        val r = if (right) windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())?.right ?: 0 else 0
        val b = if (bottom) windowInsets?.getInsets(WindowInsetsCompat.Type.systemGestures())?.bottom ?: 0 else 0
        // l becomes start padding and r becomes end padding. PaddingValues resolves start and end
        // by layout direction, so under right-to-left layout they land on the opposite physical
        // sides.
        return with(density) {
            PaddingValues(
                start = l.toDp(),
                top = t.toDp(),
                end = r.toDp(),
                bottom = b.toDp()
            )
        }
    }

    // endregion

    /**
     * Calculates the average [Color] of the top row of pixels in this [ImageBitmap].
     *
     * This function iterates through each pixel in the first row of the bitmap,
     * sums their red, green, and blue components, and then calculates the average
     * for each component. It is useful for determining a representative color
     * for UI elements that need to match the top part of an image, such as a status bar.
     *
     * Note: This function has a complexity of O(width) as it only needs to scan one row.
     *
     * @return The average [Color] of the top row of the image.
     */
    private fun ImageBitmap.calculateAverageColorInTopRow(): Color {
        val pixelMap = this.toPixelMap()
        val width = this.width // Get the width of the bitmap

        var redSum = 0f
        var greenSum = 0f
        var blueSum = 0f

        // Only row 0 is sampled, so the result tracks the image's top edge, which is the part
        // drawn behind the status bar. Alpha is ignored and the returned color is always opaque.
        for (x in 0 until width) {
            val color = pixelMap[x, 0]
            redSum += color.red
            greenSum += color.green
            blueSum += color.blue
        }
        // Each channel sum is divided by the pixel count. For example, two pixels with red 1.0 and
        // 0.2 give red 0.6. This assumes the bitmap is at least one pixel wide.
        return Color(redSum / width, greenSum / width, blueSum / width)
    }

    /**
     * A light appearance means dark icons, so passing true darkens the status bar icons.
     */
    private fun Window.setLightStatusBars(isTextColorDark: Boolean) {
        WindowCompat.getInsetsController(this, this.decorView).isAppearanceLightStatusBars = isTextColorDark
    }

    /**
     * System alone and System plus DisplayCutOut both return gestures together with cutout. An
     * empty list falls back to gestures only. Below R only the cutout is used, whatever is
     * requested.
     */
    private fun getInsetValuesTopBottom(
        customWindowInsets: WindowInsetsCompat,
        forInsets: List<SystemInsetsType>
    ): Insets {
        return if (getCanUseSystemGesturesInsets()) {
            if (forInsets.contains(SystemInsetsType.System) && forInsets.contains(SystemInsetsType.DisplayCutOut)) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemGestures() or WindowInsetsCompat.Type.displayCutout())
            } else if (forInsets.contains(SystemInsetsType.System)) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemGestures() or WindowInsetsCompat.Type.displayCutout())
            } else if (forInsets.contains(SystemInsetsType.DisplayCutOut)) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            } else {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemGestures())
            }
        } else {
            customWindowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        }
    }

    /**
     * This follows the same mapping as the top and bottom version, but uses system bars in place
     * of gestures for the horizontal sides.
     */
    private fun getInsetValuesLeftRight(
        customWindowInsets: WindowInsetsCompat,
        forInsets: List<SystemInsetsType>
    ): Insets {
        return if (getCanUseSystemGesturesInsets()) {
            if (forInsets.contains(SystemInsetsType.System) && forInsets.contains(SystemInsetsType.DisplayCutOut)) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            } else if (forInsets.contains(SystemInsetsType.System)) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            } else if (forInsets.contains(SystemInsetsType.DisplayCutOut)) {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            } else {
                customWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            }
        } else {
            customWindowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        }
    }

    // region View-based
    /**
     * Applies insets to a View with default values of left: true, top: true, right: true, bottom: true and using SystemInsetsType.System as the default forInsets.
     *
     * @param view The View to which the insets should be applied.
     * @param forInsets List of SystemInsetsType indicating which system insets to apply. Defaults to SystemInsetsType.System.
     */
    @JvmStatic
    @JvmOverloads
    fun applyEdgeToEdgePaddingAll(
        view: View,
        forInsets: List<SystemInsetsType> = listOf(SystemInsetsType.System)
    ){
        // All four sides are applied. Only the inset types can be chosen here.
        applyEdgeToEdgePadding(view, forInsets = forInsets)
    }

    /**
     * Applies insets to a View using Edge to Edge with default values of left: true, top: true, right: true, bottom: true, and using SystemInsetsType.System as the default forInsets.
     *
     * @param view The View to which the insets should be applied.
     * @param applyLeft Indicates whether to apply left inset. Defaults to true.
     * @param applyTop Indicates whether to apply top inset. Defaults to true.
     * @param applyRight Indicates whether to apply right inset. Defaults to true.
     * @param applyBottom Indicates whether to apply bottom inset. Defaults to true.
     * @param forInsets List of SystemInsetsType indicating which system insets to apply. Defaults to SystemInsetsType.System.
     */
    @JvmStatic
    fun applyEdgeToEdgePadding(
        view: View,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true,
        forInsets: List<SystemInsetsType> = listOf(SystemInsetsType.System)
    ) {
        // Without edge-to-edge, the system already keeps content clear of the bars.
        if (!isEdgeToEdgeEnabled()) return

        // Apply the status bar and navigation bar insets to the view.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            applyInsetPadding(v, windowInsets, applyLeft, applyTop, applyRight, applyBottom, forInsets)
            // The insets are returned unconsumed, so child views still receive them. ViewCompat
            // keeps a single listener per view, so this replaces any earlier one.
            windowInsets
        }
    }

    /**
     * Sets edge to edge padding on a view using the given window insets.
     * @param view The View to which the insets should be applied.
     * @param insets The window insets to apply to the view.
     * @param applyLeft Indicates whether to apply left inset. Defaults to true.
     * @param applyTop Indicates whether to apply top inset. Defaults to true.
     * @param applyRight Indicates whether to apply right inset. Defaults to true.
     * @param applyBottom Indicates whether to apply bottom inset. Defaults to true.
     * @param forInsets List of SystemInsetsType indicating which system insets to apply. Defaults to SystemInsetsType.System.
     */
    @JvmStatic
    fun applyInsetPadding(
        view: View,
        insets: WindowInsetsCompat,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true,
        forInsets: List<SystemInsetsType> = listOf(SystemInsetsType.System)
    ) {
        // Without edge-to-edge, the system already keeps content clear of the bars.
        if (!isEdgeToEdgeEnabled()) return

        // Apply the status bar and navigation bar insets to the view.
        val barInsets = getInsetValuesTopBottom(insets, forInsets)
        val sideInsets = getInsetValuesLeftRight(insets, forInsets)

        // Enabled sides replace the view's padding with the inset value rather than adding to it.
        // Disabled sides keep their current padding.
        view.setPadding(
            if (applyLeft) sideInsets.left else view.paddingLeft,
            if (applyTop) barInsets.top else view.paddingTop,
            if (applyRight) sideInsets.right else view.paddingRight,
            if (applyBottom) barInsets.bottom else view.paddingBottom
        )
    }

    /**
     * Configures edge-to-edge layout for the activity with system bar insets and theme aware colors.
     *
     * This function sets up the pseudo status bar and action bar backgrounds, updates the root layout background,
     * and applies system window insets to the content views. On Android versions below R, only the root layout
     * background is updated.
     *
     * @param pseudoStatusBarBackground The pseudo status bar background view to configure.
     * @param pseudoActionBarBackground The pseudo action bar background view to configure.
     * @param rootLayout The root layout to apply the background color to.
     * @param mainLayoutView The view containing main content whose positioning should be adjusted.
     * @param contentView The view that should account for system bar insets.
     * @param overrideTheme An optional theme to use instead of the current theme.
     * @param actionBar The optional action bar instance.
     */
    @JvmStatic
    @JvmOverloads
    fun AppCompatActivity.configureEdgeToEdge(
        pseudoStatusBarBackground: View?,
        pseudoActionBarBackground: View?,
        rootLayout: View?,
        mainLayoutView: View?,
        contentView: View?,
        overrideTheme: IPETheme? = null,
        actionBar: ActionBar? = null
    ) {
        // Every view except mainLayoutView is required. If any is null, not even the background is
        // set.
        if (pseudoStatusBarBackground == null || pseudoActionBarBackground == null || rootLayout == null || contentView == null) return
        // If there is no override and no current theme, nothing is configured.
        val theme = overrideTheme ?: PEThemeProvider.getCurrentPETheme() ?: return

        // Set the root layout background to the theme's background color.
        rootLayout.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR))

        // Below R only the root background has been applied at this point. No listener is attached
        // and the pseudo bars are left untouched.
        if (!isEdgeToEdgeEnabled()) return

        // Set listener that applies insets to the given content view.
        contentView.setOnApplyWindowInsetsListenerCompat { view, insets ->
            // Collect the desired inset types.
            val combinedInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout()
            )

            // The top inset goes to mainLayoutView, and contentView takes the other three. The
            // zeros overwrite any existing padding on those sides.
            if (mainLayoutView != null) {
                // Pad the top of mainLayoutView so its content sits below the status bar area,
                // and pad the contentView for the left, right, and bottom insets.
                mainLayoutView.setPadding(0, combinedInsets.top, 0, 0)
                view.setPadding(combinedInsets.left, 0, combinedInsets.right, combinedInsets.bottom)
            } else {
                // Otherwise, pad the contentView on all sides.
                view.setPadding(combinedInsets.left, combinedInsets.top, combinedInsets.right, combinedInsets.bottom)
            }

            // Request a new layout pass after the insets have been applied.
            view.postDelayed({ view.requestLayout() }, 50)

            // Reconfigure the pseudo action bar with the required theme.
            configureEdgeToEdgeForActionBar(pseudoActionBarBackground, theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR), actionBar)

            // Consume the insets after adjustments.
            return@setOnApplyWindowInsetsListenerCompat WindowInsetsCompat.CONSUMED
        }

        // Configure the pseudo bars immediately to set the initial state.
        this.configureEdgeToEdgeForPseudoStatusBar(pseudoStatusBarBackground, theme)
        // This is also re-run from the inset listener. The action bar height can still be 0 here
        // before layout, and the listener call picks up the measured value later.
        configureEdgeToEdgeForActionBar(pseudoActionBarBackground, theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR), actionBar)
    }

    /**
     * [configureEdgeToEdge] for Kotlin callers that pass the activity as the first argument.
     */
    @JvmName("configureEdgeToEdgeOf")
    fun configureEdgeToEdge(
        activity: AppCompatActivity,
        statusBarView: View?,
        actionBarView: View?,
        rootView: View?,
        mainLayout: View?,
        bottomLayout: View?,
        overrideTheme: IPETheme? = null,
        actionBar: ActionBar? = null
    ) = activity.configureEdgeToEdge(statusBarView, actionBarView, rootView, mainLayout, bottomLayout, overrideTheme, actionBar)

    /**
     * Configures the pseudo status bar background view with an inset listener that updates its height
     * based on the top system gestures inset.
     */
    @JvmStatic
    fun Context.configureEdgeToEdgeForPseudoStatusBar(
        pseudoStatusBarBackground: View,
        theme: IPETheme
    ) {
        // Set the initial background color based on the current theme's branded color.
        pseudoStatusBarBackground.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))

        // Listener adjusting the height of the pseudo status bar background view.
        pseudoStatusBarBackground.setOnApplyWindowInsetsListenerCompat { view, insets ->
            // Retrieve the system gestures insets.
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemGestures())

            // Set the height of the view to match the top inset.
            view.layoutParams.height = bars.top

            // Return the consumed insets.
            return@setOnApplyWindowInsetsListenerCompat WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Configures the action bar and its associated background view.
     *
     * The background view's visibility and height are adjusted based on the action bar's state.
     * The background color is applied from [actionBarColor].
     *
     * @param pseudoActionBarBackground The background [View] associated with the action bar.
     * @param actionBarColor The background color to apply to the pseudo action bar.
     * @param actionBar The [ActionBar] instance to configure.
     */
    private fun configureEdgeToEdgeForActionBar(
        pseudoActionBarBackground: View,
        actionBarColor: Int,
        actionBar: ActionBar? = null
    ) {
        // Disable elevation on the action bar to produce a flat appearance.
        actionBar?.elevation = 0f

        // Check if the action bar is present and currently showing.
        if (actionBar?.isShowing == true) {
            // Retrieve the layout parameters for the background view.
            val layoutParams = pseudoActionBarBackground.layoutParams

            // Determine which height to use: custom view height or default action bar height.
            layoutParams.height = if (actionBar.customView != null) {
                // measuredHeight is 0 until the custom view has been measured.
                actionBar.customView.measuredHeight
            } else {
                actionBar.height
            }

            // Apply the updated layout parameters.
            pseudoActionBarBackground.layoutParams = layoutParams

            // Ensure the background view is visible.
            pseudoActionBarBackground.visibility = View.VISIBLE
        } else {
            // Hide the background view if the action bar is not showing.
            pseudoActionBarBackground.visibility = View.GONE
        }

        // Set the provided background color to the pseudo action bar.
        pseudoActionBarBackground.setBackgroundColor(actionBarColor)
    }

    // endregion
}
