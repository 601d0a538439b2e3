/*
 * Picks the colors of the to-do screens. getThemeColorType decides which theme applies, and each
 * color getter takes that result as its type. The organization's tint color is used when the
 * organization theme is chosen and a theme exists; otherwise the to-do's own primary color
 * resource is used. The secondary color is derived from whichever primary results.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

/**
 * The to-do list's colors: the to-do's own, or the organization's when its theme turns the to-do
 * theme off.
 */
public final class ThemeColorUtil {

    public enum ThemeColorType {
        TODO_THEME,
        ORGANIZATION_THEME
    }

    private ThemeColorUtil() {
    }

    public static ThemeColorType getThemeColorType() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Falls back to the to-do theme when there is no organization theme or no application
        // component to ask.
        if (theme != null && app != null && theme.shouldTurnOffToDoTheme(app.getAppContext())) {
            return ThemeColorType.ORGANIZATION_THEME;
        }
        return ThemeColorType.TODO_THEME;
    }

    public static int getPrimaryColor(Context context, ThemeColorType type) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With ORGANIZATION_THEME but no current theme, the to-do color is still used.
        if (type == ThemeColorType.ORGANIZATION_THEME && theme != null) {
            return theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        }
        return ContextCompat.getColor(context, R.color.wp_todo_primary);
    }

    /**
     * The primary color, lightened (for the unfinished part of the progress arc).
     */
    public static int getSecondaryColor(Context context, ThemeColorType type) {
        // Blends 70% of the way toward opaque white: for a primary of 0xFF000000, each color
        // channel becomes about 0.7 × 255 ≈ 178, a light grey.
        return ColorUtils.blendARGB(getPrimaryColor(context, type), 0xFFFFFFFF, 0.7f);
    }
}
