package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A button that displays an image icon and a label text inside a circle.
 *
 * Can be configured to display the icon on the left or right of the text and vertically or horizontally.
 */
class ShortcutButton : FrameLayout, IButton {

    // region - Interface properties

    /**
     * Determines the icon's placement on the button.
     * Can be set to [ButtonOrientation.VERTICAL] or [ButtonOrientation.HORIZONTAL].
     *
     * When set to [ButtonOrientation.VERTICAL], the icon will appear above the button text.
     * When set to [ButtonOrientation.HORIZONTAL], the icon will appear to the side of the button text.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
        set(value) {
            field = value
            applyButtonOrientation()
        }

    /**
     * True if the icon should appear on the right side in the case of horizontally oriented buttons
     * or below in the case of vertically oriented buttons.
     *
     * False if the icon should appear on the left side in the case of horizontally oriented buttons
     * or above in the case of vertically oriented buttons.
     */
    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            applyPutIconAfterText()
        }

    /**
     * Changes the active state of the button.
     *
     * True - Button is grayed out and not accessible.
     *
     * False - Button is returned to its previous state.
     */
    override var isDisabled: Boolean = false
        set(value) {
            field = value
            setButtonDisabled()
        }

    /**
     * True - Button is inaccessible and displays a loading indicator.
     *
     * False - Button is active and loading indicator is hidden.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            setIsLoading()
        }

    /**
     * Changes the tone of the View based on function. [ButtonTone.POSITIVE], [ButtonTone.NEGATIVE], and
     * [ButtonTone.NEUTRAL] have pre-determined colors. [ButtonTone.CUSTOM] is determined manually.
     *
     * Defaults to [ButtonTone.POSITIVE].
     */
    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Changes the priority level of the button which encodes its importance.
     *
     * Can be set to [ButtonPriority.PRIMARY] or [ButtonPriority.SECONDARY].
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            // The value is stored before the check, so TERTIARY stays in buttonPriority; only the
            // tone refresh is skipped and a message is logged instead.
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SHORTCUT does not support TERTIARY " +
                        "priority.")
                return
            }

            applyTone()
        }

    /**
     * Text displayed inside button.
     */
    override var buttonText: String
        get() {
            return buttonTextView.text.toString()
        }
        set(value) {
            buttonTextView.text = value
        }

    /**
     * The text view showing the button text.
     */
    override var buttonTextView: TextView

    /**
     * The view showing the icon inside the circle.
     */
    override var iconView: ImageLoaderImageView

    /**
     * The tone color, used as the circle background color for primary buttons.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    /**
     * A setting for the color of the image icon that allows for the color to not be auto-set.
     *
     * For example, set [shouldTintIcon] to false to place a multi-colored image on this button.
     */
    override var shouldTintIcon: Boolean = true

    /**
     * Color of the textView on the button.
     */
    override var textColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    /**
     * The icon color, can be used to togle between matching the background color and
     * matching the text color. When null, no tint is applied to the icon.
     *
     * Defaults to null.
     */
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyPriority()
        }

    // Internal circular icon requires icon sizing for the view determination
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) = applyIconSize(value)

    /**
     * The text size.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            // Pixels are used because TextView.textSize returns pixels, so reading buttonTextSize
            // and assigning it back leaves the size unchanged.
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    /**
     * Starts from the current organization's theme; when that is null, the constructors fall back
     * to the application component's default theme.
     */
    override var theme: IPETheme? =
        ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * ShortcutButton does not support corner radii, so this is always empty.
     */
    override var cornerRadii: FloatArray
        // An empty array rather than null, so callers can iterate without a null check.
        get() = floatArrayOf()
        // ShortcutButton has a circular background, so this is not supported.
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SHORTCUT does not support setting corner radii.")
        }

    /**
     * ShortcutButton has a circular background, so this is not supported.
     */
    override var cornerRadius: Float
        get() = 0f
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType SHORTCUT does not support setting corner radius.")
        }

    override var logStatementLock: Boolean = false

    /**
     * Essentially a wrapper around the content description of the circleBackground view.
     * This view is used for click behavior and therefore better for accessibility messages.
     */
    override fun getContentDescription(): CharSequence? {
        return circleBackground.contentDescription
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        circleBackground.contentDescription = contentDescription
    }

    // endregion

    // region Private Properties
    private var containingLinearLayout: LinearLayout
    private var circleBackground: FrameLayout
    private var circleBackgroundImage: Drawable? = null
    private var loadingIndicator = ProgressBar(context)
    private val innerPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    private val iconPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding)
    private val normalCircleElevation = resources.getDimension(R.dimen.wp_shortcut_button_elevation)

    // Elevation of the circle while it is pressed.
    private val pressedCircleElevation = 3f

    /**
     * Defines the background color.
     */
    private var circleBackgroundColor: Int = Color.WHITE
    // endregion

    // region Initialization
    constructor(context: Context): super(context, null, 0) {
        // Inflation must come first; every findViewById below depends on it, and each constructor
        // has to assign the non-null view properties itself.
        inflate(context, R.layout.wp_core_shortcut_button, this)

        circleBackground = this.findViewById(R.id.wp_shortcut_circle)
        iconView = this.findViewById(R.id.wp_shortcut_icon)
        buttonTextView = this.findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = this.findViewById(R.id.containing_linear_layout)
        circleBackgroundImage = ContextCompat.getDrawable(context, R.drawable.wp_core_circle_background)

        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
        circleBackground.background = circleBackgroundImage

        // Theme fallback. Without any theme, applyTone below throws on the POSITIVE and NEUTRAL
        // branches.
        if (theme == null) {
            val api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            if (api != null) {
                theme = api.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        // The spinner sits inside the circle, so while loading it takes the place where the icon
        // is drawn.
        circleBackground.addView(loadingIndicator)
        // initialize button default properties
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

        // Runs after the theme has been resolved, so the first colors come from that theme.
        applyTone()

        setupClickBehavior()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs, 0) {
        inflate(context, R.layout.wp_core_shortcut_button, this)

        circleBackground = this.findViewById(R.id.wp_shortcut_circle)
        iconView = this.findViewById(R.id.wp_shortcut_icon)
        buttonTextView = this.findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = this.findViewById(R.id.containing_linear_layout)
        circleBackgroundImage = ContextCompat.getDrawable(context, R.drawable.wp_core_circle_background)

        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
        circleBackground.background = circleBackgroundImage

        if (theme == null) {
            val api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            if (api != null) {
                theme = api.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        circleBackground.addView(loadingIndicator)
        // initialize button default properties
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

        applyTone()

        setupClickBehavior()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        inflate(context, R.layout.wp_core_shortcut_button, this)

        circleBackground = this.findViewById(R.id.wp_shortcut_circle)
        iconView = this.findViewById(R.id.wp_shortcut_icon)
        buttonTextView = this.findViewById(R.id.wp_shortcut_text)
        containingLinearLayout = this.findViewById(R.id.containing_linear_layout)
        circleBackgroundImage = ContextCompat.getDrawable(context, R.drawable.wp_core_circle_background)

        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
        circleBackground.background = circleBackgroundImage

        if (theme == null) {
            val api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            if (api != null) {
                theme = api.defaultTheme
            }
        }

        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        circleBackground.addView(loadingIndicator)
        // initialize button default properties
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_shortcut_button_text_size)

        applyTone()

        setupClickBehavior()
    }

    // endregion
    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickBehavior() {
        // we set the listener on the circle background to ensure that the touch event
        // does not occur outside of the circular background (but within the frame layout)
        // touch events outside of the circle will be ignored
        // we also have to copy past the button onClick behavior / pressed layout here
        circleBackground.setOnTouchListener{ v, e ->
            val hitRect = Rect(circleBackground.left, circleBackground.top, circleBackground.right,
                circleBackground.bottom)
            // getHitRect overwrites the bounds passed to the Rect constructor with the circle's
            // hit rectangle.
            circleBackground.getHitRect(hitRect)
            var wasInView = hitRect.contains(e.x.toInt() + circleBackground.left, (e.y).toInt() + circleBackground.top)
            val action: Int? = e?.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    if (wasInView) { // Change color of the button
                        // Pressed color moves each channel 10% toward white. For example, black
                        // 0xFF000000 becomes 0xFF191919.
                        val newPressedColor = ColorUtils.blendARGB(circleBackgroundColor, Color.WHITE, 0.1f)
                        UiUtil.colorifyDrawable(circleBackgroundImage, newPressedColor)
                        // Add shadow
                        circleBackground.elevation = pressedCircleElevation
                        // Underline text
                        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        invalidate()
                    }
                }
                // UP and CANCEL both restore the resting look. Only a release that lands inside
                // the hit rectangle fires a click.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Change color back
                    if (v != null) {
                        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
                        // Remove shadow
                        circleBackground.elevation = normalCircleElevation
                        // Remove underline
                        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        if (wasInView) {
                            // performClick runs the listener registered on the circle (see
                            // setOnClickListener) together with its accessibility event;
                            // callOnClick then runs any listener held by this frame.
                            v.performClick()
                            callOnClick()
                        }
                    }
                    invalidate()
                }
            }
            // Returning false for a DOWN outside the rectangle means this listener receives none
            // of the rest of that gesture.
            wasInView
        }
    }

    /**
     * Clicks then arrive only through the circle's touch handling above, which ignores touches
     * that land in the frame outside the circle.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        // ensures this listener is only be set on the circleBackground
        circleBackground.setOnClickListener(l)
    }

    // region Private Methods
    private fun applyTone() {
        // While disabled, the disabled colors set by setButtonDisabled are kept; the tone is
        // reapplied once isDisabled turns false.
        if (isDisabled) { return }
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                // Needs a non-null theme and color here; `!!` throws otherwise. NEGATIVE instead
                // falls back to white for the tone color.
                toneColor = theme?.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR
                )!!
                textColor = Color.BLACK
                // A primary button fills the circle with the tone color, so the icon takes the
                // tone's text color. A secondary button has a white circle, so the icon takes the
                // tone color.
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme?.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR
                    )!!
                } else {
                    toneColor
                }
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR
                ) ?: Color.WHITE
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme?.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR
                    )!!
                } else {
                    toneColor
                }
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR
                )!!
                textColor = Color.BLACK
                iconColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme?.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR
                    )!!
                } else {
                    toneColor
                }
            }
            // toneColor and textColor keep whatever values they were last given; callers set them
            // directly for CUSTOM.
            ButtonTone.CUSTOM -> {
                // for custom tone, remove any tint currently applied since we don't know what
                // colors the icon or text should be
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        // Each color setter above already calls applyPriority. This final call also covers a tone
        // branch that changes no color.
        applyPriority()
    }

    private fun applyPriority() {
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                circleBackgroundColor = toneColor
            }
            ButtonPriority.SECONDARY -> {
                circleBackgroundColor = Color.WHITE
            }
            // TERTIARY leaves circleBackgroundColor as it is.
            ButtonPriority.TERTIARY -> {}
        }
        UiUtil.colorifyDrawable(circleBackgroundImage, circleBackgroundColor)
        buttonTextView.setTextColor(textColor)
        if (iconView.drawable != null) { // shouldn't be null
            // A null iconColor leaves the icon's current tint untouched.
            if (iconColor != null) {
                DrawableCompat.setTint(iconView.drawable!!, iconColor!!)
            }
        }
        // With no icon color (CUSTOM), the spinner matches the text color.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    override fun configureIcon(shouldTintIcon: Boolean) {
        if (shouldTintIcon) {
            applyPriority()
        }
    }

    /**
     * Sets horizontal orientation if buttons are horizontally oriented.
     * Sets vertical orientation if buttons are vertically oriented.
     */
    private fun setTextViewConstraint() {
        // With a 48 px icon this is 57.6, and toInt truncates it to 57. Vertical buttons cap the
        // label width at that value so it wraps under the circle; horizontal buttons fix the label
        // height instead.
        val multiplier = iconSize * 1.2

        buttonTextView.layoutParams.width =
            if (buttonOrientation == ButtonOrientation.VERTICAL) {
                multiplier.toInt()
            } else {
                LinearLayout.LayoutParams.WRAP_CONTENT
            }

        buttonTextView.layoutParams.height =
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                multiplier.toInt()
            } else {
                LinearLayout.LayoutParams.WRAP_CONTENT
            }
    }

    /**
     * Toggles the [isDisabled]. An invalid call when [isLoading] is true. True State makes the button look
     * visually disabled and prevents user interaction (click events and focus). False State re-enables the
     * button for user interaction.
     */
    private fun setButtonDisabled() {
        circleBackground.isEnabled = !isDisabled
        // The frame's enabled state follows isLoading only; isDisabled affects just the circle.
        this@ShortcutButton.isEnabled = !isLoading

        if (isDisabled) {
            val disabledButtonTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            val disabledButtonColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            // Stored as well as drawn, so releasing a touch restores the disabled color instead of
            // the tone color.
            circleBackgroundColor = disabledButtonColor
            UiUtil.colorifyDrawable(circleBackgroundImage, disabledButtonColor)
            buttonTextView.setTextColor(disabledButtonTextColor)
            if (iconView.drawable != null) { // shouldn't be null
                DrawableCompat.setTint(iconView.drawable!!, disabledButtonTextColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(disabledButtonTextColor)
        } else {
            // Set the primary, secondary States
            circleBackgroundColor = when (buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
                ButtonPriority.TERTIARY -> Color.TRANSPARENT
            }
            if (buttonTone == ButtonTone.CUSTOM) applyPriority() else applyTone()
        }
    }

    /**
     * True - Button is inaccessible, hides the button iconView, and shows the button loadingIndicator.
     * False - Button is accessible, shows the button iconView, and hides the button loadingIndicator.
     */
    private fun setIsLoading() {
        // Loading disables both the circle and the frame, so touches and clicks are ignored while
        // the spinner shows.
        circleBackground.isEnabled = !isLoading && !isDisabled
        this@ShortcutButton.isEnabled = !isLoading

        // GONE rather than INVISIBLE, so the spinner and the icon never occupy the circle
        // together.
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE

        invalidate()
    }

    /**
     * Applies the orientation based on isHorizontal and hasIcon.
     */
    private fun applyButtonOrientation() {
        // Whether an icon exists is read from the drawable at this moment; setting a drawable
        // later does not re-run this.
        CoreButtonUtils.applyOrientation(containingLinearLayout, buttonOrientation, buttonTextView,
            iconView.drawable != null, putIconAfterText, innerPadding)
        setTextViewConstraint()
    }

    /**
     * Updates the height / width of the button and its text.
     */
    private fun applyIconSize(iconSize: Int) {
        iconView.layoutParams.width = iconSize
        iconView.layoutParams.height = iconSize
        // The circle is the icon plus iconPadding on each axis. For example, a 48 px icon with 16
        // px padding gives a 64 px circle.
        circleBackground.layoutParams.width = iconSize + iconPadding
        circleBackground.layoutParams.height = iconSize + iconPadding
        setTextViewConstraint()
    }

    /**
     * Places the circular icon above or below the button text.
     */
    private fun applyPutIconAfterText() {
        // Children are removed and re-added in the chosen order. Padding is then reapplied because
        // the side facing the text changes.
        containingLinearLayout.removeAllViews()
        if (putIconAfterText) {
            containingLinearLayout.addView(buttonTextView)
            containingLinearLayout.addView(circleBackground)
        } else {
            containingLinearLayout.addView(circleBackground)
            containingLinearLayout.addView(buttonTextView)
        }
        CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
        invalidate()

    }
}
// endregion
