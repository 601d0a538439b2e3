/*
 * Supplies the branded colors used on login screens from a map keyed by BrandedColor.
 * getBrandedColor reads that map first, then falls back to the application's default theme
 * obtained through ComponentAPIProvider, then to white. The phonebook-entry constructor copies
 * every color from the default theme and then overrides the login-specific entries with the
 * entry's colors. The theme constructor only copies colors, from the given theme or else the
 * default one. The no-argument constructor leaves the map empty, so every lookup falls back.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginTheme: IPETheme, Serializable {

    /**
     * Serialized under ThemeColors, and entries here win over the default-theme fallback in
     * getBrandedColor.
     */
    @SerializedName("ThemeColors")
    private var colorMap: HashMap<BrandedColor, Int> = HashMap()

    constructor()

    override val backgroundImageUrl: String?
        get() = null

    override fun shouldTurnOffToDoTheme(context: Context): Boolean {
        return false
    }

    private fun createColorMap(context: Context?, baseTheme: IPETheme?): HashMap<BrandedColor, Int> {
        val map: HashMap<BrandedColor, Int> = HashMap()
         // With a null base theme the map stays empty, so lookups fall through to the default
         // theme at read time instead.
         baseTheme?.let{
            BrandedColor.values().forEach {brandedColor ->
                map[brandedColor] = it.getBrandedColor(context, brandedColor)
            }
        }
        return map
    }

    private fun getFadedColor(@ColorInt origColor: Int): Int {
        // Keeps the RGB but sets alpha to 68 of 255 (about 27% opacity); for example, 0xFF336699
        // becomes 0x44336699.
        return Color.argb(68, Color.red(origColor), Color.green(origColor), Color.blue(origColor))
    }

    @ColorInt
    override fun getBrandedColor(context: Context?, brandedColor: BrandedColor): Int {
        return colorMap[brandedColor] ?: getDefaultTheme()?.getBrandedColor(context, brandedColor) ?: Color.WHITE
    }

    private fun getDefaultTheme(): IPETheme? = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.getDefaultTheme()

    internal constructor(context: Context, phonebookEntry: IPEPhonebookEntry) {
        // Seeding from the default theme first means any color not overridden below keeps its
        // default value.
        colorMap = createColorMap(context, getDefaultTheme())
        val loginTheme = phonebookEntry.getLoginBackgroundColor(context)
        colorMap[IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR] = getFadedColor(loginTheme)
        // Tint is overridden only when ColorUtil picks white as the text color for the login
        // background; otherwise the seeded tint stays.
        if (ColorUtil.getContrastingTextColor(context, loginTheme) == Color.WHITE) {
            colorMap[IPETheme.BrandedColor.TINT_COLOR] = loginTheme
        }
        colorMap[IPETheme.BrandedColor.BAR_TINT_COLOR] = phonebookEntry.getLoginActionBarColor(context)
        colorMap[IPETheme.BrandedColor.BAR_BUTTON_COLOR] = phonebookEntry.getLoginActionBarButtonColor(context)
        colorMap[IPETheme.BrandedColor.BAR_TEXT_COLOR] = phonebookEntry.getLoginActionBarTextColor(context)
        colorMap[IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR] = phonebookEntry.getLoginStatusBarColor(context)
        colorMap[IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR] = phonebookEntry.getNeutralButtonColor(context)
        colorMap[IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR] = phonebookEntry.getNeutralButtonTextColor(context)
    }

    internal constructor(context: Context, theme: IPETheme?) {
        // No entries are overridden here, and a null theme means the default theme's colors are
        // copied.
        colorMap = createColorMap(context, theme ?: getDefaultTheme())
    }
}
