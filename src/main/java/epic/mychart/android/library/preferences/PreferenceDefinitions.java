/*
 * Defines, once at class initialization, the static data a preferences screen is built from. There
 * are two lists of titled sections of switch, text, action, phonebook and date entries, and a list
 * of named environments, each paired with an XML address. The public getters return those same
 * list instances on every call. The date entries in the document-update list store nothing here.
 * Each gets a getter and a setter method reference that read or write its instant through the
 * onboarding component API, looked up again on every call. Both directions do nothing harmful when
 * that API is absent: reads give null and writes are dropped.
 */
package epic.mychart.android.library.preferences;

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.preferences.date.DatePreference;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * Declared abstract and holding only static members, so it is used through its static getters and
 * never instantiated.
 */
public abstract class PreferenceDefinitions {
    
    /**
     * Three sections with seven entries: general (screenshots, save-username-disabled switch,
     * About action), testing (custom server switch and address), and app mode (review and demo
     * switches). Each entry takes a preference key, a title string resource, an optional summary
     * resource (null where there is none) and three boolean flags. The flags are all true except
     * in the app-mode section: AppReviewMode passes false for the last flag, and DemoMode passes
     * false for the last two. What each flag controls is decided by the preference classes.
     */
    private static final List<PreferenceSection> mainSections = Arrays.asList(
            new PreferenceSection(
                    R.string.wp_preferences_generaltitle,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.EnableScreenShots,
                                    R.string.wp_preferences_screenshots_title,
                                    R.string.wp_preferences_screenshots,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.SaveUsernameDisabled,
                                    R.string.wp_preferences_save_username_disabled_title,
                                    null,
                                    true,
                                    true,
                                    true
                            ),
                            new ActionPreference(
                                    MyChartPreference.About,
                                    R.string.wp_menu_about,
                                    null,
                                    true,
                                    true,
                                    true
                            )
                    )
            ),
            new PreferenceSection(
                    R.string.wp_preferences_testingheadertitle,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.EnableCustomServer,
                                    R.string.wp_preferences_customserver_switch_title,
                                    R.string.wp_preferences_customserver_switch_summary,
                                    true,
                                    true,
                                    true
                            ),
                            new TextPreference(
                                    MyChartPreference.CustomServerAddress,
                                    R.string.wp_preferences_customserver_title,
                                    R.string.wp_preferences_testingsummary,
                                    true,
                                    true,
                                    true
                            )
                    )
            ),
            new PreferenceSection(
                    R.string.wp_preferences_app_mode_settings_section_title,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.AppReviewMode,
                                    R.string.wp_preferences_app_review_mode_switch_title,
                                    null,
                                    true,
                                    true,
                                    false
                            ),
                            new SwitchPreference(
                                    MyChartPreference.DemoMode,
                                    R.string.wp_preferences_demo_mode_switch_title,
                                    null,
                                    true,
                                    false,
                                    false
                            )
                    )
            )
    );

    /**
     * Five sections with 24 entries. The general section repeats the main list's three entries and
     * adds six: custom locale, tool tips, allow-all-locales, search, legacy authentication and
     * mismatched-response logging. The testing section adds phonebook and two health switches. A
     * web view cache section sits between testing and app mode. The app-mode section matches the
     * main list, and a final document-update section holds four date entries. Entries that share a
     * key with the main list are still separate objects, so changing one list's entry leaves the
     * other unchanged.
     */
    private static final List<PreferenceSection> documentUpdateSections = Arrays.asList(
            new PreferenceSection(
                    R.string.wp_preferences_generaltitle,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.EnableScreenShots,
                                    R.string.wp_preferences_screenshots_title,
                                    R.string.wp_preferences_screenshots,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.SaveUsernameDisabled,
                                    R.string.wp_preferences_save_username_disabled_title,
                                    null,
                                    true,
                                    true,
                                    true
                            ),
                            new ActionPreference(
                                    MyChartPreference.About,
                                    R.string.wp_menu_about,
                                    null,
                                    true,
                                    true,
                                    true
                            ),
                            new TextPreference(
                                    MyChartPreference.CustomLocale,
                                    R.string.wp_preferences_custom_locale_title,
                                    R.string.wp_preferences_custom_locale_description,
                                    true,
                                    true,
                                    true
                            ),
                            new ActionPreference(
                                    MyChartPreference.ToolTips,
                                    R.string.wp_preferences_tool_tips_title,
                                    R.string.wp_preferences_tool_tips_description,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.AllowAllLocales,
                                    R.string.wp_preferences_allow_all_locales_title,
                                    R.string.wp_preferences_allow_all_locales_description,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.EnableSearch,
                                    R.string.wp_preferences_enable_search_title,
                                    R.string.wp_preferences_enable_search_description,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.UseLegacyAuthentication,
                                    R.string.wp_preferences_headless_auth_switch_title,
                                    R.string.wp_preferences_headless_auth_switch_summary,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.DisableLoggingOfMismatchedResponses,
                                    R.string.wp_preferences_headless_auth_error_logging_title,
                                    null,
                                    true,
                                    true,
                                    true
                            )
                    )
            ),
            new PreferenceSection(
                    R.string.wp_preferences_testingheadertitle,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.EnableCustomServer,
                                    R.string.wp_preferences_customserver_switch_title,
                                    R.string.wp_preferences_customserver_switch_summary,
                                    true,
                                    true,
                                    true
                            ),
                            new TextPreference(
                                    MyChartPreference.CustomServerAddress,
                                    R.string.wp_preferences_customserver_title,
                                    R.string.wp_preferences_testingsummary,
                                    true,
                                    true,
                                    true
                            ),
                            new PhonebookPreference(
                                    MyChartPreference.InternalPhonebook,
                                    R.string.wp_preferences_phonebook_title,
                                    R.string.wp_preferences_customphonebook_hint,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.EnableHealthDataDebugSwitch,
                                    R.string.wp_preferences_health_data_debug_switch_title,
                                    R.string.wp_preferences_health_data_debug_switch_summary,
                                    true,
                                    true,
                                    true
                            ),
                            new SwitchPreference(
                                    MyChartPreference.EnableHealthConnectSwitch,
                                    R.string.wp_preferences_health_connect_switch_title,
                                    R.string.wp_preferences_health_connect_switch_summary,
                                    true,
                                    true,
                                    true
                            )
                    )
            ),
            new PreferenceSection(
                    R.string.wp_preferences_webview_cache_title,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.EnableWebViewCache,
                                    R.string.wp_preferences_enable_webview_cache_title,
                                    R.string.wp_preferences_enable_webview_cache_description,
                                    true,
                                    true,
                                    true
                            ),
                            new ActionPreference(
                                    MyChartPreference.ClearWebViewCache,
                                    R.string.wp_preferences_clear_webview_cache_title,
                                    R.string.wp_preferences_clear_webview_cache_description,
                                    true,
                                    true,
                                    true
                            ),
                            new ActionPreference(
                                    MyChartPreference.ClearRamWebViewCache,
                                    R.string.wp_preferences_clear_ram_webview_cache_title,
                                    R.string.wp_preferences_clear_ram_webview_cache_description,
                                    true,
                                    true,
                                    true
                            ),
                            new ActionPreference(
                                    MyChartPreference.ClearDiscWebViewCache,
                                    R.string.wp_preferences_clear_disc_webview_cache_title,
                                    R.string.wp_preferences_clear_disc_webview_cache_description,
                                    true,
                                    true,
                                    true
                            )
                    )
            ),
            new PreferenceSection(
                    R.string.wp_preferences_app_mode_settings_section_title,
                    Arrays.asList(
                            new SwitchPreference(
                                    MyChartPreference.AppReviewMode,
                                    R.string.wp_preferences_app_review_mode_switch_title,
                                    null,
                                    true,
                                    true,
                                    false
                            ),
                            new SwitchPreference(
                                    MyChartPreference.DemoMode,
                                    R.string.wp_preferences_demo_mode_switch_title,
                                    null,
                                    true,
                                    false,
                                    false
                            )
                    )
            ),
            new PreferenceSection(
                    R.string.wp_preferences_document_update_group_title,
                    Arrays.asList(
                            new DatePreference(
                                    MyChartPreference.DocumentUpdateLastEulaConsentInstant,
                                    R.string.wp_preferences_last_eula_consent_instant_title,
                                    R.string.wp_preferences_last_eula_consent_instant_description,
                                    true,
                                    true,
                                    false,
                                    PreferenceDefinitions::getLastEulaConsentInstant,
                                    PreferenceDefinitions::setLastEulaConsentInstant
                            ),
                            new DatePreference(
                                    MyChartPreference.DocumentUpdateLastEulaUpdateInstantOverride,
                                    R.string.wp_preferences_last_eula_update_instant_override_title,
                                    R.string.wp_preferences_last_eula_update_instant_override_description,
                                    true,
                                    true,
                                    false,
                                    PreferenceDefinitions::getLastEulaUpdateInstantOverride,
                                    PreferenceDefinitions::setLastEulaUpdateInstantOverride
                            ),
                            new DatePreference(
                                    MyChartPreference.DocumentUpdateLastPrivacyPolicyConsentInstant,
                                    R.string.wp_preferences_last_privacy_policy_consent_instant_title,
                                    R.string.wp_preferences_last_privacy_policy_consent_instant_description,
                                    true,
                                    true,
                                    false,
                                    PreferenceDefinitions::getLastPrivacyPolicyConsentInstant,
                                    PreferenceDefinitions::setLastPrivacyPolicyConsentInstant
                            ),
                            new DatePreference(
                                    MyChartPreference.DocumentUpdateLastPrivacyPolicyUpdateInstantOverride,
                                    R.string.wp_preferences_last_privacy_policy_update_instant_override_title,
                                    R.string.wp_preferences_last_privacy_policy_update_instant_override_description,
                                    true,
                                    true,
                                    false,
                                    PreferenceDefinitions::getLastPrivacyPolicyUpdateInstantOverride,
                                    PreferenceDefinitions::setLastPrivacyPolicyUpdateInstantOverride
                            )
                    )
            )
    );

    /**
     * Supplies the stored consent instant to the first date entry in the document-update section.
     */
    private static ZonedDateTime getLastEulaConsentInstant() {
        // The API is looked up on each call instead of being cached in a field. A read therefore
        // reflects whichever component is registered at that moment, including one registered
        // after this class was initialized.
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        // Returns null both when no onboarding API is available and when the API itself returns
        // null, so the date entry cannot tell these two cases apart.
        return onboardingComponentAPI != null ? onboardingComponentAPI.getLastEulaConsentInstant() : null;
    }

    /**
     * Reads the override for the last update instant. Like the other getters, it returns null when
     * the onboarding API is missing.
     */
    private static ZonedDateTime getLastEulaUpdateInstantOverride() {
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        return onboardingComponentAPI != null ? onboardingComponentAPI.getLastEulaUpdateInstantOverride() : null;
    }

    /**
     * Same pattern as the consent getter above, applied to the privacy policy consent instant.
     */
    private static ZonedDateTime getLastPrivacyPolicyConsentInstant() {
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        return onboardingComponentAPI != null ? onboardingComponentAPI.getLastPrivacyPolicyConsentInstant() : null;
    }

    /**
     * Reads the privacy policy update override. It gives null when no onboarding API is
     * registered.
     */
    private static ZonedDateTime getLastPrivacyPolicyUpdateInstantOverride() {
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        return onboardingComponentAPI != null ? onboardingComponentAPI.getLastPrivacyPolicyUpdateInstantOverride() : null;
    }

    /**
     * Six environments, each a display label and an XML address, kept in the order written here,
     * so a list built from them appears in this order. Prod and ProdBackup point at different
     * hosts. The labels are plain strings, so a caller that matches on them must use this exact
     * spelling and case.
     */
    private static final List<OrgInfoEnvironment> environments = Arrays.asList(
            new OrgInfoEnvironment(
                    "QA",
                    "https://test.vendor.example/orginfo-qa.xml"
            ),
            new OrgInfoEnvironment(
                    "Dev",
                    "https://test.vendor.example/orginfo-dev.xml"
            ),
            new OrgInfoEnvironment(
                    "Staging",
                    "https://test.vendor.example/orginfo-staging.xml"
            ),
            new OrgInfoEnvironment(
                    "Prod",
                    "https://prod2.vendor.example/app/orginfo.xml"
            ),
            new OrgInfoEnvironment(
                    "ProdBackup",
                    "https://prod1.vendor.example/app/orginfo.xml"
            ),
            new OrgInfoEnvironment(
                    "Floaters",
                    "https://test.vendor.example/pb.xml"
            )
    );

    /**
     * Returns the shared list itself, not a copy. The list comes from Arrays.asList, so it is
     * fixed-size: add or remove throws UnsupportedOperationException. A set call does succeed and
     * changes the entry that every later caller sees.
     */
    public static List<OrgInfoEnvironment> getEnvironments() { return environments; }
    /**
     * The same shared, fixed-size instance on every call. Any caller that needs its own list must
     * copy it first.
     */
    public static List<PreferenceSection> getMainSections() { return mainSections; }
    /**
     * Also returns the shared fixed-size list. Its DatePreference entries hold method references
     * into this class, so those entries read and write through the onboarding API whichever caller
     * uses them.
     */
    public static List<PreferenceSection> getDocumentUpdateSections() { return documentUpdateSections; }

    /**
     * Stores the consent instant given by the date entry. The value, null included, is passed to
     * the onboarding API unchanged.
     */
    private static Unit setLastEulaConsentInstant(ZonedDateTime instant) {
        // Looked up per call for the same reason as in the getters. A write made while no API is
        // registered is not kept for later.
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        // With no onboarding API, the new value is dropped silently. The next read through the
        // getter then returns null, not the value just set.
        if (onboardingComponentAPI != null) {
            onboardingComponentAPI.setLastEulaConsentInstant(instant);
        }

        // The Unit return lets this method reference fit a Kotlin function type that returns Unit.
        // It is returned whether or not the write happened, so the caller gets no sign of failure.
        return Unit.INSTANCE;
    }

    /**
     * Writes the override for the last update instant, or does nothing when the onboarding API is
     * absent.
     */
    private static Unit setLastEulaUpdateInstantOverride(ZonedDateTime instant) {
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        // A missing API makes this a no-op, matching the getter, which returns null in that case.
        if (onboardingComponentAPI != null) {
            onboardingComponentAPI.setLastEulaUpdateInstantOverride(instant);
        }

        // Unit is returned on both paths, so the date entry cannot detect a dropped write.
        return Unit.INSTANCE;
    }

    /**
     * Writes the privacy policy consent instant through the onboarding API when one is registered.
     */
    private static Unit setLastPrivacyPolicyConsentInstant(ZonedDateTime instant) {
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        // Skips the write when the API is absent, so the value shown after an edit can fall back
        // to null.
        if (onboardingComponentAPI != null) {
            onboardingComponentAPI.setLastPrivacyPolicyConsentInstant(instant);
        }

        // Returns Unit so the method reference fits the Kotlin function type, whether or not
        // anything was stored.
        return Unit.INSTANCE;
    }

    /**
     * Writes the privacy policy update override. It follows the same rules as the other three
     * setters.
     */
    private static Unit setLastPrivacyPolicyUpdateInstantOverride(ZonedDateTime instant) {
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();

        // With no registered onboarding API, the override is silently discarded.
        if (onboardingComponentAPI != null) {
            onboardingComponentAPI.setLastPrivacyPolicyUpdateInstantOverride(instant);
        }

        // Always returns Unit.INSTANCE, including when nothing was stored.
        return Unit.INSTANCE;
    }
}
