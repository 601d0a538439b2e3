/*
 * A LinearLayout button that inflates a text and icon layout and paints its own fill, shadow or
 * outline inside `buttonBounds`. Tone, priority, theme and color setters lead into `applyTone` and
 * then `applyPriority`, which set `buttonBackgroundColor`, the paints, the text color and the
 * tints before `onDraw` reads them. A touch listener swaps in pressed colors and calls
 * `performClick` when the finger is released inside the bounds. When attached to a RecyclerView or
 * scroll view with TalkBack off, scrolling animates `animationProgress`. `updateButtonSize` turns
 * that progress into narrower bounds and rounder corners, and the clipping outline follows.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Property
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.UiUtil

class StandardButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), IButton {

    /**
     * Visible part of the button in view coordinates. The outline clip, the touch hit test and
     * `onDraw` all read it. `updateButtonSize` recomputes it, so it stays 0,0,0,0 until the first
     * measure pass.
     */
    internal val buttonBounds: Rect = Rect()

    // Initialized in init {} by calling inflate(). Values aren't accessible until then.
    override val buttonTextView: TextView
    override val iconView: ImageLoaderImageView

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) { buttonTextView.setText(value) }

    /**
     * The initializer writes the field directly, so `applyTone` does not run here. Later
     * assignments, including the default-theme fallback in init, recolor the button.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) { buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value) }

    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            // The icon counts as present only if `iconView` already holds a drawable at the moment
            // orientation is set.
            CoreButtonUtils.applyOrientation(containingLinearLayout, buttonOrientation, buttonTextView,
                    iconView.drawable != null, putIconAfterText, innerPadding)
        }

    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            CoreButtonUtils.applyIcon(iconView, containingLinearLayout, buttonOrientation,
                    buttonTextView, putIconAfterText, innerPadding)
        }

    override var iconColor: Int? = null
        set(value) {
            field = value
            // `toneColor`, `textColor` and `iconColor` each repaint through `applyPriority`. So
            // one `applyTone` call runs `applyPriority` four times. A null `iconColor` leaves the
            // current icon tint as it is.
            applyPriority()
        }

    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            // Width and height get the same value so the icon stays square. The getter reports
            // only the width.
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            // Tone and priority both rerun `applyTone` so theme colors are reloaded. For any
            // priority other than PRIMARY, the text color becomes the tone color.
            applyTone()
        }
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            applyTone()
        }
    override var toneColor : Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    override var textColor : Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }
    override var isDisabled = false
        set(value) {
            field = value
            setButtonDisabled()
        }
    override var logStatementLock = false

    /**
     * Used as the rounding only once `animationProgress` reaches 0.95. Below that, rounding is
     * derived from the height.
     */
    override var cornerRadius = resources.getDimension(R.dimen.wp_general_button_corner_radius)
        set(value) {
            field = value
            invalidate()
        }
    override var cornerRadii: FloatArray
        get() = floatArrayOf()
        set(value) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType STANDARD does not support setting corner radii.")
        }

    private val clickTranslationY = 2f

    /**
     * Boolean indicating whether or not the button is loading.
     * Default value is false.
     */
    override var isLoading = false
        set(value) {
            field = value
            setIsLoading()
        }

    override val textIsEllipsized: Boolean
        get() = if(buttonTextView.layout == null) {
            false
        } else {
            // Looks only at the last line, and reports false until the TextView has a layout.
            buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
        }

    override val textIsMultiline: Boolean
        get() = if (buttonTextView.layout == null) false else buttonTextView.layout.lineCount > 1
        /* Standard Button Specific Variables Start */
        private val normalOutlineWidth = UiUtil.convertDPtoPX(context, 2f)
        /**
         * Outline stroke widths: normal at rest, and the pressed width while a SECONDARY button is
         * held.
         */
        private val pressedOutlineWidth = UiUtil.convertDPtoPX(context, 3f)
        private val animationDurationMilliseconds: Long = 300
        private val animationDelayMilliseconds: Long = 50
        /**
         * Size fraction from 0 to 1 read by `updateButtonSize`. The ObjectAnimator in
         * `doAnimation` drives it.
         */
        private var animationProgress: Float = 0.toFloat()
        private var currentAnimator: ObjectAnimator? = null
        /**
         * Target state, not current size. It flips as soon as a shrink or expand starts, so
         * `onDraw` and the touch listener treat the button as shrunk for the whole shrink
         * animation.
         */
        private var expanded = true
        private val loadingIndicator = ProgressBar(context)
        private val innerPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
        private val padding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_double)
        /**
         * Corner radius shared by the clipping outline and the SECONDARY/TERTIARY stroke,
         * recomputed in `updateButtonSize`.
         */
        internal var buttonRounding: Float = 0.toFloat()
        private val shadowPaint: Paint = Paint()
        private val outlinePaint: Paint = Paint()


        /**
         * Fill read by `onDraw`. `applyPriority`, `setButtonDisabled` and the touch listener
         * overwrite it.
         */
        private var buttonBackgroundColor: Int = Color.WHITE

        /* Standard Button Specific Variables End */
    private val containingLinearLayout: LinearLayout

    /**
     * Kept so `setScrollView` can unregister the previous listener before adding another.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    private var isRtl: Boolean = false

    init {
        // The views must be looked up before the theme fallback below. Assigning `theme` runs
        // `applyTone`, which writes to `buttonTextView` and `iconView`. The paints and
        // `loadingIndicator` it also touches are already built, because property initializers
        // declared above this block run first.
        inflate(context, R.layout.wp_core_standard_button, this)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        buttonTextView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)
        setPadding(padding, padding / 2, padding, padding / 2)


        // If no component API is registered, `theme` stays null and `applyTone` uses its literal
        // fallback colors.
        if (theme == null) {
            val appComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            appComponentAPI?.let {
                theme = it.defaultTheme
            }
        }

        // Config Standard Button specific attributes before adding loading indicator.
        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        // The indicator is added as a sibling of the inflated content, and `setIsLoading` shows
        // one or the other.
        addView(loadingIndicator)
        iconView.visibility = GONE

        iconSize = resources.getDimensionPixelSize(R.dimen.wp_standard_button_image_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_standard_button_text_size)

        // Needed when the fallback branch above did not run, since the theme initializer alone
        // applies no colors.
        applyTone()
        setupClickBehavior()

        // The visible fill comes from `onDraw`, not from this drawable.
        background = GradientDrawable()

        isRtl = context.resources.getBoolean(R.bool.wp_is_right_to_left)

        /* Standard Button Specific Variables Start */
        outlinePaint.isAntiAlias = true
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeWidth = normalOutlineWidth
        // The outline tracks `buttonBounds` and `buttonRounding`. With `clipToOutline`, anything
        // painted outside the shrunken bounds is cut off. `invalidateOutline` in `setAnimation`
        // keeps the clip in step.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Clip to the current, possibly shrunken, button bounds.
                outline.setRoundRect(buttonBounds, buttonRounding)
            }
        }
        clipToOutline = true

        expanded = true
        // `measuredWidth` is still 0 here, so the bounds become real only when `onMeasure` calls
        // `updateButtonSize`.
        setAnimation(1f, false)
    }

    private fun setupClickBehavior() {
        // The listener returns the hit test on `buttonBounds`. Touches in the area uncovered by
        // shrinking are left unconsumed and trigger no press feedback.
        setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (buttonBounds.contains(event.x.toInt(), event.y.toInt())) {
                        when(buttonPriority) {
                            ButtonPriority.PRIMARY -> {
                                // A PRIMARY press blends 20% black into the fill and nudges the
                                // view down 2 px, but only while expanded.
                                buttonBackgroundColor = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)
                                if(expanded) {
                                    translationY += clickTranslationY
                                }
                            }
                            ButtonPriority.SECONDARY -> {
                                buttonBackgroundColor = ColorUtils.blendARGB(toneColor, Color.WHITE, 0.9f)
                                outlinePaint.strokeWidth = pressedOutlineWidth
                            }
                            ButtonPriority.TERTIARY -> {
                                outlinePaint.color = toneColor
                                buttonBackgroundColor = ColorUtils.blendARGB(toneColor, Color.WHITE, 0.9f)
                                buttonTextView.setPaintFlags(buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
                            }

                        }
                        invalidate()
                    }
                }
                // Release or cancel restores the resting colors. `performClick` fires only for a
                // release inside the bounds that is not a cancel.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    when(buttonPriority) {
                        ButtonPriority.PRIMARY -> {
                            if(expanded) {
                                translationY -= clickTranslationY
                            }
                            buttonBackgroundColor = toneColor
                        }
                        ButtonPriority.SECONDARY -> {
                            buttonBackgroundColor = Color.WHITE
                            outlinePaint.strokeWidth = normalOutlineWidth
                        }
                        ButtonPriority.TERTIARY -> {
                            buttonBackgroundColor = Color.TRANSPARENT
                            outlinePaint.color = Color.TRANSPARENT
                            // Clears just the underline bit added on press and keeps the other
                            // paint flags.
                            buttonTextView.setPaintFlags(buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv())
                        }
                    }
                    invalidate()
                    v?.let {
                        val isWithinBounds = buttonBounds.contains(event.x.toInt(), event.y.toInt())
                        if (isWithinBounds && (event?.action != MotionEvent.ACTION_CANCEL)) {
                            v.performClick()
                        }
                    }
                }
            }
            buttonBounds.contains(event.x.toInt(), event.y.toInt())
        }
    }

    /**
     * Does nothing while disabled. Tone, priority and theme changes made then take effect when
     * `setButtonDisabled` re-enables the button. CUSTOM keeps the caller-set `toneColor` and
     * `textColor` and only removes the icon tint.
     */
    private fun applyTone() {
        if (!isDisabled) {
            when (buttonTone) {
                ButtonTone.POSITIVE -> {
                    // The theme's branded color is used when a theme exists; otherwise a literal
                    // fallback is parsed.
                    toneColor = theme?.getBrandedColor(this.context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR) ?: Color.parseColor("#09aa71")
                    // Only PRIMARY uses the dedicated text color over its filled background.
                    // SECONDARY and TERTIARY text takes the tone color.
                    textColor = if(buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(this.context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR) ?: Color.parseColor("#ffffff") else toneColor
                    iconColor = textColor
                }
                ButtonTone.NEGATIVE -> {
                    toneColor = theme?.getBrandedColor(this.context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.parseColor("#d75e56")
                    textColor = if(buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(this.context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR) ?: Color.parseColor("#ffffff") else toneColor
                    iconColor = textColor
                }
                ButtonTone.NEUTRAL -> {
                    toneColor = theme?.getBrandedColor(this.context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR) ?: Color.parseColor("#0091ea")
                    textColor = if(buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(this.context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR) ?: Color.parseColor("#ffffff") else toneColor
                    iconColor = textColor
                }
                ButtonTone.CUSTOM -> {
                    iconColor = null
                    iconView.drawable?.setTintList(null)
                }
            }
            applyPriority()
        }
    }

    /**
     * PRIMARY fills with the tone and sets a shadow 20% darker. SECONDARY fills white with a
     * tone-colored outline. TERTIARY has no fill or outline until pressed. The spinner takes
     * `iconColor`, else `textColor`.
     */
    private fun applyPriority() {
        when(buttonPriority) {
            ButtonPriority.PRIMARY -> {
                buttonBackgroundColor = toneColor
                shadowPaint.color = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)
            }
            ButtonPriority.SECONDARY -> {
                buttonBackgroundColor = Color.WHITE
                outlinePaint.color = toneColor
            }
            ButtonPriority.TERTIARY -> {
                buttonBackgroundColor = Color.TRANSPARENT
                outlinePaint.color = Color.TRANSPARENT
            }
        }
        buttonTextView.setTextColor(textColor)
        // The icon is tinted only when `iconColor` is non-null and a drawable is present.
        iconColor?.let {
            if(iconView.drawable != null) {
                iconView.drawable?.let { drawable -> DrawableCompat.setTint(drawable, it) }
            }
        }
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
        invalidate()
    }

    /**
     * Shows the icon only when it has a drawable, optionally tinting it.
     */
    override fun configureIcon(shouldTintIcon: Boolean){
        if (iconView.drawable == null) {
            iconView.visibility = GONE
        } else {
            iconView.visibility = VISIBLE

            // Tinting reuses `applyPriority`, which repaints everything with the current
            // `iconColor`.
            if (shouldTintIcon) {
                applyPriority()
            }

            CoreButtonUtils.applyInnerPadding(buttonOrientation, buttonTextView,
                    putIconAfterText, innerPadding)
        }
    }

    override var shouldTintIcon: Boolean = true

    /**
     * When disabled, the outline gets the disabled fill color so it blends into the background.
     * Re-enabling restores colors, removing the icon tint first if tinting is off.
     */
    private fun setButtonDisabled() {
        isEnabled = !isDisabled
        if (isDisabled) {
            val buttonColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            buttonBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            outlinePaint.color = buttonBackgroundColor
            buttonTextView.setTextColor(buttonColor)
            val drawable = iconView.drawable
            if (drawable != null) {
                DrawableCompat.setTint(drawable, buttonColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(buttonColor)
            invalidate()
        } else {
            if (!shouldTintIcon) {
                iconView.drawable?.setTintList(null)
            }
            // CUSTOM goes straight to `applyPriority` so the caller's colors are not replaced by
            // theme colors.
            if (buttonTone == ButtonTone.CUSTOM) applyPriority() else applyTone()
        }
    }

    private fun setIsLoading() {
        // Content and spinner are shown alternately. The button is enabled only when it is neither
        // loading nor disabled.
        containingLinearLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        isEnabled = !isLoading && !isDisabled
        if(isLoading) {
            // The spinner is laid out from the content layout each time loading turns on.
            CoreButtonUtils.layoutLoadingIndicator(loadingIndicator, containingLinearLayout)
            invalidate()
        }
        loadingIndicator.visibility = if(isLoading) View.VISIBLE else View.GONE
    }

    /* Standard Button Specific Functions Start */
    fun setRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView?) {
        // With TalkBack on, no listener is attached, so the button never shrinks. Each call adds a
        // further listener to the list.
        if (!AccessibilityUtil.isTalkBackEnabled(context) && recyclerView != null) {
            recyclerView.addOnScrollListener(object :
                    androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // `dy` is the step of this scroll; the offset is the absolute position used
                    // for the top check.
                    onViewScrolled(dy, recyclerView.computeVerticalScrollOffset())
                }
            })
        }
    }

    fun setScrollView(scrollView: ScrollView?) {
        if (!AccessibilityUtil.isTalkBackEnabled(context) && scrollView != null) {
            onScrollChangedListener?.let { scrollView.viewTreeObserver.removeOnScrollChangedListener(it) }
            onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                // `scrollY` is passed as both change and position. Any position past zero
                // therefore counts as a downward step, and only returning to the top expands the
                // button.
                onViewScrolled(scrollView.scrollY, scrollView.scrollY)
            }
            scrollView.viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
        }
    }

    fun setScrollView(scrollView: NestedScrollView?) {
        if (!AccessibilityUtil.isTalkBackEnabled(context) && scrollView != null) {
            onScrollChangedListener?.let { scrollView.viewTreeObserver.removeOnScrollChangedListener(it) }
            onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                // Same rule as the ScrollView overload: `scrollY` serves as both step and
                // position.
                onViewScrolled(scrollView.scrollY, scrollView.scrollY)
            }
            scrollView.viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
        }
    }

    /**
     * Reaching the top expands the button. Moving down past the threshold shrinks it. Scrolling up
     * without reaching the top changes nothing.
     */
    private fun onViewScrolled(changeY: Int, absoluteY: Int) {
        // absoluteY == 0 means recyclerView is at to top, so always expand in that case.
        if (absoluteY == 0) {
            expandButton()
        } else if (changeY > 0 && absoluteY > resources.getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold)) {
            // The recyclerView is scrolled down. Shrink if it is scrolling down.
            shrinkButton()
        }
    }

    /**
     * Starts from the current progress, so a reversal mid-animation continues from the present
     * size. A running animator is cancelled first so two never drive the progress at once. Each
     * run lasts 300 ms after a 50 ms delay.
     */
    private fun doAnimation(from: Float, to: Float) {
        if (from == to)
            return

        if (currentAnimator != null && currentAnimator!!.isRunning()) {
            currentAnimator!!.cancel()
        }

        // Set up the standard button animation
        val animator = ObjectAnimator.ofFloat(this, object : Property<StandardButton, Float>(Float::class.javaObjectType, "animation") {
            override fun get(button: StandardButton): Float = button.animationProgress
            override fun set(button: StandardButton, value: Float) {
                // Each animation frame recomputes the bounds and redraws and re-outlines through
                // `setAnimation`.
                button.setAnimation(value)
            }
        }, from, to)
        animator.duration = animationDurationMilliseconds
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.startDelay = animationDelayMilliseconds

        // Start the animation
        animator.start()

        currentAnimator = animator
    }

    // Animation progress runs from 0 (a square button) to 1 (the full measured width).
    private fun setAnimation(animate: Float) {
        setAnimation(animate, true)
    }

    /**
     * `invalidate` is false only for the call in init, before the view is measured.
     */
    private fun setAnimation(animate: Float, invalidate: Boolean) {
        animationProgress = animate
        updateButtonSize()
        if (invalidate) {
            invalidate()
            invalidateOutline()
        }
    }

    private fun expandButton() {
        if (expanded) {
            return
        }
        expanded = true
        doAnimation(animationProgress, 1f)
    }

    private fun shrinkButton() {
        // Shrinking needs an icon, because a shrunk button shows only the icon.
        if (expanded && iconView.drawable != null) {
            expanded = false
            doAnimation(animationProgress, 0f)
        }
    }

    private fun updateButtonSize() {
        val standardButtonHeight = measuredHeight

        // Update the horizontal bounds of the standard button.
        val right = measuredWidth
        // Example: width 300, height 48, progress 0.5 gives 0.5 × 252 + 48 = 174. Left to right,
        // the bounds are 126..300, with rounding 24 × 0.5 = 12. At progress 0 the bounds are 48 ×
        // 48 with rounding 24, a circle.
        val currWidth = (animationProgress * (right - standardButtonHeight) + standardButtonHeight).toInt()
        val left = if (isRtl) 0 else {
            right - currWidth
        }
        buttonBounds.set(left, 0, if (isRtl) currWidth else right, standardButtonHeight)

        // Update the rounding of the corners.
        buttonRounding = if (animationProgress < 0.95f) {
            (standardButtonHeight / 2f) * (1 - animationProgress)
        } else {
            // From 0.95 upward, rounding jumps to `cornerRadius` instead of continuing toward 0.
            cornerRadius
        }
    }

    /**
     * The bounds depend on the measured size, so they are refreshed after every measure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateButtonSize()
    }

    /**
     * Returning false leaves press feedback and clicks entirely to the listener from
     * `setupClickBehavior`.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas) {
        // Height of the PRIMARY shadow strip, 2 dp in pixels.
        val shadowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

        // Draw background
        canvas.drawColor(buttonBackgroundColor)

        // `drawColor` fills the whole canvas, but the outline clip limits it to the rounded
        // bounds. Expanded, enabled PRIMARY buttons get a darker strip along the bottom 2 dp.
        // SECONDARY and TERTIARY get a rounded stroke, which stays transparent for TERTIARY until
        // pressed.
        if(expanded && buttonPriority == ButtonPriority.PRIMARY && !isDisabled) {
            canvas.drawRect(buttonBounds.left.toFloat(), buttonBounds.top + buttonBounds.height() - shadowHeight, buttonBounds.right.toFloat(), buttonBounds.bottom.toFloat(), shadowPaint)
        } else if (buttonPriority == ButtonPriority.SECONDARY || buttonPriority == ButtonPriority.TERTIARY) {
            canvas.drawRoundRect(buttonBounds.left.toFloat(), buttonBounds.top.toFloat(), buttonBounds.right.toFloat(), buttonBounds.bottom.toFloat(), buttonRounding, buttonRounding, outlinePaint)
        }

        if (expanded) {
            // Show all the pieces of the button.
            setPadding(padding, padding / 2, padding, padding / 2)
            // The expanded layout restores full horizontal padding and text, and stretches a
            // visible spinner across the bounds.
            buttonTextView.visibility = View.VISIBLE

            if(isLoading) {
                loadingIndicator.left = buttonBounds.left
                loadingIndicator.right = buttonBounds.right
            }
        } else {
            // Catch the padding up.
            setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
            // Only show the icon when we are shrunken.
            if(buttonBounds.left >= iconView.left || buttonBounds.right <= iconView.right) {
                // Once a bounds edge has passed the icon's edge, the text is hidden. The icon is
                // then moved to the center of the bounds, and the spinner is clamped to them.
                buttonTextView.visibility = View.INVISIBLE
                iconView.left = buttonBounds.left + (buttonBounds.right - (buttonBounds.left)) / 2 - iconSize / 2 - padding / 2
                iconView.right = buttonBounds.right
                loadingIndicator.left = buttonBounds.left
                loadingIndicator.right = buttonBounds.right
            }
        }

        super.onDraw(canvas)
    }
    /* Standard Button Specific Functions End */
}
