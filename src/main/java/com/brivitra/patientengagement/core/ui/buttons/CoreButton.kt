package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

/**
 * A wrapper view that hosts one inner button implementation, chosen by its [ButtonType].
 *
 * **ButtonType**
 *
 * Selects the inner button: standard, floating, link, shortcut, action strip,
 * square shortcut or embedded input. Changing the type recreates the inner button and
 * copies the previous button's settings onto it.
 *
 * **ButtonTone**
 *
 * Colors the icon and button with the desired tone. With [ButtonTone.CUSTOM], the tone, text
 * and icon color overrides are applied.
 *
 * **ButtonPriority**
 *
 * Sets the priority of the button. FLOATING buttons do not support TERTIARY priority.
 *
 * **ButtonOrientation**
 *
 * Sets the button's orientation as either horizontal or vertical. FLOATING buttons do not
 * support VERTICAL orientation.
 *
 * **Text Size / Icon Size**
 *
 * Sets the size of the text and icon. Sizes set this way are kept when the ButtonType changes.
 */
open class CoreButton: FrameLayout {

    /**
     * Selects which inner button implementation is used.
     */
    enum class ButtonType {
        /**
         * XML buttonType values are read as indexes into this order, so reordering these entries
         * changes what existing layouts mean.
         */
        STANDARD,
        FLOATING,
        LINK,
        SHORTCUT,
        ACTION_STRIP,
        SQUARE_SHORTCUT,
        EMBEDDED_INPUT
    }

    private lateinit var button: IButton
    var type = ButtonType.STANDARD
        set(value) {
            field = value
            applyType()
        }
    var orientation: ButtonOrientation
        get() = button.buttonOrientation
        set(value) {
            setButtonOrientation(value)
        }
    var tone: ButtonTone
        get() = button.buttonTone
        set(value) {
            applyTone(value)
        }
    var priority: ButtonPriority
        get() = button.buttonPriority
        set(value) {
            applyPriority(value)
        }
    var text: String?
        get() {
            return button.buttonText
        }
        set(value) {
            applyText(value)
        }
    /** The size of the button text; setting it keeps the size across type changes. */
    var textSize: Float
        get() = button.buttonTextSize
        set(value) {
            // Marks the size as explicit, so setAll carries it over when the type changes.
            developerSetTextSize = true
            button.buttonTextSize = value
        }
    /** The size of the icon; setting it keeps the size across type changes. */
    var iconSize: Int
        get() = button.iconSize
        set(value) {
            // Marks the size as explicit, so setAll carries it over when the type changes.
            developerSetIconSize = true
            button.iconSize = value
        }
    /** If true, the button displays a loading state. */
    private var isLoading: Boolean
        get() = button.isLoading
        set(value) {
            button.isLoading = value
        }
    var isDisabled: Boolean
        get() = button.isDisabled
        set(value){
            button.isDisabled = value
        }
    /** If true will place icon after text. Will place icon before text if set to false. */
    var putIconAfterText: Boolean
        get() = button.putIconAfterText
        set(value) {
            button.putIconAfterText = value
        }

    var themeOverride: IPETheme? = null
        set(value) {
            // Null is ignored, so once set, a theme override cannot be cleared through this
            // property.
            if (value != null) {
                field = value
                setThemeOverride()
            }
        }

    /**
     * Overrides take effect only while the tone is CUSTOM. Setting one to null leaves the color
     * already on the button unchanged.
     */
    var toneColorOverride: Int? = null
        set(value) {
            field = value
            applyCustomTone()
        }

    var textColorOverride: Int? = null
        set(value) {
            field = value
            applyCustomTone()
        }

    var iconColorOverride: Int? = null
        set(value) {
            field = value
            applyCustomTone()
        }

    /** Corner radius applied to the inner button. Null values are ignored. */
    var cornerRadiusOverride: Float? = null
        set(value) {
            // Null is ignored, so a radius once set stays until another value replaces it.
            if (value != null) {
                field = value
                setCornerRadiusOverride()
            }
        }

    var cornerRadiiOverride: FloatArray? = null
        set(value) {
            if (value != null) {
                field = value
                button.cornerRadii = value
            }
        }

    var textAlpha: Float
        get() = button.buttonTextView.alpha
        set(value) {
            button.buttonTextView.alpha = value
        }

    var textViewVisibility: Int
        get() = button.buttonTextView.visibility
        set(value) {
            button.buttonTextView.visibility = value
        }

    /** True if text view wraps to multiline text, false if single line. */
    fun textIsMultiline(): Boolean {
        return button.textIsMultiline
    }

    /** True if text view has an ellipsis character, false if none. */
    fun textIsEllipsized(): Boolean {
        return button.textIsEllipsized
    }

    /**
     * The description set on the wrapper is forwarded, with its suffix, to the inner button. One
     * set from the layout comes while the parent constructor runs, before the inner button exists;
     * the constructor's applyType forwards it then.
     */
    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
        if (::button.isInitialized) setAXContentDescriptionString()
    }

    /**
     * Whether icon image should be tinted to match button tone colors
     */
    var shouldTintIcon: Boolean
        get() = button.shouldTintIcon
        set(value) { button.shouldTintIcon = value }

    override fun sendAccessibilityEvent(eventType: Int){
        // Accessibility events are sent by the inner button view.
        (button as View).sendAccessibilityEvent(eventType)
    }

    /** Control type used for the accessibility content description suffix. */
    var controlTypeOverride: ControlType? = null
        set(value) {
            field = value
            setAXContentDescriptionString()
        }


    private var developerSetIconSize = false
    private var developerSetTextSize = false


    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The inner button must exist before attributes are parsed, because every property setter
     * below forwards to it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        button = StandardButton(getContext())
        attrs?.let { attributeSet ->
            // Append the android textSize and text attributes to the CoreButton styleable set
            val attrArray = R.styleable.CoreButton.toMutableList().apply {
                add(android.R.attr.textSize)
                add(android.R.attr.text)
            }.toIntArray()

            val typedArray = context.obtainStyledAttributes(attributeSet, attrArray)
            typedArray.getInt(R.styleable.CoreButton_buttonType, -1).let {
                if (it != -1) {
                    // Setting the type here rebuilds the inner button at once. Every attribute
                    // read after this applies to the new button.
                    type = ButtonType.values()[it]
                }
            }
            typedArray.getInt(R.styleable.CoreButton_buttonTone, -1).let {
                if (it != -1) {
                    tone = ButtonTone.values()[it]
                }
            }
            typedArray.getInt(R.styleable.CoreButton_buttonPriority, -1).let {
                if (it != -1) {
                    priority = ButtonPriority.values()[it]
                }
            }
            typedArray.getString(attrArray.indexOf(android.R.attr.text)).let {
                if (it != null) {
                    text = it
                }
            }
            typedArray.getInt(R.styleable.CoreButton_buttonOrientation, -1).let {
                if (it != -1) {
                    orientation = ButtonOrientation.values()[it]
                }
            }

            putIconAfterText = typedArray.getBoolean(R.styleable.CoreButton_putIconAfterText, false)

            val androidns: String = "http://schemas.android.com/apk/res/android"
            // The icon is read straight from the android namespace as a resource reference. 0
            // means the attribute is absent or not a resource, and then no icon is set.
            attributeSet.getAttributeResourceValue(androidns, "src", 0).let {
                if (it != 0) {
                    setIcon(it)
                }
            }

            var toneColorId = typedArray.getResourceId(R.styleable.CoreButton_toneColorOverride, 0)
            var textColorId = typedArray.getResourceId(R.styleable.CoreButton_textColorOverride, 0)
            var iconColorId = typedArray.getResourceId(R.styleable.CoreButton_iconColorOverride, 0)
            if (toneColorId != 0) {
                toneColorOverride = ContextCompat.getColor(context, toneColorId)!!
            }
            if (textColorId != 0) {
                textColorOverride = ContextCompat.getColor(context, textColorId)!!
            }
            if (iconColorId != 0) {
                iconColorOverride = ContextCompat.getColor(context, iconColorId)!!
            }
            // The default is -1 rather than 0, so that an explicit zero radius still counts as an
            // override.
            var cornerRadius = typedArray.getDimensionPixelSize(R.styleable.CoreButton_cornerRadiusOverride, -1)
            if (cornerRadius >= 0) {
                cornerRadiusOverride = cornerRadius.toFloat()
            }

            val iconSizeAttr = typedArray.getDimensionPixelSize(R.styleable.CoreButton_iconSize, 0)
            if (iconSizeAttr> 0) {
                developerSetIconSize = true
                iconSize = iconSizeAttr
            }

            val textSizeAttr = typedArray.getDimensionPixelSize(attrArray.indexOf(android.R.attr.textSize), 0)
            if (textSizeAttr > 0) {
                developerSetTextSize = true
                textSize = textSizeAttr.toFloat()
            }

            val controlType = typedArray.getInt(R.styleable.CoreButton_controlTypeOverride, -1)
            if (controlType != -1) {
                controlTypeOverride = ControlType.values()[controlType]
            }

            typedArray.recycle()
        }

        // The wrapper is hidden from accessibility, so screen readers focus only the inner button,
        // which carries the content description.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        // Adds the inner button as a child even when no type attribute was given. If a type
        // attribute was parsed, the inner button is built a second time and the settings are
        // copied again.
        applyType()
    }

    /**
     * Does not consume touches; clicks are handled by the inner button.
     *
     * @return False, to indicate it didn't consume the touch
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets touches that miss the inner button pass on to the parent instead of
        // stopping at the wrapper.
        return false
    }

    private fun applyType() {
        // The old button is removed from the layout first but kept in currentValues, so its
        // settings can still be read and copied onto the new one.
        removeAllViews()
        val currentValues = button
        when (type) {
            ButtonType.STANDARD -> {
                button = StandardButton(getContext())
            }
            ButtonType.FLOATING -> {
                // FLOATING uses the standard button plus elevation on the wrapper.
                button = StandardButton(getContext())
                elevation = getContext().resources.getDimension(R.dimen.wp_floating_button_elevation)
            }
            ButtonType.LINK -> {
                button = LinkButton(getContext())
            }
            ButtonType.SHORTCUT -> {
                button = ShortcutButton(getContext())
            }
            ButtonType.ACTION_STRIP -> {
                button = ActionStripButton(getContext())
            }
            ButtonType.SQUARE_SHORTCUT -> {
                button = SquareShortcutButton(getContext())
                // Clipping is turned off so the inner button can draw outside the wrapper's
                // bounds.
                clipChildren = false
                clipToPadding = false
            }
            ButtonType.EMBEDDED_INPUT -> {
                button = EmbeddedInputButton(getContext())
                clipChildren = false
                clipToPadding = false
            }
        }
        addView(button as View)
        // The lock is held only while the previous settings are copied, and released once the copy
        // is done.
        button.logStatementLock = true
        setAll(currentValues)
        button.logStatementLock = false
    }

    private fun setAll(previousButton: IButton) {
        setThemeOverride()
        // At this point the tone getter reads the new inner button's default tone, so custom
        // colors may be skipped here. They are applied again when the previous tone is copied a
        // few lines below.
        applyCustomTone()
        setCornerRadiusOverride()

        // The type is already the new one here. Copying VERTICAL orientation or TERTIARY priority
        // onto a FLOATING button is refused by the setters, so the new button keeps its own
        // default for that value.
        orientation = previousButton.buttonOrientation
        text = previousButton.buttonText
        setIcon(previousButton.iconView.drawable)
        tone = previousButton.buttonTone
        priority = previousButton.buttonPriority
        putIconAfterText = previousButton.putIconAfterText
        isLoading = previousButton.isLoading
        isDisabled = previousButton.isDisabled

        // Sizes are copied only when set explicitly, by attribute or setter. Otherwise the new
        // inner button keeps its own default size for its type.
        if (developerSetIconSize) {
            iconSize = previousButton.iconSize
        }
        if (developerSetTextSize) {
            textSize = previousButton.buttonTextSize
        }
    }

    private fun applyText(text: String?) {
        // Null text is stored as an empty string.
        button.buttonText = text ?: ""
        setAXContentDescriptionString()
    }

    private fun applyTone(tone: ButtonTone) {
        button.buttonTone = tone
        applyCustomTone()
    }

    private fun applyPriority(priority: ButtonPriority) {
        // A TERTIARY request on FLOATING is logged and dropped, so the previous priority stays.
        if (type == ButtonType.FLOATING && priority == ButtonPriority.TERTIARY) {
            Log.d("CoreButton", "ButtonType FLOATING does not support TERTIARY priority.")
            return
        }
        button.buttonPriority = priority
        applyCustomTone()
    }

    private fun applyCustomTone() {
        if (tone == ButtonTone.CUSTOM) {
            toneColorOverride?.let {
                button.toneColor = it
            }
            textColorOverride?.let {
                button.textColor = it
            }
            iconColorOverride?.let {
                button.iconColor = it
            }
        }
    }

    /**
     * Applies the theme override, if one is set, to the inner button.
     */
    private fun setThemeOverride() {
        themeOverride?.let {
            button.theme = it
        }
    }

    private fun setButtonOrientation(buttonOrientation: ButtonOrientation) {
        if (buttonOrientation == ButtonOrientation.VERTICAL && type == ButtonType.FLOATING) {
            Log.d("CoreButton", "ButtonType FLOATING does not support VERTICAL orientation.")
            return
        }
        button.buttonOrientation = buttonOrientation
    }

    /**
     * Applies the corner radius override, if one is set, to the inner button.
     */
    private fun setCornerRadiusOverride() {
        cornerRadiusOverride?.let {
            button.cornerRadius = it
        }
    }

    fun setText(resId: Int) {
        text = context.getString(resId)
    }

    /**
     * Sets an image with an ImageDataSource
     * @param source The image data source, see [LocalImageDataSource] for an example
     * @param shouldTintIcon Bool indicating if icon image should be tinted to match button
     * @param imageProcessor Optionally tint/resize icon/image
     */
    fun setIcon(source: IImageDataSource?, shouldTintIcon: Boolean, imageProcessor: ImageLoaderImageView.IImageProcessor?) {
        val combinedProcessor = ImageLoaderImageView.IImageProcessor { image ->
            val drawable = imageProcessor?.processImage(image) ?: image
            // The tint is applied after the caller's processor, using the icon color current at
            // processing time. A null icon color leaves the image untinted.
            if(shouldTintIcon) {
                button.iconColor?.let { DrawableCompat.setTint(drawable, it) }
            }
            drawable
        }

        button.iconView.setImage(
            source,
            null, null, null,
            combinedProcessor,
            true
        )
        // Local sources go through configureIcon. Other sources are shown directly.
        if (source is LocalImageDataSource) {
            button.configureIcon(shouldTintIcon)
        } else {
            button.iconView.visibility = View.VISIBLE
        }
        startIconAnimationIfPossible()
    }

    fun setIcon(resId: Int) {
        // mutate() keeps tinting from changing other drawables loaded from the same resource,
        // since those share constant state.
        val drawable = ContextCompat.getDrawable(context, resId)?.mutate()
        button.iconView.setImage(
            drawable
        )
        button.configureIcon(true)
        startIconAnimationIfPossible()
    }

    fun setIcon(drawable: Drawable?) {
        button.iconView.setImage(drawable?.mutate())
        button.configureIcon(true)
        startIconAnimationIfPossible()
    }

    val icon: Drawable?
        get() = button.iconView.drawable

    private fun startIconAnimationIfPossible() {
        // Animated drawables are started once. One already running is not restarted.
        if (button.iconView.drawable is Animatable) {
            val animatable = button.iconView.drawable as Animatable
            if (!animatable.isRunning) {
                animatable.start()
            }
        }
    }

    fun startLoading(accessibilityMessage: String) {
        isLoading = true
        // The loading message is announced only when TalkBack is on.
        if(AccessibilityUtil.isTalkBackEnabled(context)) {
            AccessibilityUtil.announceWithTalkBack(context, accessibilityMessage)
        }
    }

    fun stopLoading() {
        isLoading = false
    }


    private fun setAXContentDescriptionString() {
        // The wrapper's own content description wins over the button text. A control-type suffix
        // is then appended, and controlTypeOverride takes precedence over the LINK type.
        var buttonText = contentDescription?.toString() ?: text

        val controlType = controlTypeOverride
        val suffixResource = when {
            controlType != null -> {
                when(controlType){
                    ControlType.LINK -> {
                        resources.getString(R.string.wp_core_link_content_description)
                    }
                    ControlType.BUTTON -> {
                        resources.getString(R.string.wp_core_button_content_description)
                    }
                }
            }
            type == ButtonType.LINK -> {
                resources.getString(R.string.wp_core_link_content_description)
            }
            else -> {
                resources.getString(R.string.wp_core_button_content_description)
            }
        }

        buttonText += suffixResource

        (button as View).contentDescription = buttonText
    }

    /**
     * setAll does not copy the listener. It stays with the inner button that is current when this
     * is called.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        (button as View).setOnClickListener(listener)
    }

    /**
     * Passes the ScrollView for the inner button to observe.
     *
     * Note: This only applies to buttons with a ButtonType = FLOATING
     * @param view - the ScrollView to observe
     */
    fun setScrollView(view: ScrollView) {
        // The type check is needed as well as the class check, because STANDARD also uses
        // StandardButton.
        if(button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setScrollView(view)
        } else {
            Log.d("CoreButton", "setScrollView can only be set on ButtonType FLOATING")
        }
    }

    /**
     * Passes the NestedScrollView for the inner button to observe.
     *
     * Note: This only applies to buttons with a ButtonType = FLOATING
     * @param view - the NestedScrollView to observe
     */
    fun setScrollView(view: NestedScrollView) {
        if(button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setScrollView(view)
        } else {
            Log.d("CoreButton", "setScrollView can only be set on ButtonType FLOATING")
        }
    }

    /**
     * Passes the RecyclerView for the inner button to observe.
     *
     * Note: This only applies to buttons with a ButtonType = FLOATING or SQUARE_SHORTCUT
     * @param view - the RecyclerView to observe
     */
    fun setRecyclerView(view: RecyclerView?) {
        if(button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setRecyclerView(view)
        } else if (button is SquareShortcutButton) {
            (button as SquareShortcutButton).setRecyclerView(view)
        } else {
            Log.d("CoreButton", "setRecyclerView can only be set on ButtonType FLOATING")
        }
    }
}
