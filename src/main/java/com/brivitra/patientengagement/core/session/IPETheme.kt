/*
 * Defines what a theme must supply: ARGB values for each BrandedColor key, a background image URL
 * and a switch for the to-do theme. Everything else has a default: card styles, image lookups,
 * theme-name handling and text styles all work without being overridden. Text styles are built
 * from a FontRamp using a color provider that calls back into getBrandedColor. That provider gets
 * its Context from the Application component rather than from a caller.
 */
package com.brivitra.patientengagement.core.session

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.ColorInt
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.session.theme.styles.InteractiveCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.RegularCardStyle

interface IPETheme {

    /**
     * Usable only inside composition, because it reads LocalContext.current. It wraps the ARGB int
     * returned by the Context overload in a Compose Color.
     */
    @Composable
    fun getBrandedColor(color: BrandedColor): Color {
        return Color(getBrandedColor(LocalContext.current, color))
    }

    /**
     * Implementations must accept a null context. The provider built in getColorProviderHelper
     * passes null whenever the Application component API cannot be found.
     */
    @ColorInt
    fun getBrandedColor(context: Context?, color: BrandedColor): Int

    enum class BrandedColor {
        UNKNOWN,
        PERSON_COLOR_1,
        PERSON_COLOR_2,
        PERSON_COLOR_3,
        PERSON_COLOR_4,
        PERSON_COLOR_5,
        PERSON_COLOR_6,
        PERSON_COLOR_7,
        PERSON_TEXT_COLOR_1,
        PERSON_TEXT_COLOR_2,
        PERSON_TEXT_COLOR_3,
        PERSON_TEXT_COLOR_4,
        PERSON_TEXT_COLOR_5,
        PERSON_TEXT_COLOR_6,
        PERSON_TEXT_COLOR_7,
        BACKGROUND_COLOR,
        BAR_BUTTON_COLOR,
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        HEADER_BACKGROUND_COLOR,
        LEGACY_HEADER_BACKGROUND_COLOR,
        HEADER_TEXT_COLOR,
        INCONCLUSIVE_BUTTON_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR,
        LINK_COLOR,
        LOGIN_BUTTON_COLOR,
        LOGIN_BUTTON_TEXT_COLOR,
        NEGATIVE_BACKGROUND_COLOR,
        NEGATIVE_BUTTON_COLOR,
        NEGATIVE_BUTTON_TEXT_COLOR,
        NEGATIVE_TEXT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        POSITIVE_BACKGROUND_COLOR,
        POSITIVE_BUTTON_COLOR,
        POSITIVE_BUTTON_TEXT_COLOR,
        POSITIVE_TEXT_COLOR,
        SIGNUP_BUTTON_COLOR,
        SIGNUP_BUTTON_TEXT_COLOR,
        STATUS_BAR_TINT_COLOR,
        TAB_BAR_SELECTED_ITEM_COLOR,
        TINT_COLOR,
        UNREAD_INDICATOR_COLOR,
        UNREAD_INDICATOR_DOT_COLOR,
        WARNING_BACKGROUND_COLOR,
        POSITIVE_SEMANTIC_COLOR,
        NEGATIVE_SEMANTIC_COLOR
    }

    val backgroundImageUrl: String?

    fun shouldTurnOffToDoTheme(context: Context): Boolean

    /**
     * Each call builds a new style instance, so callers should not compare the results by
     * identity.
     */
    fun getCardStyle(): ICardStyle = RegularCardStyle()

    fun getInteractiveCardStyle(): ICardStyle = InteractiveCardStyle()

    /**
     * By default no bitmap is cached locally, so callers must handle null for any key.
     */
    fun getImageForKeyFromLocal(key: String?): Bitmap? {
        return null
    }

    /**
     * The default calls onFailure right away, on the caller's thread, before this method returns.
     * Listeners must therefore cope with a callback that arrives synchronously.
     */
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        listener.onFailure()
    }


    /**
     * @return the available theme names, empty if the provider does not support such an operation
     */
    val availableThemeNames: List<String>?
        get() = emptyList()

    /**
     * @return [currentThemeName], null if the provider does not support such an operation
     */
    val currentThemeName: String?
        get() = null

    /**
     * [currentThemeName], for the callers that read it as a call.
     */
    fun currentThemeName(): String? = currentThemeName

    /**
     * Updates the current theme name, method does nothing if the provider does not support such an operation
     */
    fun updateCurrentThemeName(themeName: String) = Unit

    /**
     * Colors in the returned style are resolved against the application context, not the context
     * of whatever screen asks for the style.
     */
    fun getTextStyle(fontRamp: FontRamp): ITextStyle {
        return fontRamp.getDefaultStyle(getColorProviderHelper())
    }


    /**
     * Each call returns a new anonymous provider. Each color lookup fetches the Application
     * component API again instead of holding on to a context.
     */
    private fun getColorProviderHelper(): IBrandedColorProvider {
        return object : IBrandedColorProvider {
            /**
             * The declared return type is nullable, but this always delegates to the non-null Int
             * overload.
             */
            override fun getBrandedColor(color: BrandedColor): Int? {
                return this@IPETheme.getBrandedColor(
                    ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )?.appContext,
                    color
                )
            }
        }
    }
}
