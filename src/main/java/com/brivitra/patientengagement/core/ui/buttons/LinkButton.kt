/*
 * A text link button with an optional icon and a loading spinner, built on a LinearLayout that
 * implements IButton. The constructor inflates the given layout, finds the text, icon and inner
 * container views, resolves a theme (falling back to the application component's default theme),
 * adds the spinner, and applies the link size and color. Color changes cascade: toneColor feeds
 * textColor and iconColor, whose setters call applyColors. Their getters prefer the theme's link
 * color unless the tone is CUSTOM. A touch listener darkens and underlines the link on press and
 * restores it on release, and attempts to change priority, corner radius or radii are only logged.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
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
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Link Button
 */
open class LinkButton : LinearLayout, IButton {

    //region IButton
    override lateinit var buttonTextView: TextView

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    /**
     * The getter returns pixels. The setter ignores the value when the theme defines a Link font
     * style and uses that style's size in sp; otherwise it applies the value as pixels.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            val fontStyle = theme?.getTextStyle(FontRamp.Link)
            if (fontStyle != null) {
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontStyle.fontSize())
            } else {
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            }
        }

    override lateinit var iconView: ImageLoaderImageView

    /**
     * Writes the same value to width and height, so the icon stays square and the getter can read
     * back the width alone.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    /**
     * The icon flag passed along is whether a drawable is currently set, so layout after an icon
     * change depends on configureIcon or a later set of this property.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            CoreButtonUtils.applyOrientation(
                containingLinearLayout,
                buttonOrientation,
                buttonTextView,
                (iconView.drawable != null),
                putIconAfterText,
                innerPadding
            )
        }

    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            CoreButtonUtils.applyIcon(
                iconView,
                containingLinearLayout,
                buttonOrientation,
                buttonTextView,
                putIconAfterText,
                innerPadding
            )
        }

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

    override var buttonTone: ButtonTone = ButtonTone.NEUTRAL
    override var buttonPriority: ButtonPriority
        get() = ButtonPriority.TERTIARY
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType LINK does not support changing priority.")
        }

    /**
     * Sets text and icon colors at once; each of those setters repaints through applyColors.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            textColor = value
            iconColor = value
        }

    override var shouldTintIcon: Boolean = true

    /**
     * The stored value is only reported when linkThemeColor is null, which means a CUSTOM tone or
     * no theme Link style.
     */
    override var textColor: Int = Color.WHITE
        get() {
            return linkThemeColor ?: field
        }

        set(value) {
            field = value
            applyColors()
        }

    override var iconColor: Int? = null
        get() {
            return linkThemeColor ?: field
        }
        set(value) {
            field = value
            applyColors()
        }

    override var cornerRadius: Float
        get() {
            return 0f
        }
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType LINK does not support setting corner radius.")
        }

    override var cornerRadii: FloatArray
        get() {
            return floatArrayOf()
        }
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType LINK does not support setting corner radii.")
        }

    /**
     * Reads the current organization's theme when the property initializer runs, before the
     * constructor body. A null assignment is ignored. A non-null one resets toneColor to the
     * theme's LINK_COLOR, overwriting any earlier tone color.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            if (value != null) {
                field = value
                toneColor = value.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
            }
        }
        //endregion IButton

    override val textIsEllipsized: Boolean
        get() {
            // Only the last line is checked for ellipsis. Before the first layout pass the layout
            // is null and this reports false.
            return buttonTextView.layout != null && buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
        }

    override val textIsMultiline: Boolean
        get() {
            return buttonTextView.lineCount > 1
        }

    override var logStatementLock = false

    private val innerPadding: Int

    /**
     * Kotlin runs the property initializers, including loadingIndicator and theme, after the super
     * call and before this body, so the spinner already exists when it is added below.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int, layoutId: Int) : super(context, attributeSet, defStyle) {
        innerPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)

        inflate(context, layoutId, this)

        containingLinearLayout = this.findViewById(R.id.containing_linear_layout)
        buttonTextView = this.findViewById(R.id.button_text_view)
        iconView = this.findViewById(R.id.icon_view)

        if (theme == null) {
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.let { appComponentAPI ->
                theme = appComponentAPI.defaultTheme
            }
        }

        // The spinner is added to this layout after the inflated content, and setIsLoading swaps
        // it with containingLinearLayout.
        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        this.addView(loadingIndicator)

        iconView.visibility = View.GONE

        // Styles
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_link_button_image_size)
        buttonTextSize = resources.getDimension((R.dimen.wp_link_button_text_size))
        // If no theme could be resolved, the link defaults to white.
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR) ?: Color.WHITE // default color

        // Set on click behavior
        setupClickBehavior()
    }

    constructor(context: Context) : this(context, null, 0, R.layout.wp_core_link_button)

    private val loadingIndicator: ProgressBar = ProgressBar(context)
    var containingLinearLayout: LinearLayout

    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickBehavior() {
        // The listener returns true, meaning consumed, only when the point lies inside the view's
        // measured bounds.
        setOnTouchListener { view: View?, motionEvent: MotionEvent? ->
            val action = motionEvent?.action
            when(action) {
                MotionEvent.ACTION_DOWN -> {
                    if (isInside(view!!, motionEvent!!)) {
                        onTouchDown()
                        invalidate()
                    }
                }
                // CANCEL restores the colors like UP but never fires a click; UP fires one only
                // when released inside the bounds.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    onTouchUp()
                    if (view != null && isInside(view, motionEvent!!) && motionEvent.action != MotionEvent.ACTION_CANCEL) {
                        view.performClick()
                    }
                    invalidate()
                }
            }
            isInside(view!!, motionEvent!!)
        }
    }

    open fun onTouchUp() {
        buttonTextView.setTextColor(this.textColor)

        val iconColor = this.iconColor
        if(iconColor != null) {
            iconView.drawable?.let { drawable ->
                DrawableCompat.setTint(drawable, iconColor)
            }
        } else {
            //Disable tint
            iconView.drawable?.let { drawable ->
                DrawableCompat.setTintList(drawable, null)
            }
        }
        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

    /**
     * Blends 20% toward black. For example, white 0xFFFFFFFF becomes 0xFFCCCCCC, since each
     * channel is 255 × 0.8 = 204. With no icon color, the icon is tinted from white.
     */
    open fun onTouchDown() {
        val darkenAmount: Float = 0.2f
        val darkerShade: Int = ColorUtils.blendARGB(this.textColor, Color.BLACK, darkenAmount)

        val iconColor = this.iconColor
        val darkerIconColor = if (iconColor != null) {
            ColorUtils.blendARGB(iconColor, Color.BLACK, darkenAmount)
        } else {
            ColorUtils.blendARGB(Color.WHITE, Color.BLACK, darkenAmount)
        }

        buttonTextView.setTextColor(darkerShade)
        iconView.drawable?.let { drawable ->
            DrawableCompat.setTint(drawable, darkerIconColor)
        }

        // Sets the underline bit alongside the existing paint flags; onTouchUp clears only that
        // bit.
        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * Event coordinates are local to the view, so this is a bounds test from 0 to the measured
     * size, with the edges counted as inside.
     */
    private fun isInside(view: View, event: MotionEvent): Boolean {
        return !(event.x < 0
                || event.y < 0
                || event.x > view.measuredWidth
                || event.y > view.measuredHeight)
    }

    /**
     * Skipped while disabled so the disabled gray from setButtonDisabled is not overwritten. A
     * null iconColor leaves the icon tint untouched, and the spinner then uses the text color.
     */
    private fun applyColors() {
        if(isDisabled) {
            return
        }

        // In the layout editor preview a fixed color is used in place of the theme lookup.
        if (isInEditMode) {
            buttonTextView.setTextColor(Color.parseColor("#00a1db"))
        } else {
            buttonTextView.setTextColor(this.textColor)
        }

        iconView.drawable?.let { drawable ->
            iconColor?.let { DrawableCompat.setTint(drawable, it) }
        }

        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    //region Button icon positioning
    override fun configureIcon(shouldTintIcon: Boolean) {
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
            return
        } else {
            iconView.visibility = View.VISIBLE
        }

        if (shouldTintIcon) {
            applyColors()
        }

        CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView, this.putIconAfterText, innerPadding)
    }

    /**
     * On re-enable, the field is already false, so applyColors does not return early and restores
     * the normal colors.
     */
    private fun setButtonDisabled() {
        isEnabled = !isDisabled
        if (isDisabled) {
            val disabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            buttonTextView.setTextColor(disabledColor)

            iconView.drawable?.let { drawable ->
                DrawableCompat.setTint(drawable, disabledColor)
            }

            val drawable = loadingIndicator.indeterminateDrawable
            drawable.setTint(disabledColor)
        } else {
            this.applyColors()
        }
    }
    //endregion Button icon positioning

    private fun setIsLoading() {
        containingLinearLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        isEnabled = !this.isLoading && !isDisabled

        if (isLoading) {
            // The spinner is laid out against the current content container before that
            // container's GONE state takes effect on screen.
            CoreButtonUtils.layoutLoadingIndicator(loadingIndicator, containingLinearLayout)
            invalidate()
        }

        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Returns null for a CUSTOM tone so the explicitly set text and icon colors apply. Otherwise
     * it returns the theme's Link style color, or null when there is no theme or style.
     */
    val linkThemeColor: Int?
        get() {
            if(buttonTone == ButtonTone.CUSTOM) {
                return null
            }

            return theme?.getTextStyle(FontRamp.Link)?.fontColor(false)
        }
}
