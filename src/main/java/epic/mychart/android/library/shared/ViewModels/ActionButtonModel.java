/*
 * Holds a button's display text and one icon source, either a drawable resource id or a bitmap;
 * getIcon turns whichever was given into a Drawable.
 */
package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A button's text and icon: a drawable resource, or a bitmap (such as an organization's feature
 * image) when it has none.
 */
public class ActionButtonModel {
    private final DisplayText text;
    @DrawableRes
    private final int iconResId;
    @Nullable
    private final Bitmap iconBitmap;

    public ActionButtonModel(DisplayText text, @DrawableRes int iconResId) {
        this.text = text;
        this.iconResId = iconResId;
        this.iconBitmap = null;
    }

    public ActionButtonModel(DisplayText text, @Nullable Bitmap iconBitmap) {
        this.text = text;
        // Zero marks that no resource is set, since Android never assigns zero as a resource id;
        // getIconDrawable relies on this.
        this.iconResId = 0;
        this.iconBitmap = iconBitmap;
    }

    @Nullable
    public String getText(Context context) {
        // A null display text gives a null string instead of failing.
        return text == null ? null : text.getText(context);
    }

    @Nullable
    public String getTitle(Context context) {
        return getText(context);
    }

    /**
     * The icon resource's drawable, or null when the icon is a bitmap.
     */
    @Nullable
    public Drawable getIconDrawable(Context context) {
        return iconResId == 0 ? null : ContextCompat.getDrawable(context, iconResId);
    }

    @Nullable
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    @Nullable
    public Drawable getIcon(Context context) {
        Drawable drawable = getIconDrawable(context);
        if (drawable == null && iconBitmap != null) {
            // The bitmap is wrapped with the context's resources so it is scaled for the screen
            // density. A model built with a null bitmap has no icon, and getIcon returns null.
            drawable = new BitmapDrawable(context.getResources(), iconBitmap);
        }
        return drawable;
    }
}
