package epic.mychart.android.library.general.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider
import com.brivitra.patientengagement.core.utilities.color.ColorConverter
import com.brivitra.patientengagement.core.utilities.color.HUSLColor
import epic.mychart.android.library.customobjects.MyChartManager
import java.io.Serializable

/**
 * The colours of a portal theme. A colour is looked up in this order: the organization's own
 * colours ([overrides]), the app's branding colour resource, then the default of
 * [BrandedColorsMap] (which may derive from other colours of this provider).
 */
open class BrandedColorProvider @JvmOverloads constructor(
    private var overrides: Map<IPETheme.BrandedColor, Int> = emptyMap(),
    /** Where the theme's images come from, or null when it has none. */
    val assetsProvider: IBrandedAssetsProvider? = null,
    /** The colours of each of the organization's themes, by name (the ones a user may pick). */
    private val themes: Map<String, Map<IPETheme.BrandedColor, Int>> = emptyMap(),
    private var themeName: String? = null
) : IPETheme, Serializable {

    override val availableThemeNames: List<String>
        get() = themes.keys.toList()

    override val currentThemeName: String?
        get() = themeName

    /** Takes the colours of the organization's theme of that name. */
    override fun updateCurrentThemeName(themeName: String) {
        overrides = themes[themeName] ?: return
        this.themeName = themeName
    }

    override val backgroundImageUrl: String?
        get() = null

    override fun shouldTurnOffToDoTheme(context: Context): Boolean = false

    /** The theme's image of the key, when its assets have it already at hand. */
    override fun getImageForKeyFromLocal(key: String?): Bitmap? = assetsProvider?.getImageForKeyFromLocal(key)

    /** Loads the theme's image of the key from its assets; fails at once for a theme without. */
    override fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        assetsProvider?.getImageForKey(key, listener) ?: listener.onFailure()
    }

    @ColorInt
    override fun getBrandedColor(context: Context?, color: IPETheme.BrandedColor): Int {
        overrides[color]?.let { return it }
        val ctx = context ?: MyChartManager.applicationContext ?: return Color.BLACK
        val mapping = BrandedColorsMap.getMapping(color) ?: return Color.BLACK
        mapping.brandedAppColorRes?.let { res ->
            return runCatching { ctx.getColor(res) }.getOrElse { mapping.getDefaultColor(ctx, this) }
        }
        return mapping.getDefaultColor(ctx, this)
    }

    /** The same as [getBrandedColor]; the name the colour defaults use. */
    @ColorInt
    fun getColor(context: Context?, color: IPETheme.BrandedColor): Int = getBrandedColor(context, color)

    /** Black or white, whichever reads better on the given colour of this theme. */
    @ColorInt
    fun getTextColor(color: IPETheme.BrandedColor, context: Context?): Int =
        contrastingTextColor(getBrandedColor(context, color))

    /** The colour of the person with the given colour index (the seven person colours, in turn). */
    @ColorInt
    fun colorForIndex(context: Context?, index: Int): Int =
        getBrandedColor(context, PERSON_COLORS[Math.floorMod(index, PERSON_COLORS.size)])

    /** [colorForIndex] for a valid index (0 or more), the theme's tint colour otherwise. */
    @ColorInt
    fun colorForIndexOrDefault(context: Context?, index: Int): Int =
        if (index >= 0) colorForIndex(context, index) else getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)

    companion object {
        private const val serialVersionUID = 1L

        private val PERSON_COLORS = listOf(
            IPETheme.BrandedColor.PERSON_COLOR_1, IPETheme.BrandedColor.PERSON_COLOR_2,
            IPETheme.BrandedColor.PERSON_COLOR_3, IPETheme.BrandedColor.PERSON_COLOR_4,
            IPETheme.BrandedColor.PERSON_COLOR_5, IPETheme.BrandedColor.PERSON_COLOR_6,
            IPETheme.BrandedColor.PERSON_COLOR_7
        )

        /** How much darker the status bar is than the action bar. */
        private const val STATUS_BAR_LIGHTNESS_FACTOR = 0.8

        /** Black on light colours, white on dark ones. */
        @JvmStatic
        @ColorInt
        fun contrastingTextColor(@ColorInt background: Int): Int =
            if (ColorUtils.calculateLuminance(background or 0xFF000000.toInt()) > 0.45) Color.BLACK else Color.WHITE

        /** An account colour as a theme colour: always opaque. */
        @JvmStatic
        @ColorInt
        fun brandedColorFor(@ColorInt accountColor: Int): Int = accountColor or 0xFF000000.toInt()

        /** The status bar colour that goes with a bar colour: the same hue, darker. */
        @JvmStatic
        @ColorInt
        fun fromHUSLColor(barColor: HUSLColor): Int =
            ColorConverter.convertHUSLColorToColor(barColor.copy(lightness = barColor.lightness * STATUS_BAR_LIGHTNESS_FACTOR))
    }
}
