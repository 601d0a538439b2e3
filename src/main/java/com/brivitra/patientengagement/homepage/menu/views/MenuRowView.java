/*
 * Binds one menu entry into a row whose title, subtitle, icon and divider views are looked up by
 * id on each bind. A row may be reused for another entry, so bind resets every view it touches and
 * remembers which icon source it asked for. An image that arrives later for an earlier entry is
 * then dropped instead of shown on the wrong row. Icons are fetched through ImageLoader and tinted
 * with the person's color when a person is given.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;

/**
 * A row of the menu: the entry's icon in the person's color, its name and, for a search result
 * found by another name, that name.
 */
public class MenuRowView extends LinearLayout {

    /**
     * What a row shows and opens.
     */
    public interface MenuRowItem {
        CharSequence getDisplayText();

        @Nullable
        CharSequence getSubDisplayText();

        HomeMenuAction getFeature();

        @Nullable
        IImageDataSource getIcon(@Nullable Context context);

        @Nullable
        String getMatchedDescription();
    }

    /**
     * The icon source of the latest bind. A load callback compares its own source against this by
     * reference to tell whether the row still shows that entry.
     */
    @Nullable
    private IImageDataSource mBoundIconSource;

    public MenuRowView(Context context) {
        super(context);
    }

    public MenuRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(MenuRowItem item, boolean isLast, @Nullable IPEPerson person) {
        TextView title = findViewById(R.id.wp_menu_row_title);
        TextView subtitle = findViewById(R.id.wp_menu_row_subtitle);
        ImageView icon = findViewById(R.id.wp_menu_row_icon);
        View divider = findViewById(R.id.wp_menu_row_divider);

        title.setText(item.getDisplayText());
        CharSequence sub = item.getSubDisplayText();
        // A null, empty or all-blank subtitle is hidden with GONE so the title has the row to
        // itself; for example, a subtitle of "  " is hidden.
        subtitle.setVisibility(sub == null || StringUtils.isNullOrWhiteSpace(sub.toString()) ? GONE : VISIBLE);
        subtitle.setText(sub);
        // INVISIBLE keeps the divider's space on the last row, so every row keeps one height.
        divider.setVisibility(isLast ? INVISIBLE : VISIBLE);
        setContentDescription(item.getDisplayText());

        // Cleared first so a reused row never shows the previous entry's icon while the new one
        // loads, or when the new entry has none or its load fails.
        icon.setImageDrawable(null);
        IImageDataSource source = item.getIcon(getContext());
        mBoundIconSource = source;
        if (source != null) {
            ImageLoader.loadImage(getContext(), source, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageDataSource loaded) {
                    if (mBoundIconSource != source) {
                        return;
                    }
                    if (person != null) {
                        image.setTint(person.getColor(getContext()));
                    }
                    icon.setImageDrawable(image);
                }

                @Override
                public void onImageLoadFailed(@NonNull IImageDataSource failed) {
                }
            });
        }
    }
}
