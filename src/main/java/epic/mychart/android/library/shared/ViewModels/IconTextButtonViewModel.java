package epic.mychart.android.library.shared.ViewModels;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * What a {@link epic.mychart.android.library.shared.Views.HorizontalIconTextButton} shows: an icon
 * beside a text.
 */
public class IconTextButtonViewModel {
    @DrawableRes
    public final int icon;
    @StringRes
    public final int text;

    public IconTextButtonViewModel(@DrawableRes int icon, @StringRes int text) {
        this.icon = icon;
        this.text = text;
    }
}
