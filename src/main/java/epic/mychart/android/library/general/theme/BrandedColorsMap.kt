/*
 * Ties each IPETheme.BrandedColor to three things: an optional Android color resource, zero or
 * more web CSS color keys, and a function that supplies a fallback color. Callers first find the
 * entry for a theme color through the companion lookup. They then read brandedAppColorRes,
 * getWebCSSColorKeys or getDefaultColor from that entry. A default color comes from one of three
 * sources: a fixed literal parsed with Color.parseColor, a library color resource read through the
 * caller's Context, or a call back into the passed BrandedColorProvider, which lets one entry's
 * default follow another theme color. The enum holds no mutable state; anything that changes
 * between calls comes from the Context and provider handed to getDefaultColor.
 */
package epic.mychart.android.library.general.theme

import android.graphics.Color
import com.brivitra.patientengagement.core.compat.getColorCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.color.ColorConverter
import android.content.Context
import epic.mychart.android.library.R

/**
 * Represents a map of branded colors with associated values for application and web CSS keys.
 */
enum class BrandedColorsMap(
    private val brandedColor: IPETheme.BrandedColor,
    val brandedAppColorRes: Int? = null,
    cssKey: String? = null,
    cssKeys: List<String>? = null,
    private val defaultColorProvider: (Context, BrandedColorProvider) -> Int
) {
    /**
     * Entry for the UNKNOWN theme color. It has no app resource and no CSS keys, so
     * getWebCSSColorKeys returns an empty list, and only its default, read from the wp_Black
     * resource, is available.
     */
    UNKNOWN(
        brandedColor = IPETheme.BrandedColor.UNKNOWN,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_Black)
        },
    ),
    /**
     * Person colors 1 through 7 each carry one CSS key and take their default from a matching
     * library color resource. None of them has an app resource, so brandedAppColorRes is null for
     * all seven.
     */
    PERSON_COLOR_1(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_1,
        cssKey = "WPColor-ProxyIndicator1",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_1)
        },
    ),
    PERSON_COLOR_2(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_2,
        cssKey = "WPColor-ProxyIndicator2",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_2)
        },
    ),
    PERSON_COLOR_3(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_3,
        cssKey = "WPColor-ProxyIndicator3",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_3)
        },
    ),
    PERSON_COLOR_4(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_4,
        cssKey = "WPColor-ProxyIndicator4",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_4)
        },
    ),
    PERSON_COLOR_5(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_5,
        cssKey = "WPColor-ProxyIndicator5",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_5)
        },
    ),
    PERSON_COLOR_6(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_6,
        cssKey = "WPColor-ProxyIndicator6",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_6)
        },
    ),
    PERSON_COLOR_7(
        brandedColor = IPETheme.BrandedColor.PERSON_COLOR_7,
        cssKey = "WPColor-ProxyIndicator7",
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_default_person_color_7)
        },
    ),
    /**
     * Person text colors have no default of their own. Each asks the provider for a text color
     * computed against the person color with the same number (PERSON_TEXT_COLOR_1 uses
     * PERSON_COLOR_1, and so on through 7), so a different person color can yield a different
     * derived text color.
     */
    PERSON_TEXT_COLOR_1(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_1,
        cssKey = "WPColor-ProxyTextIndicator1",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_1, context)
        }
    ),
    PERSON_TEXT_COLOR_2(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_2,
        cssKey = "WPColor-ProxyTextIndicator2",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_2, context)
        }
    ),
    PERSON_TEXT_COLOR_3(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_3,
        cssKey = "WPColor-ProxyTextIndicator3",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_3, context)
        }
    ),
    PERSON_TEXT_COLOR_4(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_4,
        cssKey = "WPColor-ProxyTextIndicator4",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_4, context)
        }
    ),
    PERSON_TEXT_COLOR_5(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_5,
        cssKey = "WPColor-ProxyTextIndicator5",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_5, context)
        }
    ),
    PERSON_TEXT_COLOR_6(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_6,
        cssKey = "WPColor-ProxyTextIndicator6",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_6, context)
        }
    ),
    PERSON_TEXT_COLOR_7(
        brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_7,
        cssKey = "WPColor-ProxyTextIndicator7",
        defaultColorProvider = { context, config ->
            config.getTextColor(IPETheme.BrandedColor.PERSON_COLOR_7, context)
        }
    ),
    /**
     * Entries like this one declare an app resource, a CSS key and a fixed literal default. A
     * literal default ignores both lambda arguments, so it stays the same whatever Context or
     * provider is passed.
     */
    BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.BACKGROUND_COLOR,
        brandedAppColorRes = R.color.Branding_BackgroundColor,
        cssKey = "WPColor-ThemedFadedContainerBack",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#edf3f9")
        }
    ),
    /**
     * BAR_BUTTON_COLOR and BAR_TEXT_COLOR have an app resource but neither cssKey nor cssKeys, so
     * getWebCSSColorKeys returns an empty list for them.
     */
    BAR_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.BAR_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_BarButtonColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_White)
        },
    ),
    BAR_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.BAR_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_BarTextColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_White)
        },
    ),
    BAR_TINT_COLOR(
        brandedColor = IPETheme.BrandedColor.BAR_TINT_COLOR,
        brandedAppColorRes = R.color.Branding_BarTintColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    /**
     * This default is not a literal; it is whatever the provider reports for
     * LEGACY_HEADER_BACKGROUND_COLOR at call time. This entry and the legacy one point at the same
     * app resource, Branding_HeaderBackgroundColor, but carry different CSS keys.
     */
    HEADER_BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR,
        brandedAppColorRes = R.color.Branding_HeaderBackgroundColor,
        cssKey = "WPColor-BrandMobileBackground",
        defaultColorProvider = { context, config ->
            config.getColor(context, IPETheme.BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR)
        }
    ),
    /**
     * Shares its app resource with HEADER_BACKGROUND_COLOR. An edit to the literal below also
     * reaches HEADER_BACKGROUND_COLOR whenever the provider resolves the legacy color to this
     * default.
     */
    LEGACY_HEADER_BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR,
        brandedAppColorRes = R.color.Branding_HeaderBackgroundColor,
        cssKey = "WPColor-BrandBackground",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    /**
     * The default header text color comes from the provider's H1 text style rather than from a
     * literal or resource, with true passed to fontColor.
     */
    HEADER_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.HEADER_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_HeaderTextColor,
        defaultColorProvider = { _, config ->
            config.getTextStyle(FontRamp.H1).fontColor(true)
        },
    ),
    INCONCLUSIVE_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_InconclusiveButtonColor,
        cssKey = "WPColor-ActionButtonInconclusiveBack",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#a67cde")
        }
    ),
    /**
     * Background and text entries such as this one have a CSS key and a literal default but no app
     * resource, so brandedAppColorRes stays null and any caller reading it must handle null.
     */
    INFORMATIONAL_BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR,
        cssKey = "WPColor-InformationalWarningBack",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#e0f1ff")
        },
    ),
    /**
     * LINK_COLOR is built with cssKeys instead of cssKey, so getWebCSSColorKeys returns both
     * listed keys, in this order.
     */
    LINK_COLOR(
        brandedColor = IPETheme.BrandedColor.LINK_COLOR,
        brandedAppColorRes = R.color.Branding_LinkColor,
        cssKeys = listOf("WPColor-Link", "WPColor-BrandTertiary"),
        defaultColorProvider = { _, _ ->
            Color.parseColor("#00a1db")
        },
    ),
    /**
     * WPColor-ActionButtonPositiveBack appears here and again in POSITIVE_BUTTON_COLOR's list. CSS
     * keys are therefore not unique across entries and do not identify a single entry on their
     * own.
     */
    LOGIN_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.LOGIN_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_LoginButtonColor,
        cssKey = "WPColor-ActionButtonPositiveBack",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#09aa71")
        }
    ),
    LOGIN_BUTTON_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_LoginButtonTextColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_White)
        },
    ),
    NEGATIVE_BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR,
        cssKey = "WPColor-NegativeFaint",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#ffe8e8")
        },
    ),
    /**
     * The negative, neutral and positive button colors share the Branding_ButtonColor resource and
     * the WPColor-Buttons key, which comes first in each list; only the second key differs. Their
     * text colors likewise share Branding_ButtonTextColor.
     */
    NEGATIVE_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonColor,
        cssKeys = listOf("WPColor-Buttons", "WPColor-ActionButtonNegativeBack"),
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    NEGATIVE_BUTTON_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonTextColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_White)
        },
    ),
    NEGATIVE_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR,
        cssKey = "WPColor-NegativeBright",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#d80000")
        },
    ),
    NEUTRAL_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonColor,
        cssKeys = listOf("WPColor-Buttons", "WPColor-ActionButtonDefaultBack"),
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    NEUTRAL_BUTTON_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonTextColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_White)
        },
    ),
    POSITIVE_BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR,
        cssKey = "WPColor-PositiveFaint",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#ccffd8")
        },
    ),
    /**
     * POSITIVE_SEMANTIC_COLOR asks the provider for this color as its default. Any change to how
     * this entry resolves can therefore also shift that semantic color.
     */
    POSITIVE_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonColor,
        cssKeys = listOf("WPColor-Buttons", "WPColor-ActionButtonPositiveBack"),
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    POSITIVE_BUTTON_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_ButtonTextColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_White)
        },
    ),
    POSITIVE_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.POSITIVE_TEXT_COLOR,
        cssKey = "WPColor-PositiveDim",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#0f784a")
        },
    ),
    /**
     * SIGNUP_BUTTON_COLOR and SIGNUP_BUTTON_TEXT_COLOR have app resources only. With neither CSS
     * argument set, their web key list is empty.
     */
    SIGNUP_BUTTON_COLOR(
        brandedColor = IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR,
        brandedAppColorRes = R.color.Branding_SignUpButtonColor,
        defaultColorProvider = { _, _ ->
            Color.parseColor("#eeeeee")
        },
    ),
    SIGNUP_BUTTON_TEXT_COLOR(
        brandedColor = IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR,
        brandedAppColorRes = R.color.Branding_SignUpButtonTextColor,
        defaultColorProvider = { context, _ ->
            context.resources.getColorCompat(R.color.wp_Black)
        },
    ),
    /**
     * Derived at call time: the provider's current BAR_TINT_COLOR is converted to a HUSL color
     * with ColorConverter and passed to BrandedColorProvider.fromHUSLColor, whose result becomes
     * the default. A branded bar tint therefore also changes this fallback. The entry has no CSS
     * key.
     */
    STATUS_BAR_TINT_COLOR(
        brandedColor = IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR,
        brandedAppColorRes = R.color.Branding_StatusBarTintColor,
        defaultColorProvider = { context, config ->
            val barTintColor = config.getColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR)
            val husl = ColorConverter.convertColorToHUSLColor(barTintColor)
            BrandedColorProvider.fromHUSLColor(husl)
        }
    ),
    /**
     * TAB_BAR_SELECTED_ITEM_COLOR, TINT_COLOR, UNREAD_INDICATOR_COLOR and BAR_TINT_COLOR all use
     * the WPColor-BrandPrimary key and the same literal default, but each has its own app
     * resource.
     */
    TAB_BAR_SELECTED_ITEM_COLOR(
        brandedColor = IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR,
        brandedAppColorRes = R.color.Branding_TabBarSelectedItemColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    TINT_COLOR(
        brandedColor = IPETheme.BrandedColor.TINT_COLOR,
        brandedAppColorRes = R.color.Branding_TintColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    UNREAD_INDICATOR_COLOR(
        brandedColor = IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR,
        brandedAppColorRes = R.color.Branding_UnreadIndicatorColor,
        cssKey = "WPColor-BrandPrimary",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#246fb5")
        },
    ),
    UNREAD_INDICATOR_DOT_COLOR(
        brandedColor = IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR,
        cssKey = "WPColor-UnviewedIndicatorBack",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#41a0ff")
        },
    ),
    WARNING_BACKGROUND_COLOR(
        brandedColor = IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR,
        cssKey = "WPColor-VerySoftWarningBack",
        defaultColorProvider = { _, _ ->
            Color.parseColor("#ffffd0")
        },
    ),
    /**
     * The semantic colors default to the provider's button colors: POSITIVE_SEMANTIC_COLOR to
     * POSITIVE_BUTTON_COLOR, and NEGATIVE_SEMANTIC_COLOR to NEGATIVE_BUTTON_COLOR. Their fallback
     * follows whatever the provider returns for those buttons at call time.
     */
    POSITIVE_SEMANTIC_COLOR(
        brandedColor = IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR,
        cssKey = "WPColor-PositiveBright",
        defaultColorProvider = { context, config ->
            config.getColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
        },
    ),
    /**
     * Last entry. A new entry needs its own IPETheme.BrandedColor, because findByBrandedColor
     * returns only the first entry whose brandedColor matches.
     */
    NEGATIVE_SEMANTIC_COLOR(
        brandedColor = IPETheme.BrandedColor.NEGATIVE_SEMANTIC_COLOR,
        cssKey = "WPColor-NegativeDim",
        defaultColorProvider = { context, config ->
            config.getColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
        }
    );

    // A single CSS key takes precedence over the list of keys.
    private val webCSSColorKeys: List<String> = cssKey?.let { listOf(it) }
        ?: cssKeys
        ?: emptyList()

    /**
     * Runs this entry's default lambda on every call with no caching, so resource reads and
     * provider calls happen again each time. Chains between entries, such as
     * HEADER_BACKGROUND_COLOR to LEGACY_HEADER_BACKGROUND_COLOR or STATUS_BAR_TINT_COLOR to
     * BAR_TINT_COLOR, never name their own entry and form no loop among the defaults declared
     * here.
     */
    fun getDefaultColor(context: Context, config: BrandedColorProvider): Int =
        defaultColorProvider(context, config)

    /**
     * Returns the list built once when the entry was created: [cssKey] if cssKey was given, else
     * cssKeys, else an empty list. For example, TINT_COLOR gives [WPColor-BrandPrimary],
     * LINK_COLOR gives [WPColor-Link, WPColor-BrandTertiary] and BAR_TEXT_COLOR gives []. The same
     * list instance is returned on every call.
     */
    fun getWebCSSColorKeys(): List<String> = webCSSColorKeys

    companion object {
        @JvmStatic
        fun getMapping(brandedColor: IPETheme.BrandedColor): BrandedColorsMap? {
            return findByBrandedColor(brandedColor)
        }

        /**
         * Scans entries in declaration order and returns the first whose brandedColor equals the
         * argument, or null when none does; callers must handle null for any IPETheme.BrandedColor
         * not listed here. Each entry above uses a different brandedColor, so at most one can
         * match, and the scan is linear in the number of entries.
         */
        fun findByBrandedColor(brandedColor: IPETheme.BrandedColor): BrandedColorsMap? =
            entries.firstOrNull { brandedColorsMap ->  brandedColorsMap.brandedColor == brandedColor }
    }
}
