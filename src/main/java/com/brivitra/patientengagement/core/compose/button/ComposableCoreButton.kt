/*
 * Wraps the view-based CoreButton so it can be used in Jetpack Compose. Three public overloads
 * differ in how an icon is given (none, a Drawable, or an IImageDataSource) and all forward to one
 * private function. That function hosts the view through AndroidView. The factory block creates
 * and fully configures the view once. The update block writes the changeable properties again on
 * each recomposition, so new arguments reach the existing view.
 */
package com.brivitra.patientengagement.core.compose.button

import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView.IImageProcessor
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Composable version of [CoreButton]. Refer to [CoreButton] for theming.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority = ButtonPriority.PRIMARY,
    tone: ButtonTone = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
) {
    // This text-only overload passes null for controlType, icon, iconColor, iconSize and
    // accessibilityImportance, and leaves imageSource and imageProcessor at their defaults. The
    // icon check in CoreButtonInternal therefore always passes, and the else branch clears the
    // icon.
    CoreButtonInternal(
        onClick =  onClick,
        modifier = modifier,
        type = type,
        controlType = null,
        enabled = enabled,
        text = text,
        toneColor = toneColor,
        textColor = textColor,
        iconColor = null,
        priority = priority,
        tone = tone,
        theme = theme,
        orientation = orientation,
        icon = null,
        iconSize = null,
        accessibilityImportance = null
    )
}


/**
 * Composable version of [CoreButton]. Refer to [CoreButton] for theming.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    iconColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority = ButtonPriority.PRIMARY,
    tone: ButtonTone = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation = ButtonOrientation.HORIZONTAL,
    icon: Drawable? = null,
    iconSize: Int? = null,
    accessibilityImportance: Int? = null
) {
    // Passes imageSource and imageProcessor as null, so a Drawable icon never trips the
    // single-source check. shouldTintIcon is fixed to false for this overload.
    CoreButtonInternal(
        onClick = onClick,
        modifier = modifier,
        type = type,
        enabled = enabled,
        controlType = controlType,
        text = text,
        toneColor = toneColor,
        textColor = textColor,
        priority = priority,
        tone = tone, theme = theme,
        orientation = orientation,
        icon = icon,
        iconColor = iconColor,
        shouldTintIcon = false,
        imageSource = null,
        imageProcessor = null,
        iconSize = iconSize,
        accessibilityImportance = accessibilityImportance)
}

/**
 * Composable version of [CoreButton]. Refer to [CoreButton] for theming.
 * The icon is loaded from [imageSource].
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority = ButtonPriority.PRIMARY,
    tone: ButtonTone = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation = ButtonOrientation.HORIZONTAL,
    imageSource: IImageDataSource? = null,
    shouldTintIcon: Boolean = false,
    imageProcessor: IImageProcessor? = null
) {
    // icon stays at its null default, so any imageSource and imageProcessor pair passes the check.
    // iconColor, iconSize and accessibilityImportance keep their defaults, so this overload cannot
    // set them.
    CoreButtonInternal(
        onClick = onClick,
        modifier = modifier,
        type = type,
        controlType = controlType,
        enabled = enabled,
        text = text,
        toneColor = toneColor,
        textColor = textColor,
        priority = priority,
        tone = tone,
        theme = theme,
        orientation = orientation,
        imageSource = imageSource,
        shouldTintIcon = shouldTintIcon,
        imageProcessor = imageProcessor
    )
}

/**
 * Composable version of [CoreButton]. Refer to [CoreButton] for theming.
 * Takes in [icon] or [imageSource], not both.
 */
@Composable
private fun CoreButtonInternal(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    iconColor: Color? = null,
    priority: ButtonPriority = ButtonPriority.PRIMARY,
    tone: ButtonTone = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation = ButtonOrientation.HORIZONTAL,
    icon: Drawable? = null,
    imageSource: IImageDataSource? = null,
    shouldTintIcon: Boolean = false,
    imageProcessor: IImageProcessor? = null,
    iconSize: Int? = null,
    accessibilityImportance: Int? = null
) {
    // Throws IllegalArgumentException when icon is set together with either imageSource or
    // imageProcessor. For example, a non-null icon with a non-null imageProcessor fails even when
    // imageSource is null. None of the three public overloads can reach that combination.
    require(icon == null || (imageSource == null && imageProcessor == null)) { "Only one of drawable or imageSource should be provided" }

    // The factory runs once, when the view is first created. The update lambda runs after it and
    // again on recompositions that read changed arguments, so values set only in the factory stay
    // fixed for the view's lifetime.
    AndroidView(
        factory = { context ->
            CoreButton(context).apply {
                // Makes the view focusable, including in touch mode, so it can receive keyboard
                // and accessibility focus like a native button.
                isFocusable = true
                setFocusableInTouchMode(true)

                // Sets the default accessibility importance. A non-null accessibilityImportance
                // replaces it a few lines below.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

                this.type = type
                this.text = text
                // Converts a Compose Color to an ARGB Int. A null color leaves the override null,
                // so the view falls back to its own theming.
                this.textColorOverride = textColor?.toArgb()?.let { it }
                this.iconColorOverride = iconColor?.toArgb()?.let { it }
                this.toneColorOverride = toneColor?.toArgb()?.let { it }
                this.priority = priority
                this.tone = tone
                this.themeOverride = theme
                this.orientation = orientation
                this.controlTypeOverride = controlType
                // iconSize is written only when given, so the view otherwise keeps its own size.
                if (null != iconSize) this.iconSize = iconSize
                // Applied only here in the factory, so a later change to accessibilityImportance
                // does not reach an existing view.
                if (null != accessibilityImportance) {
                    this.importantForAccessibility = accessibilityImportance
                }
                when {
                    // A Drawable takes precedence over imageSource. When neither is given,
                    // setIcon(null) clears any icon.
                    icon != null -> this.setIcon(icon)
                    imageSource != null -> this.setIcon(imageSource, shouldTintIcon, imageProcessor)
                    else -> this.setIcon(null)
                }
                this.shouldTintIcon = shouldTintIcon

                // The view exposes a disabled flag, so the enabled argument is inverted. For
                // example, enabled = true gives isDisabled = false.
                this.isDisabled = !enabled

                // This listener calls the onClick captured when the view was created. The update
                // block replaces it with the current lambda.
                setOnClickListener {
                    onClick()
                }
            }
        },
        modifier = modifier.semantics { this.role = Role.Button },
        update = { button ->
            button.type = type
            button.text = text
            button.textColorOverride = textColor?.toArgb()?.let { it }
            button.toneColorOverride = toneColor?.toArgb()?.let { it }
            button.priority = priority
            button.tone = tone
            button.themeOverride = theme
            button.orientation = orientation
            button.controlTypeOverride = controlType
            when {
                // Uses the same icon precedence as the factory, so a recomposition that switches
                // from a Drawable to an imageSource, or to neither, updates or clears the icon.
                icon != null -> button.setIcon(icon)
                imageSource != null -> button.setIcon(imageSource, shouldTintIcon, imageProcessor)
                else -> button.setIcon(null)
            }
            button.shouldTintIcon = shouldTintIcon
            button.isDisabled = !enabled
            button.setOnClickListener {
                // Re-registering on every update makes clicks invoke the latest onClick passed by
                // the caller rather than a stale one.
                onClick()
            }
        }
    )
}
