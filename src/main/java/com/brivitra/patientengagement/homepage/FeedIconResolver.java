package com.brivitra.patientengagement.homepage;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageKeyDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Locale;

/**
 * Finds the icon of an icon key the server sends (a card's or a menu entry's): the app's drawable
 * "wp_hmp_icon_" + key, else the default icon.
 */
public final class FeedIconResolver {

    private static final String PREFIX = "wp_hmp_icon_";
    private static final String DEFAULT_ICON = "wp_hmp_icon_default";

    private FeedIconResolver() {
    }

    @Nullable
    public static IImageDataSource getIcon(@Nullable Context context, @Nullable String iconKey) {
        if (context == null || StringUtils.isNullOrWhiteSpace(iconKey)) {
            return null;
        }
        return new ImageKeyDataSource(context, PREFIX + iconKey.toLowerCase(Locale.ROOT), DEFAULT_ICON, null);
    }
}
