/*
 * Draws a launcher-style shortcut: a rounded-square background that holds an icon, or a spinner
 * while loading, above a text label, all inflated from a layout by each constructor. Colors flow
 * one way. The theme and buttonTone feed applyTone, which sets toneColor, textColor and iconColor,
 * and each of those setters calls applyPriority to paint the background drawable, label, icon and
 * spinner. The disabled state overrides this with fixed resource colors. Pressing lightens the
 * background and underlines the label. When a RecyclerView is registered, every touch is also
 * copied into its coordinates so it can scroll, and a drag past a threshold swallows the click
 * that follows.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable
import com.brivitra.patientengagement.core.utilities.UiUtil.convertDPtoPX
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.hypot

/**
 * A [View] that resembles an installed application icon, square with a rounded background regardless
 * of the button's size. It has an Icon and text below the icon. It supports two visual priorities:
 * - PRIMARY: background in the tone color
 * - SECONDARY: white background
 */
class SquareShortcutButton : FrameLayout, IButton {

    /**
     * Elevation given to the rounded background when not pressed; setPressed restores it on
     * release.
     */
    private val normalElevation = resources.getDimension(R.dimen.wp_square_shortcut_button_elevation)
    /**
     * Elevation applied to the rounded background while pressed; it starts at 0.
     */
    private var pressedElevation: Float = 0f
    /**
     * Held weakly so that this button does not keep the list alive. An empty reference turns off
     * touch forwarding in onTouchEvent.
     */
    private var delegateRecyclerView: WeakReference<RecyclerView> = WeakReference(null)

    private var roundedSquareBackground: FrameLayout? = null
    private var containingLinearLayout: LinearLayout? = null
    private var roundedSquareBackgroundImage: ShapeDrawable? = null
    /**
     * Drag threshold in pixels, converted in each constructor from distanceToCancelClickDP.
     */
    private var touchEventDistanceToCancelClick: Float = 0f
    /**
     * Down position in this view's coordinates, recorded on ACTION_DOWN only while a RecyclerView
     * is registered; ACTION_MOVE measures against it.
     */
    private var touchEventDownX: Float = 0f
    private var touchEventDownY: Float = 0f
    /**
     * Set by a long enough drag and consumed by the next performClick, so exactly one click is
     * dropped.
     */
    private var ignoreNextClick: Boolean = false

    /**
     * The current fill of the background drawable. setPressed blends from it, and applyPriority or
     * setButtonDisabled rewrite it.
     */
    private var roundedSquareBackgroundColor = Color.WHITE

    override lateinit var buttonTextView: TextView
    override lateinit var iconView: ImageLoaderImageView
    override var shouldTintIcon: Boolean = true
    /**
     * Built in the field initializer so that it exists before any constructor body calls
     * applyPriority or setButtonDisabled, both of which tint its drawable.
     */
    private val loadingIndicator: ProgressBar = ProgressBar(context)

    /**
     * Assigning runs setButtonDisabled, which swaps between resource disabled colors and the
     * priority colors.
     */
    override var isDisabled: Boolean = false
        set(value) {
            field = value
            setButtonDisabled()
        }

    override var isLoading: Boolean = false
        set(value) {
            field = value
            setIsLoading()
        }

    /**
     * Stores the radius and rebuilds the background shape. The constructors draw an 8dp radius
     * through applyCornerRadius directly, so this property reads 0 until it is assigned.
     */
    override var cornerRadius: Float = 0f
        set(value) {
            field = value
            applyCornerRadius(value)
            invalidate()
        }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    /**
     * The getter returns TextView.textSize, which is in pixels, and the setter writes pixels, so
     * reading and writing back keeps the size unchanged.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    /**
     * Before the first layout pass the TextView has no layout, so this reports false. After it,
     * only the last line is checked for an ellipsis.
     */
    override val textIsEllipsized: Boolean
        get() = if (buttonTextView.layout == null) {
            false
        } else {
            (buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1)) > 0
        }

    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    /**
     * For TERTIARY the value is still stored, but the setter logs and returns before applyTone, so
     * the colors stay as they were.
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SQUARE_SHORTCUT does not " +
                    "support TERTIARY priority.")
                return
            }
            applyTone()
        }

    /**
     * Each of the three color setters repaints through applyPriority, so applyTone triggers
     * several repaints in one pass.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    override var textColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    /**
     * Null means the icon is not retinted, and the spinner then falls back to textColor.
     */
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyPriority()
        }

    private var innerPadding = 0

    override var putIconAfterText = false
        set(value) {
            field = value
            if (value) CoreButtonUtils.logInvalidConfig(logStatementLock,
                "ButtonType SQUARE_SHORTCUT does not support putIconAfterText=true.")
            applyPutIconAfterText()
        }

    /**
     * The getter always returns an empty array. The setter ignores its value and only logs.
     */
    override var cornerRadii: FloatArray
        get() = FloatArray(0)
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SQUARE_SHORTCUT does not support" +
                " setting corner radii.")
        }

    /**
     * The value is stored and later passed to applyInnerPadding; HORIZONTAL is only logged.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
        set(value) {
            field = value
            if (value == ButtonOrientation.HORIZONTAL) CoreButtonUtils.logInvalidConfig(
                logStatementLock,
                "ButtonType " +
                "SQUARE_SHORTCUT does not " +
                "support ButtonOrientation.HORIZONTAL."
            )
        }

    /**
     * Starts from the dimension resource without running the setter. The constructors assign it
     * again so that the icon's layout params get the size.
     */
    override var iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        set(value) {
            field = value
            applyIconSize(value)
        }

    /**
     * Read from the current organization first. If that yields null, the constructors fall back to
     * the application component's default theme, and that assignment runs applyTone.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Passed through to every CoreButtonUtils.logInvalidConfig call in this class.
     */
    override var logStatementLock: Boolean = false

    private fun applyTone() {
        // While disabled, tone changes are ignored and the stored colors go stale. Re-enabling
        // repaints from whatever toneColor holds at that point.
        if (isDisabled) return
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)!!
                textColor = Color.BLACK
                // PRIMARY puts the branded text color on a tone-colored fill. Otherwise the fill
                // is white, so the icon takes the tone color itself.
                iconColor = when (buttonPriority) {
                    ButtonPriority.PRIMARY ->
                        theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR)!!
                    else -> toneColor
                }
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = when (buttonPriority) {
                    ButtonPriority.PRIMARY ->
                        theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR)!!
                    else -> toneColor
                }
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)!!
                textColor = Color.BLACK
                iconColor = when (buttonPriority) {
                    ButtonPriority.PRIMARY ->
                        theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR)!!
                    else -> toneColor
                }
            }
            // CUSTOM removes any tint so the icon shows its own colors. toneColor and textColor
            // keep their previous values.
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        // Still needed after the assignments above, because the CUSTOM branch assigns no color
        // property that would repaint.
        applyPriority()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            // Moves the fill 10% toward white. For a black fill each channel rises from 0 to about
            // 25 of 255, while alpha stays at 255.
            val pressedColor = ColorUtils.blendARGB(roundedSquareBackgroundColor, Color.WHITE, 0.1f)
            colorifyDrawable(roundedSquareBackgroundImage, pressedColor)
            roundedSquareBackground?.elevation = pressedElevation
            // The underline is added with a bitwise OR and removed with an AND of the inverted
            // flag, so any other paint flags survive.
            buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            invalidate()
        } else {
            colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            roundedSquareBackground?.elevation = normalElevation
            buttonTextView.paintFlags =
                buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            invalidate()
        }
    }

    override fun configureIcon(shouldTintIcon: Boolean) {
        // When false, any tint already on the icon stays as it is.
        if (shouldTintIcon) applyPriority()
    }

    private fun applyPriority() {
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> roundedSquareBackgroundColor = toneColor
            ButtonPriority.SECONDARY -> roundedSquareBackgroundColor = Color.WHITE
            // TERTIARY leaves roundedSquareBackgroundColor unchanged, for example the transparent
            // value that setButtonDisabled assigns.
            ButtonPriority.TERTIARY -> {
            }
        }

        colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        buttonTextView.setTextColor(textColor)
        // The icon drawable may still be missing, for instance before an image has loaded, so
        // tinting waits until both the drawable and a color exist.
        if (iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable!!, iconColor!!)
        }
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    private fun applyCornerRadius(radius: Float) {
        // RoundRectShape takes an x and a y radius for each of the four corners, which makes eight
        // values. The null inset and inner radii give a solid, unhollowed shape.
        val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        roundedSquareBackgroundImage?.shape = RoundRectShape(radii, null, null)
    }
    /**
     * Creates a SquareShortcutButton.
     */
    constructor(context: Context): super(context, null, 0) {
        // The child views must be looked up before the theme assignment below, because its setter
        // reaches applyTone and then applyPriority, and those use iconView and buttonTextView.
        inflate(getContext(), R.layout.wp_core_square_shortcut_button, this)
        // Turning off clipping lets the background's elevation shadow draw outside the child
        // bounds.
        clipChildren = false
        clipToPadding = false
        roundedSquareBackground = findViewById(R.id.wp_shortcut_background)

        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)

        // This drawable is the one every color change repaints; it is installed as the rounded
        // child's background just below.
        roundedSquareBackgroundImage = ShapeDrawable()

        roundedSquareBackgroundImage?.apply {
            colorifyDrawable(this, roundedSquareBackgroundColor)
        }

        roundedSquareBackground?.background = roundedSquareBackgroundImage

        if (theme == null) {
            ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )?.let {
                theme = it.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        // The spinner lives inside the rounded background next to the icon, and setIsLoading
        // toggles which of the two is visible.
        roundedSquareBackground?.addView(loadingIndicator)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        // The outline covers the full rectangular bounds of this view and ignores the corner
        // radius.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRect(0, 0, view.width, view.height)
            }
        }
        // At a density of 2, the 48dp threshold becomes 96 pixels.
        val convertedDistance = convertDPtoPX(context, distanceToCancelClickDP)
        touchEventDistanceToCancelClick = convertedDistance.toFloat()
        applyCornerRadius(convertDPtoPX(context, defaultCornerRadiusDP).toFloat())
        // Final paint, so the colors match the theme even when the theme fallback above did not
        // run.
        applyTone()
    }

    /**
     * Creates a SquareShortcutButton.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs, 0) {
        // Same sequence as the single-argument constructor; attrs reach FrameLayout only and are
        // not read by this class.
        inflate(getContext(), R.layout.wp_core_square_shortcut_button, this)
        clipChildren = false
        clipToPadding = false
        roundedSquareBackground = findViewById(R.id.wp_shortcut_background)

        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)

        roundedSquareBackgroundImage = ShapeDrawable()

        roundedSquareBackgroundImage?.apply {
            colorifyDrawable(this, roundedSquareBackgroundColor)
        }

        roundedSquareBackground?.background = roundedSquareBackgroundImage

        if (theme == null) {
            ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )?.let {
                theme = it.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground?.addView(loadingIndicator)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRect(0, 0, view.width, view.height)
            }
        }
        val convertedDistance = convertDPtoPX(context, distanceToCancelClickDP)
        touchEventDistanceToCancelClick = convertedDistance.toFloat()
        applyCornerRadius(convertDPtoPX(context, defaultCornerRadiusDP).toFloat())
        applyTone()
    }

    /**
     * Creates a SquareShortcutButton.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
        super(context, attrs, defStyleAttr) {
        // Same sequence as the single-argument constructor; attrs and defStyleAttr reach
        // FrameLayout only.
        inflate(getContext(), R.layout.wp_core_square_shortcut_button, this)
        clipChildren = false
        clipToPadding = false
        roundedSquareBackground = findViewById(R.id.wp_shortcut_background)
        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)

        roundedSquareBackgroundImage = ShapeDrawable()
        roundedSquareBackgroundImage?.apply {
            colorifyDrawable(this, roundedSquareBackgroundColor)
        }
        roundedSquareBackground?.background = roundedSquareBackgroundImage

        if (theme == null) {
            ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )?.let {
                theme = it.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground?.addView(loadingIndicator)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRect(0, 0, view.width, view.height)
            }
        }
        val convertedDistance = convertDPtoPX(context, distanceToCancelClickDP)
        touchEventDistanceToCancelClick = convertedDistance.toFloat()
        applyCornerRadius(convertDPtoPX(context, defaultCornerRadiusDP).toFloat())
        applyTone()
    }

    override fun performClick(): Boolean {
        // Returning false without calling super means no click listener runs for a gesture that
        // onTouchEvent classed as a drag.
        return if (ignoreNextClick) {
            ignoreNextClick = false
            false
        } else {
            super.performClick()
        }
    }

    /**
     * Returns the superclass result on both paths. The elvis branch runs only when no RecyclerView
     * is registered, because the let block yields Unit, which is non-null.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        //This is needed to trigger the RecyclerView scrolling because the button is aware of the
        //   tap gesture regardless of whether the parent can see it
        delegateRecyclerView.get()?.let { delegateRecyclerView ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    ignoreNextClick = false
                    touchEventDownX = event.x
                    touchEventDownY = event.y
                }

                // Example at density 2: a move of 60 pixels across and 80 down has a distance of
                // 100, which exceeds 96, so the next click is dropped.
                MotionEvent.ACTION_MOVE -> {
                    val distance =
                        hypot(abs(event.x - touchEventDownX), abs(event.y - touchEventDownY))
                    if (distance > touchEventDistanceToCancelClick) {
                        ignoreNextClick = true
                    }
                }
            }
            // Every action, including UP and CANCEL, is forwarded, so the list sees the whole
            // gesture; the button's own handling in super still runs afterwards.
            dispatchTouchEventToRecyclerView(delegateRecyclerView, event)
        } ?: return super.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    private fun dispatchTouchEventToRecyclerView(
        recyclerDelegateView: RecyclerView,
        event: MotionEvent
    ) {
        // The offset equals this view's screen position minus the list's. With the button at (300,
        // 800) and the list at (0, 200), a touch at local (10, 20) arrives at (310, 620).
        val recyclerLocation = IntArray(2)
        recyclerDelegateView.getLocationOnScreen(recyclerLocation)
        val location = IntArray(2)
        getLocationOnScreen(location)

        //copy the event and translate to the recyclerView's coordinate space
        val recyclerTouchEvent = MotionEvent.obtain(event)
        recyclerTouchEvent.offsetLocation(
            (location[0] - recyclerLocation[0]).toFloat(),
            (location[1] - recyclerLocation[1]).toFloat()
        )
        recyclerDelegateView.dispatchTouchEvent(recyclerTouchEvent)
        recyclerTouchEvent.recycle()
    }

    private fun setButtonDisabled() {
        roundedSquareBackground?.isEnabled = !isDisabled
        // Loading also disables clicks, so each of the two states must be checked here and in
        // setIsLoading.
        this.isEnabled = !isDisabled && !isLoading
        if (isDisabled) {
            // Disabled colors come from resources and ignore tone and priority; the icon and
            // spinner take the same color as the text.
            val textColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            roundedSquareBackgroundColor =
                ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            buttonTextView.setTextColor(textColor)
            iconView.drawable?.let { DrawableCompat.setTint(it, textColor) }
            loadingIndicator.indeterminateDrawable.setTint(textColor)
        } else {
            // Restores the fill before applyPriority, which leaves the fill unchanged for
            // TERTIARY, so the transparent value below is the one that remains.
            roundedSquareBackgroundColor = when (buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
                ButtonPriority.TERTIARY -> Color.TRANSPARENT
            }
            applyPriority()
        }
    }

    private fun setIsLoading() {
        roundedSquareBackground?.isEnabled = !isLoading && !isDisabled
        this.isEnabled = !isLoading && !isDisabled
        // GONE rather than INVISIBLE, so the spinner takes the icon's place in the layout.
        iconView.visibility = if (isLoading) GONE else VISIBLE
        loadingIndicator.visibility = if (isLoading) VISIBLE else GONE
        invalidate()
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    //The icon is always square
    private fun applyIconSize(iconSize: Int) {
        // Edits the existing layout params in place, so width and height always stay equal.
        iconView.layoutParams.width = iconSize
        iconView.layoutParams.height = iconSize
    }

    private fun applyPutIconAfterText() {
        // innerPadding is always 0 here, and the orientation and icon order come from the current
        // properties.
        CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        invalidate()
    }

    /**
     * Set the recyclerview so that while the parent is unaware of the touch events on this view
     * the recyclerview is sent the touch event and is therefore aware that the gesture is intended
     * to scroll the recycler view and not click the button
     */
    fun setRecyclerView(view: RecyclerView?) {
        // Passing null clears forwarding, and onTouchEvent then falls back to plain button
        // behavior.
        delegateRecyclerView = WeakReference(view)
    }

    companion object {
        /**
         * Converted to pixels in each constructor; used as the drag distance that cancels a click.
         */
        private const val distanceToCancelClickDP: Float = 48f
        private const val defaultCornerRadiusDP = 8f
    }
}
