/*
 * Holds the state and actions behind a language-selection screen: the applied locale
 * (`selectedLocaleState`) and the user's pending pick (`draftLocaleState`), both Compose mutable
 * states. The naming helpers label each allowed locale with its language, and add the region only
 * when another allowed locale shares that language. `confirmLocaleSelection` either applies the
 * draft at once or first shows a disclaimer dialog whose confirm button applies it. `applyLocale`
 * needs a `userContext` with an organization identifier, stores or clears that organization's
 * saved locale, and then copies the draft into the selection. `showUnsavedChangesDialog` offers
 * save or discard before closing the host component.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtilsKt
import epic.mychart.android.library.general.MyChartTheme
import epic.mychart.android.library.utilities.LocalePreferences
import epic.mychart.android.library.utilities.LocaleUtil

/**
 * Declared open, so a subclass can replace the theme, tint, allowed locales or starting selection.
 */
open class LanguagePicker(context: Context) {
    /**
     * Must be assigned before anything can be applied; while it or its organization identifier is
     * null, `applyLocale` returns without changing any state.
     */
    var userContext: UserContext? = null

    /**
     * Declared lateinit, so reading it before a caller assigns it throws.
     */
    lateinit var scaffoldState: ScaffoldState
    /**
     * Uses the current organization's theme, or the fallback theme when there is none.
     */
    open val theme: IPETheme =
        ContextProvider.getThemeForCurrentOrganization() ?: MyChartTheme()
    /**
     * Lazy, so the branded colour is resolved from the constructor's context only on first read.
     */
    open val tintColor: Color by lazy {
        Color(
            theme.getBrandedColor(
                context,
                IPETheme.BrandedColor.TINT_COLOR
            )
        )
    }

    /**
     * Read once when the object is built; `sameLanguageMap` and the naming helpers rely on this
     * list.
     */
    open val allowedLocales: List<PELocale> = LocaleUtil.getAllowedLocales(context)

    // For each allowed locale: whether another allowed locale shares its language
    private val sameLanguageMap: Map<PELocale, Boolean> by lazy {
        // Example: allowed en-US, en-GB and es-US map to true, true and false. The map is lazy, so
        // it reads `allowedLocales` (including an override) on first use. Because `it != locale`
        // uses equality, a duplicate of the same locale does not count as another locale.
        mutableMapOf<PELocale, Boolean>().apply {
            allowedLocales.forEach { locale ->
                this[locale] = allowedLocales.any { it.language == locale.language && it != locale }
            }
        }
    }

    /**
     * When no per-app locale is set, the AppCompat list is empty, index 0 yields null, and the
     * selection starts as the system-default option.
     */
    open val selectedLocaleState = mutableStateOf(
        AppCompatDelegate.getApplicationLocales()[0]?.let {
            PELocale.fromLocale(it)
        } ?: LocaleOptions.systemDefault
    )
    /**
     * Lazy, so the draft starts equal to the selection at first access rather than at
     * construction.
     */
    val draftLocaleState: MutableState<PELocale> by lazy {
        mutableStateOf(selectedLocaleState.value)
    }

    /**
     * Becomes false again after `applyLocale`, which copies the draft into the selection.
     */
    fun hasUnsavedChanges(): Boolean {
        return draftLocaleState.value != selectedLocaleState.value
    }

    /**
     * Names a locale in its own language: es-US alone gives the Spanish word for Spanish, while
     * with es-ES also allowed the region is added. A locale missing from the map is treated as
     * having no sibling.
     */
    fun getLocaleDisplayName(context: Context, locale: PELocale): String {
        return if (locale == LocaleOptions.systemDefault) {
            context.getString(R.string.wp_language_picker_system_default_row_primary_text)
        } else {
            val hasOtherLocalesWithSameLanguage =
                sameLanguageMap[locale] ?: false
            val localeToDisplay = locale.toLocale()
            if (hasOtherLocalesWithSameLanguage) {
                localeToDisplay.getDisplayName(localeToDisplay)
            } else {
                localeToDisplay.getDisplayLanguage(localeToDisplay)
            }
        }
    }

    /**
     * The title, body and confirm button all embed the draft's secondary label. Cancel only
     * dismisses, so the draft stays unsaved and `hasUnsavedChanges` remains true.
     */
    private fun showCustomLocaleDisclaimer(context: Context, fragmentManager: FragmentManager) {
        val title: String = context.getString(
            R.string.wp_language_picker_custom_locale_disclaimer_dialog_title,
            userContext?.organization?.myChartBrandName,
            getLocaleSecondaryLabel(context, draftLocaleState.value)
        )
        val text: String = context.getString(
            R.string.wp_language_picker_custom_locale_disclaimer_dialog_text,
            userContext?.organization?.myChartBrandName,
            getLocaleSecondaryLabel(context, draftLocaleState.value)
        )
        val dialogFragment: AlertUtil.AlertDialogFragment =
            AlertUtil.makeAlertFragment(
                context,
                theme,
                title,
                text,
                true
            )
        val confirmCallback: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, _ ->
                dialog.dismiss()
                // The locale is applied only after the dialog is dismissed.
                applyLocale(context)
            }
        val dismissCallback: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, _ -> dialog.dismiss() }
        dialogFragment.addPositiveButton(
            context.getString(
                R.string.wp_language_picker_custom_locale_disclaimer_dialog_confirm_button,
                getLocaleSecondaryLabel(context, draftLocaleState.value)
            ), confirmCallback
        )
        dialogFragment.addNegativeButton(
            context.getString(
                R.string.wp_generic_cancel
            ), dismissCallback
        )
        dialogFragment.show(fragmentManager, null)
    }

    /**
     * Unlike `getLocaleDisplayName`, this label is written in the currently selected UI language.
     * For example, with fr-FR selected, a lone de-DE draft is named with the French word for
     * German.
     */
    fun getLocaleSecondaryLabel(context: Context, locale: PELocale): String {
        return if (locale == LocaleOptions.systemDefault) {
            context.getString(R.string.wp_language_picker_system_default_row_secondary_text)
        } else {
            val hasOtherLocalesWithSameLanguage =
                sameLanguageMap[locale] ?: false
            val localeToDisplay = locale.toLocale()
            // If current selected locale is system default, localize to current system locale
            // By default .getDisplayLanguage() or .getDisplayName() is localized for the default
            // system locale.
            if (selectedLocaleState.value == LocaleOptions.systemDefault) {
                return if (hasOtherLocalesWithSameLanguage) {
                    localeToDisplay.getDisplayName(LocaleUtil.currentLocale)
                } else {
                    localeToDisplay.getDisplayLanguage(LocaleUtil.currentLocale)
                }
            }
            // If current selected locale is not systemDefault, localize to selected locale
            val currentSelectedLocale = selectedLocaleState.value.toLocale()
            if (hasOtherLocalesWithSameLanguage) {
                localeToDisplay.getDisplayName(
                    currentSelectedLocale
                )
            } else {
                localeToDisplay.getDisplayLanguage(
                    currentSelectedLocale
                )
            }
        }
    }

    /**
     * The draft is applied directly when it is the system default or when its language and script
     * match a translated locale. Any other locale needs the user to accept the disclaimer first.
     */
    fun confirmLocaleSelection(context: Context, fragmentManager: FragmentManager) {
        // System default or custom (not-allowed by pe lib)
        if (draftLocaleState.value == LocaleOptions.systemDefault) {
            applyLocale(context)
        } else if (PELocale.getTranslatedLocales().any { it.languageAndScriptMatch(draftLocaleState.value) }) {
            applyLocale(context)
        } else {
            showCustomLocaleDisclaimer(context, fragmentManager)
        }
    }

    /**
     * Both early returns happen before any preference or state is touched, so the selection stays
     * unchanged.
     */
    private fun applyLocale(context: Context) {
        val currentOrganization = userContext?.organization ?: return
        val currentOrganizationId = currentOrganization.identifier ?: return
        when (draftLocaleState.value) {
            LocaleOptions.systemDefault -> {
                // Only removes this organization's saved locale; the application locales are not
                // set on this branch.
                LocalePreferences.instance.clearOrgSavedPhonebookLocale(
                    context,
                    currentOrganizationId
                )
            }

            else -> {
                // The draft's code is passed as a language-tag list; AppCompat stores it as the
                // per-app locale and may recreate running activities.
                val newLocale =
                    LocaleListCompat.forLanguageTags(draftLocaleState.value.code)
                AppCompatDelegate.setApplicationLocales(newLocale)
                LocalePreferences.instance.setOrgSavedPhoneBookLocale(
                    currentOrganizationId,
                    draftLocaleState.value.code
                )
            }
        }

        // Runs last, so the selection only moves to the draft when neither early return was taken.
        selectedLocaleState.value = draftLocaleState.value
    }

    /**
     * `closeComponentFragment` is passed unchanged to the host; with a null host the dialog only
     * dismisses.
     */
    fun showUnsavedChangesDialog(
        context: Context,
        fragmentManager: FragmentManager,
        host: IComponentHost?,
        closeComponentFragment: Int
    ) {
        val text: CharSequence =
            if (draftLocaleState.value == PELocale.unspecified) {
                context.getString(
                    R.string.wp_language_picker_unsaved_changes_dialog_text_default
                )
            } else {
                StringUtilsKt.getStringWithStyledParameterHtml(
                    { placeholder: String ->
                        context.getString(
                            R.string.wp_language_picker_unsaved_changes_dialog_text,
                            placeholder
                        )
                    },
                    getLocaleSecondaryLabel(context, draftLocaleState.value),
                    "<b>",
                    "</b>"
                )
            }
        val dialogFragment: AlertUtil.AlertDialogFragment =
            AlertUtil.makeAlertFragment(
                context,
                theme,
                context.getString(
                    R.string.wp_language_picker_unsaved_changes_dialog_title
                ),
                text,
                true
            )
        // Save applies, then closes the host component, then dismisses. The host still closes if
        // `applyLocale` returned early.
        val confirmCallback: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                applyLocale(context)
                host?.closeComponentFragment(closeComponentFragment)
                dialog.dismiss()
            }
        // Discard closes the component without applying; the draft is left as it was.
        val dismissCallback: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                host?.closeComponentFragment(closeComponentFragment)
                dialog.dismiss()
            }
        dialogFragment.addPositiveButton(
            context.getString(
                R.string.wp_generic_save
            ), confirmCallback
        )
        dialogFragment.addNegativeButton(
            context.getString(
                R.string.wp_language_picker_unsaved_changes_dialog_negative_button
            ), dismissCallback
        )
        dialogFragment.show(fragmentManager, null)
    }
}
