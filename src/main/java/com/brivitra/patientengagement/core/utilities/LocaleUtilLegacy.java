/*
 * Answers locale questions by asking the application component, falling back to US English when
 * there is no component. Each call looks the component up again, so answers follow what it reports
 * at that moment. It also builds resources for a chosen locale from a copy of the context's
 * configuration.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.Locale;

/**
 * The locales the app works in, as the application component decides them (US English without
 * one), and resources in a given locale.
 */
final class LocaleUtilLegacy {
    private LocaleUtilLegacy() {
    }

    private static IApplicationComponentAPI applicationApi() {
        return ComponentAPIGlobalsKt.getApplicationApi();
    }

    static PELocale serverLocale() {
        IApplicationComponentAPI api = applicationApi();
        return api != null ? api.getServerLocale() : PELocale.getEnglishUS();
    }

    static PELocale currentPELocale() {
        IApplicationComponentAPI api = applicationApi();
        return api != null ? api.getCurrentLocale() : PELocale.getEnglishUS();
    }

    static PELocale defaultLocale() {
        IApplicationComponentAPI api = applicationApi();
        return api != null ? api.getDefaultLocale() : PELocale.getEnglishUS();
    }

    static PELocale commandLocale() {
        IApplicationComponentAPI api = applicationApi();
        return api != null ? api.getCommandLocale() : PELocale.getEnglishUS();
    }

    /**
     * Returned as a platform Locale for the platform's formatters, unlike the other getters, which
     * return the app's own locale type.
     */
    static Locale getFormatterLocale() {
        IApplicationComponentAPI api = applicationApi();
        return (api != null ? api.getFormatterLocale() : PELocale.getEnglishUS()).toLocale();
    }

    static PELocale getCurrencyFormatterLocale() {
        IApplicationComponentAPI api = applicationApi();
        return api != null ? api.getCurrencyFormatterLocale() : PELocale.getEnglishUS();
    }

    /**
     * @return true if dates in the formatter locale name the month before the weekday's day
     * ("March 15" rather than "15 March")
     */
    static boolean isOrderMonthWeekday() {
        // Asks for the best full-month-and-day pattern in the formatter locale and compares where
        // 'M' and 'd' first appear, so "MMMM d" gives true and "d MMMM" gives false; a pattern
        // lacking either letter gives false.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(getFormatterLocale(), "MMMMd");
        int month = pattern.indexOf('M');
        int day = pattern.indexOf('d');
        return month >= 0 && day >= 0 && month < day;
    }

    static boolean isRightToLeft(Context context) {
        // Without a context, the direction comes from whether the current locale is Arabic; with
        // one, it comes from the configuration's layout direction.
        if (context == null) {
            return currentPELocale().isArabicLang();
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    static Resources getLocalizedResources(Context context, PELocale locale) {
        // Copying the configuration leaves the context's own resources in their locale; only the
        // new configuration context's resources use the requested one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale.toLocale());
        return context.createConfigurationContext(configuration).getResources();
    }

    static Resources getEnglishResources(Context context) {
        return getLocalizedResources(context, PELocale.getEnglishUS());
    }
}
