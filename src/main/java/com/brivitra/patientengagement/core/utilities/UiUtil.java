/*
 * Static view helpers: dp-to-pixel conversion, tinting of drawables, menu icons, check boxes and
 * switches, theme color lookup, initials avatars, truncation checks and turning drawable resources
 * into bitmaps or image sources. Theme-based methods take colors from an IPETheme, passed in or
 * fetched for the current organization, and do nothing without one. Drawables are mutated before
 * tinting so other users of the same resource keep their colors. No method keeps state between
 * calls.
 */
package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.Nullable;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * View helpers: unit conversion, tinting with theme colors and generated images.
 */
public final class UiUtil {
    private UiUtil() {
    }

    public static float convertDPtoPX(Context context, float dp) {
        // applyDimension multiplies by the display density, so 16 dp at density 2.0 gives 32.0 px;
        // the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Tints the drawable with the current organization's tint color (left as it is without a theme).
     */
    public static void colorifyDrawable(Context context, Drawable drawable) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            colorifyDrawable(drawable, theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    /**
     * Tints the drawable with the color; a null drawable is ignored.
     */
    public static void colorifyDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() gives this drawable its own state so copies loaded from the same resource
            // stay untinted; SRC_IN keeps the drawable's alpha shape and fills it with the color.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints the menu's icons and titles with the theme's bar button color.
     */
    public static void applyThemeToMenuItems(Context context, Menu menu, IPETheme theme) {
        if (menu == null || theme == null) {
            return;
        }
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                // The icon is wrapped, mutated and tinted, then set back so the menu shows the
                // tinted copy; items without an icon are skipped.
                Drawable icon = DrawableCompat.wrap(item.getIcon()).mutate();
                DrawableCompat.setTint(icon, color);
                item.setIcon(icon);
            }
        }
    }

    /**
     * @return the color the context's theme gives the attribute
     */
    public static int getColorFromAttribute(Context context, int attribute) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references; an attribute the theme doesn't define
        // yields black.
        if (!context.getTheme().resolveAttribute(attribute, value, true)) {
            return Color.BLACK;
        }
        // A nonzero resourceId means the attribute points to a color resource, possibly a state
        // list, whose default color is used; otherwise data holds the color itself.
        if (value.resourceId != 0) {
            ColorStateList colors = AppCompatResources.getColorStateList(context, value.resourceId);
            return colors != null ? colors.getDefaultColor() : Color.BLACK;
        }
        return value.data;
    }

    /**
     * @return the photo when there is one, else a circle of the color with the name's initials
     */
    public static Bitmap getImageWithInitials(Context context, Bitmap photo, int color, String name, int size) {
        if (photo != null) {
            return photo;
        }
        // size must be positive, since createBitmap rejects a zero or negative width or height.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        String initials = getInitials(name);
        if (!initials.isEmpty()) {
            paint.setColor(Color.WHITE);
            // Text is 40 percent of the image, e.g. 40 px for a 100 px image.
            paint.setTextSize(size * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(initials, 0, initials.length(), bounds);
            // The baseline sits half the text's bounds height below the center, so for size 100
            // and bounds height 28 it is at 64, centering the glyphs vertically.
            canvas.drawText(initials, size / 2f, size / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }

    /**
     * Takes the first code point of the first and last whitespace-separated words, upper-cased:
     * "mary ann smith" gives "MS", " cher " gives "C".
     */
    static String getInitials(String name) {
        // Needed before splitting: a blank name trims to an empty word with no code point to read.
        if (StringUtils.isNullOrWhiteSpace(name)) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        initials.appendCodePoint(words[0].codePointAt(0));
        if (words.length > 1) {
            initials.appendCodePoint(words[words.length - 1].codePointAt(0));
        }
        return initials.toString().toUpperCase();
    }

    public static void applyColorToCheckbox(CompoundButton checkBox, int color) {
        if (checkBox != null) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
        }
    }

    public static void applyColorToSwitch(CompoundButton toggle, int color) {
        // A state list uses its first matching entry, so checked states get the color and the
        // empty set, listed last, gives every other state light gray.
        ColorStateList tint = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{color, Color.LTGRAY});
        // Only SwitchCompat and platform Switch are tinted; any other CompoundButton is left
        // unchanged.
        if (toggle instanceof SwitchCompat) {
            ((SwitchCompat) toggle).setThumbTintList(tint);
            ((SwitchCompat) toggle).setTrackTintList(tint);
        } else if (toggle instanceof Switch) {
            ((Switch) toggle).setThumbTintList(tint);
            ((Switch) toggle).setTrackTintList(tint);
        }
    }

    /**
     * @return true if the text view cuts off (ellipsizes) its text
     */
    public static boolean isTextViewTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        // A view not yet laid out has no layout and counts as not truncated.
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // Only the last line is checked for ellipsized characters.
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    /**
     * @return the drawable resource drawn into a bitmap, or null when there is no such drawable
     */
    /**
     * The app's own image an image descriptor names ("_name" is the drawable wp_name), or null
     * when the app has none by that name.
     */
    @Nullable
    public static IImageDataSource getImageDataSourceFromImageDescriptor(Context context, String imageDescriptor, @Nullable String baseImageUrlPath,
                                                                         @Nullable String organizationId, int size) {
        if (imageDescriptor == null || imageDescriptor.trim().isEmpty()) {
            return null;
        }
        // A leading underscore gets the "wp" prefix, so "_logo" looks up the drawable wp_logo.
        String name = imageDescriptor.startsWith("_") ? "wp" + imageDescriptor : imageDescriptor;
        // getIdentifier returns 0 when the package has no drawable of that name, which yields
        // null.
        int drawableRes = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return drawableRes == 0 ? null : new LocalImageDataSource(context, drawableRes);
    }

    public static BitmapDrawable drawableToBitmapDrawable(Context context, int drawableRes) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        // A drawable without an intrinsic size reports -1; the floor of 1 keeps createBitmap valid
        // with a 1 by 1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
