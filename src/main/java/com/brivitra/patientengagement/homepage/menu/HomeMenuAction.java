package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * Something the home page offers to open: a menu entry, a quick link or a feed card's button. It
 * opens its launch address, a deep link such as "epichttp://todo".
 */
public interface HomeMenuAction {
    String getId();

    CharSequence getDisplayText();

    String getLaunchUri();

    @Nullable
    IImageDataSource getIcon(@Nullable Context context);
}
