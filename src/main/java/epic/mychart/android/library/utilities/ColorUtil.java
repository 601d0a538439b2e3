package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Colour lookups of the library's screens.
 */
public final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * The colour resource's value in the context's theme.
     */
    @ColorInt
    public static int getColor(Context context, @ColorRes int colorResourceId) {
        return ContextCompat.getColor(context, colorResourceId);
    }
}
